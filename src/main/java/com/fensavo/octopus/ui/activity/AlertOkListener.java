/*
 * Closes an alert dialog when its positive button is pressed; Tab2ActivityHelper.showAlertDialog
 * attaches it as the OK button listener.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {

	final Tab2ActivityHelper owner;

	AlertOkListener(Tab2ActivityHelper helper) {
		owner = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
