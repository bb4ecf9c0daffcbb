/*
 * Starts the main tab screen and finishes the welcome activity, so pressing back from the main
 * screen does not return to the welcome page.
 */
package com.fensavo.octopus.ui.activity;

import android.content.Intent;

class WelcomeMainRunnable implements Runnable {
    WelcomeMainRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainTabActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    final WelcomeActivity activity;
}
