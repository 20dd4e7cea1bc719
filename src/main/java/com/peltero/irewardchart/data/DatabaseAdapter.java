/*
 * Routes every read and write of the app's people, tasks, task types, awards and rewards either to
 * a Dropbox datastore or to a local SQLite database, testing the Dropbox connection again on each
 * call. The SQLite handle is a static field shared by all adapter instances. Callers must call
 * open() before any method that takes the SQLite path, because the handle stays null until then.
 * The nested DBHelper fills a new database file from a bundled SQL dump and adds default data; on
 * a version change it runs numbered migration scripts from assets, imports old awards, and re-keys
 * one fixed person id. In most routed methods a DbxException is printed and swallowed, and the
 * method returns its starting value: null, 0, false or an empty list.
 */
package com.peltero.irewardchart.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.peltero.irewardchart.Constants;
import com.peltero.irewardchart.InitializationTask;
import com.peltero.irewardchart.MyLog;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.util.DropboxHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The only per-instance state is the context and the helper. Because the handle is static, closing
 * it through one adapter closes it for every adapter.
 */
public class DatabaseAdapter {
  private static final String TAG = DatabaseAdapter.class.getSimpleName();

  public static final String DATABASE_NAME = "irewardchart.sqlite";
  public static final String DATABASE_BACKUP_NAME = "irewardchart_BACKUP.sqlite";

  /**
   * This value is passed to SQLiteOpenHelper. An existing file stored with a lower version
   * triggers onUpgrade, which runs the migration scripts numbered above the stored version up to
   * this value. The person re-keying step runs only when the target version equals this constant.
   */
  private static final int DATABASE_VERSION = 4;

  private final Context context;
  private DBHelper dbHelper = null;
  /**
   * Stays null until open() succeeds, and is set back to null by close(). Every SQLite branch
   * below dereferences it.
   */
  public static SQLiteDatabase db = null;

  public DatabaseAdapter(Context context) {
    this.context = context;

    if (dbHelper == null) {
      // Building the helper calls createDbIfNecessary. On the first construction with no database
      // file, this creates and fills the whole database on the calling thread.
      dbHelper =
          new DBHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);

    }
  }

  /**
   * Reuses the shared handle while it is open; otherwise it asks the helper for a writable
   * database. That request runs onUpgrade when the stored version is lower than DATABASE_VERSION.
   * Returning this allows calls such as new DatabaseAdapter(ctx).open().
   */
  public DatabaseAdapter open() throws SQLException {
    if (db == null || !db.isOpen()) {
      db = dbHelper.getWritableDatabase();
    }
    return this;
  }

  /**
   * The handle is set to null only when it was still open. A handle closed some other way stays
   * referenced, and open() replaces it because isOpen() is false.
   */
  public void close() {
    if (db != null) {
      if (db.isOpen()) {
        db.close();
        db = null;
      }
    }
  }

  /**
   * For each id in Constants.DEFAULT_TASKS, in order, inserts one CurrentTask and one WeeklyTask
   * for the person, both with sortOrder set to the loop position. For example, three defaults give
   * orders 0, 1 and 2 in both tables. It takes an explicit handle because initDataBase calls it
   * before any adapter has opened the static one.
   */
  private static void insertDefaultTasks(SQLiteDatabase dataBase, String personId) {
    int index = 0;
    for (String defaultTasksId : Constants.DEFAULT_TASKS) {
      CurrentTask currentTask = new CurrentTask();
      currentTask.setTaskId(defaultTasksId);
      currentTask.setPersonId(personId);
      currentTask.setSortOrder(index);
      currentTask.insert(dataBase);

      WeeklyTask weeklyTask = new WeeklyTask();
      weeklyTask.setTaskId(defaultTasksId);
      weeklyTask.setPersonId(personId);
      weeklyTask.setSortOrder(index);
      weeklyTask.insert(dataBase);

      index++;
    }
  }

  /**
   * Same loop for the Dropbox datastore. A DbxException from any insert stops the loop and
   * propagates, and rows inserted earlier in the loop are not removed.
   */
  private static void insertDefaultTasks(DbxDatastore dataBase, String personId) throws DbxException {
    int index = 0;
    for (String defaultTasksId : Constants.DEFAULT_TASKS) {
      CurrentTask currentTask = new CurrentTask();
      currentTask.setTaskId(defaultTasksId);
      currentTask.setPersonId(personId);
      currentTask.setSortOrder(index);
      currentTask.insert(dataBase);

      WeeklyTask weeklyTask = new WeeklyTask();
      weeklyTask.setTaskId(defaultTasksId);
      weeklyTask.setPersonId(personId);
      weeklyTask.setSortOrder(index);
      weeklyTask.insert(dataBase);

      index++;
    }
  }

  /**
   * Creates a person named "My Child" with an empty avatar name and returns the id that
   * Person.insert produced. In this file it is called only from initDataBase.
   */
  private static String insertDefaultPerson(SQLiteDatabase dataBase) {
    Person person = new Person();
    person.setAvartaImageName("");
    person.setName("My Child");
    String personId = person.insert(dataBase);

    return personId;
  }


  /*Tasks*/

  public Task getTaskById(String taskId) {
     Task task = null;
     // Each routed method follows this shape. When the helper reports a connection, the datastore
     // instance is used and a DbxException leaves the initial value in place. Otherwise the static
     // SQLite handle is used.
     if (isDropboxConnected()) {
        try {
           task = Task.getTaskById(DropboxHelper.getDatastoreInstance(context), taskId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        task = Task.getTaskById(db, taskId);
     }
     return task;
  }

  /*Task Types*/

  public Cursor getTaskTypes() {
    // Always reads SQLite, even when Dropbox is connected. With no selection, grouping or
    // ordering, every TaskType row is returned, including rows flagged in the Deleted column. The
    // caller owns the cursor and must close it.
    Cursor cursor = db.query(
        "TaskType",
        new String[]{
            "Id",
            "Deleted",
            "Description",
            "SortOrder",
            "CreatedAt",
            "UpdatedAt",
        },
        null,
        null,
        null,
        null,
        null);

    return cursor;
  }

  /**
   * Always reads SQLite, whatever the connection state.
   */
  public List<TaskType> getAllTaskTypes() {
    List<TaskType> taskTypes = TaskType.getAllTaskTypes(db);
    return taskTypes;
  }

   public TaskType getTaskTypeById(String taskTypeId) {
      TaskType taskType = null;
      if (isDropboxConnected()) {
         try {
            taskType = TaskType.getTaskTypeById(DropboxHelper.getDatastoreInstance(context), taskTypeId);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         taskType = TaskType.getTaskTypeById(db, taskTypeId);
      }
      return taskType;
   }

  /*Current Tasks*/

   public CurrentTask getCurrentTaskById(String currentTaskId) {
      // SQLite only; no Dropbox branch.
      CurrentTask currentTask = CurrentTask.getCurrentTaskById(db, currentTaskId);
      return currentTask;
   }

   public long insertCurrentTask(CurrentTask currentTask) {
      // SQLite only; returns whatever CurrentTask.insert returns for the local row.
      return currentTask.insert(db);
   }

   /**
    * Picks the target store; the two static overloads above do the inserting.
    */
   public void insertDefaultTasks(String personId) {
      if (isDropboxConnected()) {
         try {
            DatabaseAdapter.insertDefaultTasks(DropboxHelper.getDatastoreInstance(context), personId);
         } catch(DbxException e) {
            e.printStackTrace();
         }
      } else {
         DatabaseAdapter.insertDefaultTasks(db, personId);
      }
   }

   /*Person*/
   public String insertPerson(Person person) {
      // Stays null when the Dropbox insert throws, so callers see null on failure.
      String personId = null;
      if (isDropboxConnected()) {
         try {
            personId = person.insert(DropboxHelper.getDatastoreInstance(context));
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         personId = person.insert(db);
      }

      return personId;
   }

   public boolean updatePerson(Person person) {
      boolean res = false;
      if (isDropboxConnected()) {
         try {
            res = person.update(DropboxHelper.getDatastoreInstance(context));
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         res = person.update(db);
      }
      return res;
   }

   public boolean updatePersonAvatar(Person person) {
      // SQLite only, even while Dropbox is connected.
      return person.updatePersonAvatar(db);
   }

   public boolean deletePerson(Person person) {
      boolean res = false;
      if (isDropboxConnected()) {
         try {
            res = person.delete(DropboxHelper.getDatastoreInstance(context));
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         res = person.delete(db);
      }
      return res;
   }

   public int getPeopleCount() {
      // A failure returns 0, which callers cannot tell apart from an empty table.
      int count = 0;
      if (isDropboxConnected()) {
         try {
            count = Person.getPeopleCount(DropboxHelper.getDatastoreInstance(context));
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         count = Person.getPeopleCount(db);
      }
      return count;
   }

   public List<Person> getPeople() {
      List<Person> people = new ArrayList<Person>();
      if (isDropboxConnected()) {
         // getDatastoreInstance declares no checked DbxException, so it can sit outside the try.
         DbxDatastore dbxDatastore = DropboxHelper.getDatastoreInstance(context);
         try {
            people = Person.getAllPeople(dbxDatastore);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         people = Person.getAllPeople(db);
      }
      return people;
   }

  public List<Person> getAllPeople() {
    // Always the local table, unlike getPeople above.
    List<Person> allPeople = Person.getAllPeople(db);
    return allPeople;
  }


   public Person getPersonById(String pesonId) {
     Person person = null;
     if (isDropboxConnected()) {
        try {
           person = Person.getPersonById(DropboxHelper.getDatastoreInstance(context), pesonId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        person = Person.getPersonById(db, pesonId);
     }
     return person;
   }

   public void updatePersonTwitterUpdateEnable(Person person) {
      if (isDropboxConnected()) {
         try {
            person.updateTwitterUpdateEnable(DropboxHelper.getDatastoreInstance(context));
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         person.updateTwitterUpdateEnable(db);
      }
   }

   /*Awards*/

   public int sumWeeklyTaskPoints(String personId, String taskId) {
     int sumPoints = 0;
      // The same test as isDropboxConnected, called directly.
      if (DropboxHelper.isConnected(context)) {
         try {
            sumPoints = Award.sumWeeklyTaskPoints(DropboxHelper.getDatastoreInstance(context), personId, taskId);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         sumPoints = Award.sumWeeklyTaskPoints(db, personId, taskId);
      }
     return sumPoints;
   }

   public boolean isPerfectTask(Date sunDay, Date friday, String personId, String taskId) {
     // The week bounds sunDay and friday pass unchanged to Award, which applies them.
     boolean isPerfect = false;
     if (isDropboxConnected()) {
        try {
           isPerfect = Award.isPerfectTask(DropboxHelper.getDatastoreInstance(context), sunDay, friday, personId, taskId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        isPerfect = Award.isPerfectTask(db, sunDay, friday, personId, taskId);
     }
     return isPerfect;
   }

   public int countScoredTasksOfWeek(Date sunDay, Date friday, String personId) {
     int count = 0;
     if (isDropboxConnected()) {
        try {
           count = Award.countScoredTasksOfWeek(DropboxHelper.getDatastoreInstance(context), sunDay, friday, personId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        count = Award.countScoredTasksOfWeek(db, sunDay, friday, personId);
     }
     return count;
   }

   public int countWeeklyTaskPoints(Date sunDay, Date friday, String personId, String taskId) {
     int sumPoints = 0;
     if (isDropboxConnected()) {
        try {
           sumPoints = Award.countWeeklyTaskPoints(DropboxHelper.getDatastoreInstance(context), sunDay, friday, personId, taskId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        sumPoints = Award.countWeeklyTaskPoints(db, sunDay, friday, personId, taskId);
     }
     return sumPoints;
   }

   /**
    * This overload takes no person id; it forwards the date range and task to Award's matching
    * overload.
    */
   public int countWeeklyTaskPoints(Date sunDay, Date friday, String taskId) {
     int sumPoints = 0;
     if (isDropboxConnected()) {
        try {
           sumPoints = Award.countWeeklyTaskPoints(DropboxHelper.getDatastoreInstance(context), sunDay, friday, taskId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        sumPoints = Award.countWeeklyTaskPoints(db, sunDay, friday, taskId);
     }
     return sumPoints;
   }

   /**
    * awardPoint stays a double all the way through. Being void, a Dropbox failure shows up only in
    * the printed stack trace.
    */
   public void cashOutRewardPoints(String personId, double awardPoint) {
      if (isDropboxConnected()) {
         try {
            Award.cashOutRewardPoints(DropboxHelper.getDatastoreInstance(context), personId, awardPoint);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         Award.cashOutRewardPoints(db, personId, awardPoint);
      }
   }

   public List<Award> getAwardsForWeekDays(List<Date> weekDays, String personId, String taskId) {
     // Returned unchanged when the Dropbox call throws, so callers get an empty list rather than
     // null.
     List<Award> awards = new ArrayList<Award>();
     if (isDropboxConnected()) {
        try {
           awards = Award.getAwardsForWeekDays(DropboxHelper.getDatastoreInstance(context), weekDays, personId, taskId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        awards = Award.getAwardsForWeekDays(db, weekDays, personId, taskId);
     }
     return awards;
   }


   /**
    * Evaluated on every call rather than cached, so a method that tests twice can see different
    * answers.
    */
   private boolean isDropboxConnected() {
      return DropboxHelper.isConnected(context);
   }

   public String insertAward(Award award) {
     String id = null;
     if (isDropboxConnected()) {
        try {
           id = award.insert(DropboxHelper.getDatastoreInstance(context));
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        id = award.insert(db);
     }

     return id;
   }

   /**
    * No catch here, so any unchecked exception from either store reaches the caller.
    */
   public boolean updateAwardPoints(Award award) {
      boolean res = false;
      if (DropboxHelper.isConnected(context)) {
         res = award.updateAwardPoints(DropboxHelper.getDatastoreInstance(context));
      } else {
         res = award.updateAwardPoints(db);
      }
      return res;
   }

   public List<Award> getAllAwards() {
     // SQLite only.
     List<Award> awards = Award.getAllAwards(db);
     return awards;
   }

   /**
    * Parameter order is person first, then dates, which differs from the other weekly Award
    * methods that take dates first.
    */
   public int getWeeklyTotalPoints(String personId, Date sunDay, Date friday) {
      int totalPoints = 0;
      if (isDropboxConnected()) {
         try {
            totalPoints = Award.getWeeklyTotalPoints(DropboxHelper.getDatastoreInstance(context), personId, sunDay, friday);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         totalPoints = Award.getWeeklyTotalPoints(db, personId, sunDay, friday);
      }
     return totalPoints;
   }

   public int getCashedOutPoints(Person person) {
      int cashedOutPoints = 0;
      if (isDropboxConnected()) {
         try {
            cashedOutPoints = Award.getCashedOutPoints(DropboxHelper.getDatastoreInstance(context), person);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         cashedOutPoints = Award.getCashedOutPoints(db, person);
      }
     return cashedOutPoints;
   }

   public int getCurrentBalance(Person person) {
      int currentBalance = 0;
      if (isDropboxConnected()) {
         try {
            currentBalance = Award.getCurrentBalance(DropboxHelper.getDatastoreInstance(context), person);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         currentBalance = Award.getCurrentBalance(db, person);
      }
     return currentBalance;
   }

   public int getTotalStars(Person person) {
      int stars = 0;
      if (isDropboxConnected()) {
         try {
            stars = Award.getTotalStars(DropboxHelper.getDatastoreInstance(context), person);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         stars = Award.getTotalStars(db, person);
      }
     return stars;
   }

  // Weekly Tasks

  public void insertOrUpdateCurrentTask(String taskId, String personId, boolean isTaskRemove) {
     // The weekly row is written before the current row, with the same isTaskRemove flag. On
     // Dropbox both calls share one try, so a DbxException from the weekly call skips the current
     // call.
     if (isDropboxConnected()) {
        try {
           WeeklyTask.insertOrUpdateWeeklyTask(DropboxHelper.getDatastoreInstance(context), taskId, personId, isTaskRemove);
           CurrentTask.insertOrUpdateCurrentTask(DropboxHelper.getDatastoreInstance(context), taskId, personId, isTaskRemove);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        WeeklyTask.insertOrUpdateWeeklyTask(db, taskId, personId, isTaskRemove);
        CurrentTask.insertOrUpdateCurrentTask(db, taskId, personId, isTaskRemove);
     }
  }

  public List<CurrentTask> getCurrentTasksByPersonId(String personId) {
    List<CurrentTask> currentTasks = new ArrayList<CurrentTask>();
    if (isDropboxConnected()) {
       try {
          currentTasks = CurrentTask.getCurrentTasksByPersonId(DropboxHelper.getDatastoreInstance(context), personId);
       } catch (DbxException e) {
          e.printStackTrace();
       }

    } else {
       currentTasks = CurrentTask.getCurrentTasksByPersonId(db, personId);
    }

    return currentTasks;

  }

  /**
   * Calls the same CurrentTask query as the local branch of getCurrentTasksByPersonId, but always
   * on SQLite.
   */
  public List<CurrentTask> getAllCurrentTasksByPersonId(String personId) {
    List<CurrentTask> allCurrentTasksByPersonId = CurrentTask.getCurrentTasksByPersonId(db, personId);
    return allCurrentTasksByPersonId;
  }

  /**
   * Only the first element of currentWeekDays is used. It is passed through Utils.getBeginOfDate
   * and converted to epoch milliseconds with getTime(). An empty list throws
   * IndexOutOfBoundsException before either store is touched.
   */
  public List<WeeklyTask> getWeeklyTasksByPersonId(String personId, List<Date> currentWeekDays) {
     List<WeeklyTask> tasks = new ArrayList<WeeklyTask>();
     if (isDropboxConnected()) {
        try {
           tasks = WeeklyTask.getWeeklyTasksByPersonId(DropboxHelper.getDatastoreInstance(context), personId, Utils.getBeginOfDate(currentWeekDays.get(0)).getTime());
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        tasks = WeeklyTask.getWeeklyTasksByPersonId(db, personId, Utils.getBeginOfDate(currentWeekDays.get(0)).getTime());
     }
    return tasks;
  }

  /**
   * Overload with no date bound; always SQLite.
   */
  public List<WeeklyTask> getWeeklyTasksByPersonId(String personId) {
    List<WeeklyTask> allWeeklyTasks = WeeklyTask.getWeeklyTasksByPersonId(db, personId);
    return allWeeklyTasks;
  }

  public CurrentTask getCurrentTask(String taskId, String personId) {
     CurrentTask currentTask = null;
     if (isDropboxConnected()) {
        try {
           currentTask = CurrentTask.getCurrentTask(DropboxHelper.getDatastoreInstance(context), taskId, personId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        currentTask = CurrentTask.getCurrentTask(db, taskId, personId);
     }
     return currentTask;
  }

  /**
   * The whole list goes to CurrentTask in one call; the new sort order comes from the list passed
   * in.
   */
  public void updateCurrentTasksOrder(List<CurrentTask> currentTaskList) {
     if (isDropboxConnected()) {
        try {
           CurrentTask.updateCurrentTasksOrder(DropboxHelper.getDatastoreInstance(context), currentTaskList);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        CurrentTask.updateCurrentTasksOrder(db, currentTaskList);
     }
  }

   public void updateWeeklyTasksOrder(List<WeeklyTask> weeklyTaskList) {
      if (isDropboxConnected()) {
         try {
            WeeklyTask.updateWeeklyTasksOrder(DropboxHelper.getDatastoreInstance(context), weeklyTaskList);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         WeeklyTask.updateWeeklyTasksOrder(db, weeklyTaskList);
      }
   }

   public List<Task> getAllTasks() {
     // SQLite only.
     List<Task> allTasks = Task.getAllTasks(db);
     return allTasks;
   }

   public List<Task> getTasksByTaskTypeId(String taskTypeId) {
      List<Task> tasks = new ArrayList<Task>();
      if (isDropboxConnected()) {
         try {
            tasks = Task.getTasksByTaskTypeId(DropboxHelper.getDatastoreInstance(context), taskTypeId);
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         tasks = Task.getTasksByTaskTypeId(db, taskTypeId);
      }

    return tasks;
  }

  public long insertTask(Task task) {
    // Stays 0 when the Dropbox insert throws.
    long taskId = 0;
    if (isDropboxConnected()) {
       try {
          taskId = task.insert(DropboxHelper.getDatastoreInstance(context));
       } catch (DbxException e) {
          e.printStackTrace();
       }
    } else {
       taskId = task.insert(db);
    }

    return taskId;
  }

   public boolean updateTask(Task task) {
     boolean isSuccess = false;
     if (isDropboxConnected()) {
        try {
           isSuccess = task.update(DropboxHelper.getDatastoreInstance(context));
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        isSuccess = task.update(db);
     }

     return isSuccess;
   }

   public boolean deleteTask(Task task) {
     boolean isSuccess = false;
     if (isDropboxConnected()) {
        try {
           isSuccess = task.delete(DropboxHelper.getDatastoreInstance(context));
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        isSuccess = task.delete(db);
     }

     return isSuccess;
   }

   public List<String> getTaskTypeDescriptions() {
     List<String> taskTypeDescriptions = new ArrayList<String>();
     if (isDropboxConnected()) {
        try {
           taskTypeDescriptions = TaskType.getTaskTypeDescriptions(DropboxHelper.getDatastoreInstance(context));
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        taskTypeDescriptions = TaskType.getTaskTypeDescriptions(db);
     }

     return taskTypeDescriptions;
   }

  /**
   * Returns null when the Dropbox lookup throws.
   */
  public String getTaskTypeIdByDescription(String taskTypeDescription) {
     String taskTypeId = null;
     if (isDropboxConnected()) {
        try {
           taskTypeId = TaskType.getTaskTypeIdByDescription(DropboxHelper.getDatastoreInstance(context), taskTypeDescription);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        taskTypeId = TaskType.getTaskTypeIdByDescription(db, taskTypeDescription);
     }

     return taskTypeId;
  }

  public List<Reward> getRewards() {
    List<Reward> list = new ArrayList<Reward>();
    if (isDropboxConnected()) {
       try {
          list = Reward.getRewards(DropboxHelper.getDatastoreInstance(context));
       } catch (DbxException e) {
          e.printStackTrace();
       }
    } else {
       list = Reward.getRewards(db);
    }

    return list;
  }

  public List<Reward> getAllRewards() {
    // The same Reward.getRewards query as the local branch of getRewards, always on SQLite.
    List<Reward> rewards = Reward.getRewards(db);
    return rewards;
  }

   public Reward getRewardById(String rewardId) {
    Reward reward = null;
    if (isDropboxConnected()) {
       try {
          reward = Reward.getRewardById(DropboxHelper.getDatastoreInstance(context), rewardId);
       } catch (DbxException e) {
          e.printStackTrace();
       }
    } else {
      reward = Reward.getRewardById(db, rewardId);
    }
    return reward;
  }


   public long insertReward(Reward reward) {
    long rewardId = 0;
    if (isDropboxConnected()) {
       try {
          rewardId = reward.insert(DropboxHelper.getDatastoreInstance(context));
       } catch (DbxException e) {
          e.printStackTrace();
       }
    } else {
       rewardId = reward.insert(db);
    }

    return rewardId;
  }

  public boolean updateReward(Reward reward) {
     boolean isSuccess = false;
     if (isDropboxConnected()) {
        try {
           isSuccess = reward.update(DropboxHelper.getDatastoreInstance(context));
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        isSuccess = reward.update(db);
     }

     return isSuccess;
   }

   public boolean deleteReward(Reward reward) {
     boolean isSuccess = false;
     if (isDropboxConnected()) {
        try {
           isSuccess = reward.delete(DropboxHelper.getDatastoreInstance(context));
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        isSuccess = reward.delete(db);
     }

     return isSuccess;
   }

   /**
    * Records one RewardHistory entry for the person and reward and returns its id, or null on a
    * Dropbox failure. This method makes no other writes.
    */
   public String payoutReward(Person currentPerson, Reward reward) {
     String rewardId = null;
     if (isDropboxConnected()) {
        try {
           rewardId = RewardHistory.insert(DropboxHelper.getDatastoreInstance(context), currentPerson, reward);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        rewardId = RewardHistory.insert(db, currentPerson, reward);
     }

     return rewardId;
   }

   /**
    * Resolves the person's linked rewards through PersonReward and returns Reward objects, not
    * link rows.
    */
   public List<Reward> getPersonRewards(String personId) {
     List<Reward> rewards = new ArrayList<Reward>();
     if (isDropboxConnected()) {
        try {
           rewards = PersonReward.getRewardsForPerson(DropboxHelper.getDatastoreInstance(context), personId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        rewards = PersonReward.getRewardsForPerson(db, personId);
     }

    return rewards;
  }

  public List<PersonReward> getAllPersonRewards(String personId) {
    // Returns the link rows themselves, from SQLite only.
    List<PersonReward> rewards = PersonReward.getPersonRewards(db, personId);
    return rewards;
  }

  public List<RewardHistory> getAllRecentRewards(String personId) {
    // SQLite only.
    List<RewardHistory> rewards = RewardHistory.getRecentRewards(db, personId);
    return rewards;
  }

   public List<RewardHistory> getRecentRewards(String personId) {
     List<RewardHistory> rewards = new ArrayList<RewardHistory>();
     if (isDropboxConnected()) {
        try {
           rewards = RewardHistory.getRecentRewards(DropboxHelper.getDatastoreInstance(context), personId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        rewards = RewardHistory.getRecentRewards(db, personId);
     }

    return rewards;
  }

   public void insertDefaultRewards(String personId) {
     if (isDropboxConnected()) {
        try {
           // Overload resolution picks the DbxDatastore version, because getDatastoreInstance
           // returns a DbxDatastore.
           insertDefaultRewards(DropboxHelper.getDatastoreInstance(context), personId);
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        insertDefaultRewards(db, personId);
     }
   }

   /**
    * Public and static so that DBHelper can call it with its own handle during creation and
    * upgrade. The parameter db hides the static field of the same name.
    */
   public static void insertDefaultRewards(SQLiteDatabase db, String personId) {
     for (String defaultRewardId : Constants.DEFAULT_REWARDS) {
         PersonReward.insert(db, personId, defaultRewardId);
      }
    }

  public static void insertDefaultRewards(DbxDatastore db, String personId) throws DbxException {
    for (String defaultRewardId : Constants.DEFAULT_REWARDS) {
      PersonReward.insert(db, personId, defaultRewardId);
    }
  }

  /**
   * Rewards already linked to the person are skipped. The connection is tested again for every
   * reward in the list.
   */
  public void insertRewardsForPerson(List<Reward> selectedRewards, String personId) {
    for (Reward reward : selectedRewards) {
      if (!isRewardAlreadyLinkedWithPerson(personId, reward)) {
         if (isDropboxConnected()) {
            try {
               PersonReward.insert(DropboxHelper.getDatastoreInstance(context), personId, reward.getId());
            } catch (DbxException e) {
               e.printStackTrace();
            }
         } else {
            PersonReward.insert(db, personId, reward.getId());
         }
      }
    }

  }


  public void insertRewardForPerson(Reward selectedReward, String personId) {
    if (!isRewardAlreadyLinkedWithPerson(personId, selectedReward)) {
       if (isDropboxConnected()) {
          try {
             PersonReward.insert(DropboxHelper.getDatastoreInstance(context), personId, selectedReward.getId());
          } catch (DbxException e) {
             e.printStackTrace();
          }
       } else {
          PersonReward.insert(db, personId, selectedReward.getId());
       }
    }
  }

  public void removeRewardForPerson(Reward reward, String personId) {
    PersonReward personReward = null;
    if (isDropboxConnected()) {
       try {
          personReward = PersonReward.getPersonRewardById(DropboxHelper.getDatastoreInstance(context), personId, reward.getId());
       } catch (DbxException e) {
          e.printStackTrace();
       }
    } else {
      personReward = PersonReward.getPersonRewardById(db, personId, reward.getId());
    }
    if (personReward != null) {
      if (isDropboxConnected()) {
         try {
            personReward.delete(DropboxHelper.getDatastoreInstance(context));
         } catch (DbxException e) {
            e.printStackTrace();
         }
      } else {
         personReward.delete(db);
      }
    }
  }


  /**
   * A null personId returns false without querying. A count that failed on Dropbox comes back as
   * 0, which also gives false.
   */
  public boolean isRewardAlreadyLinkedWithPerson(String personId, Reward reward) {
    if (personId != null) {
      int countOfRewards = getCountOfRewards(personId, reward);
      if (countOfRewards != 0) {
        return true; //already exists
      }
    }
    return false;
  }

   private int getCountOfRewards(String personId, Reward reward) {
     int count = 0;
     if (isDropboxConnected()) {
        try {
           count = PersonReward.countOfRewards(DropboxHelper.getDatastoreInstance(context), personId, reward.getId());
        } catch (DbxException e) {
           e.printStackTrace();
        }
     } else {
        count = PersonReward.countOfRewards(db, personId, reward.getId());
     }
    return count;
  }

  /**
   * SQLite only.
   */
  public List<Reward> getDefaultRewards() {
    List<Reward> rewards = Reward.getDefaultRewards(db);
    return rewards;
  }

  /**
   * Owns the local file's lifecycle. Fresh installs are filled from the raw SQL dump; existing
   * files are moved forward by the migration scripts.
   */
  private static class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    private Context context;
    private int dbVersion;
    private String dbName;

    /**
     * Runs after super() so that getWritableDatabase is usable inside createDbIfNecessary. The
     * null listener means no progress is reported from here.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
      this.context = context;
      this.dbVersion = version;
      this.dbName = name;
      MyLog.v(TAG, "DBHelper(%s, %s)", name, version);
      createDbIfNecessary(context, null);
    }

    /**
     * Left empty because the schema comes from the dump that initDataBase executes. When a file is
     * created, SQLiteOpenHelper records the current version, so a fresh install never runs
     * onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      MyLog.v(TAG, "onCreate()");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      MyLog.v(TAG, "onUpgrade(%s, %s)", oldVersion, newVersion);
      // Utils.copyDB runs before any migration script touches the schema.
      Utils.copyDB(context);

      // For example, an upgrade from 2 to 4 with scripts 3.sql and 4.sql runs both, with
      // importAwards right after 3. Because newVersion is 4, it then re-keys the fixed person. If
      // no script fell in range, the re-keying is skipped.
      boolean isSuccess = executeUpgrade(db, oldVersion, newVersion);

      if (isSuccess) {
        if (newVersion == DATABASE_VERSION) {
          updateWithNewPersonId(db);
        }
      }

    }

    /**
     * Runs in two phases. First, each person's avatar name is reduced to its last path segment and
     * stored in PersonsAvatars. Second, the person with a fixed id, if present, gets a new UUID,
     * and every dependent row is repointed to it.
     */
    private void updateWithNewPersonId(SQLiteDatabase db) {
      List<Person> allPeople = Person.getAllPeople(db);
      if (allPeople != null && allPeople.size() > 0) {
        for (Person person : allPeople) {
          if (person != null) {
            PersonsAvatars personsAvatars = PersonsAvatars.getPersonsAvatars(db, person.getId());
            String avartaImageName = person.getAvartaImageName();
            if (avartaImageName != null && !"".equals(avartaImageName)) {
              // For example, "a/b/kid.png" splits into three parts, so "kid.png" is kept. A name
              // with no slash, or one like "a/" (trailing empty parts are dropped), yields one
              // part and stays unchanged.
              String[] imageHeader = person.getAvartaImageName().split("/");
              if (imageHeader.length > 1) {
                avartaImageName = imageHeader[imageHeader.length - 1];
              }
              // Updates an existing avatar row, or inserts one under the person's current id and
              // account id.
              if (personsAvatars != null) {
                personsAvatars.setAvatarImageName(avartaImageName);
                personsAvatars.updateAtDbUpgrade(db);
              } else {
                PersonsAvatars.insert(db, person.getId(), person.getAccountId(), avartaImageName);
              }
            }

          }
        }
      }

      // When no person row has this id, the whole re-keying block is skipped.
      String oldPersonId = "fe561289e427423a841ca2697d534d12";
      Person oldPerson = Person.getPersonById(db, oldPersonId);
      if (oldPerson != null) {
        String newPersonId = DataHelper.generateUUID();

        // The person row is re-keyed first. The dependent rows below are still found by
        // oldPersonId, because their person columns have not changed yet.
        oldPerson.updateId(db, newPersonId);

        // Only prints each remaining person id to standard output; it writes nothing.
        List<Person> allPeople1 = Person.getAllPeople(db);
        if (allPeople1 != null && allPeople1.size() > 0) {
          for (Person p : allPeople1) {
            if (p != null) {
              System.out.println("person id : " + p.getId());
            }
          }
        }

        List<RewardHistory> rewardHistories = RewardHistory.findByPersonId(db, oldPersonId);
        if (rewardHistories != null && rewardHistories.size() > 0) {
          for (RewardHistory rewardHistory : rewardHistories) {
            if (rewardHistory != null) {
              // A history row with a null or empty description takes the description and points
              // worth from its referenced Reward, before its person id changes.
              if (rewardHistory.getDescription() == null || "".equals(rewardHistory.getDescription())) {
                Reward reward = Reward.getRewardById(db, rewardHistory.getRewardId());
                rewardHistory.setDescription(reward.getDescription());
                rewardHistory.setPointsWorth(reward.getPointsWorth());
              }
              rewardHistory.setPersonId(newPersonId);
              rewardHistory.update(db);
            }
          }
        }

        List<PersonReward> personRewards = PersonReward.getPersonRewards(db, oldPersonId);
        if (personRewards != null && personRewards.size() > 0) {
          for (PersonReward pr : personRewards) {
            if (pr != null) {
              pr.setPersonId(newPersonId);
              pr.update(db);
            }
          }
        }

        List<CurrentTask> currentTasks = CurrentTask.getAllCurrentTasksByPersonId(db, oldPersonId);
        if (currentTasks != null && currentTasks.size() > 0) {
          for (CurrentTask ct : currentTasks) {
            if (ct != null) {
              ct.setPersonId(newPersonId);
              ct.updateCurrentTask(db);
            }
          }
        }

        // Awards found under the old id are saved through updateAtUpgradeDb with the new id.
        List<Award> awardsWithAvailableBalance = Award.getAwardsByPersonId(db, oldPersonId);
        if (awardsWithAvailableBalance != null && awardsWithAvailableBalance.size() > 0) {
          for (Award at : awardsWithAvailableBalance) {
            if (at != null) {
              at.setPersonId(newPersonId);
              at.updateAtUpgradeDb(db);
            }
          }
        }

        List<WeeklyTask> weeklyTasks = WeeklyTask.getWeeklyTasksByPersonId(db, oldPersonId);
        if (weeklyTasks != null && weeklyTasks.size() > 0) {
          for (WeeklyTask wt : weeklyTasks) {
            if (wt != null) {
              wt.setPersonId(newPersonId);
              wt.updateWeeklyTask(db);
            }
          }
        }

        // Phase one ran before re-keying, so this person's avatar row sits under the old id and is
        // moved here.
        PersonsAvatars personsAvatars = PersonsAvatars.getPersonsAvatars(db, oldPersonId);
        if (personsAvatars != null) {
          personsAvatars.setPersonId(newPersonId);
          personsAvatars.update(db);
        }
      }


    }

    /**
     * Creates the database if necessary.
     *
     * @param context  context to create the db
     * @param listener progress listener.
     */
    private void createDbIfNecessary(Context context, InitializationTask listener) {
      // Existence is judged only by whether the file name appears in context.databaseList(). An
      // IOException from initialization is logged, not thrown, so the constructor still completes.
      MyLog.v(TAG, "createDbIfNecessary()");

      boolean dbExists = isDbExist(context);

      if (!dbExists) {
        MyLog.d(TAG, "DB NOT EXIST");
        try {
          MyLog.i(TAG, "Initialization of the STM database...");
          initDataBase(context, listener);
          MyLog.i(TAG, "Initialization of the STM database... DONE");
        } catch (IOException ioe) {
          MyLog.e(TAG, ioe, "Error while initializating of the STM database!");
        }
      }
    }


    /**
     * Executes upgrade scripts.
     *
     * @param db         database
     * @param oldVersion old version
     * @param newVersion new version
     * @return true if at least one script was run
     */
    private boolean executeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Lists assets/migration and sorts the names with NumberComparator. Each name with ".sql"
      // removed is parsed as the script's version. Only versions greater than oldVersion and up to
      // newVersion run: for example, old 2 and new 4 with files 1 to 4 runs 3 then 4. A failure to
      // list the folder is logged and returns false.
      boolean isSuccess = false;
      try {
        AssetManager assetManager = context.getAssets();
        List<String> unorderedFileNames = Arrays.asList(assetManager.list("migration"));
        Collections.sort(unorderedFileNames, new NumberComparator());
        for (String fileName : unorderedFileNames) {
          try {
            // Names that do not parse, such as a readme, throw NumberFormatException; they are
            // logged below and skipped.
            int version = Integer.valueOf(fileName.replace(".sql", ""));
            if (version > oldVersion && version <= newVersion) {
              executeScript(context, db, fileName);
              // The award import follows script 3 immediately, so it runs against the schema
              // script 3 produced and before any later script.
              if (version == 3) {
                importAwards(db);
              }
              // Set once any script in range has been attempted. executeScript swallows its own
              // errors, so true does not mean every statement succeeded.
              isSuccess = true;
            }
          } catch (NumberFormatException e) {
            Log.i("irc", "not a migration script. ignored." + fileName);
          }
        }
      } catch (IOException e) {
        Log.e("Sugar", e.getMessage());
      }

      return isSuccess;
    }


    /**
     * Executes sql scripts.
     *
     * @param db       database
     * @param fileName filename
     */
    private void executeScript(Context context, SQLiteDatabase db, String fileName) {
      // Each line of the asset is passed on its own to execSQL, so every statement must fit on one
      // line. All lines run in one transaction. An exception skips setTransactionSuccessful, so
      // endTransaction rolls back that script's statements.
      BufferedReader br = null;

      try {
        db.beginTransaction();
        String line;
        br = new BufferedReader(new InputStreamReader(context.getAssets().open("migration/" + fileName)));
        while ((line = br.readLine()) != null) {
          db.execSQL(line);
        }
        db.setTransactionSuccessful();
      } catch (Exception e) {
        MyLog.w(TAG, e, "ERROR while copying the database file!");
      } finally {
        if (db != null) {
          try {
            db.endTransaction();
          } catch (Exception e) {
            MyLog.w(TAG, e, "ERROR while closing the new database!");
          }
        }
        if (br != null) {
          try {
            br.close();
          } catch (Exception e) {
            MyLog.w(TAG, e, "ERROR while closing the input stream!");
          }
        }
      }
    }

    /**
     * Converts every old award through importFromOld. Then, for each person, it records
     * Person.getCashedOutPoints as a cash-out and links the default rewards. It all runs in one
     * transaction, so an exception anywhere leaves that transaction unmarked as successful and it
     * rolls back.
     */
    private void importAwards(SQLiteDatabase db) {
      try {
        db.beginTransaction();
        List<Award> allOldAwards = AwardOld.getAllOldAwards(db);
        for (Award award : allOldAwards) {
          award.importFromOld(db);
        }

        List<Person> allPeople = Person.getAllPeople(db);
        for (Person person : allPeople) {
          Award.cashOutRewardPoints(db, person.getId(), person.getCashedOutPoints());
          DatabaseAdapter.insertDefaultRewards(db, person.getId());
        }

        db.setTransactionSuccessful();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (db != null) {
          db.endTransaction();
        }
      }
    }

    /**
     * Returns true if the database exists.
     *
     * @param context context
     * @return boolean
     */
    public boolean isDbExist(Context context) {
      MyLog.v(TAG, "isDbExist()");

      // Compares against dbName, the name passed to the constructor, not the DATABASE_NAME
      // constant directly.
      List<String> list = Arrays.asList(context.databaseList());
      return list.contains(dbName);
    }

    /**
     * Executes the bundled sql dump and inserts the default data.
     *
     * @param context  context
     * @param listener progress listener
     */
    private void initDataBase(Context context, InitializationTask listener) throws IOException {
      // Reads the raw dump twice. The first pass counts lines to size the progress bar; the second
      // executes each line as one statement inside a single transaction. If counting fails, nbLine
      // stays 0 and no progress increments are sent.
      MyLog.v(TAG, "initDataBase()");

      /** Count number of line */
      int nbLine = 0;
      try {
        nbLine = Utils.countNumberOfLine(context.getResources().openRawResource(R.raw.stm_db_sql_dump));

        if (listener != null) listener.initProgressBar(nbLine);

      } catch (Exception e) {
        MyLog.w(TAG, e, "ERROR while counting nb line!");
      }


      /** Create database */
      SQLiteDatabase dataBase = null;
      BufferedReader br = null;
      try {
        // Called from within the helper's constructor, this creates the file, runs the empty
        // onCreate, and records DATABASE_VERSION before any dump line executes.
        dataBase = getWritableDatabase();
        dataBase.beginTransaction();
        String line;
        br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.stm_db_sql_dump), "UTF8"));

        int nbLineCount = 0;

        while ((line = br.readLine()) != null) {
          dataBase.execSQL(line);
          if (nbLine > 0) {
            nbLineCount++;
            if (listener != null) listener.incrementProgressBar(nbLineCount);
          }
        }

        // The default person, tasks and rewards are inserted on the same handle and transaction as
        // the dump, so they commit or roll back together with it.
        String defaultPersonId = DatabaseAdapter.insertDefaultPerson(dataBase);
        DatabaseAdapter.insertDefaultTasks(dataBase, defaultPersonId);
        DatabaseAdapter.insertDefaultRewards(dataBase, defaultPersonId);

        // Both timestamps are epoch milliseconds from Date.getTime, taken at the moment this
        // statement is built.
        dataBase.execSQL("UPDATE Person SET CreatedAt = " + new Date().getTime() + " , UpdatedAt = " + new Date().getTime() + " WHERE Id = '" + defaultPersonId + "';");

        dataBase.setTransactionSuccessful();
      } catch (Exception e) {
        MyLog.w(TAG, e, "ERROR while copying the database file!");
      } finally {
        if (dataBase != null) {
          try {
            dataBase.endTransaction();
            // The handle is closed once creation finishes, so DatabaseAdapter.open later obtains
            // its own through getWritableDatabase.
            dataBase.close();
          } catch (Exception e) {
            MyLog.w(TAG, e, "ERROR while closing the new database!");
          }
        }
        if (br != null) {
          try {
            br.close();
          } catch (Exception e) {
            MyLog.w(TAG, e, "ERROR while closing the input stream!");
          }
        }
      }
    }

  }
}
