/*
 * Robolectric tests for EUExScannerGun, which answers the page by loading "javascript:" URLs into
 * its view. Each test drives the plug-in's methods and then checks three things: the view's last
 * loaded URL, the broadcasts the application sent, and the lines the stubbed DeviceManager and
 * ScanManager log for each device call. Scans come in as broadcasts and are delivered by idling
 * the main looper. Calls made before init or initScan are expected to report 0 or do nothing.
 */
package com.albetra.mubea.mes.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

@RunWith(RobolectricTestRunner.class)
public class EUExScannerGunTest {

	private static final String[] NONE = {};
	/**
	 * JUnit builds these fields anew for each test method, so every test starts with a plug-in on
	 * which neither init nor initScan has run.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final EBrowserView view = new EBrowserView(app);
	private final EUExScannerGun gun = new EUExScannerGun(app, view);

	/**
	 * The plug-in's callbacks load a script URL into this view, so the last loaded URL is its
	 * latest answer.
	 */
	private String page() {
		return shadowOf(view).getLastLoadedUrl();
	}

	/**
	 * For example, callback("cbInit", "1") gives
	 * "javascript:if(uexScannerGun.cbInit){uexScannerGun.cbInit('1');}", so the call runs only if
	 * the page defines that function. The value is inserted as given, so tests pass text that is
	 * already escaped.
	 */
	private static String callback(String name, String value) {
		return "javascript:if(uexScannerGun." + name + "){uexScannerGun." + name + "('" + value + "');}";
	}

	/**
	 * Only the messages are kept, in logging order, so a list compare checks both which device
	 * calls happened and their sequence.
	 */
	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Receivers run on the main looper, so idling it delivers the broadcast before the next
		// assertion reads the page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void scan(String code, int length) {
		// The length goes apart from the bytes, so a test can give a length that differs from the
		// byte count.
		send(new Intent("urovo.rcv.message").putExtra("barocode", code.getBytes()).putExtra("length", length));
	}

	@Test
	public void initReportsNfcState() {
		// The expected codes are 1 with no NFC hardware, 2 with hardware present but the adapter
		// off, and 0 once it is enabled.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		gun.init(NONE);
		assertEquals(callback("cbInit", "1"), page());
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		gun.init(NONE);
		assertEquals(callback("cbInit", "2"), page());
		// gun.nfcAdapter is read here, after init has run with NFC hardware present.
		shadowOf(gun.nfcAdapter).setEnabled(true);
		gun.init(NONE);
		assertEquals(callback("cbInit", "0"), page());
	}

	@Test
	public void getDeviceIdAnswersZeroBeforeInitThenTheSerial() {
		gun.getDeviceId(NONE);
		assertEquals(callback("cbGetDeviceId", "0"), page());
		ShadowBuild.setSerial("SN123");
		gun.init(NONE);
		gun.getDeviceId(NONE);
		assertEquals(callback("cbGetDeviceId", "SN123"), page());
	}

	@Test
	public void homeKeyAndStatusBarSettingsReachTheDevice() {
		// Calls with no argument must log nothing; only the four calls with "true" or "false"
		// reach the device.
		gun.enableHomeKey(NONE);
		gun.enableStatusBar(NONE);
		gun.enableHomeKey(new String[] {"true"});
		gun.enableHomeKey(new String[] {"false"});
		gun.enableStatusBar(new String[] {"false"});
		gun.enableStatusBar(new String[] {"true"});
		assertEquals(List.of("enableHomeKey true", "enableHomeKey false", "enableStatusBar false", "enableStatusBar true"),
				log("DeviceManager"));
	}

	@Test
	public void setCurrentTimeNeedsInit() {
		// Before init the call answers 0, and the log check below shows it also reached no device.
		gun.setCurrentTime(new String[] {"1700000000000"});
		assertEquals(callback("cbSetCurrentTime", "0"), page());
		gun.init(NONE);
		gun.setCurrentTime(new String[] {"1700000000000"});
		assertEquals(List.of("setCurrentTime 1700000000000"), log("DeviceManager"));
	}

	@Test
	public void initScanSetsUpTheScannerAndPassesScansToThePage() {
		// initScan is expected to broadcast output mode 1 and then the scan-key lock, and to open
		// the scanner and switch its output mode to 0.
		gun.initScan(NONE);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(ScannerInterface.OUTPUT_MODE_ACTION, sent.get(0).getAction());
		assertEquals(1, sent.get(0).getIntExtra("mode", -1));
		assertEquals(ScannerInterface.LOCK_SCAN_KEY_ACTION, sent.get(1).getAction());
		assertEquals(List.of("openScanner", "switchOutputMode 0"), log("ScanManager"));

		scan("4006381333931", 13);
		assertEquals(callback("cbOnReceivedCode", "4006381333931"), page());
		send(new Intent("android.intent.action.SCANRESULT").putExtra("value", "ABC-1"));
		assertEquals(callback("cbOnReceivedCode", "ABC-1"), page());
		// An empty value gives a toast instead of a callback.
		send(new Intent("android.intent.action.SCANRESULT").putExtra("value", ""));
		assertEquals("解码失败！", ShadowToast.getTextOfLatestToast());
		gun.initScan(NONE);
		// A second initScan must not register its receivers again: there are still two, and clean
		// removes them all.
		assertEquals(2, shadowOf(app).getRegisteredReceivers().size());
		gun.clean();
		assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void scannerCallsNeedInitScan() {
		gun.startDecode(NONE);
		assertEquals(List.of(), log("ScanManager"));
		gun.initScan(NONE);
		ShadowLog.clear();
		gun.switchOutputMode(NONE);
		gun.switchOutputMode(new String[] {"1"});
		gun.closeScan(NONE);
		gun.openScan(NONE);
		gun.startDecode(NONE);
		gun.stopDecode(NONE);
		// switchOutputMode with no argument logs nothing, and startDecode is expected to stop
		// decoding before it starts.
		assertEquals(List.of("switchOutputMode 1", "closeScanner", "openScanner", "stopDecode", "startDecode",
				"stopDecode"), log("ScanManager"));
	}

	@Test
	public void scannedCodeStaysInsideTheJsString() {
		gun.initScan(NONE);
		scan("a'b\\c\nd", 7);
		// The quote, backslash and newline are escaped so the code cannot end the script string.
		assertEquals(callback("cbOnReceivedCode", "a\\'b\\\\c\\nd"), page());
		// With a length of 10 for 3 bytes, the page still gets just "abc".
		scan("abc", 10);
		assertEquals(callback("cbOnReceivedCode", "abc"), page());
		view.loadUrl("about:blank");
		// A broadcast without the code extra must load nothing.
		send(new Intent("urovo.rcv.message"));
		assertEquals("about:blank", page());
	}
}
