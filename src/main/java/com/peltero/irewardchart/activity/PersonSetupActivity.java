/*
 * Builds the panel that creates or edits one person. create loads the person by id, or starts a
 * blank Person when the id is null or empty, then fills the name field and avatar and lists the
 * person's rewards under a footer for adding a reward or deleting the person. Name edits are saved
 * after a one-second pause, and the Done button saves again and reports the id through the
 * delegate. The first save of a new person inserts it along with default tasks and the listed
 * rewards; later saves update it. Avatars are stored on the person and in a Dropbox datastore when
 * Dropbox is connected, and otherwise as a cropped-image file recorded in the person-avatars
 * table.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.peltero.irewardchart.Constants;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.data.PersonsAvatars;
import com.peltero.irewardchart.data.Reward;
import com.peltero.irewardchart.util.DropboxHelper;
import com.peltero.irewardchart.util.FontUtil;
import com.peltero.irewardchart.util.StringUtils;
import com.peltero.irewardchart.util.SyncUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PersonSetupActivity {
	protected static final String TAG = PersonSetupActivity.class.getSimpleName();
	/**
	 * The host's callbacks. launchRewardEditor receives the person and this panel's reward list.
	 * saveDone receives the id after a successful save, deleteDone follows a confirmed deletion,
	 * and cancel is used when delete is pressed for a person who was never saved.
	 */
	public interface PersonSetupDelegate {
		public void launchRewardEditor(Person person, List<Reward> rewards);
		public void cancel();
		public void saveDone(String personId);
		public void deleteDone();
	}
	
	private ListView rewardlistView;
	private ImageButton avatarImageButton;
	private EditText personNameEditText;
	private RewardAdapter adapter;
	private List<Reward> rewards;

	private Activity context;
	private Person person;
	private DatabaseAdapter dbAdapter;
	private float scale;
	private View view;
	private PersonSetupDelegate delegate;

	/**
	 * The person must be resolved before handleUIObjects and populateRewardList, which read its
	 * name, avatar data and id.
	 */
	public View create(Activity context, DatabaseAdapter dbAdapter, String personId, PersonSetupDelegate delegate){
		this.context = context;
		this.delegate = delegate;
		this.view = LayoutInflater.from(context).inflate(R.layout.person_setup, null);
		Typeface mFont = FontUtil.getRobotoRegularFont(context);
		 ViewGroup mContainer = (ViewGroup) this.view.findViewById(R.id.content);
		 BaseChildActivity.setAppFont(mContainer, mFont);
		this.dbAdapter = dbAdapter;
		if(!StringUtils.isNullOrEmpty(personId)){
			person = dbAdapter.getPersonById(personId);
		}else{
			person = new Person();
		}
		 
		view.findViewById(R.id.person_setup_avatarImageButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						avatarImageButtonOnCLick(view);
					}
				});	
		handleUIObjects();
		rewardlistView = (ListView) view.findViewById(R.id.rewardlistView);
		populateRewardList();
		this.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		scale = this.context.getResources().getDisplayMetrics().density;

		view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAndReturn();
			}
		});
		// Get tracker.
	    Tracker v3EasyTracker = EasyTracker.getInstance(context);
	    v3EasyTracker.set("&cd", "Child Setup Panel");
	    // Send a screen view.
	    v3EasyTracker.send(MapBuilder.createAppView().build());
	    setupUI(view);
		return this.view;
	}

	 /**
	  * Walks the view tree recursively. Every view except an EditText gets a touch listener that
	  * hides the keyboard and returns false, so the touch still reaches the view's own handling.
	  * Any touch listener the view already had is replaced.
	  */
	 public void setupUI(View view) {

	        //Set up touch listener for non-text box views to hide keyboard.
	        if(!(view instanceof EditText)) {

	            view.setOnTouchListener(new View.OnTouchListener() {

	                public boolean onTouch(View v, MotionEvent event) {
	                    hideKeyboard();
	                    return false;
	                }

	            });
	        }

	        //If a layout container, iterate over children and seed recursion.
	        if (view instanceof ViewGroup) {

	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

	                View innerView = ((ViewGroup) view).getChildAt(i);

	                setupUI(innerView);
	            }
	        }
	    }
	
	private void populateRewardList(){
		adapter = new RewardAdapter(context);
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		rewardlistView.addFooterView(getAddRewardFooterView());
		rewardlistView.setAdapter(adapter);
	}
	
	private View getAddRewardFooterView(){
		View footerView = LayoutInflater.from(context).inflate(R.layout.listview_add_footer_dark, null);
		
		footerView.findViewById(R.id.footer_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				launchRewardChooser(null);
			}
		});
		
		footerView.findViewById(R.id.deleteChild).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processDelete();
			}
		});
		
		return footerView;
	}
	
	
	/**
	 * Hands the delegate the same rewards list the adapter displays, so edits made to that list in
	 * place show up in this panel.
	 */
	private void launchRewardChooser(String rewardId){
		hideKeyboard();
		delegate.launchRewardEditor(person, rewards);
	}
	
	protected void handleUIObjects() {
		personNameEditText = (EditText)view.findViewById(R.id.person_setup_nameEditText);
		final String name = person.getName(); 
		if(name !=null){
			personNameEditText.setText(name);
		}
		
		// debounce: save the name one second after the last edit
		final Timer[] timer=new Timer[1];
		personNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {

				if(timer[0]!=null)
					timer[0].cancel();

				timer[0] = new Timer();
				final Timer current = timer[0];
				timer[0].schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer's thread ends here, and the save runs on the UI thread, one at a
						// time with the Done button's save.
						current.cancel();
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Empty text is skipped, so clearing the field never triggers a
								// save or the empty-name alert. saveOrUpdatePerson reads the field
								// again, and the first such save of a new person inserts it and
								// gives it an id.
								if(text!=null && text.length() > 0){
									person.setName(text.toString());
									saveOrUpdatePerson();
								}
							}
						});
					}
				},1000);
			}
			@Override
			public void beforeTextChanged(final CharSequence text, final int start, final int before, final int count) {
			}
			@Override
			public void afterTextChanged(final Editable editable) {
			}
		});
		
		avatarImageButton = (ImageButton)view.findViewById(R.id.person_setup_avatarImageButton);
		// When Dropbox is connected, the avatar comes from the bytes stored on the person.
		// Otherwise only the last path segment of the stored name is looked up under
		// CROPPED_IMAGES_PATH, so "a/b/c.png" becomes "c.png". If that file does not exist, the
		// button keeps its layout image.
		if(DropboxHelper.isConnected(context.getApplicationContext())){
			byte[] avatarImageData = person.getAvatarImageData();
			if(avatarImageData != null){
				Bitmap bmp = BitmapFactory.decodeByteArray(avatarImageData, 0, avatarImageData.length);
				avatarImageButton.setImageBitmap(bmp);
			}
		}else{
			PersonsAvatars personsAvatars = PersonsAvatars.getPersonsAvatars(DatabaseAdapter.db,person.getId());
			if(personsAvatars != null
					&& personsAvatars.getAvatarImageName() != null && !personsAvatars.getAvatarImageName().trim().equals("")){
			String avatarImageName = personsAvatars.getAvatarImageName();
			String arr[] = avatarImageName.split("/");
			if(arr.length>1)
				avatarImageName = arr[arr.length-1];
			File file = new File(Constants.CROPPED_IMAGES_PATH,avatarImageName);
			if(file.exists()){
				Utils.setAvatarBackgroundImage(file.getAbsolutePath(), avatarImageButton);
			}
			}
		}
		
		
	}

	public void avatarImageButtonOnCLick(View v){
		Intent intent = new Intent(context, SelectImageActivity.class);
		// Request code 6, so the picked image is returned to the host Activity.
		context.startActivityForResult(intent, 6);
	}

	/**
	 * Covers three cases: a person never saved is just cancelled; when getdata reports exactly one
	 * person, a refusal alert is shown; otherwise a confirmation with the person's name leads to
	 * deletion and deleteDone.
	 */
	private void processDelete(){
		if(StringUtils.isNullOrEmpty(person.getId())){
			delegate.cancel();
		}
		else if(getdata() == 1){
			String confirmString = context.getResources().getString(R.string.delete_person_reject);
			AlertDialog payoutAlert = new AlertDialog.Builder(context)
			.setMessage(confirmString)
			.setNeutralButton(R.string.alert_dialog_ok, null)
			.create();

			payoutAlert.show();
		}
		else{
			final Person selectedPerson = person;

			String confirmString = context.getResources().getString(R.string.delete_person_confirm);
			confirmString = String.format(confirmString, selectedPerson.getName());

			AlertDialog payoutAlert = new AlertDialog.Builder(context)
			.setMessage(confirmString)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dbAdapter.deletePerson(selectedPerson);
					delegate.deleteDone();
				}
			} )
			.setNegativeButton(R.string.alert_dialog_cancel, null )
			.create();

			payoutAlert.show();
		}

	}
	/**
	 * Returns the total number of people in the database, not anything about this person.
	 */
	public int getdata(){
		return dbAdapter.getPeopleCount();
	}

	/**
	 * The delegate is only told on success. With an empty name, the error alert is shown and the
	 * panel stays open.
	 */
	private void saveAndReturn(){
		boolean saveSuccess = saveOrUpdatePerson();
		hideKeyboard();
		if(saveSuccess)
			delegate.saveDone(person.getId());
	}

	/**
	 * Reads the name from the field and returns false after an alert if it is empty. A new person
	 * has its update flag set to true and is inserted, and the returned id is stored on it so that
	 * later saves, whether from the timer or Done, take the update branch. The local avatar is
	 * only written when Dropbox is not connected.
	 */
	private boolean saveOrUpdatePerson(){
		boolean success = true;
		String name = personNameEditText.getText().toString();
		if(StringUtils.isNullOrEmpty(name)){ 
			Utils.showErrorAlert(context, R.string.enter_person_name);
			success = false;
		}
		else{
			person.setName(name);
			if(StringUtils.isNullOrEmpty(person.getId())){
				person.setTwitterUpdateEnable( true);
				String personId = dbAdapter.insertPerson(person);
				person.setId(personId);
				if(!DropboxHelper.isConnected(context.getApplicationContext())){
					addAvatar(personId);					
				}
				
				dbAdapter.insertDefaultTasks(personId);
				
				dbAdapter.insertRewardsForPerson(rewards, personId);
			}
			else{
				dbAdapter.updatePerson(person);
				if(!DropboxHelper.isConnected(context.getApplicationContext())){
					addAvatar(person.getId());
				}
			}
			// Clears the pending cropped image in both branches, so it is not applied again on a
			// later save.
			SyncUtils.saveCurrentCropedImage(context, null);
		}

		return success;
	}
	/**
	 * Takes the pending cropped-image path, keeps only its file name, and writes that name to the
	 * person record and the avatars row. The row is updated when its person id matches after
	 * trimming, and a new row is inserted otherwise. Nothing is written when no image is pending.
	 */
	private void addAvatar(String personId){
		PersonsAvatars personsAvatars = PersonsAvatars.getPersonsAvatars(DatabaseAdapter.db,personId);
		if(personsAvatars != null && personsAvatars.getPersonId() != null && personsAvatars.getPersonId().trim().equals(personId.trim())){
			personsAvatars.setAccountId(person.getAccountId());
			String avartaImageName = SyncUtils.getCurrentCropedImage(context);
			if(avartaImageName!=null && !avartaImageName.trim().equals("")){				
				String arr[] = avartaImageName.split("/");
				if(arr.length>1)
					avartaImageName = arr[arr.length-1];
				personsAvatars.setAvatarImageName(avartaImageName);
				person.setAvartaImageName(avartaImageName);
				dbAdapter.updatePerson(person);
				personsAvatars.update(DatabaseAdapter.db);				
			}
		}else{
			String avartaImageName = SyncUtils.getCurrentCropedImage(context);
			if(avartaImageName!=null && !avartaImageName.trim().equals("")){
				String arr[] = avartaImageName.split("/");
				if(arr.length>1)
					avartaImageName = arr[arr.length-1];
				person.setAvartaImageName(avartaImageName);
				dbAdapter.updatePerson(person);
				PersonsAvatars.insert(DatabaseAdapter.db,personId,person.getAccountId(),avartaImageName);
			}		

		}
	}
	/**
	 * When Dropbox is connected, the picked file is decoded, cropped to a 64x64 thumbnail, stored
	 * on the person as PNG bytes and pushed to the datastore; an IOException is printed and leaves
	 * the button unchanged. Otherwise only the file name is looked up under CROPPED_IMAGES_PATH.
	 * If that file exists, it is shown and recorded as the pending image.
	 */
	public void updateAvatarImage(String avatarImagePath){
		if(DropboxHelper.isConnected(context.getApplicationContext())){

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(avatarImagePath, options), 64 /* width of thumbnail desired */, 64 /* height of thumbnail desired */);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 30 has no effect on the output.
				thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);

				byte[] bitmapdata = stream.toByteArray();
				person.setAvatarImageData(bitmapdata);

				person.updatePersonAvatar(DropboxHelper.getDatastoreInstance(context.getApplicationContext()));
				avatarImageButton.setImageBitmap(thumbnailBitmap);

			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		else{
			String arr[] = avatarImagePath.split("/");
			String avatarImageName = avatarImagePath;
			if(arr.length>1)
				avatarImageName = arr[arr.length-1];
			File file = new File(Constants.CROPPED_IMAGES_PATH,avatarImageName);
			if(file.exists()){
				Utils.setAvatarBackgroundImage(file.getAbsolutePath(), avatarImageButton);
				SyncUtils.saveCurrentCropedImage(context, file.getAbsolutePath());
				// A person not saved yet gets the pending image from addAvatar when it is saved.
				if(!StringUtils.isNullOrEmpty(person.getId()))
					saveOrUpdatePersonAvatars(DatabaseAdapter.db,person,file.getAbsolutePath());
			}
		}

	}
	/**
	 * Works like addAvatar but writes the given path instead of the pending image. Any exception
	 * is printed and swallowed, so a failed write leaves the panel running.
	 */
	private void saveOrUpdatePersonAvatars(SQLiteDatabase db,Person personToSave, String avatarImagePath){
		try{
		String arr[] = avatarImagePath.split("/");
		PersonsAvatars personsAvatars = PersonsAvatars.getPersonsAvatars(db,personToSave.getId());
		String avatarImageName = arr[arr.length-1]; 
		personToSave.setAvartaImageName(avatarImageName);
		dbAdapter.updatePerson(personToSave);
		if(personsAvatars != null && personsAvatars.getPersonId() != null && personsAvatars.getPersonId().trim().equals(personToSave.getId())){
			personsAvatars.setAccountId(personToSave.getAccountId());
			personsAvatars.setAvatarImageName(avatarImageName);
			personsAvatars.update(db);
		}else{
			PersonsAvatars.insert(db,personToSave.getId(),personToSave.getAccountId(),avatarImageName);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The name field's window token identifies the whole window, so this hides the keyboard
	 * whichever view has focus.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(personNameEditText.getWindowToken(), 0);
	}

	/**
	 * Unlike the payout adapter, this one assigns the outer rewards field itself, so the list
	 * passed to the reward editor is the same object shown here.
	 */
	private class RewardAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		Map<Integer,Boolean> state=new HashMap<Integer,Boolean>();
		private int editingIndex = -1;
		public RewardAdapter(Context context){
			layoutInflater = LayoutInflater.from(context);
			rewards = dbAdapter.getPersonRewards(person.getId());
		}
		public Map<Integer, Boolean> getState() {
			return state;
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
		/**
		 * The row at editingIndex is disabled; the starting value of -1 matches no row.
		 */
		@Override
		public boolean isEnabled(int position) {
			if(editingIndex == position){
				return false;
			}
			else
				return super.isEnabled(position);
		}
		public class RewardViewHolder {
			TextView description;
			TextView pointsWorth;
		}
		/**
		 * A new row is inflated on every call and convertView is never reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Reward reward = getItem(position);

			View v = layoutInflater.inflate(R.layout.reward_item, null);

			RewardViewHolder holder = new RewardViewHolder();
			holder.description = (TextView) v.findViewById(R.id.description);
			holder.pointsWorth = (TextView) v.findViewById(R.id.points_worth);

			Typeface mFont = FontUtil.getRobotoRegularFont(context);
			holder.description.setTypeface(mFont);
			holder.pointsWorth.setTypeface(mFont);
			
			holder.description.setText(reward.getDescription());
			holder.pointsWorth.setText(Utils.getStarsString(reward.getPointsWorth()));

			return v;
		}


	}
}
