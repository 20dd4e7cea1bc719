package com.peltero.irewardchart;

import android.app.Activity;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** The "personId" extra of the intent that started the activity, or null. */
    public static String getPersonId(Activity activity) {
        return activity.getIntent() == null ? null : activity.getIntent().getStringExtra("personId");
    }
}
