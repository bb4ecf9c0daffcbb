/*
 * Dialog button handler that just dismisses the dialog it belongs to. It keeps a reference to its
 * UpdateListener host.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener{

	final UpdateListener host;
	
	DialogDismissListener(UpdateListener host) {
		this.host = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
