/*
 * Shows the registration terms from the asset registerinfo.htm in a WebView, with the title bar's
 * left text acting as a back button. onCreate finds the views before initParams reads the asset
 * and loads it as UTF-8 HTML.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavo.octopus.R;

import java.io.IOException;
import java.io.InputStream;

public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText, backButton;
	private WebView webView;
	private final String encoding = "utf-8";
	private final String mimeType = "text/html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_registerinfo);

		this.initViews();
		this.initListeners();
		this.initParams();
	}

	private String loadRegisterInfoHtml() {
		String data = null;
		try {
			InputStream is = getAssets().open("registerinfo.htm");
			// The whole file is read in a single read sized by available(). On IOException a toast
			// is shown and null is returned, and loadDataWithBaseURL then receives that null.
			byte[] buff = new byte[is.available()];
			is.read(buff);
			data = new String(buff, encoding);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.fail_html), Toast.LENGTH_SHORT)
					.show();
		}
		return data;
	}

	@Override
	public void initListeners() {
		super.initListeners();
		backButton.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		super.initParams();
		webView.requestFocus();
		webView.loadDataWithBaseURL(null, this.loadRegisterInfoHtml(), mimeType, encoding, null);
	}

	@Override
	public void initViews() {
		super.initViews();
		titleText = (TextView) findViewById(R.id.def_title_center_txt);
		titleText.setText(getString(R.string.registerinfo));

		backButton = (TextView) findViewById(R.id.def_title_left_txt);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(getString(R.string.return_));
		backButton.setBackgroundResource(R.drawable.top_left_button_click_selector);

		webView = (WebView) findViewById(R.id.web_registerinfo);
	}

	public void onClick(View v) {
		// Only backButton registers this listener, so any click here closes the page.
		finish();
	}
}
