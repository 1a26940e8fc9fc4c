/*
 * Drives the dashboard inside MainActivity after a login against the test server, finding views by
 * walking the window's view tree for shown text, event cells and calendar day cells. The tests tap
 * day cells and switch the action bar navigation among the day, calendar and list children. They
 * follow events into the logger, the web page or the logged workout. They move and delete a
 * workout through its action sheet and date picker. Other tests check the week strip, the endless
 * list and the day view's adapter binding. Each test begins with start, which sets the main field
 * every helper reads, and most steps poll with waitFor until the expected view or fragment
 * appears.
 */
package com.jallafen.android.common.fragments.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.R;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.adapters.dashboard.EndlessListAdapter;
import com.jallafen.android.common.adapters.dashboard.WorkoutDayAdapter;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarCellView;
import com.jallafen.android.common.calendar.CalendarPager;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutTypesFragment;
import com.jallafen.android.common.fragments.workouts.UserWorkoutFragment;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.DashboardDayStripView;
import com.jallafen.android.common.views.DashboardEventCellView;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.WorkoutDayView;
import com.lorretor.android.endlessviews.EndlessStickyListView;
import com.lorretor.android.endlessviews.EndlessViewPager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The dashboard's jobs from the app's start: alex@example.com logged in, MainActivity showing the
 * dashboard against the stand-in server, whose events lie around today.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends ServerCase {
    /**
     * Fixed when the test object is built; every expected day, header and argument below is
     * derived from it.
     */
    private final DateTime today = DateUtils.getLenientDay();
    private MainActivity main;

    /**
     * Logs in, opens MainActivity, and waits until today's scheduled workout shows, so each test
     * starts from a loaded day view.
     */
    private void start() throws Exception {
        main = startMain("alex@example.com", "password1");
        waitFor(() -> shown("Day B: Legs"));
    }

    /**
     * Depth-first walk that collects views of the given type that are shown; a hidden view is
     * skipped, and its children are visited but cannot match either, since they are not shown.
     */
    private <T extends View> List<T> views(Class<T> type, View view, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(type, ((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Returns the first shown TextView whose whole text equals the argument, or null, so it can
     * serve directly as a waitFor condition.
     */
    private TextView shown(String text) {
        for (TextView view : views(TextView.class, main.getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Cells without an event are skipped, and the match uses the event's text.
     */
    private DashboardEventCellView event(String text) {
        for (DashboardEventCellView cell : views(DashboardEventCellView.class, main.getWindow().getDecorView(), new ArrayList<DashboardEventCellView>())) {
            if (cell.getEvent() != null && cell.getEvent().getText().equals(text)) {
                return cell;
            }
        }
        return null;
    }

    /** A day cell of the week strip or month grid, on screen or on a neighbouring page. */
    private CalendarCellView cell(DateTime day) {
        for (CalendarCellView cell : views(CalendarCellView.class, main.getWindow().getDecorView(), new ArrayList<CalendarCellView>())) {
            if (DateUtils.isSameDay(cell.getDay(), day)) {
                return cell;
            }
        }
        return null;
    }

    private String actionBarMonth() {
        return ((TextView) main.getWindow().getDecorView().findViewById(R.id.monthYear)).getText().toString();
    }

    /**
     * The day, calendar and list screens are child fragments held in childFrame, not the
     * activity's content fragment.
     */
    private Fragment child() {
        return content(main).getChildFragmentManager().findFragmentById(R.id.childFrame);
    }

    private <T> T opened(final Class<T> screen) throws Exception {
        // Polls until the content fragment is of the given class, then returns it cast to that
        // class.
        return screen.cast(waitFor(() -> screen.isInstance(content(main)) ? content(main) : null));
    }

    /**
     * Back counts as finished only once the dashboard is the content again and today's workout
     * shows, so the next step starts from a loaded day.
     */
    private void back() throws Exception {
        main.onBackPressed();
        waitFor(() -> content(main) instanceof DashboardParentFragment && shown("Day B: Legs") != null);
    }

    /**
     * Searches the first AdapterView in the latest dialog and clicks every row whose menu title
     * matches; with no match nothing is clicked.
     */
    private void pickSheetItem(String name) throws Exception {
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> list = views(AdapterView.class, sheet.getWindow().getDecorView(), new ArrayList<AdapterView>()).get(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(name)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
    }

    @Test
    public void dayViewShowsPointsTheWeekAndTheTappedDaysWorkoutsWithTheirStats() throws Exception {
        start();
        assertNotNull(shown("Alex Morgan"));
        assertNotNull(shown("55 points"));
        waitFor(() -> shown("Welcome to your plan"));
        // A two-line stat label: the count on the first line and the caption on the second.
        assertNotNull(shown("0\nWorkouts"));

        cell(today.minusDays(2)).performClick();
        // the scheduled Day A, done, and the workout logged for it
        waitFor(() -> shown("Additional Workouts") != null && shown("Day A: Push") != null);
        // The logged workout's time as the stat label shows it.
        waitFor(() -> shown("40:00\nTime"));
        assertNotNull(shown("1\nWorkouts"));
    }

    @Test
    public void monthCalendarListsATappedDayAndPagingShowsTheMonthInTheActionBar() throws Exception {
        start();
        // Navigation position 1 selects the calendar child.
        main.getActionBar().setSelectedNavigationItem(1);
        waitFor(() -> child() instanceof CalendarDashboardFragment);

        // The cell two days on is polled for until the month grid shows it.
        waitFor(() -> cell(today.plusDays(2))).performClick();
        waitFor(() -> shown("Day C: Pull"));

        final CalendarPager pager = (CalendarPager) main.findViewById(R.id.calendarPager);
        // One page forward, after which the action bar title must switch to the next month's name.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        final String next = DateUtils.getMonthYearString(today.plusMonths(1).getMonthOfYear(), today.plusMonths(1).getYear());
        waitFor(() -> actionBarMonth().equals(next));
    }

    @Test
    public void listHasASectionPerDayAndGrowsAsItScrolls() throws Exception {
        start();
        main.getActionBar().setSelectedNavigationItem(2);
        waitFor(() -> child() instanceof ListDashboardFragment);
        // Section headers carry the day's relative name and its month, day and year.
        waitFor(() -> shown("Today - " + DateUtils.getMonthDayYear(today)));
        final EndlessStickyListView list = (EndlessStickyListView) main.findViewById(R.id.endlessListView);
        final int first = list.getFirstVisiblePosition();

        // One row above the first visible row holds yesterday's header.
        list.setSelection(first - 1);
        waitFor(() -> shown("Yesterday  - " + DateUtils.getMonthDayYear(today.minusDays(1))));
        // Steps down ten rows, giving each step a waitFor pass, so the endless adapter appends
        // later days.
        for (int i = 0; i < 10; i++) {
            list.setSelection(first + i);
            waitFor(() -> true);
        }
        final DateTime later = today.plusDays(9);
        final String weekday = later.dayOfWeek().getAsText(Locale.US);
        // A day with no relative name shows its full US English weekday before the date.
        assertNotNull(waitFor(() -> shown(weekday + " - " + DateUtils.getMonthDayYear(later))));
        // More than two weeks of items exist after the scrolling.
        assertTrue(list.getEndlessAdapter().getRealCount() > 14);

        // a year on, the same day of the year does not take the start day's place
        EndlessListAdapter days = (EndlessListAdapter) list.getEndlessAdapter();
        DateTime firstDay = days.getItem(first).getDay();
        // 370 reads go past the same day of the year one year on, the case the check below covers.
        for (int i = 0; i < 370; i++) {
            days.getItem(first + i);
        }
        assertTrue(DateUtils.isSameDay(firstDay, days.getItem(first).getDay()));
    }

    @Test
    public void actionBarListSwitchesAmongDayCalendarAndList() throws Exception {
        start();
        // Positions pair by index with the child classes; ending at 0 returns to the day view.
        int[] positions = {1, 2, 0};
        Class<?>[] children = {CalendarDashboardFragment.class, ListDashboardFragment.class, DashDayFragment.class};
        for (int i = 0; i < positions.length; i++) {
            main.getActionBar().setSelectedNavigationItem(positions[i]);
            final Class<?> type = children[i];
            waitFor(() -> type.isInstance(child()));
            // The dashboard_titles entry for the selected position must be on screen.
            assertNotNull(shown(main.getResources().getStringArray(R.array.dashboard_titles)[positions[i]]));
        }
    }

    @Test
    public void todayMenuItemBringsTheDayAndTheMonthBack() throws Exception {
        start();
        cell(today.plusDays(1)).performClick();
        // Tomorrow has no Day B, so its disappearance shows that the day changed.
        waitFor(() -> shown("Day B: Legs") == null);
        shown(main.getString(R.string.today)).performClick();
        waitFor(() -> shown("Day B: Legs"));

        main.getActionBar().setSelectedNavigationItem(1);
        waitFor(() -> child() instanceof CalendarDashboardFragment);
        final CalendarPager pager = (CalendarPager) main.findViewById(R.id.calendarPager);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        final String thisMonth = DateUtils.getMonthYearString(today.getMonthOfYear(), today.getYear());
        waitFor(() -> !actionBarMonth().equals(thisMonth));
        shown(main.getString(R.string.today)).performClick();
        waitFor(() -> actionBarMonth().equals(thisMonth));
        // Today also becomes the pager adapter's selected day.
        assertTrue(DateUtils.isSameDay(today, pager.getAdapter().getSelectDay()));
    }

    @Test
    public void eventsOpenTheLoggerTheirPageOrTheLoggedWorkout() throws Exception {
        start();
        event("Day B: Legs").performClick();
        LogWorkoutFragment logger = opened(LogWorkoutFragment.class);
        // The Day B plan workout's id is passed to the logger.
        assertEquals(102L, logger.getArguments().getLong("planWorkoutId"));
        // The date argument is today's date at midnight UTC, not midnight in the local zone.
        assertEquals(today.toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(), ((DateTime) logger.getArguments().getSerializable("date")).getMillis());
        back();

        // The link event may lie below the visible rows, so it is polled for.
        waitFor(() -> event("Welcome to your plan")).performClick();
        assertEquals(server.baseUrl() + "/pages/welcome", opened(WebFragment.class).getArguments().getString("Url"));
        back();

        cell(today.minusDays(2)).performClick();
        waitFor(() -> shown("Additional Workouts"));
        // The summary event is the logged workout, and its user workout id and user id go to the
        // workout screen.
        views(DashboardEventCellView.class, main.getWindow().getDecorView(), new ArrayList<DashboardEventCellView>()).stream()
                .filter(cell -> "summary".equals(cell.getEvent().getAffinity())).findFirst().get().performClick();
        UserWorkoutFragment workout = opened(UserWorkoutFragment.class);
        assertEquals(1L, workout.getArguments().getLong("userWorkoutId"));
        assertEquals(1L, workout.getArguments().getLong("userId"));
    }

    @Test
    public void aScheduledWorkoutMovesToAnotherDayAndIsDeletedFromItsActionSheet() throws Exception {
        start();
        // five weeks on, the workout is alone in the days the strip loads around it
        final DateTime later = today.plusDays(35);
        // The accessory button opens an action sheet of menu items.
        event("Day B: Legs").findViewById(R.id.accessoryButtonView).performClick();
        pickSheetItem("Move Workout");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, hence the minus one.
        picker.getDatePicker().updateDate(later.getYear(), later.getMonthOfYear() - 1, later.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A loading dialog appears first, then a toast naming the new date in MM/dd/yyyy.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This workout was successfully moved to " + later.toString("MM/dd/yyyy") + "!", ShadowToast.getTextOfLatestToast());
        // Today has no scheduled workout after the move.
        waitFor(() -> shown("No scheduled workout. Tap to log one."));

        EndlessViewPager strip = (EndlessViewPager) main.findViewById(R.id.numberPager);
        // Five pages on, matching the five weeks, so the moved day's cell can be found.
        strip.setCurrentItem(strip.getCurrentItem() + 5);
        waitFor(() -> cell(later)).performClick();
        waitFor(() -> event("Day B: Legs")).findViewById(R.id.accessoryButtonView).performClick();
        pickSheetItem("Delete Workout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "This workout was successfully deleted.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shown("No scheduled workout. Tap to log one."));
    }

    @Test
    public void logButtonAndAnEmptyDayOpenTheWorkoutKindsForTheirDay() throws Exception {
        start();
        main.findViewById(R.id.bottomBar).performClick();
        LogWorkoutTypesFragment types = opened(LogWorkoutTypesFragment.class);
        assertTrue(DateUtils.isSameDay(today, (DateTime) types.getArguments().getSerializable("selectedDate")));
        assertEquals(1L, types.getArguments().getSerializable("userId"));
        back();

        cell(today.plusDays(1)).performClick();
        waitFor(() -> shown("Day B: Legs") == null);
        ListView rows = views(ListView.class, main.findViewById(R.id.workoutDayView), new ArrayList<ListView>()).get(0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        types = opened(LogWorkoutTypesFragment.class);
        assertTrue(DateUtils.isSameDay(today.plusDays(1), (DateTime) types.getArguments().getSerializable("selectedDate")));
    }

    @Test
    public void theWeekStripLoadsTheWeekOfADayInAnotherYear() throws Exception {
        start();
        final DateTime past = today.minusWeeks(60);
        // Seeds the cached day with one link event, so that clearing it is visible below.
        CalendarCache.getCalendarDayForDay(past).addEvent(new Event(JSON.parseObject("{\"affinity\":\"webview\"}")));
        DashboardDayStripView strip = (DashboardDayStripView) main.findViewById(R.id.dashboardDayStripView);
        // Sixty weeks is more than 366 days, so the day always falls in an earlier year.
        strip.setCurrentDay(past);
        strip.loadDataForPage(0);
        // the server has nothing then, so the day is cleared
        waitFor(() -> CalendarCache.getCalendarDayForDay(past).linkEvents().isEmpty());
    }

    @Test
    public void aDayViewBoundToAnotherDayNoLongerShowsTheFirst() throws Exception {
        start();
        WorkoutDayView view = new WorkoutDayView(main);
        WorkoutDayAdapter first = new WorkoutDayAdapter(today, null, null);
        view.setWorkoutDayAdapter(first);
        // Binding tomorrow's adapter must detach the view from the first adapter.
        view.setWorkoutDayAdapter(new WorkoutDayAdapter(today.plusDays(1), null, null));
        first.refreshData();
        // Refreshing the first adapter after the rebind must leave the view with a single cell
        // that has no event.
        assertEquals(1, view.getChildCount());
        assertNull(((DashboardEventCellView) view.getChildAt(0)).getEvent());
    }
}
