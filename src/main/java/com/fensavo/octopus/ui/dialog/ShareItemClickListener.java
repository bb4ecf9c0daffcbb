/*
 * Maps a tapped ShareDialog grid position to a share type code. It starts ShareActivity with the
 * dialog's message under "sMessage" and the code under "sType", then dismisses the dialog.
 */
package com.fensavo.octopus.ui.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fensavo.octopus.ui.activity.ShareActivity;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
	final ShareDialog dialog;

	ShareItemClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(dialog.context, ShareActivity.class);
		// Positions 0 to 4 map to types 4, 5, 2, 3 and 1. For example, the fifth cell (position 4)
		// sends sType 1. Any other position does nothing, and the intent is left unused.
		switch (position) {
		case 0:
			intent.putExtra("sMessage", dialog.shareMessage);
			intent.putExtra("sType", 4);
			dialog.context.startActivity(intent);
			dialog.dismiss();
			break;
		case 1:
			intent.putExtra("sMessage", dialog.shareMessage);
			intent.putExtra("sType", 5);
			dialog.context.startActivity(intent);
			dialog.dismiss();
			break;
		case 2:
			intent.putExtra("sMessage", dialog.shareMessage);
			intent.putExtra("sType", 2);
			dialog.context.startActivity(intent);
			dialog.dismiss();
			break;
		case 3:
			intent.putExtra("sMessage", dialog.shareMessage);
			intent.putExtra("sType", 3);
			dialog.context.startActivity(intent);
			dialog.dismiss();
			break;
		case 4:
			intent.putExtra("sMessage", dialog.shareMessage);
			intent.putExtra("sType", 1);
			dialog.context.startActivity(intent);
			dialog.dismiss();
			break;
		}
	}
}
