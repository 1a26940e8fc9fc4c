/*
 * Loads everything needed to log a workout and turns it into a sectioned list of blocks and
 * exercises. Loading runs as a chain: requestData fetches the user and the exercise favorites; the
 * user response fetches a plan workout or a saved user workout, whose exercise ids drive one
 * history request and then one detail request per exercise, after which the form object is built
 * or filled and the view model regenerated. Each request guards itself with its own bit flag and
 * reports start, update and resolution to the delegate under a string key. Later edits (replace,
 * add, remove, fold) change the shared workoutForm, exercises and exerciseHistory and rebuild the
 * sections.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.InProgressWorkoutFormCache;
import com.jallafen.android.common.fragments.exercises.ExerciseHistoryDataSource;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.Favorite;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.log.LogWorkoutExerciseCellView;
import com.jallafen.android.common.views.plans.PlanWorkoutInstructionsCellView;
import com.jallafen.android.common.views.plans.PlanWorkoutScoringCellView;
import com.jallafen.android.common.views.workouts.LogWorkoutBlockHeaderView;
import com.lorretor.android.util.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;
import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LogWorkoutDataSource extends ScreenDataSourceAdapter implements
    StickyListHeadersAdapter,
    ScreenDataSourceAdapter.SelectionDelegate {

  /**
   * Tells the first constructor whether the id it receives names a plan workout or a saved user
   * workout.
   */
  public enum ObjectType {
    USER_WORKOUT,
    PLAN_WORKOUT
  }

  /**
   * Distinct single-bit flags, one per request kind, passed to the base class's loading, loaded
   * and failed bookkeeping; e.g. REQUEST_EXERCISES is 16 and REQUEST_FAVORITES is 32.
   */
  private static final int REQUEST_USER = 1 << 0;
  private static final int REQUEST_PLAN_WORKOUT = 1 << 1;
  private static final int REQUEST_USER_WORKOUT = 1 << 2;
  private static final int REQUEST_USER_WORKOUT_BLOCK_EXERCISES = 1 << 3;
  private static final int REQUEST_EXERCISES = 1 << 4;
  private static final int REQUEST_FAVORITES = 1 << 5;

  protected User user;
  protected Long userId;

  private UserWorkout userWorkout;
  protected Long userWorkoutId;

  private PlanWorkout planWorkout;
  protected Long planWorkoutId;
  protected DateTime date;
  /**
   * Exercise details keyed by exercise id; replaced as a whole by processExercisesResponse and
   * extended in place by addExercises.
   */
  private Map<Long, Exercise> exercises;
  /**
   * One history entry per exercise id; when several entries share an id in
   * processUserWorkoutBlockExercisesResponse, the last one put wins.
   */
  private Map<Long, UserWorkoutBlockExercise> exerciseHistory;
  /**
   * The editable workout being logged; null until processExercisesResponse builds it, unless it
   * was passed to the second constructor. Rows built in generateViewModelDebounced hold references
   * to its block and exercise forms.
   */
  protected UserWorkoutFormObject workoutForm;
  /**
   * Null until the favorites request succeeds, which keeps canShowData false even when the user
   * has no favorites at all.
   */
  private Map<Long, Favorite> favorites;

  /**
   * Stores the id under the field matching type and schedules the load chain 10 ms later on a
   * Handler bound to the constructing thread's looper, so requests start after the constructor has
   * returned. With a null type no id is kept and nothing is scheduled.
   */
  public LogWorkoutDataSource(Context context,
                              ScreenDataSourceAdapter.ScreenDataSourceDelegate delegate,
                              ScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                              Long userId, DateTime date, Long planWorkoutOrUserWorkoutId, ObjectType type) {
    super(context, delegate, selectionDelegate);

    this.userId = userId;
    this.date = date;
    exercises = new HashMap();

    if (type == ObjectType.PLAN_WORKOUT) {
      planWorkoutId = planWorkoutOrUserWorkoutId;

      Runnable r = new Runnable() {
        @Override
        public void run() {
          requestData();
        }
      };

      new Handler().postDelayed(r, 10);
    } else if (type == ObjectType.USER_WORKOUT) {
      userWorkoutId = planWorkoutOrUserWorkoutId;

      Runnable r = new Runnable() {
        @Override
        public void run() {
          requestData();
        }
      };

      new Handler().postDelayed(r, 10);
    }
  }

  /**
   * Resumes from an existing form: the user id comes from the form, and processUserResponse later
   * fetches the form's plan workout, if any, and history for the form's exercises.
   */
  public LogWorkoutDataSource(Context context,
                              ScreenDataSourceAdapter.ScreenDataSourceDelegate delegate,
                              ScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                              UserWorkoutFormObject workoutForm) {
    super(context, delegate, selectionDelegate);

    userId = workoutForm.getUserId();
    this.workoutForm = workoutForm;
    exercises = new HashMap();

    Runnable r = new Runnable() {
      @Override
      public void run() {
        requestData();
      }
    };

    new Handler().postDelayed(r, 10);
  }

  public Map<Long, Exercise> getExercises() {
    return exercises;
  }

  public Map<Long, Favorite> getFavorites() {
    return favorites;
  }

  /**
   * Starts the two independent roots of the load chain; every later request is triggered from a
   * response handler rather than from here.
   */
  @Override
  public void requestData() {
    requestUser();
    requestFavorites();
  }

  private void requestUser() {
    // Returns early while this request is already marked loading, so a repeated requestData does
    // not start a second user fetch.
    if (isLoading(REQUEST_USER)) return;

    setLoading(REQUEST_USER);
    clearLoaded(REQUEST_USER);
    clearFailed(REQUEST_USER);
    notifyDelegateRequestStarted("user");

    User.show(userId, null, Api.HTTPCachePolicy.XOR)
        .done(new DoneCallback() {
          @Override
          public void onDone(Object result) {
            setLoaded(REQUEST_USER);

            Api.ApiResponse r = (Api.ApiResponse)result;
            // Processing runs before the update notice, so the chained plan or user workout
            // request has already started when the delegate hears about the user.
            processUserResponse((User)r.getResult());

            notifyDelegateDataUpdated("user");
          }
        })
        .fail(new FailCallback() {
          @Override
          public void onFail(Object result) {
            setFailed(REQUEST_USER);
          }
        })
        .always(new AlwaysCallback() {
          @Override
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            // Runs after both success and failure, so the loading bit is cleared and the delegate
            // sees the request resolve either way.
            clearLoading(REQUEST_USER);
            notifyDelegateRequestResolved("user");
          }
        });
  }

  private void requestFavorites() {
    if (isLoading(REQUEST_FAVORITES)) return;

    setLoading(REQUEST_FAVORITES);
    clearLoaded(REQUEST_FAVORITES);
    clearFailed(REQUEST_FAVORITES);
    notifyDelegateRequestStarted("favorites");

    Map params = new HashMap<String, Object>() {{
      put("type", "exercise");
      put("fetch_all", true);
    }};

    // Favorites load beside the user chain, not after it; their arrival alone can make canShowData
    // true once everything else is present.
    Favorite.index(params, Api.HTTPCachePolicy.PriorityCache)
        .done(new DoneCallback() {
          @Override
          public void onDone(Object result) {
            clearLoading(REQUEST_FAVORITES);
            setLoaded(REQUEST_FAVORITES);

            Api.ApiResponse r = (Api.ApiResponse)result;
            processFavoritesResponse((List<Favorite>)r.getResult());

            notifyDelegateDataUpdated("favorites");
          }
        })
        .fail(new FailCallback() {
          @Override
          public void onFail(Object result) {
            setFailed(REQUEST_FAVORITES);
          }
        })
        .always(new AlwaysCallback() {
          @Override
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            clearLoading(REQUEST_FAVORITES);
            notifyDelegateRequestResolved("favorites");
          }
        });
  }

  /**
   * Takes the id as an argument because it may come from the constructor, from the saved user
   * workout or from the resumed form.
   */
  private void requestPlanWorkout(Long workoutId) {
    if (isLoading(REQUEST_PLAN_WORKOUT)) return;

    setLoading(REQUEST_PLAN_WORKOUT);
    clearLoaded(REQUEST_PLAN_WORKOUT);
    clearFailed(REQUEST_PLAN_WORKOUT);
    notifyDelegateRequestStarted("planWorkout");

    PlanWorkout.show(workoutId, null, Api.HTTPCachePolicy.PriorityCache)
        .done(new DoneCallback() {
          @Override
          public void onDone(Object result) {
            clearLoading(REQUEST_PLAN_WORKOUT);
            setLoaded(REQUEST_PLAN_WORKOUT);

            Api.ApiResponse r = (Api.ApiResponse)result;
            processPlanWorkoutResponse((PlanWorkout)r.getResult());

            notifyDelegateDataUpdated("planWorkout");
          }
        })
        .fail(new FailCallback() {
          @Override
          public void onFail(Object result) {
            setFailed(REQUEST_PLAN_WORKOUT);
          }
        })
        .always(new AlwaysCallback() {
          @Override
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            clearLoading(REQUEST_PLAN_WORKOUT);
            notifyDelegateRequestResolved("planWorkout");
          }
        });
  }

  /**
   * Uses the id stored by the first constructor; reached only from processUserResponse when no
   * plan workout id was given.
   */
  private void requestUserWorkout() {
    if (isLoading(REQUEST_USER_WORKOUT)) return;

    setLoading(REQUEST_USER_WORKOUT);
    clearLoaded(REQUEST_USER_WORKOUT);
    clearFailed(REQUEST_USER_WORKOUT);
    notifyDelegateRequestStarted("userWorkout");

    Map params = new HashMap<String, Object>() {{
      put("all_fields", true);
    }};

    UserWorkout.show(userWorkoutId, params, Api.HTTPCachePolicy.PriorityCache)
        .done(new DoneCallback() {
          @Override
          public void onDone(Object result) {
            clearLoading(REQUEST_USER_WORKOUT);
            setLoaded(REQUEST_USER_WORKOUT);

            Api.ApiResponse r = (Api.ApiResponse)result;
            processUserWorkoutResponse((UserWorkout)r.getResult());

            notifyDelegateDataUpdated("userWorkout");
          }
        })
        .fail(new FailCallback() {
          @Override
          public void onFail(Object result) {
            setFailed(REQUEST_USER_WORKOUT);
          }
        })
        .always(new AlwaysCallback() {
          @Override
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            clearLoading(REQUEST_USER_WORKOUT);
            notifyDelegateRequestResolved("userWorkout");
          }
        });
  }

  /**
   * Fetches history for each exercise id in parallel and, on success, continues to
   * requestExercises with the same ids. An empty list skips the network: history becomes an empty
   * map and the chain goes straight on.
   */
  private void requestUserWorkoutBlockExercises(final List<Long> exerciseIds) {
    if (isLoading(REQUEST_USER_WORKOUT_BLOCK_EXERCISES)) return;

    if (exerciseIds.size() < 1) {
      processUserWorkoutBlockExercisesResponse(exerciseIds, null);
      return;
    }

    List requests = new ArrayList();

    for (Long id : exerciseIds) {
      Map params = ExerciseHistoryDataSource.apiParamsExerciseHistory(id);
      // One request per id; for three ids the combined promise waits for three responses.
      requests.add(UserWorkoutBlockExercise.index(userId, params, Api.HTTPCachePolicy.XOR));
    }

    setLoading(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
    clearLoaded(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
    clearFailed(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
    notifyDelegateRequestStarted("userWorkoutBlockExercises");

    // The done callback runs only after every request succeeds; a single failure marks the batch
    // failed and stops the chain, leaving workoutForm as it was.
    new DefaultDeferredManager()
        .when((Promise[])requests.toArray(new Promise[requests.size()]))
        .done(new DoneCallback<MultipleResults>() {
          @Override
          public void onDone(MultipleResults results) {
            List<UserWorkoutBlockExercise> res = new ArrayList();

            for (OneResult r : results) {
              Api.ApiResponse response = (Api.ApiResponse)r.getResult();
              // Each response is a list; entries from all exercises are merged here and keyed by
              // exercise id afterwards.
              List<UserWorkoutBlockExercise> ex = (List)response.getResult();
              res.addAll(ex);
            }

            clearLoading(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
            setLoaded(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);

            processUserWorkoutBlockExercisesResponse(exerciseIds, res);

            notifyDelegateDataUpdated("userWorkoutBlockExercises");
          }
        })
        .fail(new FailCallback() {
          @Override
          public void onFail(Object result) {
            setFailed(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
          }
        })
        .always(new AlwaysCallback() {
          @Override
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            clearLoading(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
            notifyDelegateRequestResolved("userWorkoutBlockExercises");
          }
        });
  }

  /**
   * Loads details for each id in parallel and ends the chain by building the form. With no ids it
   * goes straight to processExercisesResponse with null, which still builds the form.
   */
  private void requestExercises(final List<Long> exerciseIds) {
    if (isLoading(REQUEST_EXERCISES)) return;

    if (exerciseIds.size() < 1) {
      processExercisesResponse(null);
      return;
    }

    List requests = new ArrayList();

    for (Long id : exerciseIds) {
      requests.add(Exercise.show(id, null, Api.HTTPCachePolicy.XOR));
    }

    setLoading(REQUEST_EXERCISES);
    clearLoaded(REQUEST_EXERCISES);
    clearFailed(REQUEST_EXERCISES);
    notifyDelegateRequestStarted("exercises");

    new DefaultDeferredManager()
        .when((Promise[])requests.toArray(new Promise[requests.size()]))
        .done(new DoneCallback<MultipleResults>() {
          @Override
          public void onDone(MultipleResults results) {

            // A failure while unpacking or processing is logged and reported instead of thrown;
            // then the loaded bit is not set and no data-updated notice is sent, though the always
            // callback still clears loading.
            try {
              List<Exercise> res = new ArrayList();

              for (OneResult r : results) {
                Api.ApiResponse response = (Api.ApiResponse) r.getResult();
                Exercise ex = (Exercise) response.getResult();
                res.add(ex);
              }

              clearLoading(REQUEST_EXERCISES);
              setLoaded(REQUEST_EXERCISES);

              processExercisesResponse(res);
              notifyDelegateDataUpdated("exercises");
            } catch (Exception ex) {
              String stackTrace = Log.getStackTraceString(ex);
              Log.e("ScreenDataSourceAdapter", "" + ex.getMessage());
              Log.e("ScreenDataSourceAdapter", stackTrace);

              FirebaseCrashlytics.getInstance().log("" + ex.getMessage());
              FirebaseCrashlytics.getInstance().log(stackTrace);
              FirebaseCrashlytics.getInstance().recordException(new Error("ScreenDataSourceAdapter"));
            }
          }
        })
        .fail(new FailCallback() {
          @Override
          public void onFail(Object result) {
            setFailed(REQUEST_EXERCISES);
          }
        })
        .always(new AlwaysCallback() {
          @Override
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            clearLoading(REQUEST_EXERCISES);
            notifyDelegateRequestResolved("exercises");
          }
        });
  }

  /**
   * Picks the next request by precedence: the constructor's plan workout id, then its user workout
   * id, then a plan workout named by a resumed form. A resumed form also gets its history fetched
   * right away, since its exercise ids are already known.
   */
  private void processUserResponse(User user) {
    this.user = user;

    if (planWorkoutId != null) {
      requestPlanWorkout(planWorkoutId);
    } else if (userWorkoutId != null) {
      requestUserWorkout();
    } else if (workoutForm != null && workoutForm.getPlanWorkoutId() != null) {
      requestPlanWorkout(workoutForm.getPlanWorkoutId());
    }

    if (workoutForm != null) {
      requestUserWorkoutBlockExercises(workoutForm.allExerciseIds());
    }
  }

  /**
   * Keys favorites by the favorited object's id, so two favorites for one id keep only the last.
   */
  private void processFavoritesResponse(List<Favorite> favorites) {
    this.favorites = new HashMap();

    for (Favorite fav : favorites) {
      this.favorites.put(fav.getFavoriteableId(), fav);
    }

    // Regenerates so the list appears if favorites were the last piece missing.
    generateViewModel();
  }

  /**
   * Merges the plan's exercise ids with a resumed form's through a set, so an id in both is
   * fetched once; e.g. plan ids {3, 5} and form ids {5, 8} give three requests.
   */
  private void processPlanWorkoutResponse(PlanWorkout planWorkout) {
    this.planWorkout = planWorkout;
    Set<Long> exerciseIds = new HashSet(this.planWorkout.allExerciseIds());

    if (workoutForm != null) {
      exerciseIds.addAll(workoutForm.allExerciseIds());
    }

    requestUserWorkoutBlockExercises(new ArrayList(exerciseIds));
  }

  /**
   * A saved workout linked to a plan also fetches that plan, alongside its own exercise history.
   */
  private void processUserWorkoutResponse(UserWorkout userWorkout) {
    this.userWorkout = userWorkout;

    if (this.userWorkout.getPlanWorkoutId() != null) {
      requestPlanWorkout(this.userWorkout.getPlanWorkoutId());
    }

    requestUserWorkoutBlockExercises(this.userWorkout.allExerciseIds());
  }

  /**
   * Resets history on every call, so a null list (no ids) leaves it empty rather than holding old
   * entries.
   */
  private void processUserWorkoutBlockExercisesResponse(List<Long> exerciseIds,
                                                        List<UserWorkoutBlockExercise> blockExercises) {
    exerciseHistory = new HashMap();

    if (blockExercises != null) {
      for (UserWorkoutBlockExercise ex : blockExercises) {
        exerciseHistory.put(ex.getExerciseId(), ex);
      }
    }

    requestExercises(exerciseIds);
  }

  /**
   * Rebuilds the map from scratch, leaving it empty for a null list, then decides how workoutForm
   * is made.
   */
  private void processExercisesResponse(List<Exercise> exercises) {
    this.exercises = new HashMap();

    if (exercises != null) {
      for (Exercise ex : exercises) {
        this.exercises.put(ex.getExerciseId(), ex);
      }
    }

    // Plan only, nothing resumed: a new form from the plan for userId and date. Here exercises is
    // the method's list parameter, not the map field.
    if (planWorkout != null && userWorkout == null && this.workoutForm == null) {
      this.workoutForm = new UserWorkoutFormObject(planWorkout, exercises, exerciseHistory, userId, date);
    } else if (userWorkout != null && date != null) {
      this.workoutForm = new UserWorkoutFormObject(userWorkout, exercises, exerciseHistory);
      this.workoutForm.setUserWorkoutId(0L);
      this.workoutForm.setFavorite(false);
      this.workoutForm.populateWorkoutDateFromLocalDate(date);
      this.workoutForm.populateLoggedAtFromLocalDate(date);
    } else if (userWorkout != null) {
      this.workoutForm = new UserWorkoutFormObject(userWorkout, exercises, exerciseHistory);
    } else if (this.workoutForm != null) {
      this.workoutForm.fillExercises(this.exercises);
    }

    generateViewModel();
  }

  @Override
  protected void generateViewModelDebounced() {
    // Builds nothing until user, form and favorites are present and the base class reports no load
    // running, which also keeps workoutForm non-null in the loop below.
    if (!canShowData()) return;

    sections = new ArrayList();

    // Optional leading sections: plan instructions when non-empty, then plan scoring when that
    // cell says it applies. Each takes one section index, shifting every block section after it.
    if (planWorkout != null && StringUtils.stringNotNullOrEmpty(planWorkout.getInstructions())) {
      final List rows = new ArrayList();

      sections.add(new HashMap<String, Object>() {{
        put("rows", rows);
      }});

      rows.add(new HashMap<String, Object>() {{
        put("type", PlanWorkoutInstructionsCellView.class);
        put("instructions", planWorkout.getInstructions());
      }});
    }

    if (planWorkout != null && PlanWorkoutScoringCellView.shouldShow(planWorkout)) {
      final List rows = new ArrayList();

      sections.add(new HashMap<String, Object>() {{
        put("rows", rows);
      }});

      rows.add(new HashMap<String, Object>() {{
        put("type", PlanWorkoutScoringCellView.class);
        put("planWorkout", planWorkout);
      }});
    }

    // One section per block, each with a foldable header and one row per exercise.
    for (int i = 0; i < workoutForm.getBlocks().size(); i++) {
      final UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(i);
      final List rows = new ArrayList();

      sections.add(new HashMap<String, Object>() {{
        put("header", new HashMap<String, Object>() {{
          put("type", LogWorkoutBlockHeaderView.class);
          put("expanded", true);
          put("workoutBlockForm", blockForm);

          // The section is not added yet, so the current size is its index
          put("tap", new HashMap<String, Object>() {{
            put("action", "toggle");
            put("type", "section");
            put("value", "" + sections.size());
          }});
        }});

        put("rows", rows);
      }});

      for (int j = 0; j < blockForm.getExercises().size(); j++) {
        final UserWorkoutBlockExerciseForm exerciseForm = blockForm.getExercises().get(j);
        // Null when the id has no entry in the exercise map; the cell receives it as is.
        final Exercise ex = exercises.get(exerciseForm.getExerciseId());

        // Row id is the block index and exercise index inside workoutForm, not the section index;
        // e.g. the third exercise of the second block is "1:2", matching the position and
        // subPosition taken by replaceExerciseIndex and removeExercise.
        final String itemId = "" + i + ":" + j;

        rows.add(new HashMap<String, Object>() {{
          put("type", LogWorkoutExerciseCellView.class);
          put("blockForm", blockForm);
          put("exerciseForm", exerciseForm);
          put("exercise", ex);
          put("workoutHasSpecialBlocks", workoutForm.getHasSpecialBlocks());

          put("tap", new HashMap<String, Object>() {{
            put("action", "log");
            put("type", "exercise");
            put("value", itemId);
          }});

          put("swipe", new HashMap<String, Object>() {{
            put("action", "delete");
            put("type", "exercise");
            put("value", itemId);
          }});
        }});
      }
    }

    notifyDataSetChanged();
  }

  @Override
  public Boolean canShowData() {
    // The no-argument isLoading comes from the base class; while it reports a load, sections are
    // not rebuilt.
    return user != null && workoutForm != null && favorites != null && !isLoading();
  }

  /**
   * Folds or unfolds the block whose header tap carried this section index.
   */
  public void toggleSectionVisibility(Long sectionIndex) {
    // Only block sections carry a header map with an expanded flag, so the index must be one taken
    // from a block header's tap value.
    Map<String, Object> header = (Map<String, Object>)sections.get(sectionIndex.intValue()).get("header");
    header.put("expanded", !(Boolean)header.get("expanded"));
    notifyDataSetChanged();
  }

  /**
   * Swaps the exercise at block position, index subPosition, for its alternate whose id matches
   * replacementId (compared as int values) and returns that alternate's index, or -1 with nothing
   * changed. E.g. alternates with ids 5 and 9 and replacementId 9 return 1.
   */
  public Integer replaceExerciseIndex(Integer position, Integer subPosition, Long replacementId) {
    UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(position);
    UserWorkoutBlockExerciseForm exerciseForm = blockForm.getExercises().get(subPosition);

    for (int i = 0; i < exerciseForm.getAllAlternateExercises().size(); i++) {
      AltExercise alt = exerciseForm.getAllAlternateExercises().get(i);

      if (alt.getExerciseId().intValue() == replacementId.intValue()) {
        Exercise ex = exercises.get(replacementId);
        // Built from the alternate and its loaded details, which are null if replacementId is not
        // in the map; it inherits the full alternate list so it can be swapped again.
        UserWorkoutBlockExerciseForm newForm = new UserWorkoutBlockExerciseForm(alt, ex, exerciseHistory);
        newForm.setAllAlternateExercises(exerciseForm.getAllAlternateExercises());

        blockForm.getExercises().set(subPosition, newForm);

        generateViewModel();

        return i;
      }
    }

    return -1;
  }

  /**
   * Loads details, and history where reachable, for exercises given as id strings, then appends
   * them to the form and rebuilds. A string that does not parse as a long makes Long.valueOf throw
   * NumberFormatException and no promise is returned.
   */
  public Promise addExercises(final List<String> exerciseIds) {
    // With no ids, returns a promise resolved with null 100 ms later on the calling thread's
    // Handler, so callers attach callbacks the same way in both cases.
    if (exerciseIds.size() < 1) {
      final Deferred deferred = new DeferredObject();
      Promise promise = deferred.promise();

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          deferred.resolve(null);
        }
      }, 100);

      return promise;
    }

    List requests = new ArrayList();

    for (String exerciseIdString : exerciseIds) {
      Long exerciseId = Long.valueOf(exerciseIdString);
      requests.add(Exercise.show(exerciseId, null, Api.HTTPCachePolicy.XOR));

      Map params = ExerciseHistoryDataSource.apiParamsExerciseHistory(exerciseId);

      // History is requested only when online or when a cached copy exists; e.g. offline with ids
      // "12" and "40" and a cache only for 12 gives three requests: two details and one history.
      Boolean hasCache = UserWorkoutBlockExercise.hasCachedData(userId, params);
      if (isConnected() || hasCache) {
        requests.add(UserWorkoutBlockExercise.index(userId, params, Api.HTTPCachePolicy.XOR));
      }
    }

    // The callback runs only when every request succeeds; results are told apart by type, not
    // position, since some history requests may be absent.
    Promise promise = new DefaultDeferredManager()
        .when((Promise[])requests.toArray(new Promise[requests.size()]))
        .then(new DoneCallback<MultipleResults>() {
          @Override
          public void onDone(MultipleResults results) {
            for (OneResult r : results) {
              Api.ApiResponse response = (Api.ApiResponse)r.getResult();

              if (response.getResult() instanceof Exercise) {
                Exercise ex = (Exercise)response.getResult();
                exercises.put(ex.getExerciseId(), ex);
              }

              if (response.getResult() instanceof List && ((List)response.getResult()).size() > 0) {
                List<UserWorkoutBlockExercise> ex = (List)response.getResult();

                if (ex != null && ex.size() > 0) {
                  UserWorkoutBlockExercise first = ex.get(0);
                  // Only the first history entry of each response is kept for its exercise id.
                  exerciseHistory.put(first.getExerciseId(), first);
                }
              }
            }

            List<Exercise> exs = new ArrayList();

            // Rebuilds the list in the caller's order from the map; an id with no loaded details
            // adds null.
            for (String exerciseIdString : exerciseIds) {
              Long exerciseId = Long.valueOf(exerciseIdString);
              exs.add(exercises.get(exerciseId));
            }

            workoutForm.addExercises(exs, exerciseHistory);
            generateViewModel();
          }
        });

    return promise;
  }

  /**
   * Deletes exercise subPosition from block position; a block left empty is dropped, which shifts
   * later block indices and so every later "i:j" row id, hence the rebuild.
   */
  public void removeExercise(Integer position, Integer subPosition) {
    UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(position);
    // The int cast selects List.remove(int index); passing the Integer would call remove(Object)
    // and remove nothing, since the list holds forms.
    blockForm.getExercises().remove((int)subPosition);

    if (blockForm.getExercises().size() < 1) {
      workoutForm.getBlocks().remove(blockForm);
    }

    generateViewModelDebounced();
  }

  /**
   * Reads the active network through the application context; no active network counts as offline.
   */
  protected boolean isConnected() {
    ConnectivityManager cm =
        (ConnectivityManager)Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnected();
  }

  // UserWorkoutForm saving and loading methods

  public static void saveUserWorkoutForm(final UserWorkoutFormObject form) {
    // Stores the form in the shared in-progress cache, independent of any data source instance;
    // loadSavedUserWorkoutForm reads it back and removeSavedInProgressUserWorkoutForm erases it.
    InProgressWorkoutFormCache.getSharedInstance().setData(form);
  }

  public static void removeSavedInProgressUserWorkoutForm() {
    InProgressWorkoutFormCache.getSharedInstance().erase();
  }

  public static UserWorkoutFormObject loadSavedUserWorkoutForm() {
    return InProgressWorkoutFormCache.getSharedInstance().getData();
  }
}
