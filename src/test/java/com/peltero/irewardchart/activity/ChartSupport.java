/*
 * Test helpers that start the chart Activity, lay its window out so the task list has rows, and
 * find a day cell by task row and day. They then tap or long-tap that cell and run the main
 * thread's delayed work, so the tap's effect is saved and shown.
 */
package com.peltero.irewardchart.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Drives the chart screen as a user does. */
final class ChartSupport {

    /**
     * Indexed by day, 0 for Sunday through 6 for Saturday, matching the week the chart shows.
     */
    static final int[] DAY_BUTTONS = {R.id.chart_cal_sunButton, R.id.chart_cal_monButton, R.id.chart_cal_tueButton,
            R.id.chart_cal_wedButton, R.id.chart_cal_thuButton, R.id.chart_cal_friButton, R.id.chart_cal_satButton};

    private ChartSupport() {
    }

    /** A fresh start with the tap hint turned off, as after "do not remind". */
    static ChartActivity startWithoutHint() throws Exception {
        TestSupport.reset();
        // The preference is saved after the reset and before the Activity is built, so it is
        // already in place when the chart starts.
        com.peltero.irewardchart.Utils.saveSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "ShowHint", false);
        return start();
    }

    static ChartActivity start() {
        ActivityController<ChartActivity> controller = Robolectric.buildActivity(ChartActivity.class).setup();
        layout(controller.get());
        return controller.get();
    }

    /** Lays the window out at a phone's size, so the list binds its rows. */
    static void layout(ChartActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        TestSupport.idle();
    }

    static View row(ChartActivity activity, int task) {
        ListView list = activity.getListView();
        layout(activity);
        // Only rows on screen are children, so the task position is made relative to the first
        // visible one; the layout just before it rebinds rows after a change.
        return list.getChildAt(task - list.getFirstVisiblePosition());
    }

    static Button cell(ChartActivity activity, int task, int day) {
        return (Button) row(activity, task).findViewById(DAY_BUTTONS[day]);
    }

    /** A tap on a day cell; the star is saved when the cell's animation ends. */
    static void tap(ChartActivity activity, int task, int day) {
        cell(activity, task, day).performClick();
        settle();
    }

    static void tapTimes(ChartActivity activity, int task, int day, int times) {
        for (int i = 0; i < times; i++) {
            tap(activity, task, day);
        }
    }

    static void longTap(ChartActivity activity, int task, int day) {
        cell(activity, task, day).performLongClick();
        settle();
    }

    static void settle() {
        // Advancing the main looper by one second runs delayed tasks, such as the end of a cell's
        // animation, that a plain idle would leave queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(ChartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
