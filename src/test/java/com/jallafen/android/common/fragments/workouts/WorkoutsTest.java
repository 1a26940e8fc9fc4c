/*
 * Robolectric tests for the workout screens reached from the dashboard: choosing a scheduled,
 * recent or custom workout, the plan view, the logger, summaries, edits, trainer mode and timers.
 * Each test calls start, which logs in and waits for settings and dashboard cells, then moves
 * between screens by finding visible text. views walks the view tree, shown and showing find a
 * TextView by its exact text, around climbs to the view holding an id, and tap clicks a row's item
 * button. Saved results are checked by fetching workouts from the server with the HTTP cache
 * ignored. The in-progress form cache is erased after each test because one test depends on it
 * surviving across activities.
 */
package com.jallafen.android.common.fragments.workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.jallafen.android.common.R;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.caches.InProgressWorkoutFormCache;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.dashboard.DashDayFragment;
import com.jallafen.android.common.fragments.dashboard.DashboardParentFragment;
import com.jallafen.android.common.fragments.plans.PlanWorkoutFragment;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.DSEditText;
import com.jallafen.android.common.views.DashboardEventCellView;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;
import com.jallafen.android.common.views.log.LogWorkoutExerciseCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseHeaderView;

import org.jdeferred.Promise;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The workout screens from the dashboard's "Log" bar and events, against the stand-in server.
 */
@Config(qualifiers = "h800dp")
public class WorkoutsTest extends ServerCase {

    /**
     * Set by start and replaced in one test by a newly built activity. All view helpers read
     * through this field.
     */
    private MainActivity main;

    @After
    public void forgetForm() {
        // The form cache outlives activities, so an unsaved entry left by one test would make the
        // next test's dashboard offer it.
        InProgressWorkoutFormCache.getSharedInstance().erase();
    }

    private void start(String email, String password) throws Exception {
        main = startMain(email, password);
        // Waits for non-null settings data, which the timer test later reads and changes.
        waitFor(() -> UserSettingsCache.getSharedInstance().getData());
        // The dashboard counts as ready once at least one event cell is shown.
        waitFor(() -> views(DashboardEventCellView.class, decor()).size() > 0);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given milliseconds and runs every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View decor() {
        return main.getWindow().getDecorView();
    }

    private <T> T opened(Class<T> screen) throws Exception {
        // Same rule as ProfileTest.screen: the content fragment must be of that class and resumed,
        // and null keeps waitFor polling.
        return screen.cast(waitFor(() -> screen.isInstance(content(main)) && content(main).isResumed() ? content(main) : null));
    }

    /**
     * Depth-first search with each parent before its children. isShown skips views hidden by
     * themselves or by any ancestor, and enter relies on this tree order for a dialog's inputs.
     */
    private static <T extends View> List<T> views(Class<T> type, View view) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(type, ((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static TextView shown(View root, String text) {
        // Exact full-text match, with the first view in tree order winning. null when nothing
        // matches, which lets waitFor keep polling.
        return views(TextView.class, root).stream().filter(view -> view.getText().toString().equals(text)).findFirst().orElse(null);
    }

    private TextView shown(String text) {
        return shown(decor(), text);
    }

    private TextView showing(String text) throws Exception {
        return waitFor(() -> shown(text));
    }

    /** The row, or other view, around the text that holds the id. */
    private View around(String text, int id) throws Exception {
        View view = showing(text);
        // Climbs parents until an ancestor contains the id, so the text must sit inside some view
        // that holds it.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private void tap(String text) throws Exception {
        // Rows in these lists respond to taps on their item button child, not on the row itself.
        around(text, R.id.itemButtonView).performClick();
    }

    /** Taps the action bar item with the label. */
    private void menu(int label) {
        // Action bar items are found by the framework's ActionMenuItemView class name and their
        // label. get() throws if the item is not visible, which fails the test.
        views(TextView.class, decor()).stream().filter(item -> item.getClass().getSimpleName().equals("ActionMenuItemView")
                && item.getText().toString().equals(main.getString(label))).findFirst().get().performClick();
    }

    private void logBar() throws Exception {
        // The bottom bar may stay hidden until the dashboard has loaded.
        waitFor(() -> main.findViewById(R.id.bottomBar).isShown());
        main.findViewById(R.id.bottomBar).performClick();
    }

    /** From the workout types, the kind of workout. */
    private void choose(int choice) throws Exception {
        opened(LogWorkoutTypesFragment.class);
        tap(main.getString(choice));
    }

    private void openPlan(String name) throws Exception {
        choose(R.string.scheduled_workout_choice);
        opened(ScheduledWorkoutsFragment.class);
        tap(name);
        opened(PlanWorkoutFragment.class);
    }

    private static AlertDialog dialog() throws Exception {
        // Only a dialog that is showing counts, so one dismissed earlier is never returned.
        return (AlertDialog) waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
    }

    /** Fills the open dialog's inputs in order, then presses its positive button. */
    private static void enter(String... values) throws Exception {
        AlertDialog sets = dialog();
        List<EditText> inputs = views(EditText.class, sets.getWindow().getDecorView());
        for (int i = 0; i < values.length; i++) {
            // Extra inputs beyond the values are left as they are. More values than inputs throws
            // IndexOutOfBoundsException.
            inputs.get(i).setText(values[i]);
        }
        sets.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Object result(Promise promise) throws Exception {
        final Object[] result = {null};
        // waitFor polls until the result is non-null, so a response whose result is null would
        // only time out.
        promise.done(response -> result[0] = ((Api.ApiResponse) response).getResult());
        return waitFor(() -> result[0]);
    }

    private static UserWorkout workout(long id) throws Exception {
        // Ignoring the HTTP cache means a save is checked against the server's current copy.
        return (UserWorkout) result(UserWorkout.show(id, UserWorkoutDataSource.apiParamsWorkout(), Api.HTTPCachePolicy.Ignore));
    }

    private static List<UserWorkout> workoutsOf(long userId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        return (List<UserWorkout>) result(UserWorkout.index(params, Api.HTTPCachePolicy.Ignore));
    }

    /** The event of the dashboard cell showing a logged workout with that name. */
    private Event logged(String name) throws Exception {
        // Only cells whose event has the "summary" affinity are logged workouts, and the first one
        // with the exact name is taken.
        return waitFor(() -> views(DashboardEventCellView.class, decor()).stream().map(DashboardEventCellView::getEvent)
                .filter(event -> event != null && event.getAffinity().equals("summary") && event.getText().equals(name)).findFirst().orElse(null));
    }

    /** Opens a logged workout as a tap on its dashboard cell does. */
    private void openSummary(int daysAgo, String name) throws Exception {
        ((DashDayFragment) content(main).getChildFragmentManager().findFragmentById(R.id.childFrame)).setCurrentDay(DateUtils.getLenientDay().minusDays(daysAgo));
        ((DashboardParentFragment) content(main)).handleMessage("showEvent", logged(name));
        // Setting the day first lets the summary cell for that day be found, and handleMessage
        // then opens it as a tap would.
        opened(UserWorkoutFragment.class);
    }

    @Test
    public void logBarChoosesScheduledRecentOrCustomForTheDay() throws Exception {
        start("alex@example.com", "password1");
        logBar();
        choose(R.string.scheduled_workout_choice);
        opened(ScheduledWorkoutsFragment.class);
        // The loop visits day -2, 0 and +2, so the headers two days back, today and two days ahead
        // must all appear.
        for (int day = -2; day <= 2; day += 2) {
            assertNotNull(showing(DateUtils.getLenientDay().plusDays(day).toString("EEEE, MMMM d, yyyy")));
        }
        assertNotNull(shown("Day A: Push"));
        assertNotNull(shown("Day C: Pull"));
        // With plan workouts present, the empty-list message must not be shown.
        assertNull(shown(main.getString(R.string.no_scheduled_workouts_found)));

        main.onBackPressed();
        choose(R.string.recent_workout_choice);
        opened(RecentWorkoutsFragment.class);
        assertNotNull(showing("Evening Run"));
        assertNotNull(shown("Day A: Push"));

        main.onBackPressed();
        choose(R.string.custom_workout_choice);
        opened(LogWorkoutFragment.class);
        // A custom workout starts with no exercises.
        assertNotNull(showing(main.getString(R.string.no_exercises_in_workout)));
    }

    @Test
    public void planWorkoutShowsItsBlocksAndStartsTheLogger() throws Exception {
        start("alex@example.com", "password1");
        logBar();
        openPlan("Day B: Legs");
        assertNotNull(showing("Warm up first."));
        // Each set summary lists its sets one by one, so five sets of 5 at 135.0 appear five
        // times.
        assertNotNull(shown("5 sets: 5 x 135.0, 5 x 135.0, 5 x 135.0, 5 x 135.0, 5 x 135.0"));
        assertNotNull(shown("Finisher: 3 rds @ 10:00ea"));
        assertNotNull(shown("3 sets: 45 sec, 45 sec, 45 sec"));
        // On the plan screen the bottom bar turns into the button that logs this workout.
        assertEquals(main.getString(R.string.log_this_workout), ((TextView) main.findViewById(R.id.bottomBar)).getText().toString());

        main.findViewById(R.id.bottomBar).performClick();
        opened(LogWorkoutFragment.class);
        assertNotNull(showing("Plank"));
        assertNotNull(shown("Back Squat"));
        View pushUp = showing("Push-up");
        while (!(pushUp instanceof LogWorkoutExerciseCellView)) {
            pushUp = (View) pushUp.getParent();
        }
        // circuit rows are tinted
        assertEquals(0xFFF8FDE9, ((ColorDrawable) pushUp.getBackground()).getColor());
        // a new workout with a time limit counts down from it at once
        assertNotNull(showing("59:59"));
    }

    @Test
    public void loggedSetsAreSavedAsANewWorkoutOnTheDay() throws Exception {
        start("alex@example.com", "password1");
        logBar();
        openPlan("Day B: Legs");
        main.findViewById(R.id.bottomBar).performClick();
        opened(LogWorkoutFragment.class);
        tap("Back Squat");
        // The set dialog's inputs are reps and then weight, filled in that order.
        enter("5", "150");
        assertNotNull(showing("1 set: 5 x 150 lbs"));
        // swiping a row shows its delete button
        around("Plank", R.id.deleteButtonView).performClick();
        waitFor(() -> shown("Plank") == null);
        // Confirms the delete opened from the swiped row.
        main.findViewById(R.id.trueButtonView).performClick();

        menu(R.string.save);
        opened(DashboardParentFragment.class);
        UserWorkout saved = workout(logged("Day B: Legs").getObjectId());
        assertEquals(new DateTime().toLocalDate(), saved.getWorkoutDate());
        // The saved workout keeps its Rx flag set.
        assertTrue(saved.getRx());
        // the dashboard's points line follows the server's new total
        assertTrue(saved.getTotalPoints() > 0);
        // 55 is the points total shown before the save, so the line must grow by exactly the new
        // workout's points.
        assertNotNull(showing((55 + saved.getTotalPoints()) + " points"));
        UserWorkoutBlockExercise squat = saved.getBlocks().get(0).getExercises().get(0);
        assertEquals("Back Squat", squat.getName());
        assertEquals(1, squat.getSets().size());
        assertEquals(150.0, squat.getSets().get(0).getWeight(), 0);
        // the circuit keeps only the push-ups, which had no sets
        assertEquals(1, saved.getBlocks().get(1).getExercises().size());
        // A successful save clears the in-progress form cache.
        assertNull(InProgressWorkoutFormCache.getSharedInstance().getData());
    }

    @Test
    public void recentWorkoutIsLoggedAgainAsANewEntryForTheDay() throws Exception {
        start("alex@example.com", "password1");
        logBar();
        choose(R.string.recent_workout_choice);
        opened(RecentWorkoutsFragment.class);
        tap("Evening Run");
        opened(LogWorkoutFragment.class);
        assertNotNull(showing("1 set: 30 min x 3 mi"));

        menu(R.string.save);
        opened(DashboardParentFragment.class);
        long id = logged("Evening Run").getObjectId();
        // Id 2 is the Evening Run logged yesterday. Logging it again must create a new record and
        // leave the original's date untouched.
        assertTrue(id != 2);
        assertEquals(new DateTime().toLocalDate(), workout(id).getWorkoutDate());
        assertEquals(new DateTime().minusDays(1).toLocalDate(), workout(2).getWorkoutDate());
    }

    @Test
    public void unsavedEntriesAreOfferedAgainByTheNextDashboard() throws Exception {
        start("alex@example.com", "password1");
        logBar();
        choose(R.string.custom_workout_choice);
        opened(LogWorkoutFragment.class);
        menu(R.string.add_exercise);
        AlertDialog picker = dialog();
        ListView exercises = picker.getListView();
        // Waits for at least five rows. Row index 4 is the exercise added here, which the test
        // then logs as Plank.
        waitFor(() -> exercises.getChildCount() > 4);
        exercises.performItemClick(exercises.getChildAt(4), 4, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap("Plank");
        enter("45");
        assertNotNull(showing("1 set: 45 sec"));

        // Two Back presses leave the logger and the type list without saving, and the entry stays
        // in the form cache.
        main.onBackPressed();
        main.onBackPressed();
        opened(DashboardParentFragment.class);
        // a look at a new, empty custom workout keeps the saved entries
        logBar();
        choose(R.string.custom_workout_choice);
        opened(LogWorkoutFragment.class);
        main.onBackPressed();
        main.onBackPressed();
        opened(DashboardParentFragment.class);
        // Building a fresh MainActivity with drawer extras acts as a new launch, and the cached
        // form makes it ask whether to restore the workout.
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.putDrawerExtras(new Intent())).setup().get();
        AlertDialog question = dialog();
        assertNotNull(shown(question.getWindow().getDecorView(), main.getString(R.string.saved_workout_message)));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opened(LogWorkoutFragment.class);
        assertNotNull(showing("1 set: 45 sec"));
        // Accepting the prompt restores the entries into the logger and clears the cache.
        assertNull(InProgressWorkoutFormCache.getSharedInstance().getData());
    }

    @Test
    public void summaryShowsTheWorkoutFoldsItsSetsAndSavesNotes() throws Exception {
        start("alex@example.com", "password1");
        openSummary(2, "Day A: Push");
        assertNotNull(showing(main.getString(R.string.stats_points, "35")));
        assertNotNull(shown("Scoring: Time (Rx)\nTime: 40:00"));
        assertNotNull(shown("8 x 105 lbs"));
        // The totals line joins reps, weight, points and calories with bullet separators.
        assertNotNull(shown("Total: 28 reps 2740 lbs \u2022 35 pts \u2022 0 cals"));
        assertNotNull(shown("Felt strong.\n\nMood: Pretty Great"));

        // Clicking the first block header's first child folds that block, so its set rows
        // disappear.
        views(UserWorkoutBlockExerciseHeaderView.class, decor()).get(0).getChildAt(0).performClick();
        waitFor(() -> shown("8 x 105 lbs") == null);

        menu(R.string.notes);
        enter("Heavy today.");
        assertNotNull(showing("Heavy today.\n\nMood: Pretty Great"));
        // Notes are sent to the server right away, while folding only changes the display, so all
        // three sets are still stored.
        assertEquals("Heavy today.", workout(1).getNotes());
        assertEquals(3, workout(1).getBlocks().get(0).getExercises().get(0).getSets().size());
    }

    @Test
    public void editingALoggedWorkoutUpdatesItInPlace() throws Exception {
        start("alex@example.com", "password1");
        openSummary(1, "Evening Run");
        showing("Evening Run");
        menu(R.string.edit);
        opened(LogWorkoutFragment.class);
        tap("Run");
        // For the run, the inputs are time and then distance, and the time is entered in seconds,
        // as the "45 sec" display shows.
        enter("45", "5");
        assertNotNull(showing("1 set: 45 sec x 5 mi"));

        menu(R.string.save);
        opened(DashboardParentFragment.class);
        UserWorkout run = workout(2);
        assertEquals(45, run.getBlocks().get(0).getExercises().get(0).getSets().get(0).getTime().longValue());
        assertEquals(new DateTime().minusDays(1).toLocalDate(), run.getWorkoutDate());
        // The user still has two workouts, so the edit updated workout 2 in place instead of
        // adding a new one.
        assertEquals(2, workoutsOf(1).size());
    }

    @Test
    public void trainerInTrainerModePicksAClientThenLogsTheirScore() throws Exception {
        start("taylor@example.com", "password2");
        logBar();
        // For this trainer account the Log bar opens a client selector before the workout types.
        ClientSelectorFragment clients = opened(ClientSelectorFragment.class);
        assertNotNull(showing("Casey Lee"));
        shadowOf((ListView) clients.getView().findViewById(R.id.listView)).performItemClick(0);
        openPlan("Conditioning Circuit");
        assertNotNull(showing("1 set: 440 yd"));
        main.findViewById(R.id.bottomBar).performClick();
        opened(LogWorkoutFragment.class);
        // Polls until the score view holds exactly two DSEditText fields.
        List<DSEditText> score = waitFor(() -> {
            List<DSEditText> fields = views(DSEditText.class, main.findViewById(R.id.scoreView));
            return fields.size() == 2 ? fields : null;
        });
        assertEquals("Rounds", score.get(0).getLabel().getText().toString());
        score.get(0).setInputText("6");
        score.get(1).setInputText("2");

        menu(R.string.save);
        opened(DashboardParentFragment.class);
        UserWorkout logged = workoutsOf(3).get(0);
        assertEquals("Conditioning Circuit", logged.getName());
        // The score is saved under user id 3, the first row of the client list, not under the
        // trainer.
        assertEquals(3, logged.getUserId().longValue());
        assertEquals(6.0, logged.getScoreValueOne(), 0);
        assertEquals(2.0, logged.getScoreValueTwo(), 0);
    }

    @Test
    public void timersCountThePickedTimeAndTheRestTimerAlertsWhenItRunsOut() throws Exception {
        start("alex@example.com", "password1");
        logBar();
        choose(R.string.custom_workout_choice);
        LogWorkoutFragment logger = opened(LogWorkoutFragment.class);
        View total = logger.getView().findViewById(R.id.totalTimerControl);
        View rest = logger.getView().findViewById(R.id.restTimerControl);

        pickTime(total, 20, 0);
        // The picked 20 minutes show before the timer starts.
        assertEquals("20:00", text(total));
        total.findViewById(R.id.stopStart).performClick();
        // the timers follow the wall clock
        assertEquals("20:01", waitFor(() -> text(total).equals("20:00") ? null : text(total)));

        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration is turned off so the first expiry must not vibrate at all.
        UserSettingsCache.getSharedInstance().getData().setVibrate_on_timer_expired(false);
        pickTime(rest, 0, 2);
        assertEquals("00:02", text(rest));
        rest.findViewById(R.id.stopStart).performClick();
        // Starting a two-second rest timer leads to the expiry dialog.
        AlertDialog expired = dialog();
        assertNotNull(shown(expired.getWindow().getDecorView(), "Rest Timer Expired"));
        // After expiring, the rest timer shows 01:00 instead of the two seconds that were picked.
        assertEquals("01:00", text(rest));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        expired.dismiss();

        UserSettingsCache.getSharedInstance().getData().setVibrate_on_timer_expired(true);
        pickTime(rest, 0, 1);
        rest.findViewById(R.id.stopStart).performClick();
        // With vibration turned on, the expiry vibrates for 5000 ms.
        waitFor(() -> shadowOf(vibrator).getMilliseconds() == 5000);
    }

    private static void pickTime(View timer, int minutes, int seconds) throws Exception {
        timer.findViewById(R.id.timeContainer).performClick();
        AlertDialog picker = dialog();
        ((HourMinuteSecondView) picker.findViewById(R.id.timePicker)).setTime(0, minutes, seconds);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling with no time advance runs the tasks already posted, so the picked time reaches
        // the display.
        idle(0);
    }

    private static String text(View timer) {
        // The timer's text is read from its own timeDisplay child, so the total and rest controls
        // can be checked separately.
        return ((TextView) timer.findViewById(R.id.timeDisplay)).getText().toString();
    }
}
