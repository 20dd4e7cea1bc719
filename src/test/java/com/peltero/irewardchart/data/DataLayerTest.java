/*
 * Tests DatabaseAdapter directly on Robolectric's application, after TestSupport.reset has run
 * before each test. They cover the first-run seed data, star and payout bookkeeping, lookups with
 * unknown ids, fractional rewards, task ordering and deleted flags, and updates that must keep the
 * fields they do not change. checkStarsAndPayouts is public and static because SyncTest runs it
 * again on a linked adapter. Its numbers must therefore come out the same whether writes go to the
 * local database or to the datastore.
 */
package com.peltero.irewardchart.data;

import android.app.Application;

import com.peltero.irewardchart.Constants;
import com.peltero.irewardchart.TestSupport;
import com.peltero.irewardchart.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Every adapter in these tests is opened on this application context.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunSeedsTheDefaultChildTasksAndRewards() {
        DatabaseAdapter adapter = new DatabaseAdapter(app).open();
        List<Person> people = adapter.getPeople();
        assertEquals(1, people.size());
        assertEquals("My Child", people.get(0).getName());
        String personId = people.get(0).getId();

        List<CurrentTask> current = adapter.getCurrentTasksByPersonId(personId);
        // The seeded current tasks match Constants.DEFAULT_TASKS both in count and in order.
        assertEquals(Constants.DEFAULT_TASKS.length, current.size());
        for (int i = 0; i < current.size(); i++) {
            assertEquals(Constants.DEFAULT_TASKS[i], current.get(i).getTaskId());
        }
        List<WeeklyTask> weekly = adapter.getWeeklyTasksByPersonId(personId, Utils.getWeekDays(new Date()));
        assertEquals("Make Bed", weekly.get(0).getTask().getDescription());
        assertEquals(Constants.DEFAULT_REWARDS.length, adapter.getPersonRewards(personId).size());
        assertEquals(4, adapter.getTaskTypeDescriptions().size());
    }

    @Test
    public void starsAndPayoutsAddUpUnlinked() {
        checkStarsAndPayouts(new DatabaseAdapter(app).open());
    }

    @Test
    public void unknownOrEmptyPersonIdGivesNothing() {
        DatabaseAdapter adapter = new DatabaseAdapter(app).open();
        // Unknown or empty ids return a Person whose id is null, not a null Person, so getId can
        // be called safely.
        assertNull(adapter.getPersonById("").getId());
        assertNull(adapter.getPersonById("no-such-person").getId());
        assertTrue(adapter.getCurrentTasksByPersonId("no-such-person").isEmpty());
        assertTrue(adapter.getPersonRewards("").isEmpty());
    }

    /** Stars on Sunday and Saturday count in the week; a payout moves them from the balance to paid out. */
    public static void checkStarsAndPayouts(DatabaseAdapter adapter) {
        Person person = adapter.getPeople().get(0);
        List<Date> week = Utils.getWeekDays(new Date());
        String taskId = adapter.getWeeklyTasksByPersonId(person.getId(), week).get(0).getTaskId();

        List<Award> awards = adapter.getAwardsForWeekDays(week, person.getId(), taskId);
        // Index 0 and index 6 are the first and last days of the seven-day week list. The stars
        // come to 3 + 4 = 7.
        star(adapter, awards.get(0), 3);
        star(adapter, awards.get(6), 4);

        assertEquals(7, adapter.getWeeklyTotalPoints(person.getId(), week.get(0), week.get(6)));
        assertEquals(7, adapter.getCurrentBalance(person));
        assertEquals(7, adapter.getTotalStars(person));
        List<Award> read = adapter.getAwardsForWeekDays(week, person.getId(), taskId);
        assertEquals(3, (int) read.get(0).getPoints());
        // A day without stars still comes back as an award with 0 points.
        assertEquals(0, (int) read.get(1).getPoints());

        Reward reward = null;
        for (Reward r : adapter.getPersonRewards(person.getId())) {
            if (r.getPointsWorth() == 5) {
                reward = r;
            }
        }
        adapter.payoutReward(person, reward);
        // payoutReward writes the history row, and cashOutRewardPoints moves the points. Five
        // leave the balance, 7 - 5 = 2, and become paid out, while total stars stay at 7.
        adapter.cashOutRewardPoints(person.getId(), reward.getPointsWorth());

        assertEquals(2, adapter.getCurrentBalance(person));
        assertEquals(5, adapter.getCashedOutPoints(person));
        assertEquals(7, adapter.getTotalStars(person));
        // A second payout drawing on a partly paid-out day adds to what that day paid out before.
        adapter.cashOutRewardPoints(person.getId(), 2);
        // The paid-out total rises from 5 to 7.
        assertEquals(7, adapter.getCashedOutPoints(person));
        // The task's sum counts the stars earned, paid out or not; two starred days are no perfect task.
        assertEquals(7, adapter.sumWeeklyTaskPoints(person.getId(), taskId));
        assertFalse(adapter.isPerfectTask(week.get(0), week.get(6), person.getId(), taskId));

        // Recent rewards come newest first.
        long paidAt = System.currentTimeMillis();
        // The loop waits until the clock's millisecond changes, so the second payout gets a later
        // timestamp. Without it the newest-first order could tie.
        while (System.currentTimeMillis() == paidAt) {
            Thread.yield();
        }
        // This payout is not cashed out, yet it still adds a second history row.
        adapter.payoutReward(person, adapter.getPersonRewards(person.getId()).get(0));
        List<RewardHistory> history = adapter.getRecentRewards(person.getId());
        assertEquals(2, history.size());
        assertEquals(adapter.getPersonRewards(person.getId()).get(0).getDescription(), history.get(0).getDescription());
        assertEquals("Extra Screen Time", history.get(1).getDescription());
        assertEquals(5, (int) history.get(1).getPointsWorth());
    }

    @Test
    public void fractionalRewardsAndPayoutsKeepTheirFractions() {
        DatabaseAdapter adapter = new DatabaseAdapter(app).open();
        Person person = adapter.getPeople().get(0);
        List<Date> week = Utils.getWeekDays(new Date());
        String taskId = adapter.getWeeklyTasksByPersonId(person.getId(), week).get(0).getTaskId();
        // The 3 stars on day 0 give the 2.5 payout something to draw on.
        star(adapter, adapter.getAwardsForWeekDays(week, person.getId(), taskId).get(0), 3);

        Reward half = new Reward();
        half.setDescription("Half Hour Games");
        half.setPointsWorth(2.5);
        // The reward must be inserted and also linked to the person to appear in both lists.
        adapter.insertReward(half);
        adapter.insertRewardForPerson(half, person.getId());
        assertTrue(worths(adapter.getRewards()).contains(2.5));
        assertTrue(worths(adapter.getPersonRewards(person.getId())).contains(2.5));

        adapter.payoutReward(person, half);
        adapter.cashOutRewardPoints(person.getId(), 2.5);
        assertEquals(2.5, adapter.getRecentRewards(person.getId()).get(0).getPointsWorth(), 0);
        Award day = adapter.getAwardsForWeekDays(week, person.getId(), taskId).get(0);
        // The day's balance is 3 - 2.5 = 0.5, and 2.5 is paid out. Both values are exact in
        // binary, so a delta of 0 is enough.
        assertEquals(0.5, day.getBalancePoints(), 0);
        assertEquals(2.5, day.getCashedOutPoints(), 0);
    }

    @Test
    public void taskListChangesKeepOrderAndDeletedState() {
        DatabaseAdapter adapter = new DatabaseAdapter(app).open();
        String personId = adapter.getPeople().get(0).getId();
        List<String> current = new java.util.ArrayList<String>();
        for (CurrentTask task : adapter.getCurrentTasksByPersonId(personId)) {
            current.add(task.getTaskId());
        }
        List<String> others = new java.util.ArrayList<String>();
        // others collects every task, of any type, that is not already current, so the ids below
        // can be added.
        for (TaskType type : adapter.getAllTaskTypes()) {
            for (Task task : adapter.getTasksByTaskTypeId(type.getId())) {
                if (!current.contains(task.getId())) {
                    others.add(task.getId());
                }
            }
        }

        // A new week's tasks, filled in by the first read, can be reordered.
        List<Date> nextWeek = Utils.getWeekDays(new Date(), 1);
        List<WeeklyTask> weekly = adapter.getWeeklyTasksByPersonId(personId, nextWeek);
        java.util.Collections.reverse(weekly);
        // The four tasks are saved in reverse order, so the old last task, current.get(3), comes
        // first.
        adapter.updateWeeklyTasksOrder(weekly);
        assertEquals(current.get(3), adapter.getWeeklyTasksByPersonId(personId, nextWeek).get(0).getTaskId());

        // A task added after one was removed goes after every remaining task.
        adapter.insertOrUpdateCurrentTask(current.get(1), personId, true);
        adapter.insertOrUpdateCurrentTask(others.get(0), personId, false);
        List<CurrentTask> after = adapter.getCurrentTasksByPersonId(personId);
        assertEquals(others.get(0), after.get(3).getTaskId());
        assertTrue(after.get(3).getSortOrder() > after.get(2).getSortOrder());

        // A new pair stored as removed shows neither in the task list nor in this week.
        adapter.insertOrUpdateCurrentTask(others.get(1), personId, true);
        // A new pair saved as deleted adds nothing, so the count stays at 4.
        assertEquals(4, adapter.getCurrentTasksByPersonId(personId).size());
        for (WeeklyTask task : adapter.getWeeklyTasksByPersonId(personId, Utils.getWeekDays(new Date()))) {
            assertFalse(others.get(1).equals(task.getTaskId()));
        }
    }

    @Test
    public void updatesKeepWhatTheyDoNotChange() {
        DatabaseAdapter adapter = new DatabaseAdapter(app).open();
        String personId = adapter.getPeople().get(0).getId();
        android.content.ContentValues totals = new android.content.ContentValues();
        totals.put(Person.COL_CASHED_OUT_POINTS, 4);
        totals.put(Person.COL_TOTAL_REWARD_POINTS, 9);
        // A raw update with no where clause sets both totals on every person row, without going
        // through the adapter.
        DatabaseAdapter.db.update(Person.TABLE_NAME, totals, null, null);
        Person person = adapter.getPersonById(personId);
        person.setName("Sam");
        // The totals read back unchanged after renaming the person.
        adapter.updatePerson(person);
        assertEquals(4, adapter.getPersonById(personId).getCashedOutPoints());
        assertEquals(9, adapter.getPersonById(personId).getTotalRewardPoints());

        PersonsAvatars avatar = new PersonsAvatars();
        avatar.setPersonId(personId);
        avatar.setAvatarImageName("sam.jpg");
        avatar.setCreatedAt(new Date());
        // save returns the new row's id, and the lookup by person id finds that same avatar.
        String avatarId = avatar.save(DatabaseAdapter.db);
        assertEquals(avatarId, PersonsAvatars.getPersonsAvatars(DatabaseAdapter.db, personId).getId());
        avatar.setDeleted(true);
        avatar.update(DatabaseAdapter.db);
        // The lookup still returns the avatar after it is flagged deleted, and the flag reads back
        // true.
        assertTrue(PersonsAvatars.getPersonsAvatars(DatabaseAdapter.db, personId).isDeleted());

        PersonReward missing = new PersonReward();
        missing.setId("no-such-link");
        missing.setCreatedAt(new Date());
        // Updating an id that has no row returns an empty string.
        assertEquals("", missing.update(DatabaseAdapter.db));
    }

    private static List<Double> worths(List<Reward> rewards) {
        List<Double> worths = new java.util.ArrayList<Double>();
        for (Reward reward : rewards) {
            worths.add(reward.getPointsWorth());
        }
        return worths;
    }

    private static void star(DatabaseAdapter adapter, Award award, int points) {
        award.setPoints(points);
        award.setBalancePoints(points);
        // insertAward returns the record's id, which is kept so the award refers to the stored
        // row.
        award.setId(adapter.insertAward(award));
    }
}
