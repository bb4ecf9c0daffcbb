package com.fensavo.octopus.ui.adapter;

import android.content.DialogInterface;

import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.ui.activity.DownloadActivity;

import java.io.File;

/**
 * Deletes the request once the user confirms.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	final DeleteRequestClickListener parent;
	private final DownRequest request;

	ConfirmDeleteListener(DeleteRequestClickListener parent, DownRequest request) {
		this.parent = parent;
		this.request = request;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both flags are set before abortRequest, so the manager sees the request as deleted and
		// aborted.
		request.isDelete = true;
		request.isAbort = true;
		DownManager.getInstance().abortRequest(request);
		// A paused or finished request has no running download to delete its file, so it goes here.
		new File(DownManager.getInstance().getDownPath(request.APPID)).delete();

		// The request is removed from both lists because it may be in either one. Then the stored
		// state is rewritten.
		DownManager.getInstance().getUnfinishedRequests().remove(request);
		DownManager.getInstance().getFinishedRequests().remove(request);
		DownManager.getInstance().updateDB(null);
		((DownloadActivity) this.parent.owner.context).updateUI();
	}

}
