/*
 * A plain class that builds a reward add/edit form as a View for a host Activity to show. create()
 * must run first, because it stores the context, database adapter, person id and delegate that the
 * click handlers use later. It then loads the reward and fills the fields. Done checks the inputs,
 * then either inserts the reward and links it to the person or updates it, and reports back
 * through the delegate. Delete asks for confirmation before removing the reward.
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
import android.widget.TextView;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Reward;
import com.peltero.irewardchart.util.FontUtil;
import com.peltero.irewardchart.util.StringUtils;

public class RewardEditorActivity {
    protected static final String TAG = RewardEditorActivity.class.getSimpleName();

    private View view;
    private TextView rewardDescEditText;
    private TextView rewardValueEditText;

    private Activity context;
    private DatabaseAdapter dba;
    private String personId;

    private RewardEditorDelegate delegate;

    private Reward reward;

    /**
     * Whether the form is in add or edit mode depends on the id of the reward returned by
     * getRewardById, not on rewardId itself. That reward is dereferenced right away, so the
     * adapter must return an object even for a new reward.
     */
    public View create(Activity context, DatabaseAdapter dbAdapter, String rewardId, String personId, RewardEditorDelegate editorDelegate) {
        this.context = context;
        this.personId = personId;
        this.delegate = editorDelegate;
        view = LayoutInflater.from(context).inflate(R.layout.reward_editor, null);

        Typeface font = FontUtil.getRobotoRegularFont(context);

        // The font is applied from the root of the inflated tree, so every text view in the form
        // gets it, not only those inside the content view.
        View content = (View) view.findViewById(R.id.content);
        View rootView = content.getRootView();
        ViewGroup rootViewGroup = (ViewGroup) rootView;

        BaseChildActivity.setAppFont(rootViewGroup, font);

        dba = dbAdapter;

        reward = dba.getRewardById(rewardId);

        handleUIObjects(reward);

        // In add mode the delete button is hidden and gets no listener. Deletion is only reachable
        // for a reward that is already stored.
        if(isAddNew()) {
            ((TextView)view.findViewById(R.id.rewardTitle)).setText(R.string.add_reward);
            view.findViewById(R.id.deleteReward).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.rewardTitle)).setText(R.string.edit_reward);
            view.findViewById(R.id.deleteReward).setVisibility(View.VISIBLE);
            view.findViewById(R.id.deleteReward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteReward();
                }
            });

        }

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndReturn();
            }
        });

        return view;
    }

    /**
     * A null or empty id marks a reward that has not been stored yet.
     */
    private boolean isAddNew() {
        return StringUtils.isNullOrEmpty(reward.getId());
    }

    /**
     * The two fields set here are read later by saveAndReturn and hideKeyboard. Only a stored
     * reward is prefilled. Points are cast to int for display, so 5.0 shows as "5" and 5.7 also
     * shows as "5".
     */
    protected void handleUIObjects(Reward reward) {
        rewardDescEditText = (TextView) view.findViewById(R.id.reward_editor_descEditText);
        rewardValueEditText = (TextView) view.findViewById(R.id.reward_editor_valueEditText);

        if (!StringUtils.isNullOrEmpty(reward.getId())) {
            rewardDescEditText.setText(reward.getDescription());
            rewardValueEditText.setText(String.valueOf((int)reward.getPointsWorth()));
        }
    }

    /**
     * The description is checked before the value, so only the first missing input is reported.
     * The value is parsed as a double: "10" becomes 10.0.
     */
    private void saveAndReturn() {
        String desc = rewardDescEditText.getText().toString();
        String value = rewardValueEditText.getText().toString();

        if (StringUtils.isNullOrEmpty(desc)) {
            Utils.showErrorAlert(context, R.string.enter_reward_description);
        } else if (StringUtils.isNullOrEmpty(value)) {
            Utils.showErrorAlert(context, R.string.enter_reward_value);
        } else {
            reward.setDescription(desc);
            reward.setPointsWorth(Double.parseDouble(value));

            // A new reward is inserted first and then linked to the person. An existing reward is
            // only updated, and its person link stays as it is.
            if (StringUtils.isNullOrEmpty(reward.getId())) {
                dba.insertReward(reward);
                dba.insertRewardForPerson(reward, personId);
            } else {
                dba.updateReward(reward);
            }

            // The keyboard is hidden before the delegate takes control, so it does not stay open
            // over the host's next screen.
            hideKeyboard();

            delegate.done();
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The description field's window token is used because the whole form shares one window.
        imm.hideSoftInputFromWindow(rewardDescEditText.getWindowToken(), 0);

    }

    private void deleteReward() {
        if(isAddNew()) {
            delegate.cancel();
        } else {
            // A final local is taken so the dialog listener deletes the reward that was shown when
            // the dialog opened.
            final Reward selectedReward = reward;
            String confirmString = context.getResources().getString(R.string.delete_reward_confirm);
            // The description is substituted into the confirmation text's format placeholder.
            confirmString = String.format(confirmString, selectedReward.getDescription());
            AlertDialog payoutAlert = new AlertDialog.Builder(context)
                    .setMessage(confirmString)

                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dba.deleteReward(selectedReward);
                            delegate.done();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null).create();
            payoutAlert.show();
        }
    }

    /**
     * The host is told done() after a save or a confirmed delete, and cancel() when delete is
     * pressed with nothing stored.
     */
    interface RewardEditorDelegate {
        void done();
        void cancel();
    }
}
