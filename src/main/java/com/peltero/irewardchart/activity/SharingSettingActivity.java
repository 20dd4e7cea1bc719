/*
 * Builds a sharing-settings screen as a View that a host Activity inflates and shows, not as a
 * screen of its own. create inflates the layout and applies the font. It seeds default preferences
 * on first use, loads people from the DatabaseAdapter, and wires the Twitter, Facebook, trigger
 * and per-person controls, then fills in the account button labels. Every switch writes its state
 * at once, to shared preferences through Utils or, for people, to the database. The four trigger
 * checkboxes and "Only publish manually" are kept mutually exclusive by their listeners.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.util.FacebookUtils;
import com.peltero.irewardchart.util.StringUtils;
import com.peltero.irewardchart.util.TwitterUtils;

import java.util.List;

public class SharingSettingActivity {

	/**
	 * Receives onCancel when the back control is tapped; what happens next is up to the host.
	 */
	private SharingSettingDelegate delegate;
	private Activity context;
	private View view;
	/**
	 * Loaded once in create; rows for people added later are not shown until create runs again.
	 */
	private List<Person> people;
	private SharedPreferences prefs;
	private DatabaseAdapter dbAdapter;
	private Button twitterSetupButton, facebookSetupButton;
	private CheckBox atRewardPayoutsCheckBox;
	private CheckBox onPerfectTaskCheckBox;
	private CheckBox onPerfectWeekCheckBox;
	private CheckBox onGoodWeekCheckBox;
	private CheckBox onlyPublishManuallyCheckBox;

	/**
	 * Callback the host supplies so the back control can dismiss this view.
	 */
	interface SharingSettingDelegate {
		void onCancel();
	}

	public View create(Activity context, DatabaseAdapter dbAdapter,
			final SharingSettingDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
		view = LayoutInflater.from(context).inflate(R.layout.sharing_setting,
				null);
		// change font
		Typeface mFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		// Get your Root Viewgroup
		ViewGroup mContainer = (ViewGroup) view.findViewById(R.id.content)
				.getRootView();
		BaseChildActivity.setAppFont(mContainer, mFont);
		initDefaultSettings();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The adapter is stored and opened before getdata, which queries it.
		this.dbAdapter = dbAdapter;
		dbAdapter.open();
		people = getdata();
		populateList();
		this.initTwitterSetting();
		this.initFacebookSetting();
		this.initCheckBoxes();
		view.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						delegate.onCancel();
					}
				});
		view.findViewById(R.id.twitterSetupButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						twitterSetupButtonOnClick(v);
					}
				});
		view.findViewById(R.id.facebookSetupButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						facebookSetupButtonOnClick(v);
					}
				});
		// Needs twitterSetupButton and facebookSetupButton, which the init*Setting calls assign;
		// called earlier it would throw a NullPointerException.
		updateTwitterAndFacebookId();
		return this.view;
	}

	/**
	 * Re-reads both account names and relabels the setup buttons, so it can be called again after
	 * the setup screens return.
	 */
	public void updateTwitterAndFacebookId() {
		this.updateTwitterScreenName();
		this.updateFacebookId();
	}

	private void initDefaultSettings() {
		String prefsKey = "SharingSetting_initDefaultSettings";
		// The marker key makes the defaults apply only once, so later runs keep the user's
		// choices. It is written last, so if the writes stop partway the defaults are applied
		// again next time.
		boolean isDefaultSettingsInited = Utils.hasSharedPreferences(context, prefsKey);
		if(!isDefaultSettingsInited){
			Utils.saveSharedPreferences(context, "At Reward Payouts", true); 
			Utils.saveSharedPreferences(context, "On Perfect Task", true);
			Utils.saveSharedPreferences(context, "On Perfect Week", true);
			Utils.saveSharedPreferences(context, "On a A+ (70%) Week", true);
			Utils.saveSharedPreferences(context, "twitter_enabled", true);
			Utils.saveSharedPreferences(context, "facebook_enabled", true);
			Utils.saveSharedPreferences(context, prefsKey, true);
		}
	}

	/**
	 * Each box is set from its preference before its listener is attached, so loading saves
	 * nothing. Tapping a label calls toggle(), which goes through the same listener as tapping the
	 * box.
	 */
	private void initCheckBoxes() {
		atRewardPayoutsCheckBox = (CheckBox) view
				.findViewById(R.id.atRewardPayoutsCheckBox);
		atRewardPayoutsCheckBox.setChecked(Utils.getSharedPreferences(context,
				"At Reward Payouts", false));
		atRewardPayoutsCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updateTriggerSettings(isChecked, "At Reward Payouts");
					}
				});

		view.findViewById(R.id.atRewardPayoutsCheckBoxTxt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						atRewardPayoutsCheckBox.toggle();
					}
				});

		onPerfectTaskCheckBox = (CheckBox) view
				.findViewById(R.id.onPerfectTaskCheckBox);
		onPerfectTaskCheckBox.setChecked(Utils.getSharedPreferences(context,
				"On Perfect Task", false));
		onPerfectTaskCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updateTriggerSettings(isChecked, "On Perfect Task");
					}
				});

		view.findViewById(R.id.onPerfectTaskCheckBoxTxt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPerfectTaskCheckBox.toggle();
					}
				});

		onPerfectWeekCheckBox = (CheckBox) view
				.findViewById(R.id.onPerfectWeekCheckBox);
		onPerfectWeekCheckBox.setChecked(Utils.getSharedPreferences(context,
				"On Perfect Week", false));
		onPerfectWeekCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updateTriggerSettings(isChecked, "On Perfect Week");
					}
				});

		view.findViewById(R.id.onPerfectWeekCheckBoxTxt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPerfectWeekCheckBox.toggle();
					}
				});

		onGoodWeekCheckBox = (CheckBox) view
				.findViewById(R.id.onGoodWeekCheckBox);
		onGoodWeekCheckBox.setChecked(Utils.getSharedPreferences(context,
				"On a A+ (70%) Week", false));
		onGoodWeekCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updateTriggerSettings(isChecked, "On a A+ (70%) Week");
					}
				});

		view.findViewById(R.id.onGoodWeekCheckBoxTxt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onGoodWeekCheckBox.toggle();
					}
				});

		onlyPublishManuallyCheckBox = (CheckBox) view
				.findViewById(R.id.onlyPublishManuallyCheckBox);
		onlyPublishManuallyCheckBox.setChecked(Utils.getSharedPreferences(
				context, "Only publish manually", false));
		// Checking this box unchecks the four triggers. Each setChecked(false) that changes a
		// state fires that box's listener, which saves false for its key. Unchecking it leaves the
		// triggers as they are.
		onlyPublishManuallyCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Utils.saveSharedPreferences(context, "Only publish manually", isChecked);
						if (isChecked) {
							// uncheck others
							onGoodWeekCheckBox.setChecked(false);
							onPerfectWeekCheckBox.setChecked(false);
							onPerfectTaskCheckBox.setChecked(false);
							atRewardPayoutsCheckBox.setChecked(false);
						}
					}
				});

		view.findViewById(R.id.onlyPublishManuallyCheckBoxTxt)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onlyPublishManuallyCheckBox.toggle();
					}
				});

	}

	/**
	 * For example, if manual publishing is on and Perfect Week is checked: manual is unchecked and
	 * its listener saves false without looping, because isChecked is false there. Then "On Perfect
	 * Week" is saved as true. Unchecking a trigger only saves false.
	 */
	private void updateTriggerSettings(boolean isChecked, String prefKey) {
		if (isChecked) {
			// if manually publish is checked, uncheck it
			if (onlyPublishManuallyCheckBox.isChecked()) {
				onlyPublishManuallyCheckBox.setChecked(false);
			}
		}
		Utils.saveSharedPreferences(context, prefKey, isChecked);
	}

	private void updateFacebookId() {
		// An empty or null username means no account, so the button shows the setup prompt
		// instead.
		String facebookID = FacebookUtils.instance().getUsername(context);
		if (StringUtils.isNotNullOrEmpty(facebookID)) {
			facebookSetupButton.setText(facebookID);
		} else {
			facebookSetupButton.setText(R.string.setup_now_);
		}
	}

	private void updateTwitterScreenName() {
		String screenName = TwitterUtils.getScreenName(context);
		if (StringUtils.isNotNullOrEmpty(screenName)) {
			twitterSetupButton.setText(screenName);
		} else {
			twitterSetupButton.setText(R.string.setup_now_);
		}
	}

	private void initFacebookSetting() {
		facebookSetupButton = (Button) view
				.findViewById(R.id.facebookSetupButton);
		// This label is provisional: create later calls updateFacebookId, which relabels the
		// button from the username alone, whatever the session state.
		if (FacebookUtils.instance().Facebook.isSessionValid()) {
			facebookSetupButton.setText(FacebookUtils.instance().getUsername(
					context));
		} else {
			facebookSetupButton.setText(R.string.setup_now_);
		}
		boolean facebookEnabled = Utils.getSharedPreferences(context,
				"facebook_enabled", false);
		final ToggleButton facebookToggleButton = (ToggleButton) view
				.findViewById(R.id.facebookToggleButton);
		facebookToggleButton.setChecked(facebookEnabled);
		// A click listener works here because ToggleButton flips its state before onClick runs, so
		// isChecked() already gives the new value.
		facebookToggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.saveSharedPreferences(context, "facebook_enabled",
						facebookToggleButton.isChecked());
			}
		});
	}

	private void initTwitterSetting() {
		twitterSetupButton = (Button) view
				.findViewById(R.id.twitterSetupButton);
		boolean twitterEnabled = Utils.getSharedPreferences(context,
				"twitter_enabled", false);

		final ToggleButton twitterToggleButton = (ToggleButton) view
				.findViewById(R.id.twitterToggleButton);
		twitterToggleButton.setChecked(twitterEnabled);
		twitterToggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.saveSharedPreferences(context, "twitter_enabled",
						twitterToggleButton.isChecked());
			}
		});
	}

	/**
	 * Returns every person from the adapter, which must already be open.
	 */
	public List<Person> getdata() {
		return dbAdapter.getPeople();
	}

	private void populateList() {
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.people_linearLayout);

		// Each person gets one inflated row. With no people, no rows are added.
		for (Person r : people) {
			View customView = LayoutInflater.from(context).inflate(
					R.layout.setting_person_item, null);
			((TextView) customView.findViewById(R.id.person_name)).setText(r
					.getName());
			final CheckBox checkBox = ((CheckBox) customView
					.findViewById(R.id.person_check));
			// The Person is stored as the tag so the shared listener can get it back from
			// buttonView.
			checkBox.setTag(r);
			// Set before the listener is attached, so the initial state is not written back to the
			// database.
			checkBox.setChecked(r.getTwitterUpdateEnabled());
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Person person = (Person) buttonView.getTag();
					// Changes the in-memory Person and then persists that flag alone through the
					// adapter.
					person.setTwitterUpdateEnable(isChecked);
					dbAdapter.updatePersonTwitterUpdateEnable(person);
				}
			});
			customView.findViewById(R.id.person_item).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping anywhere on the row toggles the box, which runs the listener
							// above and saves the change.
							checkBox.toggle();
						}
					});
			layout.addView(customView);
		}
	}

	public void twitterSetupButtonOnClick(View v) {
		Intent intent = new Intent(context, TwitterSettingActivity.class);
		// Request code 8 marks the Twitter setup result for the host Activity's onActivityResult.
		context.startActivityForResult(intent, 8);

	}

	public void facebookSetupButtonOnClick(View v) {
		Intent intent = new Intent(context, FacebookSettingActivity.class);
		// Request code 9 marks the Facebook setup result, separate from Twitter's 8.
		context.startActivityForResult(intent, 9);
	}
}
