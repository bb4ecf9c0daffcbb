/*
 * Starts the user guide screen from the welcome activity. The welcome activity is not finished
 * here, so it stays in the back stack.
 */
package com.fensavo.octopus.ui.activity;

import android.content.Intent;

class WelcomeGuideRunnable implements Runnable {
    WelcomeGuideRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, UserGuideActivity.class);
        activity.startActivity(intent);
    }

    final WelcomeActivity activity;
}
