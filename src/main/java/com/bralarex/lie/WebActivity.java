package com.bralarex.lie;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of one More-screen entry. The caller passes the entry's type under ACTION_TYPE;
 * it indexes the web_urls array.
 */
public class WebActivity extends Activity {

	public static final String ACTION_TYPE = "action_type";

	public static final int LOVE = 0;
	public static final int LIKE = 1;
	public static final int MAGIC = 2;
	public static final int YUSHI = 3;
	public static final int ZHIXIANG = 4;
	public static final int ZHANGWENG = 5;
	public static final int CHENGGU = 6;
	public static final int IQ = 7;
	public static final int DREAM = 8;
	public static final int YUCE = 9;
	public static final int CE_SHUAN = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		int type = getIntent().getIntExtra(ACTION_TYPE, LOVE);
		webView.loadUrl(getResources().getStringArray(R.array.web_urls)[type]);
	}
}
