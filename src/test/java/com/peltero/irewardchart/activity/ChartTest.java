/*
 * Robolectric tests of the weekly chart as a user drives it through ChartSupport: taps and long
 * taps on day cells, the week buttons, the hint and sharing prompts, the child and balance menus
 * and reward payouts. Each test starts from TestSupport.reset. Each checks results on screen, in
 * the latest AlertDialog and sometimes in the database itself. The helpers at the end open the
 * balance panel, pay out a reward by its description and read the latest dialog's message.
 */
package com.peltero.irewardchart.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.TestSupport;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric runs each test on a simulated Android main thread, so views and dialogs can be
 * driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    @Before
    public void setUp() throws Exception {
        // Reset before each test so static state from an earlier test, such as the database
        // connection and a Dropbox link, does not carry over.
        TestSupport.reset();
    }

    @Test
    public void showsTheDefaultChildsWeekSundayToSaturday() {
        ChartActivity chart = ChartSupport.start();
        assertEquals("My Child's Chart", ChartSupport.text(chart, R.id.chart_title));
        List<Date> week = Utils.getWeekDays(new Date());
        assertEquals(Utils.getDateFormat(week.get(0), "MM/dd"), ChartSupport.text(chart, R.id.chart_cal_sunTextView));
        assertEquals(Utils.getDateFormat(week.get(6), "MM/dd"), ChartSupport.text(chart, R.id.chart_cal_satTextView));
        assertEquals("This Week", ChartSupport.text(chart, R.id.chart_weekButton));
        // The adapter reports five rows, one more than the four tasks the other tests tap as rows
        // 0 to 3.
        assertEquals(4, chart.getListView().getAdapter().getCount() - 1);
    }

    @Test
    public void tapsGiveTheWorthThenOneMoreAndLongTapTakesOneAway() {
        ChartActivity chart = ChartSupport.start();
        // Task 0 on Monday: the first tap gives 1 and the second makes it 2.
        ChartSupport.tap(chart, 0, 1);
        assertEquals("1", ChartSupport.cell(chart, 0, 1).getText().toString());
        ChartSupport.tap(chart, 0, 1);
        assertEquals("2", ChartSupport.cell(chart, 0, 1).getText().toString());
        ChartSupport.longTap(chart, 1, 2);
        // A long tap on an empty cell takes a star away and leaves -1, so the week's points are 2
        // + (-1) = 1, and the stored balance matches.
        assertEquals("-1", ChartSupport.cell(chart, 1, 2).getText().toString());
        assertEquals(" (1)", ChartSupport.text(chart, R.id.chart_thisWeekPointsTextView));

        DatabaseAdapter adapter = new DatabaseAdapter(chart).open();
        Person person = adapter.getPeople().get(0);
        assertEquals(1, adapter.getCurrentBalance(person));
    }

    @Test
    public void tapsAreRefusedWhileLockedAndOnAPaidOutStar() {
        ChartActivity chart = ChartSupport.start();
        // Five taps give 5 stars on Wednesday, and the payout then spends all of them, so a
        // further tap there is refused and the cell keeps 5.
        ChartSupport.tapTimes(chart, 0, 3, 5);
        payout(chart, "Extra Screen Time");
        ChartSupport.tap(chart, 0, 3);
        assertEquals(chart.getString(R.string.star_paid_out), latestMessage());
        assertEquals("5", ChartSupport.cell(chart, 0, 3).getText().toString());

        // Once the app is locked, a tap on another, empty cell is refused and leaves it blank.
        Utils.setLocked(chart);
        ChartSupport.tap(chart, 1, 3);
        assertEquals(chart.getString(R.string.app_is_locked), latestMessage());
        assertEquals("", ChartSupport.cell(chart, 1, 3).getText().toString());
    }

    @Test
    public void weekButtonsMoveTheWeekAndNameIt() {
        ChartActivity chart = ChartSupport.start();
        ChartSupport.tap(chart, 0, 0);
        // The one star sits on this week's Sunday, so the next week has none, shown as " (0)".
        chart.nextWeekButtonOnclick(null);
        assertEquals("Next Week", ChartSupport.text(chart, R.id.chart_weekButton));
        assertEquals(" (0)", ChartSupport.text(chart, R.id.chart_thisWeekPointsTextView));
        chart.preWeekButtonOnclick(null);
        // Two steps back from next week lead to last week; a third gives the week two before this
        // one, named by its Sunday.
        chart.preWeekButtonOnclick(null);
        assertEquals("Last Week", ChartSupport.text(chart, R.id.chart_weekButton));
        chart.preWeekButtonOnclick(null);
        Date sunday = Utils.getWeekDays(new Date(), -2).get(0);
        assertEquals("Week of " + Utils.getDateFormat(sunday, "MMM dd, yyyy"), ChartSupport.text(chart, R.id.chart_weekButton));
        assertEquals(Utils.getDateFormat(sunday, "MM/dd"), ChartSupport.text(chart, R.id.chart_cal_sunTextView));
        // The week button returns to this week, where the Sunday star still counts.
        chart.weekButtonOnClick(null);
        assertEquals("This Week", ChartSupport.text(chart, R.id.chart_weekButton));
        assertEquals(" (1)", ChartSupport.text(chart, R.id.chart_thisWeekPointsTextView));
    }

    @Test
    public void hintShowsAfterATapUntilDoNotRemind() {
        ChartActivity chart = ChartSupport.start();
        ChartSupport.tap(chart, 0, 0);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(true, hint.isShowing());
        // "Do not remind" closes the hint and, as the second start shows, keeps it closed.
        hint.findViewById(R.id.custom_dialog_doNotRemindButton).performClick();
        assertEquals(false, hint.isShowing());

        // Clearing the latest dialog first means the null check below can only pass if the second
        // Activity shows none.
        ShadowAlertDialog.reset();
        ChartActivity again = ChartSupport.start();
        ChartSupport.tap(again, 0, 1);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menusShowTheChildBalanceAndTheBalancePanel() {
        ChartActivity chart = ChartSupport.start();
        ChartSupport.tap(chart, 0, 0);
        ChartSupport.tap(chart, 0, 0);
        // The chart menu button opens the sliding menu, whose children list shows each child's
        // balance, 2 after two taps.
        chart.findViewById(R.id.chart_menu).performClick();
        assertEquals(true, chart.getSlidingMenu().isMenuShowing());
        android.view.View menu = chart.getSlidingMenu().getMenu();
        android.widget.ListView children = (android.widget.ListView) menu.findViewById(R.id.childrenList);
        android.view.View row = children.getAdapter().getView(0, null, children);
        assertEquals("My Child", ((android.widget.TextView) row.findViewById(R.id.personNameTextView)).getText().toString());
        assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.currentBalanceTextView)).getText().toString());

        // With a balance of 2 the reward is refused; 3.0 matches the 5 stars the reward costs, as
        // the payout test shows, less the 2 held.
        payout(chart, "Extra Screen Time");
        assertEquals(chart.getString(R.string.payout_sory, 3.0) + " Extra Screen Time", latestMessage());
        chart.findViewById(R.id.balance_menu).performClick();
        ChartSupport.settle();
        assertEquals(true, chart.getSlidingMenu().isSecondaryMenuShowing());
        android.view.View balance = chart.getSlidingMenu().getSecondaryMenu();
        // Nothing was paid, so both stars remain as balance, and both were earned this week.
        assertEquals("2", text(balance, R.id.balance_totalStarsTextView));
        assertEquals("0", text(balance, R.id.balance_paidOutTextView));
        assertEquals("2", text(balance, R.id.balance_balanceTextView));
        assertEquals("2", text(balance, R.id.balance_mrc_thisWeekPointsTextView));
        assertEquals("0", text(balance, R.id.balance_mrc_lastWeekPointsTextView));
    }

    @Test
    public void payoutPaysARewardTheBalanceCovers() {
        ChartActivity chart = ChartSupport.start();
        // Six taps give 6 stars; paying the 5-star reward leaves 1, and the share prompt follows.
        ChartSupport.tapTimes(chart, 0, 4, 6);
        payout(chart, "Extra Screen Time");
        android.view.View payoutPanel = chart.getSlidingMenu().getSecondaryMenu();
        assertEquals("1", text(payoutPanel, R.id.payout_balanceStarsTextView));
        assertEquals("Do you want to share about this reward?", latestMessage());
        // Declining to share still leaves the payout recorded, as the balance panel then shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ChartSupport.settle();

        android.view.View balance = chart.getSlidingMenu().getSecondaryMenu();
        assertEquals("5", text(balance, R.id.balance_paidOutTextView));
        assertEquals("1", text(balance, R.id.balance_balanceTextView));
        android.widget.ListView recent = (android.widget.ListView) balance.findViewById(R.id.balance_rewardlistView);
        assertEquals("Extra Screen Time", text(recent.getAdapter().getView(0, null, recent), R.id.balance_reward_item_descTextView));
    }

    @Test
    public void aStarOnAPartlyPaidOutDayKeepsItsPaidPart() throws Exception {
        ChartActivity chart = ChartSupport.startWithoutHint();
        // 3 stars on Sunday and 4 on Monday make 7; the payout of 5 leaves 2. One more tap on
        // Monday raises that cell to 5 and the balance to 3, while the paid-out total stays 5.
        ChartSupport.tapTimes(chart, 0, 0, 3);
        ChartSupport.tapTimes(chart, 0, 1, 4);
        payout(chart, "Extra Screen Time");
        ChartSupport.tap(chart, 0, 1);
        assertEquals("5", ChartSupport.cell(chart, 0, 1).getText().toString());
        android.view.View balance = balancePanel(chart);
        assertEquals("5", text(balance, R.id.balance_paidOutTextView));
        assertEquals("3", text(balance, R.id.balance_balanceTextView));
    }

    @Test
    public void perfectTaskPromptLeadsToTheComposeScreen() throws Exception {
        ChartActivity chart = ChartSupport.startWithoutHint();
        // Six days of one star each are not yet a perfect task, so no dialog appears until
        // Saturday's tap completes it.
        for (int day = 0; day < 6; day++) {
            ChartSupport.tap(chart, 0, day);
        }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        ChartSupport.tap(chart, 0, 6);
        assertEquals("My Child got a perfect weekly score for the task Make Bed! "
                + "Do you want to share about this accomplishment?", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ComposeMessageActivity compose = SharingTest.startCompose(chart);
        assertEquals("My Child got a perfect weekly score for the task \"Make Bed\"",
                text(compose.getWindow().getDecorView(), R.id.messageEditText));

        // A star taken back, from 2 to 1, offers nothing.
        ShadowAlertDialog.reset();
        ChartSupport.tap(chart, 0, 6);
        ChartSupport.longTap(chart, 0, 6);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void choosingAChildShowsThisWeeksPointsAndItsOwnSharing() throws Exception {
        ChartActivity chart = ChartSupport.startWithoutHint();
        ChartSupport.tap(chart, 0, 0);
        chart.nextWeekButtonOnclick(null);
        DatabaseAdapter adapter = new DatabaseAdapter(chart).open();
        Person person = adapter.getPeople().get(0);
        // Twitter updates are turned off for the child in the database after the chart has moved
        // to next week.
        person.setTwitterUpdateEnable(false);
        adapter.updatePersonTwitterUpdateEnable(person);

        chart.findViewById(R.id.chart_menu).performClick();
        android.widget.ListView children = (android.widget.ListView) chart.getSlidingMenu().getMenu().findViewById(R.id.childrenList);
        // Picking the child from the menu brings the chart back to this week, where the Sunday
        // star gives " (1)".
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
        assertEquals("This Week", ChartSupport.text(chart, R.id.chart_weekButton));
        assertEquals(" (1)", ChartSupport.text(chart, R.id.chart_thisWeekPointsTextView));
        // A child without updates is offered no sharing, even for a perfect task.
        for (int day = 1; day < 7; day++) {
            ChartSupport.tap(chart, 0, day);
        }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void perfectWeekAndGoodWeekPromptsFollowTheirRules() throws Exception {
        ChartActivity chart = ChartSupport.startWithoutHint();
        // Four tasks on five days each, 20 stars, draw the A+ week prompt without being a perfect
        // week.
        for (int task = 0; task < 4; task++) {
            for (int day = 0; day < 5; day++) {
                ChartSupport.tap(chart, task, day);
            }
        }
        assertEquals("My Child has an A+ Week! Do you want to share about this accomplishment?", latestMessage());
        for (int task = 0; task < 4; task++) {
            // Filling Friday and Saturday for every task completes all 28 cells and draws the
            // perfect-week prompt.
            ChartSupport.tap(chart, task, 5);
            ChartSupport.tap(chart, task, 6);
        }
        assertEquals("My Child got a perfect week! Do you want to share about this accomplishment?", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ComposeMessageActivity compose = SharingTest.startCompose(chart);
        assertEquals("My Child has earned all 4 stars possible this week!",
                text(compose.getWindow().getDecorView(), R.id.messageEditText));
    }

    /**
     * Opens the balance panel from its menu button and lets its opening finish before returning
     * it.
     */
    static android.view.View balancePanel(ChartActivity chart) {
        chart.findViewById(R.id.balance_menu).performClick();
        ChartSupport.settle();
        return chart.getSlidingMenu().getSecondaryMenu();
    }

    /** Opens the payout panel from the balance panel and taps the reward, confirming the payout when it is offered. */
    static void payout(ChartActivity chart, String rewardDescription) {
        // After the payout button, the secondary menu holds the payout panel with the reward list.
        balancePanel(chart).findViewById(R.id.payoutButton).performClick();
        android.widget.ListView rewards = (android.widget.ListView) chart.getSlidingMenu().getSecondaryMenu()
                .findViewById(R.id.payout_rewardlistView);
        for (int i = 0; i < rewards.getAdapter().getCount(); i++) {
            com.peltero.irewardchart.data.Reward reward = (com.peltero.irewardchart.data.Reward) rewards.getAdapter().getItem(i);
            if (reward.getDescription().equals(rewardDescription)) {
                // Every reward with that description is clicked by position; the loop does not
                // stop at the first.
                rewards.performItemClick(null, i, i);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog whose positive button reads as the payout confirmation is accepted; a
        // refusal dialog, for instance, is left for the test to read.
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null
                && chart.getString(R.string.alert_dialog_payout).equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ChartSupport.settle();
    }

    static String latestMessage() {
        // The message of the most recent AlertDialog, whichever screen opened it.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }
}
