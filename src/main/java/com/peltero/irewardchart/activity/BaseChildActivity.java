/*
 * Hosts a sliding menu whose side panel lists children from the local database and lets the user
 * pick one, edit one, lock the app and move through person, reward-chooser and reward-editor
 * screens. Picking a person highlights its row in PersonAdapter and calls the subclass hook
 * performActionForPerson. The side panel is a plain View that is rebuilt and swapped through
 * setBehindContentView whenever a sub-screen finishes or the menu closes. isEditing, people,
 * dbAdapter, footerView and childrenBackView are shared between the panel builders, the adapter
 * and the click handlers. Whether editing and creating children are allowed depends on the lock
 * state kept in Utils.
 */
package com.peltero.irewardchart.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.peltero.irewardchart.ActivityHelper;
import com.peltero.irewardchart.Constants;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.data.PersonsAvatars;
import com.peltero.irewardchart.data.Reward;
import com.peltero.irewardchart.util.AnalyticsExceptionParser;
import com.peltero.irewardchart.util.DropboxHelper;
import com.peltero.irewardchart.util.FontUtil;
import com.peltero.irewardchart.util.StringUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the main content and react to person selection through performActionForPerson.
 */
public abstract class BaseChildActivity extends SlidingListActivity {
	protected DatabaseAdapter dbAdapter;
	protected PersonAdapter personAdapter;
	private List<Person> people;
	private View childrenBackView;
	private boolean isEditing = false;
	LinearLayout footerView;
	private TextView lockButton;
	private View lockButtonHolder;
	protected static final String IREWARDCHART_URL = "http://twitter.com/examplestarapp";
	protected static final String IRC_URL = "http://www.starapp.example";
	protected static final String FACEBOOK_URL = "http://www.facebook.com/ExampleStarApp";

	/**
	 * Called with the chosen person's id when a row is tapped outside edit mode, and when the
	 * panel is built with fetchitemfromdb set to true.
	 */
	protected abstract void performActionForPerson(String personId);

	/**
	 * A selected person id saved in the bundle is restored, so the rebuilt panel highlights the
	 * same child and the subclass is told about it again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart);
		String personId=null;
		if(savedInstanceState!=null){
			personId=savedInstanceState.getString("selectedPersonId");
		}
		
		// The side panel must be built before the font pass below, so its text views are reached
		// too.
		setBehindContentView(getPersonBackView(personId,true));
		Typeface mFont = FontUtil.getRobotoRegularFont(this);
		ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
		setAppFont(mContainer, mFont);
		initDefaultSettings();
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindScrollScale(0);
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);
		// Screens with a diagonal over 6 inches get a fixed panel width; smaller ones get a fixed
		// offset, so the panel fills the rest of the screen.
		if (tabletSize() > 6D) {
			sm.setBehindWidthRes(R.dimen.behind_width);
		} else {
			sm.setBehindOffsetRes(R.dimen.behind_offset);
		}

		// Each close rebuilds the panel, so edit mode and any open setup or reward sub-screen are
		// dropped.
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			public void onClosed() {
				onSlidingMenuClose();
			}
		});
	}

	/**
	 * Divides pixels by dots per inch on each axis to get inches, then applies Pythagoras; e.g.
	 * 1080x1920 pixels at 480 dpi gives 2.25 by 4 inches, a diagonal of about 4.59. Returns 0 if
	 * reading the metrics throws.
	 */
	public double tabletSize() {
		double size = 0;
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
		} catch (Throwable t) {

		}
		return size;
	}

	/**
	 * Writes the sharing defaults only once: the marker key is saved last, so later launches find
	 * it and leave any user changes alone.
	 */
	private void initDefaultSettings() {
		String markerKey = "SharingSetting_initDefaultSettings";
		if (!Utils.hasSharedPreferences(this, markerKey)) {
			Utils.saveSharedPreferences(this, "At Reward Payouts", true);
			Utils.saveSharedPreferences(this, "On Perfect Task", true);
			Utils.saveSharedPreferences(this, "On Perfect Week", true);
			Utils.saveSharedPreferences(this, "On a A+ (70%) Week", true);
			Utils.saveSharedPreferences(this, "twitter_enabled", true);
			Utils.saveSharedPreferences(this, "facebook_enabled", true);
			Utils.saveSharedPreferences(this, markerKey, true);
		}
	}

	/**
	 * Inflates a fresh panel each time and resets the list, lock button and edit button on it.
	 * initChildrenListView has to run before handleEditMode, because it creates the footerView
	 * that handleEditMode changes.
	 */
	protected View getPersonBackView(String id,boolean fetchitemfromdb) {
		childrenBackView = LayoutInflater.from(this).inflate(R.layout.person_list_back, null);
		initChildrenListView(id,fetchitemfromdb);
		initLockButton(childrenBackView);
		final Button editButton = (Button) childrenBackView.findViewById(R.id.childrenEdit);
		handleEditMode(editButton);
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Toggling edit mode is allowed only when unlocked; the adapter refresh makes rows
				// re-inflate with the edit or normal layout.
				if (isUnlocked()) {
					isEditing = !isEditing;
					handleEditMode(editButton);
					if (personAdapter != null) {
						personAdapter.notifyDataSetChanged();
					}
				} else {
					Utils.showLockMessage(BaseChildActivity.this, 2);
				}
			};
		});

		return childrenBackView;
	}

	/**
	 * Edit mode hides the footer but keeps its space (INVISIBLE) and shows the active bar; normal
	 * mode removes the bar from layout (GONE).
	 */
	private void handleEditMode(Button editButton) {
		if (isEditing) {
			editButton.setText(R.string.done);
			footerView.findViewById(R.id.listview_footer_layout).setVisibility(View.INVISIBLE);
			childrenBackView.findViewById(R.id.activeBar).setVisibility(View.VISIBLE);
		} else {
			editButton.setText(R.string.edit);
			footerView.findViewById(R.id.listview_footer_layout).setVisibility(View.VISIBLE);
			childrenBackView.findViewById(R.id.activeBar).setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the panel with fetchitemfromdb false, so the current person stays highlighted
	 * without calling performActionForPerson again. It relies on personAdapter having been set
	 * during onCreate.
	 */
	protected void onSlidingMenuClose() {
		if (isEditing) {
			isEditing = false;
		}
		setBehindContentView(getPersonBackView(personAdapter.selectedPersonId,false));
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The tracker start is paired with activityStop in onStop. The exception parser is swapped
	 * only when the default uncaught handler is the analytics ExceptionReporter.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
			ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
			exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the lock label on return, since another screen may have changed the lock
		// state.
		if (findViewById(R.id.lock) != null) {
			initLockButton();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Codes 2 and 14 come from launchAccessCodeActivity: a successful code entry unlocks under
		// 2 and locks under 14. Code 6 returns an avatar path for the setup screen that is open.
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				unlock();
				initLockButton();
			}
			break;
		case 14:
			if (resultCode == RESULT_OK) {
				lock();
				initLockButton();
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				String avatarImagePath = data.getExtras().getString("avatarPath");
				if (StringUtils.isNotNullOrEmpty(avatarImagePath)) {
					// setupActivity is set only by launchPersonSetupActivity, so without an open
					// setup screen the path is ignored.
					if (setupActivity != null) {
						setupActivity.updateAvatarImage(avatarImagePath);
					}
				} else {
					Utils.showAlert(this, " Could not find avatar path.");
				}

			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens a new DatabaseAdapter on every panel build and reloads people before the adapter is
	 * created, because getCount and getItem read that list. A null id falls back to
	 * getDefaultPersonId.
	 */
	private void initChildrenListView(String id,boolean fetchitemfromdb) {
		dbAdapter = new DatabaseAdapter(getApplicationContext());
		dbAdapter.open();
		people = getdata();
		if(id==null)
			id = getDefaultPersonId();
		personAdapter = new PersonAdapter(getApplicationContext(), id);
		ListView childrenListView = (ListView) childrenBackView.findViewById(R.id.childrenList);
		initChildrenListViewFooter(childrenListView);
		childrenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Person person = personAdapter.getItem(position);
				String itemId = person.getId();
				// In edit mode a tap opens that person's setup screen; otherwise it moves the
				// highlight and hands the id to the subclass.
				if (isEditing) {
					launchPersonSetupActivity(itemId);
				} else {
					personAdapter.selectedPersonId = itemId;
					personAdapter.notifyDataSetChanged();
					performActionForPerson(itemId);
				}
			};
		});

		childrenListView.setAdapter(personAdapter);
		if(fetchitemfromdb){
			performActionForPerson(id);
		}
	}

	/**
	 * The footer has to be added before setAdapter is called on the list in initChildrenListView.
	 */
	private void initChildrenListViewFooter(ListView childrenListView) {
		footerView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.person_listview_footer_lite, null, false); 
		initLiteVersionFooter();
		childrenListView.addFooterView(footerView);
	}

	private void initLiteVersionFooter() {
		View button = footerView.findViewById(R.id.listview_footer_layout);
		// The footer gets a click handler only when at least one person exists.
		if (people.size() > 0) {
			button.setOnClickListener(getFullVersionListener);
		}
	}

	/**
	 * Opens the market page for the full package when online; otherwise it shows an error alert.
	 */
	View.OnClickListener getFullVersionListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (Utils.isOnline(getApplicationContext())) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.peltero.irewardchart.full"));
				startActivity(i);
			} else {
				Utils.showErrorAlert(BaseChildActivity.this, R.string.internet_not_availabe);
			}
		}
	};

	/**
	 * Works only when unlocked and the new Person has no id yet. It inserts the person, stores the
	 * returned id, adds default tasks and rewards under that id, then opens the setup screen for
	 * it.
	 */
	View.OnClickListener addChildListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isUnlocked()) {
				Person person = new Person();
				person.setName("My Child");
				if (StringUtils.isNullOrEmpty(person.getId())) {
					person.setTwitterUpdateEnable(true);
					String newId = dbAdapter.insertPerson(person);
					person.setId(newId);
					dbAdapter.insertDefaultTasks(newId);
					dbAdapter.insertDefaultRewards(newId);
					launchPersonSetupActivity(newId);
				}
			} else {
				Utils.showLockMessage(BaseChildActivity.this, 2);
			}
		}
	};

	private boolean isUnlocked() {
		return Utils.isUnlocked(getApplicationContext());
	}

	/**
	 * Reads the outer people list and isEditing directly, so callers must reload people and call
	 * notifyDataSetChanged after changes.
	 */
	protected class PersonAdapter extends BaseAdapter {
		Map<Integer, Boolean> state = new HashMap<Integer, Boolean>();
		protected String selectedPersonId;

		public PersonAdapter(Context context, boolean isEditing) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * selectedPersonId decides which row is highlighted; the row click handler and
		 * onSlidingMenuClose both read and write it.
		 */
		public PersonAdapter(Context context, String selectedPersonId) { 
			this(context, false);
			this.selectedPersonId = selectedPersonId;
		}

		private LayoutInflater layoutInflater;

		public int getCount() {
			return people.size();
		}

		public Person getItem(int i) {
			return people.get(i);
		}

		/**
		 * Row ids are just positions, not person ids.
		 */
		public long getItemId(int i) {
			return i;
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		public class PersonViewHolder {
			TextView personName;
			ImageView avatar;
			ImageView editImage;
			TextView currentBalance;
			ImageView disclosureImage;
			RelativeLayout topLayout;
		}

		private static final String S_DAYS = "%s days";

		/**
		 * The layout is chosen from the outer isEditing flag. Only the edit layout has the edit
		 * icon, which is why editImage may stay null and is checked before use.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			PersonViewHolder personPersonViewHolder = null;
			if (v == null || v.getTag() == null) {
				if (isEditing) {
					v = layoutInflater.inflate(R.layout.people_item_edit, null);
				} else {
					v = layoutInflater.inflate(R.layout.people_item, null);
				}
				personPersonViewHolder = new PersonViewHolder();
				personPersonViewHolder.personName = (TextView) v.findViewById(R.id.personNameTextView);
				personPersonViewHolder.avatar = (ImageView) v.findViewById(R.id.person_item_avatarImageView);
				personPersonViewHolder.currentBalance = (TextView) v.findViewById(R.id.currentBalanceTextView);
				personPersonViewHolder.topLayout = (RelativeLayout) v.findViewById(R.id.topLayout);
				personPersonViewHolder.disclosureImage = (ImageView) v.findViewById(R.id.childBalanceStar);
				View editButton = v.findViewById(R.id.editIcon);
				if (editButton != null) {
					personPersonViewHolder.editImage = (ImageView) editButton;
				}
			} else {
				personPersonViewHolder = (PersonViewHolder) v.getTag();
			}
			Person person = getItem(position);
			// The selected row gets a blue background, a white star, white balance text and a
			// white edit icon.
			if (person.getId().equals(selectedPersonId)) {
				personPersonViewHolder.topLayout.setBackgroundResource(R.color.blue);
				personPersonViewHolder.disclosureImage.setImageResource(R.drawable.children_star_white);
				personPersonViewHolder.currentBalance.setTextColor(Color.WHITE);
				if (personPersonViewHolder.editImage != null) {
					personPersonViewHolder.editImage.setImageResource(R.drawable.left_actions_write_white);
				}
			}

			personPersonViewHolder.personName.setText(person.getName());
			// With a Dropbox connection the avatar comes from bytes stored on the person, decoded
			// with a sample size near 100x100 pixels. Without one, it is looked up by person id
			// and loaded from the cropped-images folder.
			if (DropboxHelper.isConnected(getApplicationContext())) {
				byte[] avtar = person.getAvatarImageData();
				if (avtar != null) {
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(avtar, 0, avtar.length, options);
					options.inSampleSize = Utils.calculateInSampleSize(options, 100, 100);
					options.inJustDecodeBounds = false;
					Bitmap bmp = BitmapFactory.decodeByteArray(avtar, 0, avtar.length, options);
					personPersonViewHolder.avatar.setImageBitmap(bmp);
					Utils.setAvatarImage(personPersonViewHolder.avatar, avtar, R.drawable.default_avatar);
				}
			} else {
				PersonsAvatars personsAvatars = PersonsAvatars.getPersonsAvatars(DatabaseAdapter.db, person.getId());
				if (personsAvatars != null && personsAvatars.getAvatarImageName() != null && !personsAvatars.getAvatarImageName().trim().equals("")) {
					String imgAvatar = personsAvatars.getAvatarImageName();
					// Only the last path segment is kept, so "a/b/c.png" is looked up as "c.png"
					// under CROPPED_IMAGES_PATH; the image is set only if that file exists.
					String[] nameArr = imgAvatar.split("/");
					if (nameArr.length > 1) {
						int count = nameArr.length;
						imgAvatar = nameArr[count - 1];
					}
					File file = new File(Constants.CROPPED_IMAGES_PATH, imgAvatar);
					if (file.exists()) {
						Utils.setAvatarImage(personPersonViewHolder.avatar, file.getAbsolutePath(), R.drawable.default_avatar);
					}
				}
			}
			// The balance is read from the database for every row as it is drawn.
			personPersonViewHolder.currentBalance.setText(String.valueOf(dbAdapter.getCurrentBalance(person)));
			return v;
		}
	}

	/**
	 * The id from ActivityHelper wins; otherwise the first loaded person is used. Returns null
	 * when there is none and the list is empty.
	 */
	protected String getDefaultPersonId() {
		String id = ActivityHelper.getPersonId(this);
		if (id == null && people != null && people.size() > 0) {
			id = people.get(0).getId();
		}
		return id;
	}

	/**
	 * Returns only the person whose id matches the "sync_selected_person" preference, so the list
	 * holds at most one entry unless ids repeat. An empty preference, or one that matches no one,
	 * is replaced by the first person's id and saved. With no people, an empty list comes back.
	 */
	public List<Person> getdata() {
		List<Person> people = dbAdapter.getPeople();
		String id = Utils.getSharedPreferences(BaseChildActivity.this, "sync_selected_person", "");
		if ("".equals(id) && people.size() > 0) {
			id = people.get(0).getId();
			Utils.saveSharedPreferences(this, "sync_selected_person", id);
		}
		List<Person> personlistfromDbAdapter = new ArrayList<Person>();
		for (Iterator<Person> iterator = people.iterator(); iterator.hasNext();) {
			Person p = (Person) iterator.next();
			if (id.equals(p.getId())) {
				personlistfromDbAdapter.add(p);
			}
		}
		if (personlistfromDbAdapter.size() == 0) {
			if (people.size() > 0) {
				id = people.get(0).getId();
				Utils.saveSharedPreferences(this, "sync_selected_person", id);
				for (Iterator<Person> iterator = people.iterator(); iterator.hasNext();) {
					Person p = (Person) iterator.next();
					if (id.equals(p.getId())) {
						personlistfromDbAdapter.add(p);
					}
				}
			}
		}
		return personlistfromDbAdapter;
	}

	/**
	 * Reloads the filtered list in place on the existing panel, without rebuilding it.
	 */
	protected void updateChildrenInfo() {
		people = getdata();
		personAdapter.notifyDataSetChanged();
	}

	private PersonSetupActivity setupActivity;

	/**
	 * Replaces the panel with the setup screen and keeps its instance for avatar results. Save and
	 * cancel rebuild the list with the given id; delete passes null so a default person is chosen.
	 * Each of the three also rebinds the lock button.
	 */
	private void launchPersonSetupActivity(final String id) {
		setupActivity = new PersonSetupActivity();
		setBehindContentView(setupActivity.create(this, dbAdapter, id, new PersonSetupActivity.PersonSetupDelegate() {
			public void saveDone(String id) {
				setBehindContentView(getPersonBackView(id ,true));
				initLockButton();
			}

			@Override
			public void cancel() {
				setBehindContentView(getPersonBackView(id,true));
				initLockButton();
			}

			@Override
			public void launchRewardEditor(Person person, List<Reward> selectedRewards) {
				setBehindContentView(getRewardChooserView(person, selectedRewards));
			}

			@Override
			public void deleteDone() {
				setBehindContentView(getPersonBackView(null,true));
				initLockButton();
			}
		}));
	}

	/**
	 * Back from the chooser opens a fresh setup screen for the same person; picking or creating a
	 * reward opens the editor, with a null id meaning a new reward.
	 */
	private View getRewardChooserView(Person person, List<Reward> selectedRewards) {
		ChooseRewardsActivity chooseRewardsActivity = new ChooseRewardsActivity();
		final Person _person = person;
		return chooseRewardsActivity.create(this, person, dbAdapter, selectedRewards, new ChooseRewardsActivity.ChooseRewardsDelegate() {

			@Override
			public void goBack(List<Reward> selectedRewards) {
				launchPersonSetupActivity(_person.getId());
			}

			@Override
			public void launchRewardWithId(String rewardId) {
				setBehindContentView(getRewardEditorView(rewardId, _person));
			}

			@Override
			public void createNewReward() {
				setBehindContentView(getRewardEditorView(null, _person));
			};

			@Override
			public void dataChanged() {

			}
		});
	}

	/**
	 * Both done and cancel reopen the chooser with the person's rewards re-read from the database,
	 * so saved edits appear there.
	 */
	private View getRewardEditorView(String editRewardId, final Person person) {
		RewardEditorActivity rewardEditorActivity = new RewardEditorActivity();
		return rewardEditorActivity.create(this, dbAdapter, editRewardId, person.getId(), new RewardEditorActivity.RewardEditorDelegate() {

			@Override
			public void done() {
				setBehindContentView(getRewardChooserView(person, dbAdapter.getPersonRewards(person.getId())));
			}

			@Override
			public void cancel() {
				setBehindContentView(getRewardChooserView(person, dbAdapter.getPersonRewards(person.getId())));
			}
		});

	}

	@SuppressWarnings("unused")
	private void openMartket() {
		if (Utils.isOnline(BaseChildActivity.this)) {
			startActivity(Utils.getMarketIntent());
		} else {
			Utils.showErrorAlert(BaseChildActivity.this, R.string.internet_not_availabe);
		}
	}

	private List<Person> getTwitterUpdateEnabledPeople() {
		return dbAdapter.getPeople();
	}

	/**
	 * The list comes from getTwitterUpdateEnabledPeople. No people shows an alert offering the
	 * sharing settings screen (request 7); one person goes straight to composing; several show a
	 * picker dialog first.
	 */
	public void showPersonListPopup(final boolean progessTwitter) {
		final List<Person> peopleList = getTwitterUpdateEnabledPeople();
		if (peopleList.size() == 0) {
			new AlertDialog.Builder(BaseChildActivity.this).setMessage(R.string.you_have_to_enable_sharing_).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(BaseChildActivity.this, SharingSettingActivity.class);
					startActivityForResult(intent, 7);
				}
			}).setNegativeButton(R.string.alert_dialog_cancel, null).show();
		} else if (peopleList.size() == 1) {
			final Person person = peopleList.get(0);
			launchComposeMessageActivity(progessTwitter, person);
		} else {
			ArrayAdapter<Person> peopleListAdapter = new ArrayAdapter<Person>(BaseChildActivity.this, R.layout.simple_people_list_item, peopleList);
			new AlertDialog.Builder(BaseChildActivity.this).setTitle(R.string.select_a_child).setAdapter(peopleListAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final Person person = peopleList.get(which);
					launchComposeMessageActivity(progessTwitter, person);
				}
			}).show();
		}
	}

	/**
	 * Passes the person id, the source "person_list" and the progessTwitter flag, under request
	 * code 10.
	 */
	private void launchComposeMessageActivity(final boolean progessTwitter, final Person person) {
		Intent startComposeMessageActivityIntent = new Intent(BaseChildActivity.this, ComposeMessageActivity.class);
		startComposeMessageActivityIntent.putExtra("personId", person.getId());
		startComposeMessageActivityIntent.putExtra("from", "person_list");
		startComposeMessageActivityIntent.putExtra("progessTwitter", progessTwitter);
		startActivityForResult(startComposeMessageActivityIntent, 10);
	}

	/**
	 * Binds to the current childrenBackView, so it must run after a panel has been built; the
	 * overload below takes the panel explicitly.
	 */
	private void initLockButton() {
		lockButton = (TextView) childrenBackView.findViewById(R.id.lock);
		lockButtonHolder = childrenBackView.findViewById(R.id.lock_holder);
		lockButton.setText(isUnlocked() ? R.string.lock : R.string.unlock);
		// When unlocked, the tap locks at once if an access code is set, or asks for a code under
		// request 14 otherwise; when locked it always asks for a code under request 2.
		lockButtonHolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isUnlocked()) {
					if (isLockSet()) {
						lock();
					} else {
						launchAccessCodeActivity(14);
					}
				} else {
					launchAccessCodeActivity(2);
				}
			}

		});
	}

	/**
	 * Same logic as initLockButton(), used while a panel is being built and before it becomes
	 * childrenBackView's only owner.
	 */
	private void initLockButton(View parentView) {
		lockButton = (TextView) parentView.findViewById(R.id.lock);
		lockButtonHolder = parentView.findViewById(R.id.lock_holder);
		lockButton.setText(isUnlocked() ? R.string.lock : R.string.unlock);
		lockButtonHolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isUnlocked()) {
					if (isLockSet()) {
						lock();
					} else {
						launchAccessCodeActivity(14);
					}
				} else {
					launchAccessCodeActivity(2);
				}
			}

		});
	}

	private boolean isLockSet() {
		return Utils.isLockSet(getApplicationContext());
	}

	/**
	 * Updates the label on whichever lock button was bound last.
	 */
	private void unlock() {
		Utils.setUnlocked(getApplicationContext());
		lockButton.setText(R.string.lock);
	}

	private void lock() {
		Utils.setLocked(getApplicationContext());
		lockButton.setText(R.string.unlock);
	}

	private void launchAccessCodeActivity(int requestCode) {
		Intent startAccessCodeActivityIntent = new Intent(this, AccessCodeActivity.class);
		startActivityForResult(startAccessCodeActivityIntent, requestCode);
	}

	/**
	 * Walks the view tree depth first and sets the typeface on every TextView, which includes
	 * Button subclasses. A null container or font does nothing.
	 */
	public static final void setAppFont(ViewGroup mContainer, Typeface mFont) {
		if (mContainer == null || mFont == null)
			return;

		final int mCount = mContainer.getChildCount();
		for (int i = 0; i < mCount; ++i) {
			final View mChild = mContainer.getChildAt(i);
			if (mChild instanceof TextView) {
				((TextView) mChild).setTypeface(mFont);
			} else if (mChild instanceof ViewGroup) {
				setAppFont((ViewGroup) mChild, mFont);
			}
		}

	}

}
