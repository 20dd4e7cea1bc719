/*
 * Builds the reward payout panel for one person: create inflates the layout, opens the database
 * adapter, shows the star balance and fills a single-choice list with that person's rewards.
 * Tapping a reward while the app is unlocked compares the balance with the reward's cost. If the
 * balance covers it, a confirmation dialog leads to payout, which records the payout, lowers the
 * balance and refreshes the label; otherwise an alert says how many points are missing. The
 * sharing flags read in create decide whether payout then offers to compose a share message before
 * leaving through the delegate.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.data.Reward;
import com.peltero.irewardchart.util.FontUtil;
import com.peltero.irewardchart.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class PayoutActivity {
	protected static final String TAG = PayoutActivity.class.getSimpleName();
	private Activity context;
	private View view;
	private DatabaseAdapter dbAdapter;
	private RewardAdapter adapter;
	private Person person;
	private TextView balanceStarsTextView;
	private String personId;
	private PayoutDelegate delegate;
	private boolean facebookEnabled;
	private boolean twitterEnabled;
	private boolean shareAtRewardPayout;
	/**
	 * Callbacks to the host screen: goBack is called from the back button and from both buttons of
	 * the sharing dialog, and onRewardClickedUnlock is called when a reward is tapped while the
	 * app is locked.
	 */
	public interface PayoutDelegate {
		public void goBack();
		public void onRewardClickedUnlock();
	}
	
	/**
	 * Must run before anything else here, because it sets the context, view, dbAdapter and person
	 * fields that every other method reads.
	 */
	public View create(Activity context, LayoutInflater inflater, DatabaseAdapter dbAdapter, Person person, PayoutDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
		
		view = inflater.inflate(R.layout.payout, null);
		this.personId = person.getId();
		this.dbAdapter = dbAdapter;
		dbAdapter.open();
		this.person = person;

		handleUIObjects();
		populateRewadList();
		// shareAtRewardPayout is only read when the person allows updates and at least one network
		// is enabled; otherwise it stays false and payout never shows the sharing dialog.
		if(person.getTwitterUpdateEnabled()){
			this.facebookEnabled = Utils.getSharedPreferences(context, "facebook_enabled", false);
			this.twitterEnabled = Utils.getSharedPreferences(context, "twitter_enabled", false);
			if(twitterEnabled || facebookEnabled){
				this.shareAtRewardPayout = Utils.getSharedPreferences(context, "At Reward Payouts", false);
			}
		}
		
		view.findViewById(R.id.backBalance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					delegate.goBack();
			}
		});
		 // Get tracker.
	    Tracker v3EasyTracker = EasyTracker.getInstance(context);
	    v3EasyTracker.set("&cd", "Payout Panel");
	    // Send a screen view.
	    v3EasyTracker.send(MapBuilder.createAppView().build());
		
		return view;
	}
	
	private void populateRewadList(){
		adapter = new RewardAdapter(context);
		final ListView rewardlistView = (ListView)view.findViewById(R.id.payout_rewardlistView);
		rewardlistView.setAdapter(adapter);
		rewardlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				
		// Called after setAdapter, so the list already has its rows when its height is set.
		UIUtil.setListViewHeightBasedOnChildren(rewardlistView);

		rewardlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rewards can only be paid out once the app is unlocked; a locked tap goes to the
				// delegate instead.
				if(Utils.isUnlocked(context)){
					Reward reward = adapter.getItem(position);
					
					if(canPayout(reward)) {
						processPayout(reward);
					} else {				
						showSorryAlert(reward);
					}
				} else {
					delegate.onRewardClickedUnlock();
				}
			}
		});		
	}
	
	private boolean canPayout(Reward reward){
		// A balance equal to the cost is enough: with a balance of 10, a reward worth 10 can be
		// paid out.
		return dbAdapter.getCurrentBalance(person) >= reward.getPointsWorth();		
	}
	
	private void showSorryAlert(Reward reward){
		// The shortfall is the cost minus the balance, for example 15 - 9 = 6, formatted into the
		// message, with the reward description appended after a space.
		String sorryString = String.format(context.getResources().getString(R.string.payout_sory), 
				(reward.getPointsWorth() - dbAdapter.getCurrentBalance(person)))
			+ " " + reward.getDescription();
		
		AlertDialog sorryAlert = new AlertDialog.Builder(context)
		.setMessage(sorryString)
		.setNeutralButton(R.string.alert_dialog_ok, null)
		.create();
		
		sorryAlert.show();
	}
	
	private void processPayout(final Reward reward){
		// Nothing is written until the positive button is pressed, and the negative button only
		// closes the dialog.
		String payoutConfirmString = String.format(context.getResources().getString(R.string.payout_s_stars), (int)reward.getPointsWorth());
		
		AlertDialog payoutAlert = new AlertDialog.Builder(context)
		.setMessage(payoutConfirmString)
		.setPositiveButton(R.string.alert_dialog_payout, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	payout(reward);
	        }
	    })
	    .setNegativeButton(R.string.alert_dialog_cancel, null)
	    .create();
		
		payoutAlert.show();
	}
	
	/**
	 * The balance label is re-read from the database after both writes, so it shows the stored
	 * value instead of a value computed here.
	 */
	private void payout(Reward reward){
		Utils.playSound(context, R.raw.payout_sound);
		
		dbAdapter.payoutReward(person, reward);
		
		//decrease balance
		dbAdapter.cashOutRewardPoints(personId, reward.getPointsWorth());

		//update balance
		balanceStarsTextView.setText(String.valueOf(dbAdapter.getCurrentBalance(person)));
		//Facebook/Twitter sharing
		if(shareAtRewardPayout){
			showSharingMessage(reward);
		}
	}
	
	/**
	 * Both buttons end in goBack, so the panel closes either way. OK also starts the compose
	 * screen with request code 10, so its result goes to the host Activity's onActivityResult.
	 */
	private void showSharingMessage(final Reward reward){
		String shareMessage = "Do you want to share about this reward?";
		AlertDialog sharingAlert = new AlertDialog.Builder(context)
		.setMessage(shareMessage)
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	Intent intent = new Intent(context, ComposeMessageActivity.class);
				intent.putExtra("personId", personId);
				intent.putExtra("award", reward.getDescription());
				intent.putExtra("pointsWorth", reward.getPointsWorth());
				intent.putExtra("from", "payout");
				context.startActivityForResult(intent, 10);
				delegate.goBack();
	        }
	    })
	    .setNegativeButton(R.string.alert_dialog_cancel,  new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	delegate.goBack();
	        }
	    })
	    .create();
		
		sharingAlert.show();
	}

	/**
	 * Only sets the initial balance; payout refreshes the same label later.
	 */
	protected void handleUIObjects() {
		balanceStarsTextView = (TextView)view.findViewById(R.id.payout_balanceStarsTextView);
		balanceStarsTextView.setText(String.valueOf(dbAdapter
				.getCurrentBalance(person)));		
	}
	
	/**
	 * Copies the person's rewards into its own list when it is built, so rewards added later only
	 * appear in a new adapter. Item ids are simply row positions.
	 */
	private class RewardAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<Reward> rewards;

		public RewardAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);

			rewards = new ArrayList<Reward>();
			rewards.addAll(dbAdapter.getPersonRewards(personId));
		}

		@Override
		public int getCount() {
			return rewards.size();
		}

		@Override
		public Reward getItem(int i) {
			return rewards.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public class RewardViewHolder {
			TextView description;
			TextView pointsWorth;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			RewardViewHolder holder;

			// A recycled row is reused only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if ((v == null) || (v.getTag() == null)) {
				v = layoutInflater.inflate(R.layout.payout_reward_item, null);

				holder = new RewardViewHolder();

				holder.description = (TextView) v.findViewById(R.id.payout_reward_item_descTextView);
				holder.pointsWorth = (TextView) v.findViewById(R.id.payout_reward_item_pointsWorthTextView);
				
				v.setTag(holder);
			} else {
				holder = (RewardViewHolder) v.getTag();
			}

			Reward reward = getItem(position);
			holder.description.setText(reward.getDescription());
			holder.pointsWorth.setText(Utils.getStarsString(reward.getPointsWorth()));

			// The font is fetched and applied on every bind, for both new and recycled rows.
			Typeface mFont = FontUtil.getRobotoRegularFont(context);
			holder.description.setTypeface(mFont);
			holder.pointsWorth.setTypeface(mFont);
			v.setTag(holder);

			return v;
		}
	}
}
