/*
 * Builds and drives a sync settings panel that links the app to a Dropbox account, copies local
 * database content into a Dropbox datastore, and lets the user pick which person to sync. create
 * inflates the layout, wires the buttons and shows connected or disconnected mode. The host must
 * call onDropboxConnected once the link flow started with REQUEST_LINK_TO_DBX completes; that call
 * uploads metadata and, if the user chose to keep local data, every person's tasks and rewards.
 * Disconnecting detaches the listener, closes the datastore and unlinks, while a two-second press
 * on the disconnect button offers to delete every datastore record. Results reach the host through
 * SyncActivityListener callbacks and a local broadcast carrying the selected person's id.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.Award;
import com.peltero.irewardchart.data.CurrentTask;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.data.PersonReward;
import com.peltero.irewardchart.data.PersonsAvatars;
import com.peltero.irewardchart.data.Reward;
import com.peltero.irewardchart.data.RewardHistory;
import com.peltero.irewardchart.data.Task;
import com.peltero.irewardchart.data.TaskType;
import com.peltero.irewardchart.data.WeeklyTask;
import com.peltero.irewardchart.util.DropboxHelper;
import com.peltero.irewardchart.util.SyncUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Not an Android Activity but a plain helper holding the views and state of one inflated panel, so
 * create must run before any other method touches the views.
 */
public class SyncActivity {

	private View view;
	private LinearLayout syncButtonsLayout;
	private LinearLayout accountButtonsLayout;
	private TextView syncInformation;
	private DbxAccountManager mDbxAcctMgr;
	private View doneView;
	private View syncPremiumText;
	private Button doneBtn;
	protected static final String TAG = SyncActivity.class.getSimpleName();
	/**
	 * Request code handed to startLink, so the link result comes back to the host Activity under
	 * code 0.
	 */
	static final int REQUEST_LINK_TO_DBX = 0;
	/**
	 * Format string whose single placeholder receives the Dropbox user name in
	 * toggleConnectedMode; infoString below is shown unformatted when disconnected.
	 */
	private String infoStringConnected;
	private String infoString;
	private DatabaseAdapter databaseAdapter;
	private SyncActivityListener syncActivityListener;
	private Activity context;
	/**
	 * Created fresh on each ACTION_DOWN of the disconnect button and stays null until the first
	 * press.
	 */
	Timer timer = null;
	/** Set when a long press has offered to clear the data, so that its release is no click. */
	private boolean clearDataOffered;

	/**
	 * databaseAdapter must be assigned before initLayout, because when already connected
	 * initLayout reaches populateList, which reads it.
	 */
	protected View create(final Activity context, DatabaseAdapter db,
			SyncActivityListener listener) {
		this.syncActivityListener = listener;
		this.mDbxAcctMgr = DropboxHelper.getDbxAccountManager(context.getApplicationContext());
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.sync, null);
		this.databaseAdapter = db;
		initLayout();
		initActionButtons();
		setConnectedMode(DropboxHelper.isConnected(context.getApplicationContext()));
		return view;
	}

	private void initActionButtons() {
		view.findViewById(R.id.connectAccountButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// The choice is saved before startLink so onDropboxConnected can read it
						// back later through getSyncChoice: true uploads people data as well as
						// metadata, false uploads only metadata.
						builder.setMessage(context.getString(R.string.syncAlert)).setPositiveButton("Keep Local Data", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										SyncUtils.saveSyncChoice(context,true);
										mDbxAcctMgr.startLink(context,REQUEST_LINK_TO_DBX);
									}
						}).setNegativeButton("Skip Local Data",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										SyncUtils.saveSyncChoice(context,false);
										mDbxAcctMgr.startLink(context,REQUEST_LINK_TO_DBX);
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
		View disconnectButton = view.findViewById(R.id.disconnectAccountButton);
		disconnectButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN schedules checkClearData after 2000 ms; an ACTION_UP or
				// ACTION_CANCEL before then cancels it. The task runs on the Timer thread, so the
				// dialog is posted to the UI thread.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Long press for 2 seconds offers to clear the Dropbox data
					clearDataOffered = false;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							context.runOnUiThread(new Runnable() {
								public void run() {
									clearDataOffered = true;
									checkClearData();
								}
							});
						}
					}, 2000);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (timer != null) {
						timer.cancel();
					}
					// After the clear data offer, the release does not also ask to disconnect.
					if (clearDataOffered) {
						v.setPressed(false);
						return true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (timer != null) {
						timer.cancel();
					}
				}
				// Otherwise returning false leaves the event unconsumed, so the click listener set
				// below still receives the tap.
				return false;
			}

		});
		disconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.disconnect_alert))
						.setPositiveButton("Disconnect",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.dismiss();
										disconnectDropbox();
									}
								})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				syncActivityListener.onClose();
			}
		});
	}

	/**
	 * The listener is removed and the datastore closed before the account is unlinked; the host is
	 * then notified and the panel switches to disconnected mode, leaving the local database
	 * untouched.
	 */
	private void disconnectDropbox() {
		DropboxHelper.removeListener();
		DropboxHelper.closeDatastore();
		mDbxAcctMgr.unlink();
		syncActivityListener.onDone();
		toggleConnectedMode(false);
	}

	private void checkClearData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.disconnect_clear_alert))
				.setPositiveButton("Clear Data",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								clearDbxData();
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void initLayout() {
		syncButtonsLayout = (LinearLayout) view.findViewById(R.id.syncButtonsLayout);
		accountButtonsLayout = (LinearLayout) view.findViewById(R.id.accountButtonsLayout);
		doneView = (View)view.findViewById(R.id.doneView);
		syncPremiumText = (View)view.findViewById(R.id.syncPremiumText);
		syncInformation = (TextView) view.findViewById(R.id.information);
		infoStringConnected = context.getResources().getString(R.string.account_information_desc_connected);
		infoString = context.getResources().getString(R.string.account_information_desc);
		if(DropboxHelper.isConnected(context.getApplicationContext())){
			setConnectedMode(true);
		} else {
			setLastSyncTime();
		}
	}

	/**
	 * Queries every table, deletes each record locally, then pushes all deletions with one sync.
	 * Any exception is shown to the user, and one thrown mid-loop skips the sync.
	 */
	public void clearDbxData(){
		DbxDatastore dbxDatastore;
		try {
			
				dbxDatastore = DropboxHelper.getDatastoreInstance(context.getApplicationContext());
			Set<DbxTable> allDbTables = dbxDatastore.getTables();
			for (DbxTable table : allDbTables) {
				Log.i("devtagn", "deleting " + table.toString());
				DbxTable.QueryResult rs = table.query();
				for (DbxRecord record : rs) {
					record.deleteRecord();
				}
			}
			dbxDatastore.sync();
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showErrorAlert(context, "Clearing the Dropbox data failed: " + e.getMessage());
		}
	}

	/**
	 * Remote changes are pulled first, then metadata is uploaded, then person data if requested.
	 * onFirstSync fires only when none of these throws a DbxException; one that does is shown to
	 * the user.
	 */
	public void setupDbxData(boolean createSampleDbSync) {
		DbxDatastore dbxDatastore;
		try {
			dbxDatastore = DropboxHelper.getDatastoreInstance(context.getApplicationContext());
			/**
			 * Fetch any remote changes and apply them to local records.
			 */
			dbxDatastore.sync();
			/**
			 * Upload meta data to Dropbox
			 */
			uploadMetadata(dbxDatastore);
			if(createSampleDbSync){
				uploadStuff(dbxDatastore);
			}
			syncActivityListener.onFirstSync();
		}catch(DbxException e){
			e.printStackTrace();
			Utils.showErrorAlert(context, "Uploading to Dropbox failed: " + e.getMessage());
		}
	}

	/**
	 * Only non-deleted people are uploaded, each with their non-deleted tasks, rewards and avatar;
	 * awards follow separately, once, after all people. Each person's lists are read from the
	 * local database before the person is inserted.
	 */
	private void uploadStuff(DbxDatastore dbxDatastore) throws DbxException {
		// Get all the persons from DB
		List<Person> persons = databaseAdapter.getAllPeople();
		for (Person person : persons) {
			if (!person.isDeleted()) {
				List<CurrentTask> currentTaskList = databaseAdapter.getAllCurrentTasksByPersonId(person.getId());
				List<WeeklyTask> weeklyTaskList = databaseAdapter.getWeeklyTasksByPersonId(person.getId());
				List<RewardHistory> recentRewards = databaseAdapter.getAllRecentRewards(person.getId());
				List<PersonReward> rewards = databaseAdapter.getAllPersonRewards(person.getId());
				person.insert(dbxDatastore);
				// Sort orders are renumbered over non-deleted entries only: tasks [A, B deleted,
				// C] get A=0 and C=1.
				int currentTaskSortOrder = 0;
				for (CurrentTask currentTask : currentTaskList) {
					if (!currentTask.isDeleted()) {
						currentTask.setSortOrder(currentTaskSortOrder);
						currentTask.insert(dbxDatastore);
						currentTaskSortOrder++;
					}
				}
				// The same counter is reset so weekly tasks are numbered from 0 independently of
				// current tasks.
				currentTaskSortOrder = 0;
				for (WeeklyTask weeklyTask : weeklyTaskList) {
					if (!weeklyTask.isDeleted()) {
						weeklyTask.setSortOrder(currentTaskSortOrder);
						weeklyTask.insert(dbxDatastore);
						currentTaskSortOrder++;
					}
				}
				for (RewardHistory recentReward : recentRewards) {
					if (!recentReward.isDeleted()) {
						recentReward.insertTransfer(dbxDatastore);
					}
				}
				for (PersonReward reward : rewards) {
					if (!reward.isDeleted()) {
						reward.insertTransfer(dbxDatastore);
					}
				}
				// Reads through the static DatabaseAdapter.db rather than the databaseAdapter
				// instance.
				PersonsAvatars pavatars = PersonsAvatars.getPersonsAvatars(DatabaseAdapter.db,person.getId());
				// The avatar is uploaded only when an image name exists and is not blank after
				// trimming.
				if(pavatars != null && pavatars.getAvatarImageName() != null && !pavatars.getAvatarImageName().trim().equals("")){
					person.setAvatarImageData(SyncUtils.getImageData(pavatars));
					person.updatePersonAvatar(dbxDatastore);
				}
			}
		}
		List<Award> awards = databaseAdapter.getAllAwards();
		for (Award award : awards) {
			if (!award.isDeleted()) {
				award.insertTransfer(dbxDatastore);
			}
		}
	}

	/**
	 * Inserts tasks, then task types, then rewards, skipping any flagged as deleted.
	 */
	private void uploadMetadata(DbxDatastore dbxDatastore) throws DbxException {
		// Get data from your app

		List<TaskType> taskTypes = databaseAdapter.getAllTaskTypes();
		List<Task> tasks = databaseAdapter.getAllTasks();
		List<Reward> rewards = databaseAdapter.getAllRewards();
		// insert its data in Datastore
		for (Task t : tasks) {
			if (!t.isDeleted()) {
				t.insert(dbxDatastore);
			}
		}
		for (TaskType tt : taskTypes) {
			if (!tt.isDeleted()) {
				tt.insert(dbxDatastore);
			}
		}
		for (Reward r : rewards) {
			if (!r.isDeleted()) {
				r.insert(dbxDatastore);
			}
		}
		Log.i("devtag", "sending local broadcast");
	}

	/**
	 * The UI switches first so the person list appears, then data is uploaded, and only then is
	 * the change listener attached.
	 */
	public void onDropboxConnected() {
		// Populate data after the account is linked
		setConnectedMode(true);
		setupDbxData(SyncUtils.getSyncChoice(context));
		DropboxHelper.addListener(context.getApplicationContext());
	}

	private void setConnectedMode(boolean b) {
		setLastSyncTime();
		toggleConnectedMode(b);
	}

	/**
	 * Connected mode shows the sync controls, fills the user name into the info text and rebuilds
	 * the person list. Disconnected mode shows the account buttons; syncPremiumText is hidden only
	 * in the connected branch and never shown again here.
	 */
	private void toggleConnectedMode(boolean b) {
		if (b) {
			syncButtonsLayout.setVisibility(View.VISIBLE);
			accountButtonsLayout.setVisibility(View.GONE);
			String infoString = String.format(infoStringConnected, DropboxHelper.getUserName(context.getApplicationContext()));
			syncInformation.setText(infoString);
			doneView.setVisibility(View.VISIBLE);
			syncPremiumText.setVisibility(View.GONE);
			populateList();
		} else {
			syncButtonsLayout.setVisibility(View.GONE);
			accountButtonsLayout.setVisibility(View.VISIBLE);
			syncInformation.setText(infoString);
			doneView.setVisibility(View.GONE);
		}
	}

	private void setLastSyncTime() {
	}

	/**
	 * Rebuilds the list from scratch each call; removeAllViews keeps repeated calls from stacking
	 * duplicate rows.
	 */
	private void populateList() {
		LinearLayout personLayout = (LinearLayout) view.findViewById(R.id.people_linearLayout);
		personLayout.removeAllViews();
		personLayout.setVisibility(View.VISIBLE);
		List<Person> people = databaseAdapter.getPeople();
		String selectedPersonId = Utils.getSharedPreferences(context, "sync_selected_person", "");
		// With no stored selection, the first person becomes selected and is persisted. With no
		// people, the stored value stays as read.
		if("".equals(selectedPersonId) && people.size() > 0){
			selectedPersonId = people.get(0).getId();
			Utils.saveSharedPreferences(context, "sync_selected_person", selectedPersonId);
		}
		// Shared by every row's listeners so check can reach all boxes by person id.
		final Map<String, CheckBox> personCheckBox = new HashMap<String, CheckBox>();
		for (final Person person : people) {
			View personView = LayoutInflater.from(context).inflate(R.layout.setting_person_item, null);
			TextView nameTV = (TextView) personView.findViewById(R.id.person_name);
			nameTV.setText(person.getName());
			CheckBox personCheck = (CheckBox) personView.findViewById(R.id.person_check);
			personCheckBox.put(person.getId(), personCheck);
			personCheck.setTag(person);
			personCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Only checking reacts. When check calls setChecked(true) on this box, this
					// fires again and calls check with the same id, but that box is already
					// checked, so no further callback occurs and the loop ends. Unchecks from
					// check are ignored.
					if (isChecked) {
						check(personCheckBox,person.getId());
					}
				} 
			});
			personView.findViewById(R.id.person_item).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a row shows the premium alert and still selects that person.
					showAlert();
					check(personCheckBox,person.getId());
				}
			});
			personLayout.addView(personView);
		}
		// Applies the stored or default selection once all rows exist.
		check(personCheckBox, selectedPersonId);
	}

	/**
	 * Leaves exactly the box whose key equals personId checked and persists that id. If no key
	 * matches, every box is unchecked and nothing is saved, yet the broadcast below is still sent.
	 */
	private void check(Map<String, CheckBox> personCheckBox, String personId) {
		Set<String> keySet = personCheckBox.keySet();
		for (String key : keySet) {
			if(key.equals(personId)){
				personCheckBox.get(key).setChecked(true);
				Utils.saveSharedPreferences(context, "sync_selected_person", personId);
			} else {
				personCheckBox.get(key).setChecked(false);
			}
		}
		LocalBroadcastManager localMessage = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent("com.irc.message.SYNC_SUCCESSFUL");
		intent.putExtra("personId", personId);
	    localMessage.sendBroadcast(intent);
	}
	/**
	 * The neutral button opens the store listing only when Utils.isOnline reports a connection;
	 * otherwise it shows an error alert.
	 */
	private void showAlert(){
		AlertDialog alert = new AlertDialog.Builder(context)
		.setMessage(context.getResources().getString(R.string.lite_child_select_message))

		.setNeutralButton(R.string.alert_dialog_premium, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(Utils.isOnline(context)){
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.peltero.irewardchart.full"));
					context.startActivity(marketIntent);
				}else{
					Utils.showErrorAlert(context,R.string.internet_not_availabe);
				}
			}
		})
		.setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		alert.show();

	}
	
	/**
	 * onClose comes from the Done button, onFirstSync after setupDbxData succeeds, and onDone
	 * after disconnecting.
	 */
	public interface SyncActivityListener{
		public void onClose();
		public void onFirstSync();
		public void onDone();
	}
}
