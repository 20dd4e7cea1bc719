/*
 * Robolectric tests of the task screens in the chart's secondary sliding menu: the current-task
 * list, the chooser and the task editor. The chooser is an expandable list grouped by task type,
 * and each group ends with an add row that is not a Task. For that reason the helpers stop one
 * child short of getChildrenCount. Rows are built through adapter getView and clicked with
 * performItemClick, so the tests use the same paths a tap would. The chart's list also ends with a
 * footer row, so its task count is getCount() minus one. Choosing a task saves in the background,
 * so the tests poll with waitForChart before reading the chart.
 */
package com.peltero.irewardchart.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.TestSupport;
import com.peltero.irewardchart.data.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private ChartActivity chart;

    @Before
    public void setUp() throws Exception {
        chart = ChartSupport.startWithoutHint();
    }

    @Test
    public void currentTasksShowInOrderAndAMoveReordersTheChart() {
        openCurrentTasks();
        ListView list = (ListView) panel().findViewById(R.id.currentTasksList);
        assertEquals("Make Bed", ChartTest.text(row(list, 0), R.id.currentTaskDescription));
        assertEquals("Brush Teeth", ChartTest.text(row(list, 1), R.id.currentTaskDescription));
        // Moving row 1 up swaps the first two tasks, and the chart's rows follow at once.
        row(list, 1).findViewById(R.id.moveUpButton).performClick();
        assertEquals("Brush Teeth", chartTask(0));
        assertEquals("Make Bed", chartTask(1));

        // Reopening the list rebuilds it from storage, which shows that the new order was saved.
        openCurrentTasks();
        list = (ListView) panel().findViewById(R.id.currentTasksList);
        assertEquals("Brush Teeth", ChartTest.text(row(list, 0), R.id.currentTaskDescription));
    }

    @Test
    public void choosingTasksAddsAndRemovesThemUpToFour() throws Exception {
        ChartSupport.tap(chart, 1, 0);
        openChooser();
        // With four tasks already chosen, adding a fifth shows the custom limit dialog with its OK
        // button.
        click("Clean Room");
        android.app.AlertDialog maxFour = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(maxFour.isShowing() && maxFour.findViewById(R.id.custom_dialog_okButton) != null);

        click("Brush Teeth");
        assertEquals("Brush Teeth has stars awarded this week. You cannot delete it.", ChartTest.latestMessage());

        // Make Bed has no stars, so it can be removed and the chart drops to 3 rows. Clean Room
        // then takes the fourth row, and Brush Teeth moves up to row 0.
        click("Make Bed");
        waitForChart(3);
        click("Clean Room");
        waitForChart(4);
        assertEquals("Clean Room", chartTask(3));
        assertEquals("Brush Teeth", chartTask(0));
    }

    @Test
    public void theTaskEditorAddsEditsAndDeletesTasks() {
        openChooser();
        ExpandableListView list = chooser();
        // The last child of a group is its add row, so this is its index.
        int footer = list.getExpandableListAdapter().getChildrenCount(0) - 1;
        list.getExpandableListAdapter().getChildView(0, footer, true, null, list)
                .findViewById(R.id.choose_tasks_list_footer_addOtherButton).performClick();
        assertEquals("Add Task", ChartTest.text(panel(), R.id.title));
        panel().findViewById(R.id.taskEdit).performClick();
        // Saving with an empty name only shows a message and stays in the editor.
        assertEquals(chart.getString(R.string.enter_task_name), ChartTest.latestMessage());
        ((EditText) panel().findViewById(R.id.taskDescEditText)).setText("Water Plants");
        ((Spinner) panel().findViewById(R.id.task_editor_taskValueSpinner)).setSelection(2);
        panel().findViewById(R.id.taskEdit).performClick();
        assertTrue(taskNames(0).contains("Water Plants"));

        panel().findViewById(R.id.tasksEdit).performClick();
        click("Water Plants");
        assertEquals("Edit Task", ChartTest.text(panel(), R.id.title));
        // Reopening the task shows that the editor restores the saved value choice, position 2.
        assertEquals(2, ((Spinner) panel().findViewById(R.id.task_editor_taskValueSpinner)).getSelectedItemPosition());
        ((EditText) panel().findViewById(R.id.taskDescEditText)).setText("Water the Plants");
        ((Spinner) panel().findViewById(R.id.task_editor_taskTypeSpinner)).setSelection(1);
        panel().findViewById(R.id.taskEdit).performClick();
        assertFalse(taskNames(0).contains("Water Plants"));
        assertTrue(taskNames(1).contains("Water the Plants"));

        panel().findViewById(R.id.tasksEdit).performClick();
        click("Water the Plants");
        panel().findViewById(R.id.deleteTask).performClick();
        // Deletion asks for confirmation first, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(taskNames(1).contains("Water the Plants"));
    }

    @Test
    public void aTapOnAGroupsAddRowOpensANewTask() {
        openChooser();
        ExpandableListView list = chooser();
        int footer = list.getExpandableListAdapter().getChildrenCount(0) - 1;
        View row = list.getExpandableListAdapter().getChildView(0, footer, true, null, list);
        // This test clicks the add row itself through the list's item click, and not its button as
        // the editor test does.
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, footer)), footer);
        assertEquals("Add Task", ChartTest.text(panel(), R.id.title));
    }

    @Test
    public void aTaskWithStarsCannotBeDeleted() {
        // A star on Make Bed from any child blocks its deletion in the editor. The message wording
        // differs from the chooser's this-week message.
        ChartSupport.tap(chart, 0, 0);
        openChooser();
        panel().findViewById(R.id.tasksEdit).performClick();
        click("Make Bed");
        panel().findViewById(R.id.deleteTask).performClick();
        assertEquals("Make Bed has stars awarded to one or more children. You cannot delete it.", ChartTest.latestMessage());
    }

    @Test
    public void onAnotherWeekEditTasksGoesBackToThisWeek() {
        // On another week the edit button shows a message instead of the panel. Its neutral button
        // jumps back to this week and leaves the menu closed.
        chart.nextWeekButtonOnclick(null);
        editTasksButton().performClick();
        assertEquals(chart.getString(R.string.only_edit_tasks_for_this_week), ChartTest.latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertEquals("This Week", ChartSupport.text(chart, R.id.chart_weekButton));
        assertFalse(chart.getSlidingMenu().isSecondaryMenuShowing());
    }

    private View editTasksButton() {
        ListView list = chart.getListView();
        // The chart list's last adapter item is its footer, which holds the edit-tasks button.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return footer.findViewById(R.id.listview_footer_button);
    }

    private void openCurrentTasks() {
        editTasksButton().performClick();
        // settle lets the menu finish opening before the assert on isSecondaryMenuShowing.
        ChartSupport.settle();
        assertTrue(chart.getSlidingMenu().isSecondaryMenuShowing());
    }

    private void openChooser() {
        openCurrentTasks();
        panel().findViewById(R.id.chooseTasksButton).performClick();
    }

    private View panel() {
        return chart.getSlidingMenu().getSecondaryMenu();
    }

    private ExpandableListView chooser() {
        return (ExpandableListView) panel().findViewById(R.id.list);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String chartTask(int position) {
        return ChartTest.text(ChartSupport.row(chart, position), R.id.chart_cal_taskDesTextView);
    }

    private List<String> taskNames(int group) {
        ExpandableListAdapter adapter = chooser().getExpandableListAdapter();
        List<String> names = new ArrayList<String>();
        // The loop stops before the group's last child, the add row, which is not a Task.
        for (int i = 0; i < adapter.getChildrenCount(group) - 1; i++) {
            names.add(((Task) adapter.getChild(group, i)).getDescription());
        }
        return names;
    }

    /** A tap on the task's row in the chooser. */
    private void click(String description) {
        ExpandableListView list = chooser();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g) - 1; c++) {
                if (((Task) adapter.getChild(g, c)).getDescription().equals(description)) {
                    View row = adapter.getChildView(g, c, false, null, list);
                    // performItemClick needs the flat position that the list maps from the packed
                    // group and child position.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(row, flat, c);
                    return;
                }
            }
        }
        // Reaching this point means no chooser row has that description.
        throw new AssertionError("no task " + description);
    }

    /** Choosing a task saves it off the main thread, then reloads the chart. */
    private void waitForChart(int tasks) throws InterruptedException {
        // The loop polls up to 100 times with 20 ms sleeps, about two seconds. Each pass idles the
        // looper so the posted reload can run. The footer row is why one is subtracted from the
        // count.
        for (int i = 0; i < 100 && chart.getListView().getAdapter().getCount() - 1 != tasks; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        // If the reload never arrived, this assert reports the final row count.
        assertEquals(tasks, chart.getListView().getAdapter().getCount() - 1);
    }
}
