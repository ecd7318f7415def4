/*
 * Shows one WebView inside a plain FrameLayout, sized and placed by the intent's extras, and loads
 * its url. The static instance lets CloseWebUI finish whichever page is open from outside the
 * activity.
 */
package org.cocos2dx.cocosdragonjs;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 网页界面: 在extras给出的矩形(x, y, w, h)中显示url
 */
public class BxAds extends Activity {
	private static BxAds instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Bundle extras = getIntent().getExtras();
		FrameLayout layout = new FrameLayout(this);
		WebView webView = new WebView(this);
		// The launching intent must carry extras. A missing float reads as 0, and truncation turns
		// 299.9 into 299 pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) extras.getFloat("w"), (int) extras.getFloat("h"));
		params.leftMargin = (int) extras.getFloat("x");
		params.topMargin = (int) extras.getFloat("y");
		layout.addView(webView, params);
		setContentView(layout);
		webView.loadUrl(extras.getString("url"));
	}

	@Override
	protected void onDestroy() {
		// The static is cleared only while it still points here, so a newer page created before
		// this one is destroyed can still be closed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	//关闭当前打开的网页界面
	public static void CloseWebUI() {
		if (instance != null) {
			instance.finish();
		}
	}
}
