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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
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
        star(adapter, awards.get(0), 3);
        star(adapter, awards.get(6), 4);

        assertEquals(7, adapter.getWeeklyTotalPoints(person.getId(), week.get(0), week.get(6)));
        assertEquals(7, adapter.getCurrentBalance(person));
        assertEquals(7, adapter.getTotalStars(person));
        List<Award> read = adapter.getAwardsForWeekDays(week, person.getId(), taskId);
        assertEquals(3, (int) read.get(0).getPoints());
        assertEquals(0, (int) read.get(1).getPoints());

        Reward reward = null;
        for (Reward r : adapter.getPersonRewards(person.getId())) {
            if (r.getPointsWorth() == 5) {
                reward = r;
            }
        }
        adapter.payoutReward(person, reward);
        adapter.cashOutRewardPoints(person.getId(), reward.getPointsWorth());

        assertEquals(2, adapter.getCurrentBalance(person));
        assertEquals(5, adapter.getCashedOutPoints(person));
        assertEquals(7, adapter.getTotalStars(person));
        // A second payout drawing on a partly paid-out day adds to what that day paid out before.
        adapter.cashOutRewardPoints(person.getId(), 2);
        assertEquals(7, adapter.getCashedOutPoints(person));
        List<RewardHistory> history = adapter.getRecentRewards(person.getId());
        assertEquals(1, history.size());
        assertEquals("Extra Screen Time", history.get(0).getDescription());
        assertEquals(5, (int) history.get(0).getPointsWorth());
    }

    private static void star(DatabaseAdapter adapter, Award award, int points) {
        award.setPoints(points);
        award.setBalancePoints(points);
        award.setId(adapter.insertAward(award));
    }
}
