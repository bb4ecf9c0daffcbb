/*
 * Cancel handler for the delete-request confirmation. It only dismisses the dialog and leaves the
 * request and download state untouched.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

	final DeleteRequestClickListener parent;

	CancelDeleteListener(DeleteRequestClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
