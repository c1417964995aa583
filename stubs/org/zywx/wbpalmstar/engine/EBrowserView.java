// Stand-in for the AppCan engine's page view, which the host app supplies: a plain WebView.
package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

public class EBrowserView extends WebView {

	public EBrowserView(Context context) {
		super(context);
	}
}
