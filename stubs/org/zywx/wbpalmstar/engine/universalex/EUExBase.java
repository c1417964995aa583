// Stand-in for the AppCan engine's plug-in base class, which the host app supplies.
package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;

import org.zywx.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {

	protected Context mContext;
	protected EBrowserView mBrwView;

	public EUExBase(Context context, EBrowserView inParent) {
		mContext = context;
		mBrwView = inParent;
	}

	protected abstract boolean clean();

	public void evaluateScript(String inWindowName, int inType, String inScript) {
		mBrwView.loadUrl(inScript);
	}
}
