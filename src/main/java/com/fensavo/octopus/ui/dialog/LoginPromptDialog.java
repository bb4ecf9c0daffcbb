/*
 * Dialog that offers login or cancel. The login button starts LoginActivity from the constructor's
 * context and then closes the dialog, while the cancel button only closes it. The buttons are
 * looked up and wired in onCreate, which runs when the dialog is first shown, so clicks are
 * handled from then on.
 */
package com.fensavo.octopus.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensavo.octopus.R;
import com.fensavo.octopus.ui.activity.LoginActivity;

public class LoginPromptDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Button loginButton;
	private Button cancelButton;
	private Context context;

	public LoginPromptDialog(Context context, int theme) {
		super(context, theme);

		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any id other than the two registered buttons falls
		// through and does nothing.
		switch (v.getId()) {
		case R.id.login_load:
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.share_esc:
			dismiss();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_messges);

		loginButton = (Button) findViewById(R.id.login_load);
		cancelButton = (Button) findViewById(R.id.share_esc);

		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}
}
