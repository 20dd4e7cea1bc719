/*
 * Builds a panel where rewards are picked for one person and can be opened for editing. create
 * inflates the list, loads every reward and marks which are selected, then shows them with a check
 * image or, in edit mode, with an edit row layout. In normal mode a row tap flips the reward's
 * selection and writes the person link to the database at once. In edit mode a row tap asks the
 * delegate to open that reward, and the footer button asks for a new one. The back button passes
 * the delegate the rewards still marked selected. The rewards list is filled in loadData and read
 * by both the click handler and the adapter.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

public class ChooseRewardsActivity {
    protected static final String TAG = ChooseRewardsActivity.class.getSimpleName();

    private ListView rewardListView;
    private View view;
    private ChooseRewardsAdapter adapter;
    /**
     * List positions in the ListView index straight into this list, which is shared by the adapter
     * and onChildClicked.
     */
    private List<Reward> rewards;

    private String[] groups;
    private String personId;

    private Activity context;
    private DatabaseAdapter dbAdapter;

    public interface ChooseRewardsDelegate {
        void goBack(List<Reward> rewards);

        void launchRewardWithId(String rewardId);

        void createNewReward();

        void dataChanged();
    }

    private ChooseRewardsDelegate delegate;

    private boolean isEditMode;

    /**
     * The caller's selection. When it is null, selection is read from the person's database links
     * instead.
     */
    private List<Reward> selectedRewards;

    public ChooseRewardsActivity() {
        this.rewards = new ArrayList<Reward>();
        this.isEditMode = false;
    }

    public View create(Activity context, Person person, DatabaseAdapter dbAdapter, List<Reward> rewards, ChooseRewardsDelegate pDelegate) {
        this.context = context;
        this.delegate = pDelegate;

        this.selectedRewards = rewards;

        this.view = LayoutInflater.from(context).inflate(R.layout.choose_rewards, null);
        this.rewardListView = (ListView) view.findViewById(R.id.list);
        this.rewardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                onChildClicked(position, itemView);
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collected from each reward's selected flag, not from the list passed into
                // create, so taps made in this panel are included.
                List<Reward> selectedRewards = new ArrayList<Reward>();
                for (Reward reward : ChooseRewardsActivity.this.rewards) {
                    if (reward.getSelected()) {
                        selectedRewards.add(reward);
                    }
                }
                delegate.goBack(selectedRewards);
            }
        });

        // Unlike the balance panel, person must be non-null here or getId throws a
        // NullPointerException.
        this.personId = person.getId();
        this.dbAdapter = dbAdapter;
        dbAdapter.open();
        // loadData must run before fillListView, since the new adapter's count reads rewards; the
        // first fill also adds the footer.
        loadData();
        fillListView(isEditMode, false); // showCheckboxes = !isEditMode

        final TextView editView = (TextView) view.findViewById(R.id.tasksEdit);
        final View activeBar = view.findViewById(R.id.activeBar);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle edit mode
                isEditMode = !isEditMode;
                if (isEditMode) {
                    editView.setText(R.string.done);
                    activeBar.setVisibility(View.VISIBLE);
                } else {
                    editView.setText(R.string.edit);
                    activeBar.setVisibility(View.INVISIBLE);
                }
                // isAfterEdit true skips adding a second footer. A fresh adapter is built because
                // its row layout is fixed at construction.
                fillListView(isEditMode, true); // show checkboxes = !isEditMode
            }
        });

        // Google Analytics tracker update
        Tracker v3EasyTracker = EasyTracker.getInstance(context);
        // Sets the screen name field on the Analytics v3 tracker before sending the app-view hit,
        // so the hit carries that name.
        v3EasyTracker.set("&cd", "Choose Tasks Panel");
        // Send a screenview.
        v3EasyTracker.send(MapBuilder.createAppView().build());

        return this.view;
    }

    /**
     * The footer is added before setAdapter, the order older Android ListView versions require.
     */
    private void fillListView(boolean isEditing, boolean isAfterEdit) {
        this.adapter = new ChooseRewardsAdapter(context, isEditing);
        if (!isAfterEdit) {
            this.rewardListView.addFooterView(getAddRewardFooterView());
        }
        this.rewardListView.setAdapter(this.adapter);
    }

    private View getAddRewardFooterView() {
        View footerView = LayoutInflater.from(context).inflate(R.layout.listview_add_footer_add_reward, null);
        footerView.findViewById(R.id.footer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRewardEditor(null, true);
            }
        });

        return footerView;
    }

    public boolean onChildClicked(int position, View rowView) {
        Reward reward = rewards.get(position);
        ImageView image = (ImageView) rowView.findViewById(R.id.choose_tasks_isSelectedImageButton);
        // In edit mode a tap opens the editor, which leaves selection untouched; otherwise it
        // toggles selection.
        if (isEditMode) {
            launchRewardEditor(reward, false); // add = !editMode
        } else {
            checkOrUncheckTask(image, reward);
        }
        return false;
    }

    /**
     * reward is used only when add is false; the footer passes null with add true.
     */
    private void launchRewardEditor(Reward reward, boolean add) {
        if (add) {
            delegate.createNewReward();
        } else {
            delegate.launchRewardWithId(reward.getId());
        }
    }

    /**
     * A reward is marked when its id matches a passed-in reward, or when the database links it to
     * the person. A matched reward that is deleted is set to unselected. Rewards with no match
     * keep the flag getRewards gave them.
     */
    private void loadData() {
        rewards.addAll(dbAdapter.getRewards());

        if (selectedRewards != null) {
            for (Reward reward : rewards) {
                for (Reward selectedReward : selectedRewards) {
                    if (reward.getId().equals(selectedReward.getId())) {
                        reward.setSelected(!reward.isDeleted());
                    }
                }
            }
        } else {
            for (Reward reward : rewards) {
                if (dbAdapter.isRewardAlreadyLinkedWithPerson(personId, reward)) {
                    reward.setSelected(!reward.isDeleted());
                }
            }
        }
    }

    /**
     * Flips the flag and updates the tapped image directly instead of rebuilding the list.
     * Selecting inserts the person link; unselecting removes it.
     */
    private void checkOrUncheckTask(View view, Reward reward) {
        // toggle the selected state
        reward.setSelected(!reward.getSelected());
        if (reward.getSelected()) {
            dbAdapter.insertRewardForPerson(reward, personId);
            view.setBackgroundResource(R.drawable.right_radiobutton_on);
        } else {
            dbAdapter.removeRewardForPerson(reward, personId);
            view.setBackgroundResource(R.drawable.right_radiobutton_off);
        }
    }

    /**
     * Rebuilt on each mode change; isEditing picks the row layout and whether the check image is
     * set.
     */
    private class ChooseRewardsAdapter extends BaseAdapter {

        private final LayoutInflater inflator;
        private final int itemResourceId;
        private final Context context;
        private final int footer;
        private final boolean isEditing;

        public ChooseRewardsAdapter(Context context, boolean isEditing) {
            this.inflator = LayoutInflater.from(context);
            this.itemResourceId = isEditing ? R.layout.choose_tasks_item_edit : R.layout.choose_tasks_item;
            this.context = context;
            this.footer = R.layout.choose_tasks_item_footer;
            this.isEditing = isEditing;
        }

        @Override
        public int getCount() {
            return rewards.size();
        }

        @Override
        public Object getItem(int position) {
            return rewards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // convertView is ignored and every row is newly inflated, so each row always matches
            // the current layout and selection.
            return inflateRowView(position);
        }

        private View inflateRowView(int position) {
            View rowView;
            rowView = inflator.inflate(itemResourceId, null);
            Reward reward = rewards.get(position);
            rowView = setTextViews(rowView, reward);
            // Edit rows get no check state.
            if (!isEditing) {
                rowView = setCheckState(rowView, reward);
            }
            return rowView;
        }

        private View setTextViews(View rowView, Reward reward) {
            TextView descriptionTextView = (TextView) rowView.findViewById(R.id.choose_tasks_item_descriptionTextView);
            TextView pointsWorthTextView = (TextView) rowView.findViewById(R.id.choose_tasks_item_pointsWorthTextView);

            descriptionTextView.setText(reward.getDescription());
            pointsWorthTextView.setText(Utils.getStarsString(reward.getPointsWorth()));

            return rowView;
        }

        private View setCheckState(View rowView, Reward reward) {
            ImageView checkbox = (ImageView) rowView.findViewById(R.id.choose_tasks_isSelectedImageButton);
            if (reward.getSelected()) {
                checkbox.setBackgroundResource(R.drawable.right_radiobutton_on);
            } else {
                checkbox.setBackgroundResource(R.drawable.right_radiobutton_off);
            }
            // Forces a redraw of the check image after its background changes.
            checkbox.invalidate();
            return rowView;
        }

    }

}
