/*
 * Loads the first plugin element from plugin.xml and builds its class by reflection with the
 * application and a view. It then runs each page call from the "calls" property and prints the URL
 * that the call loaded. If the "scan" property is set, it delivers that code as a scanner
 * broadcast and prints the page's answer.
 */
package com.albetra.mubea.mes.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.zywx.wbpalmstar.engine.EBrowserView;

/** Does the host's part: registers the plug-in from plugin.xml and hands it the page's calls (-Dcalls, -Dscan). */
@RunWith(RobolectricTestRunner.class)
public class ScannerGunExample {

	@Test
	public void run() throws Exception {
		// Sends the stubs' log lines to standard output, so device calls print beside the
		// callbacks.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		EBrowserView view = new EBrowserView(app);
		Element plugin = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/res/xml/plugin.xml")).getElementsByTagName("plugin").item(0);
		Class<?> type = Class.forName(plugin.getAttribute("className"));
		// The class named by className needs a public constructor taking (Context, EBrowserView).
		Object instance = type.getConstructor(Context.class, EBrowserView.class).newInstance(app, view);
		NodeList list = plugin.getElementsByTagName("method");
		List<String> methods = new ArrayList<>();
		for (int i = 0; i < list.getLength(); i++) {
			methods.add(((Element) list.item(i)).getAttribute("name"));
		}
		// If "calls" is unset, this splits to one empty name, which is then reported as not in
		// plugin.xml unless a method there has an empty name.
		for (String call : System.getProperty("calls", "").split(";")) {
			// For example, "enableHomeKey:true" calls enableHomeKey with {"true"}, while "init"
			// gets an empty array; a colon inside an argument splits it further.
			String[] parts = call.split(":");
			if (!methods.contains(parts[0])) {
				System.out.println(call + ": not in plugin.xml");
				continue;
			}
			String before = shadowOf(view).getLastLoadedUrl();
			// The cast to Object passes the array as one argument instead of spreading it as
			// varargs.
			type.getMethod(parts[0], String[].class).invoke(instance, (Object) Arrays.copyOfRange(parts, 1, parts.length));
			String after = shadowOf(view).getLastLoadedUrl();
			// The reference compare treats an unchanged last URL as no callback.
			System.out.println(call + " -> " + (after == before ? "(no callback)" : after));
		}
		String code = System.getProperty("scan");
		if (code != null) {
			// The length is the byte count in the platform's default charset, not the number of
			// characters.
			byte[] bytes = code.getBytes();
			app.sendBroadcast(new Intent("urovo.rcv.message").putExtra("barocode", bytes).putExtra("length", bytes.length));
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("scan " + code + " -> " + shadowOf(view).getLastLoadedUrl());
		}
	}
}
