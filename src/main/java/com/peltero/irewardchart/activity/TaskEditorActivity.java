/*
 * Builds and drives an add-or-edit form for one task inside a host screen, with the task stored
 * through DatabaseAdapter. create() must run first: it inflates the layout, loads the task by id
 * or starts a new one, fills the two spinners and wires the buttons, and every later method relies
 * on the fields it sets. Saving reads the form back into the same Task object and either inserts
 * or updates it. Deleting first checks whether the task has stars awarded and only then asks for
 * confirmation. Each finished path (save, confirmed delete, cancel) hides the keyboard and hands
 * control back through TaskEditorDelegate.goBack().
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Task;
import com.peltero.irewardchart.data.TaskType;
import com.peltero.irewardchart.util.DropboxHelper;
import com.peltero.irewardchart.util.FontUtil;
import com.peltero.irewardchart.util.StringUtils;

import java.util.Date;
import java.util.List;

public class TaskEditorActivity {

    protected static final String TAG                 = TaskEditorActivity.class.getSimpleName();
    protected static final int    PAYOUT              = 0;

    private String personId;
    private Activity            context;
    private TextView            taskDescEditText;
    private Spinner                   taskValueSpinner;
    private Task                      task;

    private DatabaseAdapter dbAdapter;
    private List<String>              taskTypes;
    private Spinner taskTypeSpinner;
    private View view;
    private TaskEditorDelegate delegate;

    /**
     * With a non-empty taskId the task is loaded from the database; otherwise a blank Task gets
     * the given taskTypeId, so the type spinner can still preselect a type. The adapter is opened
     * before any lookup here or in handleUIObjects.
     */
    public View create(Activity context, DatabaseAdapter dbAdapter, final String taskId, String taskTypeId, String personId,
                       TaskEditorDelegate editorDelegate) {

        this.context = context;
        this.personId = personId;
        this.delegate = editorDelegate;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.task_editor, null);
        Typeface mFont = FontUtil.getRobotoRegularFont(context);
        // The root of the inflated tree is used so the font reaches every text view in the form,
        // not just those under the content container.
        ViewGroup mContainer = (ViewGroup) view.findViewById(R.id.content).getRootView();

        BaseChildActivity.setAppFont(mContainer, mFont);
        this.dbAdapter = dbAdapter;
        dbAdapter.open();
        if (StringUtils.isNotNullOrEmpty(taskId)) {
            task = dbAdapter.getTaskById(taskId);
        } else {
            task = new Task();
            task.setTaskTypeId(taskTypeId);
        }

        handleUIObjects();
        handleNavigationUI();


        // The branch depends on the taskId passed in, not on the task's stored id; a new task just
        // leaves the form, though handleNavigationUI hides this button in that case.
        view.findViewById(R.id.deleteTask).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StringUtils.isNotNullOrEmpty(taskId)) {
                    processDeleteTask(task);
                }else {
                    hideKeyboard();
                    delegate.goBack();
                }

            }
        });

        return view;
    }




    /**
     * True only while the task has no id, so a task loaded from the database counts as an existing
     * one.
     */
    private boolean isAddNew() {
        return StringUtils.isNullOrEmpty(task.getId());
    }


    protected void handleUIObjects() {
        taskDescEditText = (TextView) view.findViewById(R.id.taskDescEditText);
        taskDescEditText.setText(task.getDescription());
        taskTypes = dbAdapter.getTaskTypeDescriptions();
        taskTypeSpinner = (Spinner) view.findViewById(R.id.task_editor_taskTypeSpinner);
        // The spinner holds type descriptions, not ids; saveTask maps the chosen description back
        // to an id through the database.
        ArrayAdapter<String> taskTypeAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner, taskTypes.toArray(new String[taskTypes.size()]));
        taskTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskTypeSpinner.setAdapter(taskTypeAdapter);
        // The type is preselected by finding its description in the list, so the loaded type's
        // description must appear among getTaskTypeDescriptions().
        TaskType taskType = dbAdapter.getTaskTypeById(task.getTaskTypeId());
        int position = taskTypes.indexOf(taskType.getDescription());
        taskTypeSpinner.setSelection(position);

        taskValueSpinner = (Spinner) view.findViewById(R.id.task_editor_taskValueSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.task_values, R.layout.simple_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskValueSpinner.setAdapter(adapter);
       // Spinner positions are points minus one: a task worth 3 points selects position 2, and
       // saveTask parses the chosen entry back into points. A new task with 0 points keeps the
       // spinner's first entry.
       if(task.getPointsWorth() > 0 ) {
            taskValueSpinner.setSelection(task.getPointsWorth() - 1);
        }

    }

    /**
     * Add mode and edit mode differ only in the title and in whether the delete button is shown;
     * cancel and done behave the same in both.
     */
    private void handleNavigationUI() {
        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.back);
        Button doneButton = (Button) view.findViewById(R.id.taskEdit);
        TextView navTitleTextView = (TextView)view.findViewById(R.id.title);
        if (isAddNew()) {
            navTitleTextView.setText(R.string.add_task);
            view.findViewById(R.id.deleteTask).setVisibility(View.GONE);
        }else {
            navTitleTextView.setText(R.string.edit_task);
            view.findViewById(R.id.deleteTask).setVisibility(View.VISIBLE);


        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                delegate.goBack();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTask();
            }
        });

    }

    private void saveTask() {

        String taskDesc = taskDescEditText.getText().toString();
        // An empty description shows an error and leaves the form open with nothing written.
        if (StringUtils.isNullOrEmpty(taskDesc)) {
            Utils.showErrorAlert(context, R.string.enter_task_name);
        }  else {
            task.setDescription(taskDesc);
            String type = (String)taskTypeSpinner.getSelectedItem();
            String taskTypeId = dbAdapter.getTaskTypeIdByDescription(type);
            task.setTaskTypeId(taskTypeId);
            String value = (String) taskValueSpinner.getSelectedItem();
            task.setPointsWorth(Integer.parseInt(value));

            // The id, not the add-or-edit mode, decides between insert and update.
            if (StringUtils.isNullOrEmpty(task.getId())) {
                dbAdapter.insertTask(task);
            }else {
                dbAdapter.updateTask(task);
            }
            hideKeyboard();
            delegate.goBack();
        }
    }

    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The description field's window token is used because it is the view that takes keyboard
        // input in this form.
        imm.hideSoftInputFromWindow(taskDescEditText.getWindowToken(), 0);

    }


    private void processDeleteTask(Task task) {
        boolean active = isActive(task.getId());
        if (active) {
            showDeleteTaskErrorAlert(task);
        } else {
            showDeleteConfirmDialog(task);
        }

    }

    /**
     * With a DropboxHelper connection, a task is active when its stored rewarded points are not
     * zero. Otherwise it counts this task's points between the first and seventh dates returned by
     * getWeekDays for today, so only points awarded in the current week block deletion; a count of
     * 0 allows it.
     */
    private boolean isActive(String taskId){

        boolean result;
        if (DropboxHelper.isConnected(context.getApplicationContext())) {
            Task taskById = dbAdapter.getTaskById(taskId);
            result = (taskById.getRewardedPoints() != 0) ;
        }else {
            List<Date> weekDays = Utils.getWeekDays(new Date());
            int count = dbAdapter.countWeeklyTaskPoints( weekDays.get(0), weekDays.get(6), taskId);
            result = count > 0;
        }

        return result;
    }

    private void showDeleteTaskErrorAlert(Task task) {

        // The message is built from a literal English format, not a string resource, so it is not
        // localised.
        String message = String.format("%s has stars awarded to one or more children. You cannot delete it.", task.getDescription());
        AlertDialog sorryAlert = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNeutralButton(R.string.alert_dialog_ok, null).create();

        sorryAlert.show();

    }

    /**
     * The confirm text comes from a format resource whose placeholder receives the task
     * description; Cancel only closes the dialog.
     */
    private void showDeleteConfirmDialog(final Task task) {

        String confirmString = context.getResources().getString(R.string.delete_task_confirm);
        confirmString = String.format(confirmString, task.getDescription());
        AlertDialog payoutAlert = new AlertDialog.Builder(context).setMessage(confirmString).setPositiveButton(
                R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dbAdapter.deleteTask(task);
                        // After the delete, the task's id still held in memory is passed on for
                        // this person.
                        dbAdapter.insertOrUpdateCurrentTask(task.getId(), personId, true);
                        hideKeyboard();
                        delegate.goBack();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, null).create();

        payoutAlert.show();

    }

    /**
     * The host supplies goBack() to leave the form; it is called after a save, a confirmed delete
     * and a cancel.
     */
    interface TaskEditorDelegate {
        void goBack();
    }
}
