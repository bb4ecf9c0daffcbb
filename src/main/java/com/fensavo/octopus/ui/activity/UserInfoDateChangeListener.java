/*
 * Wheel listener that, on any change to the wheel it is attached to, asks the activity to
 * recompute the day wheel from the current year, month and day wheels.
 */
package com.fensavo.octopus.ui.activity;

import com.fensavo.octopus.ui.dialog.datedlg.WheelChangeListener;
import com.fensavo.octopus.ui.dialog.datedlg.WheelView;

class UserInfoDateChangeListener implements WheelChangeListener {
    UserInfoDateChangeListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The old and new values are ignored, because the day wheel is rebuilt from the wheels'
        // current state.
        activity.updateDayWheel(activity.yearWheel, activity.monthWheel, activity.dayWheel);
    }

    final UserInfoActivity activity;
}
