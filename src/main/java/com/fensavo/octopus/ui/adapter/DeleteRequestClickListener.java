/*
 * Click handler for a download row's delete control. It asks the owning activity for a
 * confirmation dialog. That dialog's buttons run ConfirmDeleteListener to delete the request or
 * CancelDeleteListener to close it.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.View;

import com.fensavo.octopus.R;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.ui.activity.BaseActivity;

class DeleteRequestClickListener implements View.OnClickListener {

	final DownloadAdapter owner;
	
	private final DownRequest request;

	DeleteRequestClickListener(DownloadAdapter owner, DownRequest request) {
		this.owner = owner;
		this.request = request;
	}

	/**
	 * owner.context must be a BaseActivity, or this cast throws ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		((BaseActivity) owner.context).showAlertDialog(
				owner.context.getString(R.string.down_delete_request),
				new ConfirmDeleteListener(this, request),
				new CancelDeleteListener(this));
	}

}
