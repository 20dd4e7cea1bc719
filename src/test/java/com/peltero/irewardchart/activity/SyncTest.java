/*
 * Robolectric tests that drive ChartActivity's sync panel, link an account through
 * DbxAuthActivity, and then compare the Dropbox datastore tables and the chart's cells. Each test
 * starts from a chart opened by ChartSupport.startWithoutHint. It may tap cells first, so that
 * data exists only in the local database, and then calls connect. The positive button keeps and
 * uploads that local data, and the negative button skips it. After linking, the tests read the
 * datastore through DropboxHelper.getDatastoreInstance. Taps made after linking land in the
 * datastore and not in the local database, and disconnecting brings the local values back.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dropbox.sync.android.DbxAuthActivity;
import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxRecord;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.TestSupport;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DataLayerTest;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.util.DropboxHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The activity under test, created fresh before every test.
     */
    private ChartActivity chart;

    @Before
    public void setUp() throws Exception {
        chart = ChartSupport.startWithoutHint();
    }

    @Test
    public void keepingLocalDataUploadsItAndTheChartReadsTheDatastore() throws Exception {
        ChartSupport.tap(chart, 0, 0);
        ChartSupport.tap(chart, 0, 0);
        connect(DialogInterface.BUTTON_POSITIVE);
        DbxDatastore store = DropboxHelper.getDatastoreInstance(chart);
        assertEquals(1, store.getTable("persons").query().count());
        // The four current tasks are uploaded, while the tasks table holds every known task, so it
        // has more than four rows.
        assertEquals(4, store.getTable("current_tasks").query().count());
        // Adding a task that the child already has keeps it, in the list and in this week.
        DatabaseAdapter adapter = new DatabaseAdapter(chart).open();
        String personId = adapter.getPeople().get(0).getId();
        String taskId = adapter.getCurrentTasksByPersonId(personId).get(0).getTaskId();
        // The task is re-inserted as not deleted for a child who already has it, so neither list
        // may grow past 4.
        adapter.insertOrUpdateCurrentTask(taskId, personId, false);
        assertEquals(4, adapter.getCurrentTasksByPersonId(personId).size());
        assertEquals(4, adapter.getWeeklyTasksByPersonId(personId, com.peltero.irewardchart.Utils.getWeekDays(new java.util.Date())).size());
        assertEquals(6, store.getTable("persons_rewards").query().count());
        assertEquals(1, store.getTable("awards").query().count());
        assertTrue(store.getTable("tasks").query().count() > 4);

        assertEquals("2", ChartSupport.cell(chart, 0, 0).getText().toString());
        // This tap happens after linking, so it goes only to the datastore: the datastore now has
        // 2 awards while the local database still has 1.
        ChartSupport.tap(chart, 0, 1);
        assertEquals(2, store.getTable("awards").query().count());
        assertEquals(1, new DatabaseAdapter(chart).open().getAllAwards().size());
        // The week's points add up as 2 from the first cell plus 1 from this tap, which gives 3.
        assertEquals(" (3)", ChartSupport.text(chart, R.id.chart_thisWeekPointsTextView));
    }

    @Test
    public void starsAndPayoutsAddUpLinked() throws Exception {
        // The shared star and payout checks then run on an adapter that writes through the linked
        // datastore.
        connect(DialogInterface.BUTTON_POSITIVE);
        DatabaseAdapter adapter = new DatabaseAdapter(chart).open();
        DataLayerTest.checkStarsAndPayouts(adapter);
        DbxDatastore store = DropboxHelper.getDatastoreInstance(chart);
        // checkStarsAndPayouts pays out twice, so two history rows are expected.
        assertEquals(2, store.getTable("reward_history").query().count());
        // The history records read back whole.
        java.util.List<com.peltero.irewardchart.data.RewardHistory> history =
                com.peltero.irewardchart.data.RewardHistory.findByPersonId(store, adapter.getPeople().get(0).getId());
        assertEquals(2, history.size());
        // The order of the two rows is not assumed, so either one may be the 5-point payout.
        assertTrue(history.get(0).getPointsWorth() == 5 || history.get(1).getPointsWorth() == 5);
    }

    @Test
    public void skippingLocalDataUploadsOnlyTheMetadata() throws Exception {
        // With the negative choice no child is uploaded, but the 4 task types and 6 rewards still
        // are.
        connect(DialogInterface.BUTTON_NEGATIVE);
        DbxDatastore store = DropboxHelper.getDatastoreInstance(chart);
        assertEquals(0, store.getTable("persons").query().count());
        assertEquals(4, store.getTable("task_types").query().count());
        assertEquals(6, store.getTable("rewards").query().count());
    }

    @Test
    public void choosingTheChildAndAnIncomingChangeReloadTheChart() throws Exception {
        // This tap on day 3 before linking creates the single award that the incoming change edits
        // below.
        ChartSupport.tap(chart, 0, 3);
        connect(DialogInterface.BUTTON_POSITIVE);
        String personId = new DatabaseAdapter(chart).open().getPeople().get(0).getId();
        chart.syncButtonOnClick(null);
        // Tapping the child's row stores its id under the "sync_selected_person" preference.
        panel().findViewById(R.id.person_item).performClick();
        assertEquals(personId, Utils.getSharedPreferences(chart, "sync_selected_person", ""));

        // Another device gives 5 stars on that day.
        DbxDatastore store = DropboxHelper.getDatastoreInstance(chart);
        // That tap left only one award, so the first record returned is the one to change.
        DbxRecord award = store.getTable("awards").query().iterator().next();
        award.set("award_points", 5.0).set("balance_points", 5.0);
        store.sync();
        // sync followed by receiveIncoming acts as a change from another device. idle then lets
        // the chart's reload run before the points and the cell are read.
        store.receiveIncoming();
        TestSupport.idle();
        assertEquals(" (5)", ChartSupport.text(chart, R.id.chart_thisWeekPointsTextView));
        assertEquals("5", ChartSupport.cell(chart, 0, 3).getText().toString());
    }

    @Test
    public void disconnectReadsTheLocalDatabaseAgainAndALongPressClearsTheDatastore() throws Exception {
        // The tap before connecting stays in the local database. The tap after connecting exists
        // only in the datastore, and that is what the final two asserts tell apart.
        ChartSupport.tap(chart, 0, 0);
        connect(DialogInterface.BUTTON_POSITIVE);
        ChartSupport.tap(chart, 0, 1);
        View disconnect = panel().findViewById(R.id.disconnectAccountButton);

        long now = SystemClock.uptimeMillis();
        // A raw ACTION_DOWN, held for 2.3 seconds before the looper is drained, turns the press
        // into a long press. The long press shows the clear-data alert.
        disconnect.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(2300);
        TestSupport.idle();
        assertEquals(chart.getString(R.string.disconnect_clear_alert), ChartTest.latestMessage());
        // Letting go after the long press asks nothing more.
        disconnect.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.idle();
        assertEquals(chart.getString(R.string.disconnect_clear_alert), ChartTest.latestMessage());
        // Confirming the clear alert empties the datastore tables but keeps the account linked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        DbxDatastore store = DropboxHelper.getDatastoreInstance(chart);
        assertEquals(0, store.getTable("awards").query().count());
        assertEquals(0, store.getTable("persons").query().count());

        // A plain click is the disconnect path, and confirming it unlinks the account.
        disconnect.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(DropboxHelper.isConnected(chart));
        // After unlinking, the chart reads the local database again. The pre-link star shows "1",
        // and the star that lived only in the datastore is gone.
        assertEquals("1", ChartSupport.cell(chart, 0, 0).getText().toString());
        assertEquals("", ChartSupport.cell(chart, 0, 1).getText().toString());
    }

    /**
     * The sync panel lives in the sliding menu's primary menu, while the task screens use the
     * secondary one.
     */
    private View panel() {
        return chart.getSlidingMenu().getMenu();
    }

    /** Opens the sync panel, connects with the given choice and signs in to the Dropbox stand-in. */
    private void connect(int choice) {
        chart.syncButtonOnClick(null);
        panel().findViewById(R.id.connectAccountButton).performClick();
        // The keep-or-skip dialog opens after the connect button. choice selects which of its
        // buttons is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(choice).performClick();
        TestSupport.idle();
        // Robolectric records the startActivityForResult call, and its intent is the one that
        // opens DbxAuthActivity.
        Intent link = shadowOf(chart).getNextStartedActivityForResult().intent;
        // Running the sign-in activity through setup links the account and sets its result.
        DbxAuthActivity signIn = Robolectric.buildActivity(DbxAuthActivity.class, link).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // This hands RESULT_OK back to the chart's onActivityResult under the same intent.
        shadowOf(chart).receiveResult(link, Activity.RESULT_OK, null);
        // The main looper's clock moves ahead four seconds, so delayed work posted after linking
        // runs before isConnected is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(DropboxHelper.isConnected(chart));
    }
}
