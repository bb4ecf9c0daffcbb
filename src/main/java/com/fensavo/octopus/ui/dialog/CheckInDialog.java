/*
 * Title-less dialog that shows the dlg_qiandao layout; its single button, qiandaochengg, closes
 * it.
 */
package com.fensavo.octopus.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fensavo.octopus.R;

public class CheckInDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Button confirmButton;

	public CheckInDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onClick(View v) {

		// Only the confirm button is registered with this listener, so any click here dismisses
		// the dialog.
		dismiss();

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dlg_qiandao);

		confirmButton = (Button) findViewById(R.id.qiandaochengg);

		confirmButton.setOnClickListener(this);

	}
}
