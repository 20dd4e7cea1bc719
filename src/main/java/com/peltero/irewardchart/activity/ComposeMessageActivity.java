/*
 * Lets the user write a message about one person's week and share it, with a snapshot of the
 * weekly task chart, on Twitter, Facebook or both. onCreate opens the database, loads the person
 * and the week's days, and fills the chart list through an inner adapter. It then picks the
 * starting message text from the launching intent's "from" and "type" extras. The send button
 * leads to doSend, which chooses the destinations. Twitter goes through a background task and
 * Facebook through postOnWall; both render the chart view to a JPEG file whose path is kept in a
 * shared field. A Facebook post that must first wait for the publish permission is kept in
 * pendingAction, saved across instance state and resumed when the session reports the updated
 * token.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.peltero.irewardchart.ActivityHelper;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.Award;
import com.peltero.irewardchart.data.CurrentTask;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.util.FacebookUtils;
import com.peltero.irewardchart.util.TwitterUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComposeMessageActivity extends Activity {

	/**
	 * Facebook SDK helper; each lifecycle override below forwards to its matching method, and the
	 * helper reports session changes to callback.
	 */
	private UiLifecycleHelper uiHelper;
	private EditText messageEditText;
	private WeeklyTasksAdapter adapter;
	private ListView listView;
	private DatabaseAdapter dbAdapter;
	private List<Date> weekDays;
	private String personId;
	/**
	 * Path of the last written chart snapshot, set by drawImage and read by both the tweet task
	 * and postOnWall.
	 */
	private String filePath;
	private SharedPreferences prefs;
	/**
	 * One field serves both send paths, so whichever dialog was shown last is the one later code
	 * dismisses.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Date.getDay gives 0 for Sunday through 6 for Saturday.
	 */
	private int today;
	private Person person;

	RelativeLayout relativeView;
	private Button sendButton;
	private LinearLayout.LayoutParams cellDayLayoutParams;
	private List<CurrentTask> currentTasks;
	private Date currentDate;
	private static final String TAG = ComposeMessageActivity.class
			.getSimpleName();
	private static final String SHARING_IMAGE_JPG = "sharing_image.jpg";
	Canvas canvas = null;
	private LinearLayout awardLinearLayout;
	private LinearLayout progressLinearLayout;
	private boolean isAward = false;
	/**
	 * True only when opened from the person list; then progessTwitter picks the one network used
	 * (true for Twitter, false for Facebook).
	 */
	private boolean isProgess;
	private boolean progessTwitter = true;

	private boolean twitterEnabled;
	private boolean facebookEnabled;
	/**
	 * Set to POST_PHOTO while a photo post waits for the Facebook publish permission.
	 */
	private FacebookSettingActivity.PendingAction pendingAction;
	private boolean progessFacebook = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_message);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// Restores the action stored by onSaveInstanceState under the same key; valueOf throws if
		// the stored name is not a constant of the enum.
		if (savedInstanceState != null) {
			String name = savedInstanceState
					.getString("com.peltero.irewardchart.full:PendingAction");
			if (name != null) {
				pendingAction = FacebookSettingActivity.PendingAction.valueOf(name);
			}
		}

		currentDate = new Date();
		today = currentDate.getDay();
		// Day 0 and day 6 of this list bound the week for the points query in initLayout, and the
		// adapter asks for one award per listed day.
		weekDays = Utils.getWeekDays(currentDate);
		dbAdapter = new DatabaseAdapter(getApplicationContext());
		// Stays open for the activity's life, since the adapter reads awards from it every time a
		// row is drawn.
		dbAdapter.open();

		personId = ActivityHelper.getPersonId(this);
		person = dbAdapter.getPersonById(personId);
		weekDays = Utils.getWeekDays(currentDate);

		messageEditText = (EditText) findViewById(R.id.messageEditText);
		TextView accomplishmentTextView = (TextView) findViewById(R.id.accomplishmentTextView);
		String format = "%s's accomplishments this week";
		// Requires the person to exist; a null result would throw here.
		accomplishmentTextView
				.setText(String.format(format, person.getName()));
		handleNavigationUI();
		// Must run before initLayout: the adapter's constructor builds currentTasks, whose size
		// the perfectWeek message reads.
		loadWeeklyTasks(weekDays);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The same two flags are read again in onResume and onActivityResult so doSend sees the
		// current sharing settings.
		this.facebookEnabled = FacebookUtils.instance().getEnable(
				getApplicationContext());
		this.twitterEnabled = TwitterUtils.getEnable(getApplicationContext());

		int width = 0;
		float weight = 69f;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Zero width with weight 69 makes each day cell share the row width by weight;
		// setImageSource applies these params to every day cell.
		cellDayLayoutParams = new LinearLayout.LayoutParams(width, height, weight);
		awardLinearLayout = (LinearLayout) findViewById(R.id.awardLinearLayout);
		progressLinearLayout = (LinearLayout) findViewById(R.id.progressLinearLayout);
		// The progress layout is the default; only the payout case in initLayout swaps to the
		// award layout.
		awardLinearLayout.setVisibility(View.GONE);
		progressLinearLayout.setVisibility(View.VISIBLE);
		initLayout();
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// The photo post waiting for the publish permission has its answer: its dialog closes (a
		// screen made anew, with the pending action restored, has none).
		if (pendingAction == FacebookSettingActivity.PendingAction.POST_PHOTO && progressDialog != null) {
			progressDialog.dismiss();
		}
		if ((pendingAction != FacebookSettingActivity.PendingAction.NONE)
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.cancelled)
					.setMessage(R.string.permission_not_granted)
					.setPositiveButton(R.string.ok, null).show();
			pendingAction = FacebookSettingActivity.PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED
				&& pendingAction == FacebookSettingActivity.PendingAction.POST_PHOTO) {
			pendingAction = FacebookSettingActivity.PendingAction.NONE;
			postOnWall();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		// Saved only when set, so a fresh screen with no pending action restores nothing.
		if (pendingAction != null) {
			outState.putString(
					"com.peltero.irewardchart.full:PendingAction",
					pendingAction.name());

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.facebookEnabled = FacebookUtils.instance().getEnable(
				getApplicationContext());
		this.twitterEnabled = TwitterUtils.getEnable(getApplicationContext());

		// Hands the result to the SDK with dialogCallback, which only logs success or error.
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.facebookEnabled = FacebookUtils.instance().getEnable(
				getApplicationContext());
		this.twitterEnabled = TwitterUtils.getEnable(getApplicationContext());

		uiHelper.onResume();

		AppEventsLogger.activateApp(this);
	}

	private void loadWeeklyTasks(List<Date> weekDays) {
		adapter = new WeeklyTasksAdapter(this, weekDays);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
	}

	private void initLayout() {
		Intent intent = getIntent();

		// Total points between the first and last day of the current week.
		int weeklyPoints = dbAdapter.getWeeklyTotalPoints(personId,
				weekDays.get(0), weekDays.get(6));
		int currentBalanceAmount = dbAdapter.getCurrentBalance(person);

		// Without a known "from" value the message stays empty and the progress layout stays
		// shown.
		String from = intent.getStringExtra("from");
		if (from != null) {

			if ("person_list".equals(from)) {
				String format = "%s earned %s stars this week & has a balance of %s stars to spend.";

				String message = String.format(format, person.getName(),
						weeklyPoints, currentBalanceAmount);

				// Progress mode shares to one network; a missing extra gives false, which selects
				// Facebook (progessFacebook is the inverse).
				progessTwitter = intent.getBooleanExtra("progessTwitter", false);
				progessFacebook = !progessTwitter;

				isProgess = true;

				messageEditText.setText(message);
			} else if ("chart".equals(from)) {
				String type = intent.getStringExtra("type");
				String format = "";
				if ("perfectWeek".equals(type)) {
					// The star count here is the number of current tasks, e.g. 5 tasks gives "X
					// has earned all 5 stars possible this week!".
					format = "%s has earned all %s stars possible this week!";
					format = String.format(format, person.getName(),
							currentTasks.size());
					messageEditText.setText(format);
				} else if ("perfectTask".equals(type)) {
					String taskName = intent.getStringExtra("taskName");
					format = "%s got a perfect weekly score for the task \"%s\"";
					format = String.format(format, person.getName(), taskName);
					messageEditText.setText(format);
				} else if ("goodWeek".equals(type)) {
					format = "%s has earned %s stars and is having an A+ week!";
					format = String.format(format, person.getName(),
							weeklyPoints);
					messageEditText.setText(format);
				}
			} else if ("payout".equals(from)) {

				// Payout shows the award layout; the stated stars are the current balance plus the
				// paid points cut to an int, e.g. balance 3 and pointsWorth 10.5 give 13.
				isAward = true;
				awardLinearLayout.setVisibility(View.VISIBLE);
				progressLinearLayout.setVisibility(View.GONE);
				String award = intent.getStringExtra("award");
				double totalPointsPayted = intent.getDoubleExtra(
						"pointsWorth", 0);

				String format = "%s has earned %s stars and was awarded \"%s\"";

				format = String.format(format, person.getName(),
						currentBalanceAmount + (int) (totalPointsPayted), award);
				messageEditText.setText(format);

				TextView personTextView = (TextView) findViewById(R.id.personTextView);
				personTextView.setText(person.getName());

				TextView awardTextView = (TextView) findViewById(R.id.awardTextView);
				awardTextView.setText(award);

			}
		}
	}

	private void handleNavigationUI() {
		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				doSend();
			}
		});
	}

	private void doSend() {
		// With neither network enabled, the text depends on mode; OK ends the activity with result
		// code 10, Cancel only closes the dialog.
		if (!twitterEnabled && !facebookEnabled) {
			String msg = null;
			if (isProgess) {
				if (progessTwitter)
					msg = "You have to enable Twitter sharing before you can share the progress.";
				else
					msg = "You have to enable Facebook sharing before you can share the progress.";
			} else {
				msg = "You have to enable Twitter or Facebook sharing before you can share the progress.";
			}
			AlertDialog alert = new AlertDialog.Builder(this)
					.setMessage(msg)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent intent = new Intent();
									setResult(10, intent);

									finish();

								}
							})

					.setNegativeButton(R.string.alert_dialog_cancel, null)
					.create();
			alert.show();

		} else if (isProgess) {

			// Progress mode touches only the chosen network; if it is disabled or not signed in,
			// the setup message is shown instead of sending.
			if (progessTwitter) {

				if (twitterEnabled) {
					if (!TwitterUtils.isAuthenticated(prefs))
						showSetupMessage();
					else
						sendTweet();

				} else {
					showSetupMessage();
				}
			} else {
				if (facebookEnabled) {
					if (!FacebookUtils.instance().isAuthenticated(this))
						showSetupMessage();
					else
						postOnWall();

				} else {
					showSetupMessage();
				}
			}

		} else {
			// Both networks may be used here, each sending on its own when signed in. needSetup
			// keeps only the last enabled network's outcome: Twitter signed out and Facebook
			// signed in leaves it false, so no setup message appears.
			boolean needSetup = false;

			if (twitterEnabled) {
				if (!TwitterUtils.isAuthenticated(prefs)) {
					needSetup = true;
				} else {
					needSetup = false;
					sendTweet();
				}
			}
			if (facebookEnabled) {

				if (!FacebookUtils.instance().isAuthenticated(this)) {
					needSetup = true;
				} else {
					needSetup = false;
					postOnWall();
				}

			}

			if (needSetup) {
				showSetupMessage();
			}

		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
	}

	/**
	 * Setup clears the stored Twitter credentials on either path and ends with result code 10;
	 * Cancel also finishes the activity, unlike the dialog in doSend.
	 */
	private void showSetupMessage() {
		String msg = null;
		if (isProgess) {
			if (progessTwitter)
				msg = "You have to connect a valid Twitter account before you can share the progress.";
			else
				msg = "You have to connect a valid Facebook account before you can share the progress.";

		} else {
			msg = "You have to connect valid Twitter and Facebook accounts before you can share the progress.";

		}
		AlertDialog alert = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(R.string.alert_dialog_setup,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								TwitterUtils.clearCredentials(prefs);

								Intent intent = new Intent();
								setResult(10, intent);

								finish();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								finish();
							}

						}).create();
		alert.show();
	}

	private String getMessage() {
		// The sent text is always the edited text plus this fixed suffix.
		return messageEditText.getText().toString() + " (via @iRewardChart)";
	}

	public void sendTweet() {
		// A new task per call, since an AsyncTask instance can run only once.
		new TwitterImageSender().execute();
	}

	// //////////////////////Twitter image sender/////////////////////////////

	private class TwitterImageSender extends AsyncTask<Void, Integer, Long> {

		private String url;
		private String message;

		@Override
		protected void onPreExecute() {
			// The image and the text are taken from the views here, on the UI thread. drawImage also
			// sets the filePath field, which postOnWall uses too.
			filePath = drawImage();
			// The image and the text are taken from the views on the UI thread, before the
			// background step.
			message = getMessage();
			progressDialog = ProgressDialog.show(ComposeMessageActivity.this,
					"", "Sending tweet...", true);
			// Not cancelable, so the screen stays blocked until onPostExecute.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected Long doInBackground(Void... voids) {
			// 1 means sent; any exception leaves 0 and is only logged.
			long result = 0;
			Log.d(TAG, "Start sending image...");
			try {
				TwitterUtils.sendTweetWithMedia(prefs, message, filePath);
				result = 1;
				Log.d(TAG, "Image uploaded, Twitpic url is " + url);
			} catch (Exception ex) {
				Log.e(TAG, "Failed to send image", ex);
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			// The activity finishes whether the tweet succeeded or failed, after a short notice.
			progressDialog.dismiss();
			String msg = (result == 1) ? "Message sent successfully."
					: "Failed to send message";
			Utils.notifyTheUser(getApplicationContext(), msg);
			finish();

		}
	}

	/**
	 * One row per current task of the person, each with seven day cells from Sunday to Saturday.
	 * Building an adapter replaces the activity's currentTasks list.
	 */
	private class WeeklyTasksAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<Date> currentWeekDays;

		public WeeklyTasksAdapter(Context context, List<Date> weekDays) {
			this.layoutInflater = LayoutInflater.from(context);
			currentTasks = new ArrayList<CurrentTask>();
			this.currentWeekDays = weekDays;
			loadData();

		}

		/**
		 * Appends to the list, so each further call would add the same tasks again; the
		 * constructor calls it once on a new list.
		 */
		public void loadData() {
			currentTasks.addAll(dbAdapter
					.getCurrentTasksByPersonId(personId));
		}

		@Override
		public int getCount() {

			return currentTasks.size();

		}

		@Override
		public CurrentTask getItem(int position) {
			return currentTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			CurrentTask currentTask = getItem(position);
			
			// Queried per row on every getView; the loop below reads indices 0 to 6, so the query
			// must give at least seven awards in week-day order.
			List<Award> awards = dbAdapter.getAwardsForWeekDays(currentWeekDays, currentTask.getPersonId(), currentTask.getTaskId());
			CurrentTaskViewHolder holder = null;

			// A recycled view is reused only if it carries a holder; otherwise the row is inflated
			// and its buttons and images are stored in Sunday-to-Saturday order, matching the
			// award index.
			if (convertView == null || convertView.getTag() == null) {
				
				convertView = layoutInflater.inflate(R.layout.chart_cal_item, null);
				holder = new CurrentTaskViewHolder();
				holder.taskDescription = (TextView) convertView.findViewById(R.id.chart_cal_taskDesTextView);
				holder.buttons.add((Button) convertView
						.findViewById(R.id.chart_cal_sunButton));
				holder.buttons.add((Button) convertView
						.findViewById(R.id.chart_cal_monButton));
				holder.buttons.add((Button) convertView
						.findViewById(R.id.chart_cal_tueButton));
				holder.buttons.add((Button) convertView
						.findViewById(R.id.chart_cal_wedButton));
				holder.buttons.add((Button) convertView
						.findViewById(R.id.chart_cal_thuButton));
				holder.buttons.add((Button) convertView
						.findViewById(R.id.chart_cal_friButton));
				holder.buttons.add((Button) convertView
						.findViewById(R.id.chart_cal_satButton));

				holder.images.add((ImageView) convertView.findViewById(R.id.chart_sunImageView));
				holder.images.add((ImageView) convertView.findViewById(R.id.chart_monImageView));
				holder.images.add((ImageView) convertView.findViewById(R.id.chart_tueImageView));
				holder.images.add((ImageView) convertView.findViewById(R.id.chart_wedImageView));
				holder.images.add((ImageView) convertView.findViewById(R.id.chart_thuImageView));
				holder.images.add((ImageView) convertView.findViewById(R.id.chart_friImageView));
				holder.images.add((ImageView) convertView.findViewById(R.id.chart_satImageView));

				convertView.setTag(holder);
			}else{
				holder = (CurrentTaskViewHolder) convertView.getTag();
			}

			holder.currentTask = currentTask;
			holder.taskDescription.setText(Utils.getTaskDescrition(currentTask
					.getTask()));
			for (int i = 0; i < 7; i++) {
				// Points are cut to an int, so 0.5 counts as 0 and shows the empty star.
				int points = (int) awards.get(i)
						.getPoints();
				ImageView image = holder.images.get(i);
				setImageSource(image, points, i);
				holder.buttons.get(i).setText(Utils.getPointsString(points));
			}

			return convertView;
		}

		/**
		 * Yellow for 1 or more, red for -1 or less, empty for 0. The image must sit in a
		 * RelativeLayout inside a LinearLayout, or the casts throw.
		 */
		private void setImageSource(ImageView image, int points, int day) {


			RelativeLayout parent = (RelativeLayout) image.getParent();
			LinearLayout parent2 = (LinearLayout) parent.getParent();
			parent2.setLayoutParams(cellDayLayoutParams);
			if (points >= 1) {
				image.setImageResource(R.drawable.chart_stars_yellow);

			} else if (points <= -1) {
				image.setImageResource(R.drawable.chart_stars_red);

			} else {
				image.setImageResource(R.drawable.chart_stars_empty);

			}

		}

		/**
		 * Kept as the row view's tag so a recycled row skips the findViewById lookups.
		 */
		public class CurrentTaskViewHolder {

			TextView taskDescription;
			List<Button> buttons = new ArrayList<Button>();
			List<ImageView> images = new ArrayList<ImageView>();
			CurrentTask currentTask;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Renders the chart area through its drawing cache and writes it as sharing_image.jpg. On an
	 * IOException the user is told and the filePath already held is returned, which is null if
	 * nothing was written before.
	 */
	private String drawImage() {
		LinearLayout v = (LinearLayout) findViewById(R.id.imageLinearLayout);
		v.setDrawingCacheEnabled(true);

		Bitmap bitmap = v.getDrawingCache();

		// save the bitmap to a file
		try {
			filePath = Utils.writeImage(ComposeMessageActivity.this,
					SHARING_IMAGE_JPG, bitmap);
		} catch (IOException e) {

			Utils.notifyTheUser(this, "Draw image error: " + e.getMessage());

		}

		return filePath;
	}

	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall,
				Exception error, Bundle data) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall,
				Bundle data) {
			Log.d("HelloFacebook", "Success!");
		}
	};

	/**
	 * Passed to the UiLifecycleHelper in onCreate; routes every session change to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	public void postOnWall() {
		Session session = Session.getActiveSession();
		// Without an open session nothing is posted and the setup message is shown.
		if (session != null && session.isOpened()) {
			Log.d(TAG, "postOnWall");

			// The last argument makes this dialog cancelable, unlike the tweet dialog.
			this.progressDialog = ProgressDialog.show(
					ComposeMessageActivity.this, "", "Posting to Facebook...",
					true, true);

			String msg = null;
			Bitmap bi = null;
			try {
				msg = getMessage();
				filePath = drawImage();
				// The snapshot is written and read back as a bitmap, because the Facebook call
				// takes a Bitmap, not a path.
				bi = BitmapFactory.decodeFile(filePath);

				// Asking for the publish permission leaves the post pending: onSessionStateChange
				// posts it once the permission is granted.
				if (FacebookUtils.instance().needsPublishPermission(session)) {
					pendingAction = FacebookSettingActivity.PendingAction.POST_PHOTO;
				}
				FacebookUtils.instance().postOnWall(this, bi, msg,
						new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								// The callback does not read the response; it closes the dialog,
								// shows the sent notice and finishes.
								progressDialog.dismiss();
								Utils.notifyTheUser(getApplicationContext(),
										"Facebook message sent successfully.");
								finish();

							}
						});

			} catch (Exception e) {
				// On failure the activity stays open so the user can retry after the notice.
				Utils.notifyTheUser(getApplicationContext(),
						"Error: " + e.getMessage());
				Log.e(TAG, "postOnWall error", e);
				progressDialog.dismiss();
			}

		} else {

			showSetupMessage();

		}
	}
}
