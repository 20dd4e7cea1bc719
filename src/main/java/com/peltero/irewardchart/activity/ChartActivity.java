/*
 * Shows one person's weekly star chart: a list with a row per task and a cell per day from Sunday
 * to Saturday, where a tap adds a star and a long tap takes one away. The person, the week offset
 * (weeksNumber), the seven dates (weekDays) and the task list (weeklyTasks) are shared fields that
 * loadPersonDetails, initCalendar, shiftCalendar and the adapter read and rebuild in that order.
 * Side panels sit in the sliding menu: the person list, sharing and sync panels on the left, and
 * the balance, payout and task editing panels on the right. Each panel is created fresh and
 * reports back through a delegate. A local broadcast after a sync reloads whatever is showing.
 */
package com.peltero.irewardchart.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.Award;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.data.Task;
import com.peltero.irewardchart.data.WeeklyTask;
import com.peltero.irewardchart.util.DropboxHelper;
import com.peltero.irewardchart.util.FontUtil;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartActivity extends BaseChildActivity {

    private static final int TASK_EDITOR = 0;

    protected static final String TAG = ChartActivity.class.getSimpleName();
	
	/**
	 * Label between the previous and next week arrows; it reads this week, next week, last week or
	 * "Week of" a date.
	 */
	private TextView weekButton;
	/**
	 * Set to the Sunday of the shown week by updateCalendar, so shiftCalendar moves relative to
	 * the week on screen, not to today.
	 */
	private Date currentDate = null;
	/**
	 * Seven dates in order, Sunday at index 0 and Saturday at index 6. Every points query and
	 * award lookup uses this list.
	 */
	private List<Date> weekDays = null;
	/**
	 * Offset of the shown week from the current week in whole weeks: 0 is this week, 1 next, -1
	 * last.
	 */
	private int weeksNumber = 0;
	
	private List<TextView> dayTextViews;

	private TextView thisWeekPointsTextView;
	private WeeklyTasksAdapter adapter;


    /**
     * Day of week of today, with 0 for Sunday, compared with the cell index 0..6 to shade today's
     * column.
     */
    private int today;

	/**
	 * One shared layout spec for every day cell, with zero width and a weight, so the cells divide
	 * the row width.
	 */
	private LinearLayout.LayoutParams cellDayLayoutParams;


	private MediaPlayer nrewardSound;
	private MediaPlayer rewardSound;
	private Person person;
	/**
	 * Replaced by each new WeeklyTasksAdapter. The sharing checks read whatever list the current
	 * adapter loaded.
	 */
	private List<WeeklyTask> weeklyTasks;
	private BalanceActivity balanceActivity;
	private SharingSettingActivity sharingSettingActivity;


	/**
	 * These three sharing flags are read only for persons with Twitter updates on. For other
	 * persons they are off.
	 */
	private boolean shareOnGoodWeek;
	private boolean shareOnPerfectWeek;
	private boolean shareOnPerfectTask;
	/**
	 * Starts from the stored preference and is cleared after the hint is shown once, so the hint
	 * appears at most once per activity instance.
	 */
	private boolean showHint = true;
	/**
	 * Created in onCreate but registered only between onStart and onStop.
	 */
	private BroadcastReceiver receiver;
    private SyncActivity syncActivity;


	PendingIntent pintent=null;
    AlarmManager alarm=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart);

        if(dbAdapter == null)
            dbAdapter = new DatabaseAdapter(getApplicationContext());
        // The database is opened before anything reads a person, so the load below can query it.
        dbAdapter.open();

		findViewById(R.id.chart_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle();
			}
		});
		findViewById(R.id.balance_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBalanceView();
				// The balance panel is rebuilt first, then the right menu is slid in after a short
				// delay so the new panel is in place.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getSlidingMenu().showSecondaryMenu(true);
					}
				}, 100);
			}
		});

		showHint = Utils.getSharedPreferences(this,
				"ShowHint", true);
		
		// Both the stored preference and the launching intent must allow the hint. Either one can
		// turn it off.
		if (showHint) {
			showHint = getIntent().getBooleanExtra("SHOW_HINT_EXTRA_NAME", true);
		}
		
		String defaultPersonId = getDefaultPersonId();
		// After a restart, the person saved in onSaveInstanceState wins over the default person.
		if (savedInstanceState != null) {
	        String selectedPersonId = savedInstanceState.getString("selectedPersonId");
	        if (selectedPersonId != null) {
	            defaultPersonId = selectedPersonId;
	        }
	    }		
				
		// A first load adds the list footer and resets to the current week. Later reloads pass
		// false so no second footer is added.
		loadPersonDetails(defaultPersonId, true, true);
		showBalanceView();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "OnReceive to updateViewOnSync");
                updateViewOnSync(intent);
            }
        };
	}

    /**
     * Runs when the sync broadcast arrives. It selects the person named in the intent, if any, and
     * rebuilds only the open panels. The panel on show is found by checking which view id is
     * visible, so a closed or different panel is left alone. Last, it reloads the chart and keeps
     * the week already shown.
     */
    private void updateViewOnSync(Intent intent) {
        String personId = intent.getStringExtra("personId");
        if(personId != null) {
            personAdapter.selectedPersonId = personId;
        }

        if (getSlidingMenu().isMenuShowing()) {
            View listview = getSlidingMenu().getMenu().findViewById(R.id.childrenList);
            if(listview != null && listview.isShown()) {
                setBehindContentView(getPersonBackView(personAdapter.selectedPersonId, true));
            }
        }

        if(getSlidingMenu().isSecondaryMenuShowing()) {
            View balanceView = getSlidingMenu().getSecondaryMenu().findViewById(R.id.balance_paidOutTextView);
            View payoutView = getSlidingMenu().getSecondaryMenu().findViewById(R.id.payout_balanceStarsTextView);
            if(balanceView != null && balanceView.isShown()) {
                showBalanceView();
            }
            else if(payoutView != null && payoutView.isShown()) {
                showPayoutView(getSlidingMenu());
            }
        }

        loadPersonDetails(personAdapter.selectedPersonId, false, false);
    }

    /**
     * Waits three seconds, then refreshes the children info and switches to the default person.
     * The left menu is rebuilt only if it is open.
     */
    private void updateViewOnFirstSync() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                updateChildrenInfo();

                String defaultPersonId = getDefaultPersonId();

                if (getSlidingMenu().isMenuShowing()) {
                    View personBackView = getPersonBackView(defaultPersonId, true);
                    setBehindContentView(personBackView);
                }

                personAdapter.selectedPersonId = defaultPersonId;
                loadPersonDetails(defaultPersonId, false, false);
            }
        } ,3000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps sync updates from reaching the
        // activity while it is not visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.irc.message.SYNC_SUCCESSFUL"));
        DropboxHelper.addListener(getApplicationContext());

    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        DropboxHelper.removeListener();
        super.onStop();

    }

    @Override
	protected void onSaveInstanceState(Bundle icicle) {
	    super.onSaveInstanceState(icicle);

	    // Nothing is saved when no person has loaded. onCreate then falls back to the default
	    // person.
	    if (person != null) {
	        icicle.putString("selectedPersonId", person.getId());
	    }
	}

	@Override
	protected void onSlidingMenuClose() {
		super.onSlidingMenuClose();
		// Whenever the menu closes, the right side goes back to the balance panel, so an open
		// payout or task panel is dropped.
		showBalanceView();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The sharing panel exists only after launchSharingSettingPanel has run, so it is null
		// until then.
		if(sharingSettingActivity != null) {
            sharingSettingActivity.updateTwitterAndFacebookId();
        }
	}

	/**
	 * Loads the person, sets the title and week dates, and then hands off to handleUIObjects. A
	 * null id or an id with no stored person returns at once and leaves the screen and the person
	 * field as they were.
	 */
	private void loadPersonDetails(String personId, boolean addFooter, boolean showThisWeek) {
		if (personId == null) {
			return;
		}
		
		person = dbAdapter.getPersonById(personId);
		if(person == null) {
			return;
		}
		
		TextView chartTitle = (TextView) findViewById(R.id.chart_title);
		chartTitle.setText(person.getName()+"'s Chart");

		currentDate = new Date();
        today = currentDate.getDay();
		// Offset 0 uses the one-argument form for the current week. Otherwise the stored offset is
		// applied. initCalendar recomputes this list later from Utils.getCurrentDate.
		if(weeksNumber == 0)
			weekDays = Utils.getWeekDays(currentDate);
		else
			weekDays = Utils.getWeekDays(currentDate, weeksNumber);

		cellDayLayoutParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 69.0f);
		getListView().setDivider(null);
		
		if (addFooter) {
			initListViewFooter();
		}

		// The sharing preferences are read only when this person has Twitter updates enabled, and
		// are all off otherwise. They are global and not stored per person.
		shareOnGoodWeek = shareOnPerfectWeek = shareOnPerfectTask = false;
		if(person.getTwitterUpdateEnabled()) {
            shareOnGoodWeek = Utils.getSharedPreferences(getApplicationContext(),
                    "On a A+ (70%) Week", false);
            shareOnPerfectWeek = Utils.getSharedPreferences(
                    getApplicationContext(), "On Perfect Week",
                    false);
            shareOnPerfectTask = Utils.getSharedPreferences(
                    getApplicationContext(), "On Perfect Task",
                    false);
        }
		handleUIObjects(showThisWeek);
	}

	/**
	 * Builds a new balance panel for the current person and puts it in the right menu. Its payout
	 * button swaps in the payout panel on the same menu.
	 */
	private void showBalanceView() {
		final SlidingMenu sm = getSlidingMenu();
		balanceActivity = new BalanceActivity();

		sm.setSecondaryMenu(balanceActivity.create(this,LayoutInflater.from(this),dbAdapter,person,new BalanceActivity.BalanceDelegate() {
			@Override
			public void payoutClicked() {
				showPayoutView(sm);
			}
		}));
	}

	/**
	 * Replaces the right menu with the payout panel. Going back restores the balance panel and
	 * refreshes the chart list, because a payout can change which stars show as paid out.
	 */
	private void showPayoutView(final SlidingMenu sm) {
		PayoutActivity payoutActivity = new PayoutActivity();
		sm.setSecondaryMenu(payoutActivity.create(this,LayoutInflater.from(this),dbAdapter, person,new PayoutActivity.PayoutDelegate() {
			@Override
			public void goBack() {
				showBalanceView();
				adapter.notifyDataSetChanged();
			}

            @Override
            public void onRewardClickedUnlock() {
                Utils.showLockMessage(ChartActivity.this, 2);
            }
        }));
	}
	
	/**
	 * Adds the Edit Tasks button under the task list. Each call adds another footer, which is why
	 * only the first load asks for it.
	 */
	private void initListViewFooter() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
		

		Button editTasksButton = (Button) footerView.findViewById(R.id.listview_footer_button);
		editTasksButton.setText(R.string.chart_edit_task_button_text);
		editTasksButton.setTextColor(Color.parseColor("#666666"));

		editTasksButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				processEditTasks();
			}
		});

        ListView list = (ListView) findViewById(android.R.id.list);
        list.addFooterView(footerView);
	}




	/**
	 * Editing needs the app to be unlocked and only works on the current week. On any other week a
	 * dialog explains this, and its OK button jumps back to the current week without opening the
	 * editor.
	 */
	private void processEditTasks() {
		if(Utils.isUnlocked(this)) {
			if (weeksNumber != 0) {
				AlertDialog sorryAlert = new AlertDialog.Builder(this).setMessage(
						R.string.only_edit_tasks_for_this_week).setNeutralButton(
								R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										shiftCalendar(-weeksNumber);
										weeksNumber = 0;
									}
								}).create();
						sorryAlert.show();
			} else {
                launchCurrentTasksActivity();
			}
		} else {
			Utils.showLockMessage(this, 2);
		}

	}
	
	/**
	 * Relies on weekDays starting on Sunday, as index 0.
	 */
	private Date getSunday(List<Date> weekDays) {
		return weekDays.get(0);
	}
	
	/**
	 * Index 6 is Saturday in the seven-day list.
	 */
	private Date getSaturday(List<Date> weekDays) {
		return weekDays.get(6);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
        // The Dropbox link request needs syncActivity, which is set only by syncButtonOnClick.
        // Clearing the selected person lets the sync choose it again.
        case SyncActivity.REQUEST_LINK_TO_DBX:
            if(resultCode == RESULT_OK) {
            	personAdapter.selectedPersonId = null;
                syncActivity.onDropboxConnected();
            }
            break;
	    case 2:
	        if (resultCode == RESULT_OK) {
                Utils.setUnlocked(getApplicationContext());
	        }
	        break;
	    // The sharing dialogs start the compose screen with request 10. A result code of 10 opens
	    // the sharing settings, and the left menu slides in after 300 ms.
	    case 10:
	    	if (resultCode == 10) {
				launchSharingSettingPanel();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getSlidingMenu().showMenu(true);
					}
				}, 300);
			}
	    	break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Rebuilds the adapter, which reloads weeklyTasks from the database, and keeps the scroll
	 * position. The first visible row index and its top offset are read before setListAdapter
	 * resets the list, then restored. For example, row 4 scrolled 12 px up is restored as
	 * setSelectionFromTop(4, -12).
	 */
	private void loadWeeklyTasks(List<Date> taskWeekDays) {

        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        adapter = new WeeklyTasksAdapter(this, taskWeekDays);
        setListAdapter(adapter);
        getListView().setSelectionFromTop(index, top);

	}

	@Override
	public void onDestroy()
    {
        super.onDestroy(); 
        // The alarm is cancelled only when both the alarm and its intent have been set.
        if(alarm!= null && pintent!=null)
        {
            alarm.cancel(pintent);
        }
    }
	  
	/**
	 * Shifting by the negative of the current offset always lands on this week. For example,
	 * weeksNumber 3 becomes 0.
	 */
	public void weekButtonOnClick(View v) {
		
		shiftCalendar(-weeksNumber);

	}	

	/**
	 * handle all UI objects
	 * 
	 */	
	protected void handleUIObjects(boolean showThisWeek) {
		// The points label must be looked up before setTotalWeekPoints writes into it, and the
		// week is set by initCalendar before its points are summed.
		thisWeekPointsTextView = (TextView) findViewById(R.id.chart_thisWeekPointsTextView);
		initCalendar(showThisWeek);
		setTotalWeekPoints(weekDays);

	}
	
	/**
	 * Opens the task list panel on the right. As with the balance button, the menu is shown 100 ms
	 * after the panel is set.
	 */
	private void launchCurrentTasksActivity() {
        final SlidingMenu sm = getSlidingMenu();
        loadCurrentTasks(sm);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sm.showSecondaryMenu(true);
            }
        }, 100);
    }

	/**
	 * Start of the task editing flow: current tasks, then choose tasks, then the task editor, with
	 * each step's back action returning one step. Any change reloads the chart rows and the week
	 * total so they match the stored tasks.
	 */
	private void loadCurrentTasks(final SlidingMenu sm) {

        CurrentTasksActivity currentTasksActivity = new CurrentTasksActivity();

        sm.setSecondaryMenu(currentTasksActivity.create(this,person,dbAdapter,new CurrentTasksActivity.CurrentTaskDelegate() {
            @Override
            public void chooseTaskClicked() {
                loadChooseTasks(sm);
            }

            @Override
            public void sortChanged() {
                loadWeeklyTasks(weekDays);
                setTotalWeekPoints(weekDays);
            }
        }));
    }

    /**
     * A null taskId together with a task type means a new task. A task id with a null type edits
     * an existing one.
     */
    private void loadTaskEditor(final SlidingMenu sm,final String taskId,final String taskTypeId, final String personId) {

        TaskEditorActivity taskEditorActivity = new TaskEditorActivity();

        sm.setSecondaryMenu(taskEditorActivity.create(this,dbAdapter,taskId,taskTypeId,personId,new TaskEditorActivity.TaskEditorDelegate() {
            @Override
            public void goBack() {
                loadWeeklyTasks(weekDays);
                setTotalWeekPoints(weekDays);
                loadChooseTasks(sm);
            }
        }));
    }

	private void loadChooseTasks(final SlidingMenu sm) {
        ChooseTasksActivity chooseTasksActivity = new ChooseTasksActivity();

        sm.setSecondaryMenu(chooseTasksActivity.create(this,person,dbAdapter,new ChooseTasksActivity.ChooseTasksDelegate() {
            @Override
            public void dataChanged() {
                // The callback may run off the UI thread, so the list rebuild is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadWeeklyTasks(weekDays);
                        setTotalWeekPoints(weekDays);
                    }
                });
            }

            @Override
            public void goBack() {
                loadCurrentTasks(sm);
            }

            @Override
            public void launchTaskWithId(String id) {
                loadTaskEditor(sm, id, null, person.getId());
            }

            @Override
            public void createNewTask(String taskTypeId) {
                loadTaskEditor(sm,null,taskTypeId, person.getId());
            }
        }));
    }

	/**
	 * The seven day labels are collected in Sunday-to-Saturday order to match weekDays.
	 * showThisWeek resets the offset; otherwise the earlier offset is applied again to today's
	 * date.
	 */
	private void initCalendar(boolean showThisWeek) {
		dayTextViews = new ArrayList<TextView>();
		dayTextViews.add((TextView) findViewById(R.id.chart_cal_sunTextView));
		dayTextViews.add((TextView) findViewById(R.id.chart_cal_monTextView));
		dayTextViews.add((TextView) findViewById(R.id.chart_cal_tueTextView));
		dayTextViews.add((TextView) findViewById(R.id.chart_cal_wedTextView));
		dayTextViews.add((TextView) findViewById(R.id.chart_cal_thuTextView));
		dayTextViews.add((TextView) findViewById(R.id.chart_cal_friTextView));
		dayTextViews.add((TextView) findViewById(R.id.chart_cal_satTextView));
        if(showThisWeek)
        	weeksNumber = 0;
		currentDate = Utils.getCurrentDate();
		weekDays = Utils.getWeekDays(currentDate, weeksNumber);
		weekButton = (TextView) findViewById(R.id.chart_weekButton);
		updateCalendar(dayTextViews, weekButton);
	}
	
	public void nextWeekButtonOnclick(View v) {
		
		shiftCalendar(1);
        
	}	
	
	public void preWeekButtonOnclick(View v) {
		
		shiftCalendar(-1);

	}
	
	/**
	 * Adds the shift to the offset, then moves the dates by the same amount from the Sunday on
	 * show. For example, shown offset 0 and shift +1 gives weeksNumber 1 and next week's dates.
	 * The list and label slide in from the right when moving forward, and from the left when
	 * moving back.
	 */
	private void shiftCalendar(int numberOfWeeks) {
		weeksNumber += numberOfWeeks;
		weekDays = Utils.getWeekDays(currentDate, numberOfWeeks);
		setTotalWeekPoints(weekDays);
		updateCalendar(dayTextViews, weekButton);

		if(numberOfWeeks > 0) {
			weekButton.startAnimation(Utils.getInFromRightAnimation());
	        getListView().setAnimation(Utils.getInFromRightAnimation());
		} else {
			weekButton.startAnimation(Utils.getInFromLeftAnimation());
	        getListView().setAnimation(Utils.getInFromLeftAnimation());
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){	 
		 
		 if(hasFocus){
			 // Once the window has focus, its own background is removed, because the layout covers
			 // it.
			 getWindow().setBackgroundDrawable(null);
		 }
	 }

	
	/**
	 * Writes MM/dd dates into the seven labels, picks the week label from the offset and reloads
	 * the rows. Setting currentDate to the shown Sunday is what later shifts count from. For any
	 * offset outside -1..1 the label names the Sunday, for example "Week of" followed by that date
	 * for an offset of 2.
	 */
	private void updateCalendar(List<TextView> dateTextViews, TextView weekButton) {

        currentDate = getSunday(weekDays);
		for (Date day : weekDays) {
			// indexOf returns the first matching date, so the labels depend on the seven dates
			// being distinct.
			TextView dayTextView = (TextView) dateTextViews.get(weekDays.indexOf(day));
			dayTextView.setText(Utils.getDateFormat(day, "MM/dd"));
		}		
		if (weeksNumber == 0) {
			weekButton.setText(R.string.this_week);
		} else if (weeksNumber == 1) {
			weekButton.setText(R.string.next_week);
		} else if (weeksNumber == -1) {
			weekButton.setText(R.string.last_week);
		} else {
			String weekString = String.format("Week of %s", Utils.getDateFormat(currentDate, "MMM dd, yyyy"));
			weekButton.setText(weekString);
		}
		
		loadWeeklyTasks(weekDays);
	}
	
	
	/**
	 * Sums the stored points of the current person from Sunday to Saturday and shows them in
	 * brackets. It needs person and thisWeekPointsTextView to be set, so it can only run after
	 * handleUIObjects.
	 */
	private void setTotalWeekPoints(List<Date> weekDays) {
		Date sun = getSunday(weekDays);
		Date sat = getSaturday(weekDays);
	    int points = dbAdapter.getWeeklyTotalPoints(person.getId(), sun, sat);
	    thisWeekPointsTextView.setText(" (" + String.valueOf(points) + ")");
	}
	
	
	/**
	 * Runs after a star is added to an empty day. If either perfect option is on and the tapped
	 * task has stars on all 7 days, perfect week is offered first, when that option is on and
	 * every task is perfect. Otherwise perfect task is offered, when that option is on. The good
	 * week check runs only when the task is not perfect or both perfect options are off.
	 */
	private void checkSharing(Award award) {
		
		boolean showMessageDialog = false;
		// For example, a task starred on all seven days with only perfect task sharing on shows
		// the perfect task dialog and never checks for a good week.
		if (shareOnPerfectWeek || shareOnPerfectTask) {
			showMessageDialog = isPerfectTask(award.getTaskId());
		}
		
		if (showMessageDialog) {
			String taskName = getTaskName(award.getTaskId());
			if (shareOnPerfectWeek) {
				showMessageDialog = isPerfectWeek();
				if (showMessageDialog) {
					OnPerfectWeek();
					return;
				}
			}  
			if (shareOnPerfectTask) {
				OnPerfectTask(taskName);
			}

		} else if (shareOnGoodWeek) {
			showMessageDialog = isGoodWeek();
			if (showMessageDialog) {
				OnGoodWeek();
			} 
		}

	}
	
	private void OnGoodWeek() {
		
		String message = person.getName() + " has an A+ Week!" 
				+ " Do you want to share about this accomplishment?";
		AlertDialog alert = new AlertDialog.Builder(this).setMessage(
				message).setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						Intent intent = new Intent(ChartActivity.this, ComposeMessageActivity.class);
						intent.putExtra("personId", person.getId());
						intent.putExtra("type", "goodWeek");
						intent.putExtra("from",
								"chart");
						// Points are counted when OK is tapped, for the week shown at that moment.
						int points = dbAdapter.getWeeklyTotalPoints(person.getId(), weekDays.get(0), weekDays.get(6));
						intent.putExtra("points", points);
						// Request 10 links the compose screen's result back to onActivityResult.
						startActivityForResult(intent, 10);
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, null).create();	

		alert.show();

	}
	


	private void OnPerfectTask(final String taskName) {
		String message = "%s got a perfect weekly score for the task %s! " +
				"Do you want to share about this accomplishment?";
		message = String.format(message, person.getName(), taskName);
		AlertDialog alert = new AlertDialog.Builder(this).setMessage(
				message).setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(ChartActivity.this, ComposeMessageActivity.class);
						intent.putExtra("personId", person.getId());
						intent.putExtra("type", "perfectTask");
						intent.putExtra("taskName", taskName);
						intent.putExtra("from", "chart");
						startActivityForResult(intent, 10);
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, null).create();				
		
		alert.show();
		
	}

	private void OnPerfectWeek() {
		
		String message = person.getName() + " got a perfect week!" 
				+ " Do you want to share about this accomplishment?";
		AlertDialog alert = new AlertDialog.Builder(this).setMessage(
				message).setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(ChartActivity.this, ComposeMessageActivity.class);
						intent.putExtra("personId", person.getId());
						intent.putExtra("type", "perfectWeek");
						intent.putExtra("from",
								"chart");
						startActivityForResult(intent, 10);
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, null).create();	

		alert.show();
		
	}
	


	/**
	 * Searches the tasks the adapter loaded and returns an empty string when no task matches.
	 */
	private String getTaskName(String taskId) {
		String description;
		for (WeeklyTask currentTask : weeklyTasks) {
			if (currentTask.getTaskId().equals(taskId)) {
				description = currentTask.getTask().getDescription();
				return description;
			}
		}	
		return "";
	}

	/**
	 * Stops at the first task with fewer than 7 starred days. An empty task list counts as
	 * perfect.
	 */
	public boolean isPerfectWeek() {
		
		boolean isPerfect;
		
		for (WeeklyTask task : weeklyTasks) {
			isPerfect = getStarCountForTask(task.getTaskId()) == 7;
			if (!isPerfect) {
				return isPerfect;
			}
		}
		
		return true;
	}
	
	public boolean isPerfectTask(String taskId) {
		int count = getStarCountForTask(taskId);
		Log.i("count", "task count : " + count);
		return count == 7;
	}

	/**
	 * Counts the days of the shown week with positive points. Red days and empty days count zero.
	 * For example, points 2, 1, 0, -1, 3, 1, 1 give 5.
	 */
	private int getStarCountForTask(String taskId) {
		List<Award> awards = dbAdapter.getAwardsForWeekDays(weekDays, 
				person.getId(), taskId);
		int count = 0;
		for (Award task : awards) {
			count += task.getPoints() > 0 ? 1 : 0;
		}
		return count;
	}

	/**
	 * True only when the scored count for the week equals exactly five times the number of tasks.
	 * For example, 3 tasks need a count of 15.
	 */
	public boolean isGoodWeek() {
				
		int count = dbAdapter.countScoredTasksOfWeek(weekDays.get(0), weekDays.get(6), person.getId());
		int numOfTasks = weeklyTasks.size();
		return count == numOfTasks * 5;
		
	}
	
	/**
	 * Shows the hint dialog once. "Do not remind" turns it off in storage for later launches,
	 * which onCreate reads. OK stores a different session key and only dismisses.
	 */
	private void showHint() {
		if(this.showHint){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
			                               (ViewGroup) findViewById(R.id.layout_root));	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Hint");
			builder.setView(layout);
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
			Button doNotRemindButton = (Button) layout.findViewById(R.id.custom_dialog_doNotRemindButton);
			doNotRemindButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.saveSharedPreferences(ChartActivity.this, "ShowHint", false);
					alertDialog.dismiss();
				}
			});
			
			Button okButton = (Button) layout.findViewById(R.id.custom_dialog_okButton);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					Utils.saveSharedPreferences(ChartActivity.this, "sessionShowHint", false);
				}
			});
			
			showHint = false;
		}
	}
	
	private boolean isLocked() {
	    return !Utils.isUnlocked(this);
	}
	
	/**
	 * Each tap creates a new player on a new thread. The player is released when its sound
	 * completes.
	 */
	private void playSound(int resId) {
		if (resId == R.raw.nreward_sound) {
			new Thread() {
				public void run() {
					nrewardSound = MediaPlayer.create(
							ChartActivity.this, R.raw.nreward_sound);
					nrewardSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							nrewardSound.start();	
						}
					});
					nrewardSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer nrewardSound) {
							nrewardSound.release();
						}
					});
				};
			}.start();
		} else {
			new Thread() {
				public void run() {
					rewardSound = MediaPlayer.create(
							ChartActivity.this, R.raw.reward_sound);
					rewardSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							rewardSound.start();	
						}
					});
					rewardSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer rewardSound) {
							rewardSound.release();
						}
					});
				};
			}.start();
		}

	}
	
	@Override
	protected void performActionForPerson(String personId) {
		loadPersonDetails(personId, false, true);
	}


    public void reviewButtonOnClick(View v) {
        openMartket();
    }


    private void openMartket() {
        // The store is opened only when online. Otherwise an error alert is shown.
        if (Utils.isOnline(this)) {
            startActivity(Utils.getMarketIntent());
        } else {
            Utils.showErrorAlert(this, R.string.internet_not_availabe);
        }
    }

    public void webButtonOnClick(View v) {

        showMessageDialog();

    }

    /**
     * Offers contact, report issue (the contact screen with an attachment) and an about page in
     * the browser. The dialog is built only when online.
     */
    private void showMessageDialog() {

        if (Utils.isOnline(this)) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.three_buttons_dialog, (ViewGroup) findViewById(R.id.layout_root));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.contact_us);
            builder.setView(layout);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            TextView dialogText = (TextView) layout.findViewById(R.id.dialog_text);
            dialogText.setVisibility(View.GONE);

            Button buttonOne = (Button) layout.findViewById(R.id.button_one);
            buttonOne.setText(R.string.contact_us);
            buttonOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showContactUsActivity(false);
                    alertDialog.dismiss();

                }
            });

            Button buttonTwo = (Button) layout.findViewById(R.id.button_two);
            buttonTwo.setText(R.string.report_issue);
            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContactUsActivity(true);
                    alertDialog.dismiss();
                }
            });

            Button buttonThree = (Button) layout.findViewById(R.id.button_three);
            buttonThree.setText(R.string.about_us);
            buttonThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.starboard.example"));
                    startActivity(browserIntent);
                    alertDialog.dismiss();

                }
            });
        } else {
            Utils.showErrorAlert(ChartActivity.this, R.string.internet_not_availabe);
        }

    }

    /**
     * The boolean tells the contact screen whether an attachment is required.
     */
    private void showContactUsActivity(boolean isAttachmentRequired) {
        Intent contactUsIntent = new Intent(getApplicationContext(), ContactUsActivity.class);
        contactUsIntent.putExtra("attachment", isAttachmentRequired);
        startActivity(contactUsIntent);
    }

    /**
     * The Twitter dialog: read the stream in the browser, post progress through the person picker
     * with true for Twitter, or open the sharing setup.
     */
    public void twitterButtonOnClick(View v) {
        if (Utils.isOnline(this)) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.three_buttons_dialog, (ViewGroup) findViewById(R.id.layout_root));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.twitter_sharing);
            builder.setView(layout);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            TextView dialogText = (TextView) layout.findViewById(R.id.dialog_text);
            dialogText.setText(R.string.read_the_twitter_stream_for_);

            Button buttonOne = (Button) layout.findViewById(R.id.button_one);
            buttonOne.setText(R.string.read_twitter_stream);
            buttonOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/starboardapp"));
                    startActivity(browserIntent);
                    alertDialog.dismiss();

                }
            });

            Button buttonTwo = (Button) layout.findViewById(R.id.button_two);
            buttonTwo.setText(R.string.tweet_progress_now);
            buttonTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showPersonListPopup(true);
                    alertDialog.dismiss();
                }
            });

            Button buttonThree = (Button) layout.findViewById(R.id.button_three);
            buttonThree.setText(R.string.twitter_setup);
            buttonThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    launchSharingSettingPanel();
                    alertDialog.dismiss();

                }
            });
        } else {
            Utils.showErrorAlert(this, R.string.internet_not_availabe);
        }

    }

	/**
	 * The sharing settings replace the person list in the left menu. Cancel puts back the list for
	 * the selected person.
	 */
	private void launchSharingSettingPanel() {
		sharingSettingActivity = new SharingSettingActivity();
		setBehindContentView(sharingSettingActivity.create(this, dbAdapter, new SharingSettingActivity.SharingSettingDelegate() {
			@Override
			public void onCancel() {
				setBehindContentView(getPersonBackView(personAdapter.selectedPersonId, false));
			}
		}));
	}

	/**
	 * The sync panel takes over the left menu. Done refreshes the children info and reloads the
	 * default person on the current week. A first sync instead waits and reloads through
	 * updateViewOnFirstSync.
	 */
	public void syncButtonOnClick(View v) {
        syncActivity = new SyncActivity();
        setBehindContentView(syncActivity.create(this,dbAdapter,new SyncActivity.SyncActivityListener() {
            @Override
            public void onClose() {
                setBehindContentView(getPersonBackView(personAdapter.selectedPersonId, false));
            }

            @Override
            public void onDone() {
                updateChildrenInfo();

                String defaultPersonId =  getDefaultPersonId();
                setBehindContentView(getPersonBackView(defaultPersonId, false));

                loadPersonDetails(defaultPersonId, false, true);
            }

            @Override
            public void onFirstSync() {
                updateViewOnFirstSync();
            }
        }));
	}

	/**
	 * The same three-button dialog as Twitter, for Facebook. Passing false to showPersonListPopup
	 * picks Facebook sharing.
	 */
	public void facebookButtonOnClick(View v) {
        if (Utils.isOnline(this)) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.three_buttons_dialog, (ViewGroup) findViewById(R.id.layout_root));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.facebook_sharing);
            builder.setView(layout);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            TextView dialogText = (TextView) layout.findViewById(R.id.dialog_text);
            dialogText.setText(R.string.view_the_irewardchart_facebook_page_);

            Button buttonOne = (Button) layout.findViewById(R.id.button_one);
            buttonOne.setText(R.string.view_facebook_page);
            buttonOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/StarboardApp"));
                    startActivity(browserIntent);
                    alertDialog.dismiss();

                }
            });

            Button buttonTwo = (Button) layout.findViewById(R.id.button_two);
            buttonTwo.setText(R.string.share_on_facebook_now);
            buttonTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showPersonListPopup(false);
                    alertDialog.dismiss();

                }
            });

            Button buttonThree = (Button) layout.findViewById(R.id.button_three);
            buttonThree.setText(R.string.facebook_setup);
            buttonThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    launchSharingSettingPanel();
                    alertDialog.dismiss();

                }
            });
        } else {
            Utils.showErrorAlert(this, R.string.internet_not_availabe);
        }

    }

		
	/**
	 * Binds one row per weekly task. Each row holds seven day cells, and taps are turned into
	 * award changes. The constructor refills the activity's weeklyTasks, so creating an adapter
	 * also resets what the sharing checks read.
	 */
	private class WeeklyTasksAdapter extends BaseAdapter {
		
		private LayoutInflater layoutInflater;
		private List<Date> currentWeekDays;
		
		/**
		 * All items and clicks are enabled.
		 * 
		 * {@link #isEnabled(int)}
		 */
	    @Override
	    public boolean isEnabled(int position) {
	        return true;
	    }

	    @Override
	    public boolean areAllItemsEnabled() {
	        return true;
	    }
		
	    /**
	     * Loads the person's tasks for the given dates straight away, so the adapter must be built
	     * after person and the dates are set.
	     */
	    public WeeklyTasksAdapter(Context context, List<Date> currentWeekDays) {
		    layoutInflater = (LayoutInflater) LayoutInflater.from(context);

            weeklyTasks = new ArrayList<WeeklyTask>();
			this.currentWeekDays = currentWeekDays;
			weeklyTasks.addAll(dbAdapter.getWeeklyTasksByPersonId(person.getId(), this.currentWeekDays));
	    }    
	    
		 /**
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
	
		@Override
		public int getCount() {
			return weeklyTasks.size();
		}
		
		 /**
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public WeeklyTask getItem(int i) {
			return weeklyTasks.get(i);
		}
		
		/**
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		
		@Override
		public long getItemId(int i) {
			return i;
		}
		
	    /**
	     * Changes the award and the task total by the same step. Adding to an empty day gives the
	     * task's full worth, adding to any other day gives 1, and removing always gives -1. For
	     * example, a task worth 3 goes 0 to 3, then 3 to 4, while removing from 0 gives -1, a red
	     * star. The balance is the points minus the points already cashed out.
	     */
	    private int updateAward(Task task, Award award, boolean add) {
	        
	        int currentPoints = (int) award.getPoints();
	        int pointsAdded = !add ? -1 : (currentPoints == 0) ? task.getPointsWorth()
					: 1;
	        currentPoints += pointsAdded;
	        award.setPoints(currentPoints);
			award.setBalancePoints(currentPoints-award.getCashedOutPoints());
	        task.setRewardedPoints(task.getRewardedPoints() + pointsAdded);
	        
	        return currentPoints;
	    }

	    
	    /**
	     * Listeners are bound again on every getView because recycled cells may belong to another
	     * task or day.
	     */
	    private void handleEvents(final Button button, 
	    		final ImageView imageView, final Task task,
	    		final Award award) {

	    	button.setOnLongClickListener(new View.OnLongClickListener() {
	    		@Override
	    		public boolean onLongClick(View v) {
	    			if (handleTapOnStar(award, button, task, imageView, false)) {
	    			}
                    // Returning true marks the long click as handled, so the plain click does not
                    // fire as well.
                    return true;
                }
	       }); 
	       button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                handleTapOnStar(award, button, task, imageView, true);
	            }
	        });    	
	    }
	    
	    /**
	     * Adds (tap) or removes (long tap) a star for the given day, animates the cell,
	     * plays a sound and stores the award. Returns true when the tap was rejected.
	     */
		private boolean handleTapOnStar(final Award award,
				final Button button, final Task task,
				ImageView imageView, final boolean add) {
			// A locked app and a star that has already been fully paid out both reject the tap
			// before anything changes.
			if(ChartActivity.this.isLocked()) {
			    Utils.showLockMessage(ChartActivity.this, 2);
			    return true;
			}

            // A cell with points but a zero balance is fully cashed out, so it can no longer be
            // changed.
            if(award.getPoints()>0 && award.getBalancePoints() == 0) {
                Utils.showErrorAlert(ChartActivity.this, getString(R.string.star_paid_out));
                return true;
            }

	        // The button's grandparent is the whole day cell, which is animated as one unit.
	        LinearLayout view = (LinearLayout) button.getParent().getParent();
	        if (view != null) {
	            Animation animation = AnimationUtils.loadAnimation(ChartActivity.this, R.anim.cal_cell_button_scale);
	            if (animation != null) {
	                animation.setAnimationListener(new Animation.AnimationListener() {

	                    public void onAnimationEnd(Animation animation) {
	                        // Writes the changed award and task once the animation ends. A new
	                        // award is inserted and keeps the returned id, so later taps update it
	                        // instead. The week total and children info are then refreshed, and a
	                        // star added to an empty day (which gives the task's full worth) starts
	                        // the sharing check, which counts the stored stars.
	                        new Handler().post(new Runnable() {

	                            public void run() {
									if(award.getId() == null) {
										String id = dbAdapter.insertAward(award);
										award.setId(id);
                                    } else
									dbAdapter.updateAwardPoints(award);
	                                dbAdapter.updateTask(task);
	                                setTotalWeekPoints(weekDays);
                                    updateChildrenInfo();
                                    if (add && award.getPoints() == task.getPointsWorth()) {
                                        checkSharing(award);
                                    }
	                            }
	                        });
	                    }

	                    public void onAnimationRepeat(Animation animation) {
	                    }

	                    public void onAnimationStart(Animation animation) {
	                        if (add) {
	                            playSound(R.raw.reward_sound);
	                        } else {
	                            playSound(R.raw.nreward_sound);
	                        }
	                    }
	                });
	            }
	            view.startAnimation(animation);
	        }
	        // The in-memory award and the cell are updated at once, before the animation ends and
	        // the database write runs.
	        int points = updateAward(task, award, add);
	        // Shading compares the award's own weekday with today, which holds the same
	        // 0-for-Sunday value.
	        setImageSource(imageView, points, award.getDate().getDay() == today);
	        button.setText(Utils.getPointsString(points));
	        
	        // Negative points get white text with a dark shadow and positive points black text
	        // with a light one. A cell at zero keeps its current colors.
	        if (points < 0) {
	        	button.setTextColor(Color.parseColor("#ffffff"));
	        	button.setShadowLayer(3, 0, -1, Color.BLACK);
	        }
	        else if(points > 0) {
	        	button.setTextColor(Color.parseColor("#000000"));
	        	button.setShadowLayer(3, 0, 1, Color.WHITE);
	        }
			showHint();
			return false;
		}


	    
	    
		/**
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
	    @Override
	    public View getView(int position, final View convertView, final ViewGroup parent) {

	        View view = convertView;

        	// The awards are fetched on every bind. Indexes 0..6 must be one award per day from
        	// Sunday on, since the loops below read all seven.
        	final WeeklyTask weeklyTask = getItem(position);
        	List<Award> awards = dbAdapter.getAwardsForWeekDays
        					(currentWeekDays, weeklyTask.getPersonId(), weeklyTask.getTaskId());

			CurrentTaskViewHolder holder;

        	// A recycled view without a holder is inflated again instead of being cast.
        	if (view == null || view.getTag() == null) {      		
    			view = layoutInflater.inflate(R.layout.chart_cal_item, null);

    			holder = new CurrentTaskViewHolder();
    			holder.taskDescription = (TextView) view.findViewById(R.id.chart_cal_taskDesTextView);
    			holder.buttons.add((Button) view.findViewById((R.id.chart_cal_sunButton)));
    			holder.buttons.add((Button) view.findViewById((R.id.chart_cal_monButton)));
    			holder.buttons.add((Button) view.findViewById((R.id.chart_cal_tueButton)));
    			holder.buttons.add((Button) view.findViewById((R.id.chart_cal_wedButton)));
    			holder.buttons.add((Button) view.findViewById((R.id.chart_cal_thuButton)));
    			holder.buttons.add((Button) view.findViewById((R.id.chart_cal_friButton)));
    			holder.buttons.add((Button) view.findViewById((R.id.chart_cal_satButton)));
    			
    			holder.images.add((ImageView) view.findViewById(R.id.chart_sunImageView));
    			holder.images.add((ImageView) view.findViewById(R.id.chart_monImageView));
    			holder.images.add((ImageView) view.findViewById(R.id.chart_tueImageView));
    			holder.images.add((ImageView) view.findViewById(R.id.chart_wedImageView));
    			holder.images.add((ImageView) view.findViewById(R.id.chart_thuImageView));
    			holder.images.add((ImageView) view.findViewById(R.id.chart_friImageView));
    			holder.images.add((ImageView) view.findViewById(R.id.chart_satImageView));
    			view.setTag(holder);
	        } else {
	        	holder = (CurrentTaskViewHolder) view.getTag();
	        }
	 
			for (int i = 0; i < 7; i++) {
				handleEvents(holder.buttons.get(i),
								holder.images.get(i), weeklyTask.getTask(), awards.get(i));
			}

			
			holder.weeklyTask = weeklyTask;
			holder.taskDescription.setText(Utils.getTaskDescrition(weeklyTask.getTask()));
			int points = 0;
			// Index i is the day of the week, so comparing it with today shades today's column
			// when the shown week is the current one.
			for (int i = 0; i < 7; i++ ) {
				points = (int) awards.get(i).getPoints();
				ImageView image = (ImageView) holder.images.get(i);
				setImageSource(image, points, i == today);
				
				holder.buttons.get(i).setText(Utils.getPointsString(points));
				// Uses the same color rules as a tap, but zero is treated like a positive value
				// here, so reused cells get their colors reset.
				if (points <= -1) {
					Button button = holder.buttons.get(i);
		        	button.setTextColor(Color.parseColor("#ffffff"));
		        	button.setTypeface(FontUtil.getRobotoBoldFont(getApplicationContext()));
		        	button.setShadowLayer(3, 0, -1, Color.BLACK);
				} else {
					Button button = holder.buttons.get(i);
		        	button.setTextColor(Color.parseColor("#000000"));
		        	button.setTypeface(FontUtil.getRobotoBoldFont(getApplicationContext()));
		        	button.setShadowLayer(3, 0, 1, Color.WHITE);
				}				
			}

			return view;
	    }
	    
		/**
		 * Gives the day cell the shared layout spec and picks the star image: yellow at 1 or more,
		 * red at -1 or less, empty at 0. The gray shade applies only on the current week.
		 */
		private void setImageSource(ImageView image, int points, boolean isToday) {
			RelativeLayout parent = (RelativeLayout) image.getParent();
			LinearLayout grandParent = (LinearLayout) parent.getParent();
			grandParent.setLayoutParams(cellDayLayoutParams);
			if (weeksNumber == 0 && isToday) {
				grandParent.setBackgroundColor(Color.parseColor("#eeeeee"));
			}
			if (points >=1) {
				image.setImageResource(R.drawable.chart_stars_yellow);
			} else if (points <= -1) {
				image.setImageResource(R.drawable.chart_stars_red);
			} else {
				image.setImageResource(R.drawable.chart_stars_empty);
			}
		}
	    
	    /**
	     * Caches the description label and the seven buttons and images in Sunday-to-Saturday
	     * order, so getView can rebind without looking the views up again.
	     */
	    public class CurrentTaskViewHolder {
	    	TextView taskDescription;
	    	List<Button> buttons; 
	    	List<ImageView> images;
	    	WeeklyTask weeklyTask;
	    	
	    	CurrentTaskViewHolder() {
	    		buttons = new ArrayList<Button>();
	    		images = new ArrayList<ImageView>();
	    	}
	    }
	}

}
