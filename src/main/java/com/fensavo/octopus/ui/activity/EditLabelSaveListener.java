/*
 * Save handler that returns the activity's current labels to its caller as one JSON string under
 * the "labels" extra, then finishes the activity and closes the dialog.
 */
package com.fensavo.octopus.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

class EditLabelSaveListener implements DialogInterface.OnClickListener {
    EditLabelSaveListener(EditLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // fastjson serialises the whole labels collection, so the caller has to parse this string
        // back into its own type.
        intent.putExtra("labels", JSON.toJSONString(activity.labels));
        // The result is set before finish so that it reaches the caller when this activity closes.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        dialog.dismiss();
    }

    final EditLabelActivity activity;
}
