/*
 * Builds the balance panel for one person as a View. create inflates the layout and opens the
 * database adapter. When a person is given, it fills three parts from database queries: total
 * stars with paid-out and balance counts, points for the current and two previous weeks, and a
 * list of recent rewards. It then wires the payout button to the delegate. handleUIObjects re-runs
 * every query, so a later call redraws the numbers, but only after create has set view, person and
 * dbAdapter. Two touch listeners hand scrolling between the outer scroll view and the inner reward
 * list.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.Person;
import com.peltero.irewardchart.data.RewardHistory;
import com.peltero.irewardchart.util.FontUtil;
import com.peltero.irewardchart.util.UIUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BalanceActivity {
    protected static final String TAG = BalanceActivity.class.getSimpleName();

    /**
     * Kept as fields because updateStarsToThisDateUI writes to them; they stay null until
     * initStarsToThisDate looks them up.
     */
    private TextView paidOutTextView;
    private TextView balanceTextView;

    private Activity context;

    private DatabaseAdapter dbAdapter;
    private String personId;
    private Person person;

    private View view;

    public interface BalanceDelegate {
        void payoutClicked();
    }

    private BalanceDelegate delegate;

    public BalanceActivity() {
    }

    public View create(Activity context, LayoutInflater inflater,
                       DatabaseAdapter dbAdapter,
                       Person person, final BalanceDelegate delegate) {

        this.context = context;
        this.delegate = delegate;
        // Inflated with no parent, so the caller is responsible for attaching the returned view.
        view = inflater.inflate(R.layout.balance, null);

        this.dbAdapter = dbAdapter;
        dbAdapter.open();

        // With a null person nothing is filled and no listeners are set, and personId stays null;
        // the bare layout is returned.
        if (person != null) {
            this.personId = person.getId();
            this.person = person;

            handleUIObjects();

            view.findViewById(R.id.payoutButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.payoutClicked();
                }
            });

            // Touching the outer scroll area lets it intercept touches again, undoing the block
            // the list sets below; returning false lets normal handling continue.
            view.findViewById(R.id.parentScroll).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    view.findViewById(R.id.balance_rewardlistView).getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });

            view.findViewById(R.id.balance_rewardlistView).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a finger is on the reward list its parent may not intercept, so drags
                    // scroll the list rather than the outer scroll view.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        return view;
    }

    /**
     * Both numbers come straight from dbAdapter; this method only turns them into text for the two
     * cached TextViews.
     */
    private void updateStarsToThisDateUI(Person person) {
        int cashedOutPoints = dbAdapter.getCashedOutPoints(person);
        int currentBalance = dbAdapter.getCurrentBalance(person);

        paidOutTextView.setText(String.valueOf(cashedOutPoints));

        balanceTextView.setText(String.valueOf(currentBalance));
    }

    public void handleUIObjects() {
        // from the layout
        initStarsToThisDate();
        // initStarsToThisDate runs first because it assigns paidOutTextView and balanceTextView
        // before calling updateStarsToThisDateUI.
        initMostRecentScores();
        initRewardListView();
    }

    private void initRewardListView() {
        ListView rewardListView = (ListView) view.findViewById(R.id.balance_rewardlistView);
        // A new adapter queries recent rewards each time, so repeated calls pick up database
        // changes.
        RewardAdapter rewardAdapter = new RewardAdapter(context);

        if (rewardAdapter.getCount() == 0) {
            // INVISIBLE keeps the list's space, unlike GONE; no adapter is attached when there are
            // no rewards.
            rewardListView.setVisibility(View.INVISIBLE);
        } else {
            rewardListView.setVisibility(View.VISIBLE);
            rewardListView.setAdapter(rewardAdapter);
        }

        // Called in both branches, so the height is also recomputed for an empty list.
        UIUtil.setListViewHeightBasedOnChildren(rewardListView);
    }

    private void initStarsToThisDate() {
        TextView totalStarsTextView = (TextView) view.findViewById(R.id.balance_totalStarsTextView);
        totalStarsTextView.setText(String.valueOf(dbAdapter.getTotalStars(person)));

        paidOutTextView = (TextView) view.findViewById(R.id.balance_paidOutTextView);
        balanceTextView = (TextView) view.findViewById(R.id.balance_balanceTextView);
        updateStarsToThisDateUI(person);
    }

    private void initMostRecentScores() {
        TextView thisWeekPointsTextView = (TextView) view.findViewById(R.id.balance_mrc_thisWeekPointsTextView);
        TextView lastWeekPointsTextView = (TextView) view.findViewById(R.id.balance_mrc_lastWeekPointsTextView);
        TextView thirdWeekPointsTextView = (TextView) view.findViewById(R.id.balance_mrc_3rdWeekPointsTextView);

        // Offsets count weeks back from the current one: 0 is this week, -1 last week, -2 the week
        // before.
        thisWeekPointsTextView.setText(String.valueOf(getWeeklyTotalPoints(0)));
        lastWeekPointsTextView.setText(String.valueOf(getWeeklyTotalPoints(-1)));
        thirdWeekPointsTextView.setText(String.valueOf(getWeeklyTotalPoints(-2)));
        Date[] dates = Utils.getSundaySaturday(-2);
        Date sunday = dates[0];
        Date sat = dates[1];
        TextView thirdWeekNameTextView = (TextView) view.findViewById(R.id.balance_mrc_3rdWeekNameTextView);
        // Only the third week's label is built here, as two "MM/dd" dates joined by "-".
        thirdWeekNameTextView.setText(Utils.getDateFormat(sunday, "MM/dd") + "-" + Utils.getDateFormat(sat, "MM/dd"));
    }

    private int getWeeklyTotalPoints(final int week) {
        // getSundaySaturday returns a two-element array: index 0 is the week's Sunday and index 1
        // its Saturday, which bound the points query.
        Date[] dates = Utils.getSundaySaturday(week);
        Date sunday = dates[0];
        Date sat = dates[1];
        int weeklyPoints = dbAdapter.getWeeklyTotalPoints(personId, sunday, sat);
        return weeklyPoints;
    }

    /**
     * Copies the recent rewards once at construction, so later database changes appear only
     * through a new adapter.
     */
    private class RewardAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<RewardHistory> rewards;

        public RewardAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
            rewards = new ArrayList<RewardHistory>();
            rewards.addAll(dbAdapter.getRecentRewards(personId));
        }

        @Override
        public int getCount() {
            return rewards.size();
        }

        @Override
        public RewardHistory getItem(int position) {
            return rewards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            RewardViewHolder holder = null;

            // A recycled row is reused only if it carries a holder tag; otherwise a row is
            // inflated and the font is applied once. The date field keeps its layout typeface.
            if (v != null && v.getTag() != null) {
                holder = (RewardViewHolder) v.getTag();
            } else {

                v = layoutInflater.inflate(R.layout.balance_reward_item, null);
                holder = new RewardViewHolder();
                holder.description = (TextView) v.findViewById(R.id.balance_reward_item_descTextView);
                holder.pointsWorth = (TextView) v.findViewById(R.id.balance_reward_item_weeklyPointsTextView);
                holder.rewardDate = (TextView) v.findViewById(R.id.balance_reward_item_dateTextView);

                Typeface mFont = FontUtil.getRobotoRegularFont(context);
                holder.description.setTypeface(mFont);
                holder.pointsWorth.setTypeface(mFont);

                v.setTag(holder);
            }

            holder.rewardHistory = getItem(position);
            holder.description.setText(holder.rewardHistory.getDescription());
            holder.pointsWorth.setText(Utils.getStarsString(holder.rewardHistory.getPointsWorth()));
            // Formats the creation date in the locale's SHORT date style.
            holder.rewardDate.setText(java.text.DateFormat.
                    getDateInstance(java.text.DateFormat.SHORT).format(holder.rewardHistory.getCreatedAt()));

            v.setTag(holder);

            return v;
        }

        public class RewardViewHolder {
            TextView description;
            TextView pointsWorth;
            TextView rewardDate;
            RewardHistory rewardHistory;
        }

    }
}
