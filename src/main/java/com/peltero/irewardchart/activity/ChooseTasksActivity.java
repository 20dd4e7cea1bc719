/*
 * Builds and drives a panel, not an Android activity itself, where tasks are chosen for one person
 * from a list grouped by task type. create() inflates the layout and loads each task type and its
 * tasks from the DatabaseAdapter into the parallel groups and children lists. It also marks which
 * tasks the person already has, then binds everything through the inner ChooseTaskAdapter, which
 * adds a footer row under each group for adding a task. Clicking a task row selects or deselects
 * it for the person and writes the change on a background thread, or in edit mode hands the task
 * to the delegate for editing. Navigation and editing are left to the ChooseTasksDelegate supplied
 * by the host.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.view.ActionMode;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.CurrentTask;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.data.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseTasksActivity {

	private Activity context;
	protected static final String TAG = ChooseTasksActivity.class
			.getSimpleName();
	private DatabaseAdapter dbAdapter;
	private ChooseTaskAdapter adapter;
	/**
	 * Task type descriptions, one per group. Index i matches children.get(i), and the description
	 * is later used to look the type id back up.
	 */
	private String[] groups;
	/**
	 * Tasks of each task type, in the same order as groups; filled once by loadData, which never
	 * clears it.
	 */
	private List<List<Task>> children = new ArrayList<List<Task>>();
	/**
	 * Dates of the current week from Utils.getWeekDays. hasStarsThisWeek reads entries 0 and 6 as
	 * the range bounds, so the list needs at least seven entries.
	 */
	private List<Date> weekDays;
	private String personId;
	protected static final int PAYOUT = 0;
	private ChooseTasksDelegate delegate;
	private static final int TASK_EDITOR = 0;
	/**
	 * When true, task rows use the edit layout and a click opens the task editor instead of
	 * toggling selection.
	 */
	private boolean isEditMode = false;
	private ExpandableListView expandableListView;
	private ActionMode mActionMode;
	private View view;

	/**
	 * Must be called before anything else in this class, since it sets the context, delegate,
	 * dbAdapter and personId that the other methods read. It opens the database adapter, loads
	 * data and builds the list before returning the inflated view.
	 */
	public View create(Activity context, Person person,
			DatabaseAdapter dbAdapter, ChooseTasksDelegate pDelegate) {
		this.context = context;
		this.delegate = pDelegate;

		view = LayoutInflater.from(context).inflate(R.layout.choose_tasks,
				null);
		expandableListView = (ExpandableListView) view.findViewById(R.id.list);
		
        expandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
				// this disables collapsing the list view group
				return true;
			}
		});		

		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent,
					final View v, int groupPosition, int childPosition, long id) {
				onChildClicked(parent, v, groupPosition, childPosition, id);
				return true;
			}
		});
		
        // The week is computed once from today's date, so a panel kept open past the week boundary
        // keeps checking the earlier week.
        weekDays = Utils.getWeekDays(new Date());
		personId = person.getId();
		this.dbAdapter = dbAdapter;
		// loadData queries the adapter right after this, so the open must come first.
		dbAdapter.open();
		loadData();
		fillListView(isEditMode);
		
	     // Get tracker.
	     Tracker v3EasyTracker = EasyTracker.getInstance(context);

		 // Set screen name.
	     v3EasyTracker.set("&cd","Choose Tasks Panel");
	     // Reports the screen view to Google Analytics under the screen name set just before.
	     v3EasyTracker.send(MapBuilder
	         .createAppView()
	         .build()
	     ); 
		
		
		
		view.findViewById(R.id.backCurrentTasks).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delegate.goBack();
					}
				});

		final TextView editView = (TextView) view.findViewById(R.id.tasksEdit);
		final View activeBar = view.findViewById(R.id.activeBar);
		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggling rebuilds the whole adapter, so rows switch between the edit layout and
				// the layout with selection images.
				isEditMode = !isEditMode;
				if (isEditMode) {
					editView.setText(R.string.done);
					activeBar.setVisibility(View.VISIBLE);
				} else {
					editView.setText(R.string.edit);
					activeBar.setVisibility(View.INVISIBLE);
				}
				fillListView(isEditMode);

			}
		});
		
        return view;
	}

	private void updatePerson(String id, String tasksId) {
		Person person = dbAdapter.getPersonById(id);
		int points = dbAdapter.sumWeeklyTaskPoints(id, tasksId);

		// subtract the points from the total reward points
		person.setTotalRewardPoints(person.getTotalRewardPoints() - points);
	}

	/**
	 * A fresh adapter is made on each call because the row layout is fixed when it is constructed.
	 * Every group is then expanded, since the group click listener consumes clicks and a group
	 * could not otherwise be opened by the user.
	 */
	private void fillListView(boolean isEditing) {
		adapter = new ChooseTaskAdapter(context, isEditing);
		expandableListView.setAdapter(adapter);

		final ExpandableListView lv = expandableListView;
		for (int i = 0; i < children.size(); i++)
			lv.expandGroup(i);
	}

	/**
	 * Each group shows its tasks plus one footer row: with three tasks, positions 0 to 2 are tasks
	 * and position 3 is the footer. In edit mode a task row opens the editor. Otherwise the footer
	 * starts a new task of the group's type, looked up by the group's description, and any other
	 * row toggles selection. The footer path is taken in both modes, because its task is null.
	 */
	public boolean onChildClicked(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The footer row, one past the end of the group's list, has no task.
		Task task = childPosition < children.get(groupPosition).size()
				? (Task) adapter.getChild(groupPosition, childPosition) : null;
		ImageView image = (ImageView) v
				.findViewById(R.id.choose_tasks_isSelectedImageButton);

		if (isEditMode && task != null) {
			launchTaskEditor(task, false);
		} else {

			if (childPosition == children.get(groupPosition).size()) {
				// plus footer, so make a new task
				String taskTypeId = dbAdapter.getTaskTypeIdByDescription(groups[groupPosition]);

				task = new Task();
				task.setTaskTypeId(taskTypeId);
				launchTaskEditor(task,true);
			} else {

				checkOrUncheckTask(image, task);
			}

		}

		return false;
	}

	private void launchTaskEditor(Task task, boolean add) {

		if (add) {
			delegate.createNewTask(task.getTaskTypeId());
		} else {
			delegate.launchTaskWithId(task.getId());
		}
	}

	/**
	 * Reads task types from the cursor in order, storing each description in groups and its tasks
	 * at the same index in children. A task is marked selected when the person has a current-task
	 * record for it that is not flagged deleted. Tasks with no record keep the selection a Task
	 * starts with, and an empty cursor leaves no groups.
	 */
	private void loadData() {
		Cursor c = dbAdapter.getTaskTypes();

		// The activity manages the cursor's lifecycle, so it is not closed here.
		context.startManagingCursor(c);

		int i = 0;
		groups = new String[c.getCount()];
		if (c.moveToFirst()) {

			do {
				String description = c.getString(c
						.getColumnIndex("Description"));
				groups[i] = description;

				String taskTypeId = c.getString(c
						.getColumnIndex("Id"));

				List<Task> tasks = dbAdapter.getTasksByTaskTypeId(taskTypeId);
				for (Task task : tasks) {
					CurrentTask currentTask = dbAdapter.getCurrentTask(
							task.getId(), personId);
					if (currentTask != null) {
						task.setSelected(!currentTask.isDeleted());
					}

				}
				children.add(i, tasks);
				i++;

			} while (c.moveToNext());
		}

	}

	/**
	 * True when countWeeklyTaskPoints finds at least one award for this person and task between
	 * the first and seventh day of the week.
	 */
	private boolean hasStarsThisWeek(String personId,
			String taskId) {

		int count = dbAdapter.countWeeklyTaskPoints(weekDays.get(0),
				weekDays.get(6), personId, taskId);

		return count > 0;
	}

	/**
	 * Deselecting is refused with an alert if the task earned stars this week. Selecting is
	 * refused with the limit dialog when the person already has four or more current tasks. The
	 * image changes at once on the UI thread, while the database write runs in the background.
	 */
	private void checkOrUncheckTask(View view, Task task) {

        if (task.getSelected()) {
			if (hasStarsThisWeek(personId, task.getId())) {
				showDeleteTaskErrorAlert(task);
			} else {
				view.setBackgroundResource(R.drawable.right_radiobutton_off);
				task.setSelected(false);
				updateTask(task, personId, true);
			}
		} else {
			List<CurrentTask> currentTasks = dbAdapter
					.getCurrentTasksByPersonId(personId);

			if (currentTasks.size() >= 4) {
				showDialog();
			} else {
				task.setSelected(true);
				view.setBackgroundResource(R.drawable.right_radiobutton_on);
				updateTask(task, personId, false);
			}

		}

	}

	/**
	 * The write runs on a new thread so the click handler returns immediately.
	 * delegate.dataChanged() is called after the write on that same worker thread, not on the main
	 * thread.
	 */
	private void updateTask(final Task task, final String personId,
			final boolean isDeleted) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				dbAdapter.insertOrUpdateCurrentTask(task.getId(), personId,
						isDeleted);
				delegate.dataChanged();
			}
		}).start();

	}

	/**
	 * Dialog shown when the four-task limit is hit. The first button opens Utils.getMarketIntent()
	 * and closes the dialog; the second only closes it.
	 */
	private void showDialog() {
		Context mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(R.layout.max_four_tasks_dialog,
				(ViewGroup) view.findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();

		alertDialog.show();

		Button buyButton = (Button) layout
				.findViewById(R.id.custom_dialog_doNotRemindButton);
		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(Utils.getMarketIntent());
				alertDialog.dismiss();
			}
		});
		Button okButton = (Button) layout
				.findViewById(R.id.custom_dialog_okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Binds groups and children to the list, adding one footer row after each group's tasks. The
	 * editing flag, fixed per instance, chooses the row layout and whether selection images are
	 * set.
	 */
	private class ChooseTaskAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflator;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_FOOTER = 1;
		private static final int TYPE_MAX_COUNT = TYPE_FOOTER + 1;
		private int footer;
		private Context context;
		private int itemResourceId;
		private boolean isEditing;

		private int editingIndex = -1;

		private int getEditingIndex() {
			return editingIndex;
		}

		private void clearEditingIndex() {
			editingIndex = -1;
		}

		public ChooseTaskAdapter(Context context, boolean isEditing) {
			inflator = LayoutInflater.from(context);
			itemResourceId = isEditing ? R.layout.choose_tasks_item_edit
					: R.layout.choose_tasks_item;
			this.context = context;
			this.footer = R.layout.choose_tasks_item_footer;
			this.isEditing = isEditing;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getTask(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * Returns 1, the footer type, only for the position one past the last task.
		 */
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			int size = children.get(groupPosition).size();
			return childPosition == size ? 1 : TYPE_ITEM;
		}

		/**
		 * The footer is always the last child, so isLastChild alone picks which builder runs.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View rowView, ViewGroup parent) {
			int type = getChildType(groupPosition, childPosition);

			return isLastChild ? inplateFooter(rowView, type, groupPosition)
					: inflateRowView(groupPosition, childPosition, rowView,
							type);
		}

		private View inflateRowView(int groupPosition, int childPosition,
				View rowView, int rowType) {
			// Reuse the supplied view unless it is missing or of another row type.
			if (rowView == null || rowType != TYPE_ITEM) {
				rowView = inflator.inflate(itemResourceId, null);

			}

			Task task = getTask(groupPosition, childPosition);

			rowView = setTextViews(rowView, task);

			// Edit rows show no selection image, so the check state is only set outside edit mode.
			if (!isEditing)
				rowView = setCheckState(rowView, task);

			return rowView;

		}

		private Task getTask(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		private View inplateFooter(View rowView, int type, final int parentPos) {
			if (rowView == null || type != TYPE_FOOTER) {
				rowView = inflator.inflate(footer, null);

			}

			View addOtherButton = rowView
					.findViewById(R.id.choose_tasks_list_footer_addOtherButton);

			// The listener is reattached each time the footer is bound and captures this group's
			// position. It starts the same new-task flow as clicking the footer row itself.
			addOtherButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String taskTypeId = dbAdapter.getTaskTypeIdByDescription(groups[parentPos]);

					Task task = new Task();
					task.setTaskTypeId(taskTypeId);
					launchTaskEditor(task, true);

				}
			});

			return rowView;
		}

		private View setTextViews(View rowView, Task task) {
			TextView descriptionTextView = (TextView) rowView
					.findViewById(R.id.choose_tasks_item_descriptionTextView);
			TextView pointsWorthTextView = (TextView) rowView
					.findViewById(R.id.choose_tasks_item_pointsWorthTextView);

			descriptionTextView.setText(task.getDescription());

			pointsWorthTextView.setText(Utils.getStarsString(task
					.getPointsWorth()));

			return rowView;
		}

		private View setCheckState(View rowView, Task task) {
			ImageView checkbox = (ImageView) rowView
					.findViewById(R.id.choose_tasks_isSelectedImageButton);

			if (task.getSelected()) {
				checkbox.setBackgroundResource(R.drawable.right_radiobutton_on);
			} else {
				checkbox.setBackgroundResource(R.drawable.right_radiobutton_off);
			}
			checkbox.invalidate();
			return rowView;
		}

        @Override
        public int getChildrenCount(int groupPosition) {
			int childrenCount = children.get(groupPosition).size();

			// add an extra for the footer
			return childrenCount + 1;
		}

        /**
         * Builds a header with a 55-pixel height, 15sp white text and 18-pixel left padding; a new
         * view is made on each call.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 55);

            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(15);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(18, 0, 0, 0);
            return textView;
        }

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * convertView is ignored, so a fresh header view is built every time a group is drawn.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			SpannableString str = SpannableString.valueOf(getGroup(
					groupPosition).toString());
			str.setSpan(new StyleSpan(Typeface.NORMAL), 0, str.length(), 0);
			textView.setText(str);
			textView.setClickable(false);
			textView.setFocusable(false);
			parent.setFocusable(false);
			parent.setClickable(false);
			
			return textView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Tells the user that a task with stars this week cannot be removed. The OK button has no
	 * listener and only dismisses the alert.
	 */
	private void showDeleteTaskErrorAlert(Task task) {
		String message = String
				.format("%s has stars awarded this week. You cannot delete it.",
						task.getDescription());

		AlertDialog sorryAlert = new AlertDialog.Builder(context).setMessage(
				message).setNeutralButton(R.string.alert_dialog_ok, null)
				.create();

		sorryAlert.show();
	}

	/**
	 * Callbacks to the host. goBack leaves the panel, launchTaskWithId opens an existing task, and
	 * createNewTask starts a task of the given type. dataChanged follows each selection write and
	 * is called from a background thread.
	 */
	public interface ChooseTasksDelegate {

		public void goBack();

		public void launchTaskWithId(String taskId);

		public void createNewTask(String taskTypeId);

		void dataChanged();

	}

}
