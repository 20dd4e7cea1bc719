/*
 * create must be called first, because it sets every field. It builds the panel and loads the
 * current tasks once; after that they are reordered in memory. Each row's up and down buttons call
 * moveTask, which swaps two neighbours, saves the new order for the current tasks and for this
 * week's matching weekly tasks, redraws the list and notifies the delegate so the owner can
 * refresh.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.CurrentTask;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.data.WeeklyTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Not an Activity itself: the right menu panel listing the child's current tasks in their order.
 * Moving a task up or down saves the new order of the current tasks and of this week's tasks, then
 * tells the delegate; the choose button opens the task chooser.
 */
public class CurrentTasksActivity {

    /**
     * Implemented by the hosting screen. It is told when the choose button is pressed and after
     * each saved move.
     */
    public interface CurrentTaskDelegate {
        void chooseTaskClicked();

        void sortChanged();
    }

    private DatabaseAdapter dbAdapter;
    private Person person;
    private CurrentTaskDelegate delegate;
    private List<CurrentTask> currentTasks;
    private CurrentTaskAdapter adapter;

    public View create(Activity context, Person person, DatabaseAdapter dbAdapter, final CurrentTaskDelegate delegate) {
        this.dbAdapter = dbAdapter;
        this.person = person;
        this.delegate = delegate;
        View view = LayoutInflater.from(context).inflate(R.layout.current_tasks, null);
        // Copied into a new list, so the swaps change only this panel's copy and not the list the
        // adapter returned.
        currentTasks = new ArrayList<CurrentTask>(dbAdapter.getCurrentTasksByPersonId(person.getId()));
        adapter = new CurrentTaskAdapter(context);
        ((ListView) view.findViewById(R.id.currentTasksList)).setAdapter(adapter);
        view.findViewById(R.id.chooseTasksButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.chooseTaskClicked();
            }
        });
        return view;
    }

    /** Moves the task at the position by the step (-1 up, +1 down) and saves the order. */
    void moveTask(int position, int step) {
        int target = position + step;
        // A move past either end, up from the first row or down from the last, is ignored: nothing
        // is saved and the delegate is not told.
        if (target < 0 || target >= currentTasks.size()) {
            return;
        }
        Collections.swap(currentTasks, position, target);
        // Both orders are written, so this week's chart rows follow the same sequence as the
        // current tasks.
        dbAdapter.updateCurrentTasksOrder(currentTasks);
        dbAdapter.updateWeeklyTasksOrder(getWeeklyTasksInOrder());
        adapter.notifyDataSetChanged();
        delegate.sortChanged();
    }

    /** This week's tasks of the child, in the order of the current tasks. */
    private List<WeeklyTask> getWeeklyTasksInOrder() {
        // Fetches the weekly tasks for the week that holds today. The output follows the
        // current-task order, and a weekly task whose id matches no current task is dropped.
        // Several weekly tasks matching one current task stay together in fetched order. Example:
        // current tasks B, A with weekly tasks A, B, C gives B, A.
        List<WeeklyTask> weeklyTasks = dbAdapter.getWeeklyTasksByPersonId(person.getId(), Utils.getWeekDays(new Date()));
        List<WeeklyTask> ordered = new ArrayList<WeeklyTask>();
        for (CurrentTask currentTask : currentTasks) {
            for (WeeklyTask weeklyTask : weeklyTasks) {
                if (weeklyTask.getTaskId().equals(currentTask.getTaskId())) {
                    ordered.add(weeklyTask);
                }
            }
        }
        return ordered;
    }

    private class CurrentTaskAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        CurrentTaskAdapter(Activity context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return currentTasks.size();
        }

        public CurrentTask getItem(int position) {
            return currentTasks.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The listeners are set again on every bind, so the buttons
            // act on the position the row shows now.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.current_tasks_item, parent, false);
            CurrentTask currentTask = getItem(position);
            ((TextView) row.findViewById(R.id.currentTaskDescription)).setText(Utils.getTaskDescrition(currentTask.getTask()));
            row.findViewById(R.id.moveUpButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveTask(position, -1);
                }
            });
            row.findViewById(R.id.moveDownButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveTask(position, 1);
                }
            });
            return row;
        }
    }
}
