/*
 * Bridges a web page's JavaScript to a handheld device's barcode scanner, NFC adapter and system
 * controls. The page calls the public methods with string-array arguments, and results return
 * through callBackPluginJs, which runs a guarded JavaScript call in the browser view. Only init,
 * enableHomeKey and enableStatusBar create mDevice, so getDeviceId and setCurrentTime report "0"
 * until one of them has run. initScan sets up two scan sources, each with its own broadcast
 * receiver, and both deliver codes to the same page callback. clean unregisters both receivers,
 * and initScan calls it first so that repeated calls don't stack registrations.
 */
package com.albetra.mubea.mes.scan;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.DeviceManager;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.nfc.NfcAdapter;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class EUExScannerGun extends EUExBase{
	
	static final int mMyActivityRequestCode=10000;
	private static final String RES_ACTION = "android.intent.action.SCANRESULT";
	
	private static final String 	SCAN_ACTION = "urovo.rcv.message";//扫描结束action
	  private ScanManager mScanManager;
	    private SoundPool soundpool = null;
	    private int soundid;
	    private Vibrator mVibrator;
	    private BroadcastReceiver mScanReceiver;
	   
	private final static String CALLBACK_ON_INIT = "uexScannerGun.cbInit";
    private static final String CALLBACK_ON_GET_DEVICE_ID = "uexScannerGun.cbGetDeviceId";
    private static final String CALLBACK_ON_ENABLE_STATUS_BAR = "uexScannerGun.cbEnableStatusBar";
    private static final String CALLBACK_ON_ENABLE_HOME_KEY = "uexScannerGun.cbEnableHomeKey";
    private static final String CALLBACK_ON_SET_CURRENT_TIME = "uexScannerGun.cbSetCurrentTime";
    /**
     * Both scan receivers report decoded codes through this one callback, so the page cannot tell
     * which source produced a code.
     */
    public static final String CALLBACK_ON_RECEIVED_CODE = "uexScannerGun.cbOnReceivedCode";
    
    /**
     * Shared by the device-control methods; stays null until init or one of the enable methods
     * creates it.
     */
    protected DeviceManager mDevice;

    protected NfcAdapter		nfcAdapter;
    
    private ScannerInterface scanner ;
    private IntentFilter intentFilter ;
    private BroadcastReceiver scanReceiver ;
    
    public EUExScannerGun(Context context, EBrowserView inParent){
        super(context,inParent);
    }

    @Override
    protected boolean clean() {
    	// Each receiver is nulled after unregistering, so a second clean call skips it.
    	if (scanReceiver != null) {
    		mContext.unregisterReceiver(scanReceiver);
    		scanReceiver = null;
    	}
    	if (mScanReceiver != null) {
    		mContext.unregisterReceiver(mScanReceiver);
    		mScanReceiver = null;
    		// The sound pool and scan manager are released only together with mScanReceiver,
    		// because initScan creates them in the same block.
    		soundpool.release();
    		mScanManager.closeScanner();
    	}
        return false;
    }

    @SuppressLint("NewApi")
	public void init(String[] parm) {
    	
    	nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
    	mDevice = new DeviceManager();
    	// Result codes sent to the page: "1" means no NFC adapter, "2" means one exists but is
    	// disabled, and "0" means it is enabled.
    	if (nfcAdapter == null) {
    		callBackPluginJs(CALLBACK_ON_INIT, "1");
    	}
    	else if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
    		callBackPluginJs(CALLBACK_ON_INIT, "2");
    	}
    	else {
    		callBackPluginJs(CALLBACK_ON_INIT, "0");
    		
    	}
        
    }
    
    public void enableHomeKey(String[] param){
 	   
 	   // An empty argument array is silently ignored, with no callback; the same holds in the
 	   // other argument-taking methods.
 	   if (param.length == 0) {
 		   
 	   }
 	   else {
 		   if (mDevice == null) {
 			   mDevice = new DeviceManager();
 		   }
 		   // parseBoolean gives true only for "true" in any letter case, so "1" or "yes" turns the
 		   // home key off.
 		   boolean isenable = Boolean.parseBoolean(param[0]);
 		   mDevice.enableHomeKey(isenable);
 	   }
    }
    
    public void enableStatusBar(String[] param){
    	
    	if (param.length == 0) {
  		   
  	   }
  	   else {
  		   if (mDevice == null) {
  			   mDevice = new DeviceManager();
  		   }
  		   boolean isenable = Boolean.parseBoolean(param[0]);
  		   mDevice.enableStatusBar(isenable);
  	   }
    }
    
    public void getDeviceId(String[] param){
    	
    	// Without a prior init the page gets "0" instead of an id.
    	if (mDevice != null) {
    		
			String deviceId = mDevice.getDeviceId();
			callBackPluginJs(CALLBACK_ON_GET_DEVICE_ID, deviceId);
		}
		else
		{
			callBackPluginJs(CALLBACK_ON_GET_DEVICE_ID, "0");
		}
    }
    
    public void setCurrentTime(String[] param){
    	
    	if (param.length == 0) {
      		   
       	   }
       	   else {
       		if (mDevice != null) {
       			// A non-numeric argument throws NumberFormatException to the caller, and success
       			// sends no callback; only a missing mDevice reports "0".
       			long milliseconds = Long.parseLong(param[0]);
       			mDevice.setCurrentTime(milliseconds);
    		}
    		else
    		{
    			callBackPluginJs(CALLBACK_ON_SET_CURRENT_TIME, "0");
    		}
       	   }
       	   
    }
    
    public void initScan(String[] param){
    	// Unregisters any receivers from an earlier call before new ones are registered.
    	clean();
    	scanner = new ScannerInterface(mContext);
        scanner.setOutputMode(1);				
        scanner.lockScanKey();
        intentFilter = new IntentFilter() ;
        intentFilter.addAction(RES_ACTION);
        scanReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				final String scanResult = intent.getStringExtra("value") ;
				// The value extra is read before the action check, but it is used only when the
				// action matches; an empty string shows the failure toast.
				if (intent.getAction().equals(RES_ACTION)) {
		                if (scanResult != null && scanResult.length() > 0) {
		                	Log.i("debug", "----->扫描成功！" + scanResult);
		                	callBackPluginJs(CALLBACK_ON_RECEIVED_CODE, scanResult);
		                } else {
		                    Toast.makeText(mContext.getApplicationContext(), "解码失败！", Toast.LENGTH_SHORT).show();
		                }
		            }
				
			}
		};
		mContext.registerReceiver(scanReceiver, intentFilter);
		
		// A failure here is only logged, and the ScannerInterface receiver registered above keeps
		// delivering codes.
		try
        {
            mScanManager = new ScanManager();
          
            
            mVibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
            
            // One stream at a time, on the notification stream; the loaded id is what the receiver
            // plays.
            soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
            soundid = soundpool.load("/etc/Scan_new.ogg", 1);
            
            mScanReceiver = new BroadcastReceiver()
            {
            	
            	
                @Override
                public void onReceive(Context context, Intent intent)
                {
                		// Sound and vibration fire on every broadcast, even when the null check
                		// below then drops it.
                		soundpool.play(soundid, 1, 1, 0, 0, 1);

                		mVibrator.vibrate(100);
                		
 
                      byte[] barcode = intent.getByteArrayExtra("barocode");
                        int barcodeLen = intent.getIntExtra("length", 0);
                        byte codeType = intent.getByteExtra("barcodeType", (byte) 0);
                        Log.i("debug", "----codetype--" + codeType);
                        if (barcode == null) {
                            return;
                        }
                        // Clamps the reported length to the array, so a length of 20 with a
                        // 12-byte array gives 12, and a negative length gives 0.
                        barcodeLen = Math.max(0, Math.min(barcodeLen, barcode.length));
                        // Bytes are decoded with the platform default charset.
                        String barcodeStr = new String(barcode, 0, barcodeLen);
                        callBackPluginJs(CALLBACK_ON_RECEIVED_CODE, barcodeStr);
                        
                }


            };
      
            IntentFilter filter = new IntentFilter();
            filter.addAction(SCAN_ACTION);
            mContext.registerReceiver(mScanReceiver, filter);
            
            
            mScanManager.openScanner();
            mScanManager.switchOutputMode(0);

        }
        catch (Exception e)
        {
            Log.e("ERROR",String.valueOf(e));
        }
		
    }
    
    public void switchOutputMode(String[] param){
    	if (param.length == 0) {
		   
	   }
	   else {
		   if(mScanManager!=null)
		   {
			   // A non-integer argument throws NumberFormatException, which is not caught here.
			   int value = Integer.parseInt(param[0]) ;
			   mScanManager.switchOutputMode(value);
		   }
	   }
    }
    
    public void openScan(String[] param){
    	if (mScanManager !=null)
        {
            mScanManager.openScanner();
        }
    }
    
    
    public void closeScan(String[] param){
    	if (mScanManager !=null)
        {
            mScanManager.closeScanner();
        }
    }
    public void startDecode(String[] param){
    	if (mScanManager != null)
        {
            // Stopping any decode in progress and pausing 100 ms on the calling thread before
            // startDecode makes a repeated call restart decoding.
            mScanManager.stopDecode();
            try {
                Thread.sleep(100);
            }catch (InterruptedException e){
                e.printStackTrace();
            }

            mScanManager.startDecode();
        }
    }
    public void stopDecode(String[] param){
    	if (mScanManager != null)
        {
            mScanManager.stopDecode();
        }
    }
  
    /**
     * Backslashes are escaped first so the backslashes added for quotes and line breaks aren't
     * doubled; for example it's becomes it\'s, while a null value reaches the page as the text
     * null.
     */
    private void callBackPluginJs(String methodName, String jsonData){
		// escape the value so it stays inside the single-quoted JS string literal
		String escaped = jsonData == null ? null : jsonData.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		String js = "javascript:";
		// The if guard skips the call when the page has not defined the callback, so no script
		// error is raised.
		js += ("if(" + methodName + "){" + methodName + "('" + escaped + "');}");
		this.evaluateScript("", 0, js);
	}
}
