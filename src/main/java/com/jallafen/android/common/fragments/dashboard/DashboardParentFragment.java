/*
 * Hosts the dashboard and shows one of three child fragments (day, calendar or list) in its child
 * frame, switched through the action bar's list navigation, with mCurrentTab recording the one
 * shown. Children and other senders reach it through handleMessage, which opens event details, the
 * workout logger, a web page or an action sheet for an event. The action sheet can move an event
 * (date picker, then a move request) or delete it (confirmation, then a delete request), and each
 * success calls refresh, which finds the attached children by their tags and reloads them. It also
 * holds the focused day in mCurrentDay and keeps the navigation adapter's month and year in step
 * with it, and on creation it offers to resume a saved workout form.
 */
package com.jallafen.android.common.fragments.dashboard;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cocosw.bottomsheet.BottomSheet;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.dashboard.DashboardAdapter;
import com.jallafen.android.common.caches.InProgressWorkoutFormCache;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.workouts.ClientSelectorFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutDataSource;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutTypesFragment;
import com.jallafen.android.common.fragments.workouts.UserWorkoutFragment;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.EventAction;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.user.UserPointsView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.drawerlayout.DrawerLayoutModule;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.LenientChronology;
import org.joda.time.format.DateTimeFormat;

public class DashboardParentFragment extends AppFragment implements
        DrawerLayoutModule.ActionBarListener, ActionBar.OnNavigationListener, MessageDelegate {

    public static final String SCREENS_DASHBOARD_CALENDAR_CHANGED = "SCREENS_DASHBOARD_CALENDAR_CHANGED";

    private static final String TAG = "DashboardParentFragment";
    /**
     * Bound by the PowerInflater annotation; mUserInfoRunnable looks it up again from the current
     * view, so it can be reassigned after the view is rebuilt.
     */
    @PIView(id = R.id.userPointsView)                       private UserPointsView userPointsView;

    /**
     * Feeds the action bar's list navigation, starting on the month and year of
     * DateUtils.getLenientDay(); setCurrentDay and setCurrentMonthYear move it later.
     */
    private DashboardAdapter mDashboardAdapter = new DashboardAdapter(DateUtils.getLenientDay().getMonthOfYear(), DateUtils.getLenientDay().getYear());
    /**
     * 0 selects the day child, 1 the calendar child and any other value the list child; goToChild
     * writes it and setupChildFrame and actionBarForFragment read it back.
     */
    private int mCurrentTab = 0;
    /**
     * Null until setCurrentDay, onMenuItemClickToday or the lazy default in getCurrentDay sets it.
     */
    private DateTime mCurrentDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout of the dashboard itself; goToChild places the children into its R.id.childFrame.
        mLayout = R.layout.fragment_empty;

        // Runs later than it is posted, so it checks getView and looks the points view up again
        // instead of using a reference that may belong to a destroyed view.
        mUserInfoRunnable = new Runnable() {
            @Override public void run() {
                if(getView() != null) {
                    userPointsView = getView().findViewById(R.id.userPointsView);
                    if (userPointsView != null) {
                        userPointsView.refresh();
                    }
                }
            }
        };

        // A non-null saved form leads to a yes/no question before the dashboard is used.
        final UserWorkoutFormObject savedWorkoutForm = LogWorkoutDataSource.loadSavedUserWorkoutForm();
        if(savedWorkoutForm != null) {
            this.getMainActivity().getDialogModule().makeQuestion(getString(R.string.saved_workout_message), getString(R.string.saved_workout_title), getString(R.string.yes), getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button opens the logger, handing it the saved form
                            // under "workoutForm".
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                Bundle args = new Bundle();
                                args.putSerializable("workoutForm", savedWorkoutForm);
                                getMainActivity().getDrawerLayoutModule().replaceFragment(LogWorkoutFragment.class, args, true, R.id.ContentView, getString(R.string.tag_log_workout));
                            }
                            // Runs for whichever button was pressed, so declining also erases the
                            // in-progress form cache.
                            InProgressWorkoutFormCache.getSharedInstance().erase();
                        }
                    }
            );
        }
    }

    /**
     * Called by PowerInflater when the frame is inflated; it puts back the child for mCurrentTab,
     * so a rebuilt view shows the same tab it showed before.
     */
    @PIMethod
    private void setupChildFrame(FrameLayout frame) {
        goToChild(mCurrentTab);
    }

    /**
     * Each child is added under its tag string, and refresh and the get*Child methods find it by
     * that tag. Without an activity nothing is replaced and mCurrentTab keeps its old value. The
     * method returns false in every case, and onNavigationItemSelected hands that value back to
     * the action bar.
     */
    private boolean goToChild(int position) {
        if (getActivity() != null) {
            if (position == 0) {
                replaceChildFragment(DashDayFragment.class, null, false, R.id.childFrame, getString(R.string.tag_dash_day));
            } else if(position == 1) {
                replaceChildFragment(CalendarDashboardFragment.class, null, false, R.id.childFrame, getString(R.string.tag_calendar_dashboard));
            } else {
                replaceChildFragment(ListDashboardFragment.class, null, false, R.id.childFrame, getString(R.string.tag_list_dashboard));
            }
            mCurrentTab = position;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        hideBackCaret();

        // With no user a login dialog is shown; a trainer in trainer mode goes to the client
        // selector with today under "date"; anyone else goes to the workout type list with today
        // under "selectedDate" and their user id. This is the same branching as the
        // "showLoggerOptions" message, but fixed to today.
        this.getMainActivity().showBottomBar(getString(R.string.log), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(User.currentUser() == null) {
                    showLoginDialog();
                    return;
                }
                Bundle args = new Bundle();
                if (Settings.getInstance().getTrainerMode() && User.currentUser().getIsTrainer()) {
                    args.putSerializable("date", DateUtils.getLenientDay());
                    getMainActivity().getDrawerLayoutModule().replaceFragment(ClientSelectorFragment.class, args, true, R.id.ContentView, getString(R.string.tag_select_client));
                } else {
                    args.putSerializable("selectedDate", DateUtils.getLenientDay());
                    args.putSerializable("userId", User.currentUser().getUserId());
                    getMainActivity().getDrawerLayoutModule().replaceFragment(LogWorkoutTypesFragment.class, args, true, R.id.ContentView, getString(R.string.tag_select_workout));
                }
            }
        });

        // Below API level 17 (JELLY_BEAN_MR1) the options menu is invalidated again 500 ms after
        // resuming, so onCreateOptionsMenu runs once more after the resume work.
        if(!DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DashboardParentFragment.this.supportInvalidateOptionsMenu();
                }
            }, 500);
        }

        // The points view is refreshed 5 seconds after each resume.
        handler.postDelayed(mUserInfoRunnable, 5000);
        // Points earned since (a saved workout) come with the fetched user, whose change event
        // refreshes the points view.
        User.refreshCurrent();

        // Every resume pushes a screen-view event into the Tag Manager data layer and adds a
        // Crashlytics log line.
        final TagManager tagManager = TagManager.getInstance(getContext());
        final DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", "DashboardParentFragment"));
        FirebaseCrashlytics.getInstance().log("DashboardParentFragment");
    }

    @Override
    public void handleMessage(String message, Object object) {
         // The type of the object depends on the message: an Event for "showActions" and
         // "showEvent", a DateTime for "showLoggerOptions". Passing another type makes the cast
         // throw ClassCastException. Any other message is only logged.
         if(message.equals("showActions")) {
            showActions((Event) object);
        } else if (message.equals("showEvent")) {
            showEvent((Event) object);
        } else if (message.equals("showLoggerOptions")) {
            if(User.currentUser() == null) {
                showLoginDialog();
                return;
            }
            // Unlike the bottom bar button, this branch uses the date the sender passed, not
            // today.
            DateTime date = (DateTime) object;
            Bundle args = new Bundle();
            if (Settings.getInstance().getTrainerMode() && User.currentUser().getIsTrainer()) {
                args.putSerializable("date", date);
                getMainActivity().getDrawerLayoutModule().replaceFragment(ClientSelectorFragment.class, args, true, R.id.ContentView, getString(R.string.tag_select_client));
            } else {
                args.putSerializable("selectedDate", date);
                args.putSerializable("userId", User.currentUser().getUserId());
                getMainActivity().getDrawerLayoutModule().replaceFragment(LogWorkoutTypesFragment.class, args, true, R.id.ContentView, getString(R.string.tag_select_workout));
            }
        }

        // Reached for every message except "showLoggerOptions" when no user is signed in, which
        // returns before this line.
        Log.i(TAG, message);
    }

    /**
     * The affinity string picks the destination; an affinity other than "summary", "logger" or
     * "webview" does nothing.
     */
    private void showEvent(Event event) {
        if(event.getAffinity().equals("summary")) {
            // The event's date is turned into 00:00 UTC of that same day, whatever the device zone
            // is, so a day D reaches the details screen as D at midnight UTC.
            DateTime date = event.getDate().toDateTimeAtStartOfDay(DateTimeZone.UTC);
            Bundle args = new Bundle();
            args.putLong("userId", event.getOwnerId());
            args.putSerializable("date", date);
            args.putLong("userWorkoutId", event.getObjectId());
            replaceFragment(UserWorkoutFragment.class, args, true, getString(R.string.tag_workout_details));
        } else if (event.getAffinity().equals("logger")) {
            showLoggerEvent(event);
        } else if (event.getAffinity().equals("webview")) {
            Bundle args = new Bundle();
            args.putString("Title", event.getText());
            args.putString("Url", event.url());
            replaceFragment(WebFragment.class, args, true, getString(R.string.tag_web));
        }
    }

    /**
     * Builds the same arguments as the "summary" case, but passes the object id as "planWorkoutId"
     * to LogWorkoutFragment instead of as "userWorkoutId".
     */
    private void showLoggerEvent(Event event) {
        final DateTime date = event.getDate().toDateTimeAtStartOfDay(DateTimeZone.UTC);
        final Bundle args = new Bundle();
        args.putLong("userId", event.getOwnerId());
        args.putSerializable("date", date);
        args.putLong("planWorkoutId", event.getObjectId());
        replaceFragment(LogWorkoutFragment.class, args, true, getString(R.string.tag_log_workout));
    }

    private void showActions(final Event event) {
        // The map's values are copied into a list, and each sheet item gets its list index as its
        // id, so the `which` reported on click indexes straight back into this list. Actions other
        // than "move" and "delete" close the sheet without effect.
        final List<EventAction> actions = new ArrayList<EventAction>(event.getActions().values());
        BottomSheet.Builder builder = new BottomSheet.Builder(getActivity()).title(event.getText()).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final EventAction action = actions.get(which);
                if(action.getActionId().equals("move")) {
                    moveEvent(event);
                } else if (action.getActionId().equals("delete")) {
                    showDeleteConfirmation(event);
                }
            }
        });
        for(int i = 0; i < actions.size(); i++) {
            final EventAction action = actions.get(i);
            builder.sheet(i, action.getName());
        }
        builder.show();
    }

    private void showDeleteConfirmation(final Event event) {
        // deleteEvent runs only on the positive button; any other choice closes the dialog without
        // a request.
        this.getMainActivity().getDialogModule().makeQuestion("Are you sure you want to delete this workout?", "Delete Workout?", "Delete","Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    deleteEvent(event);
                }
            }
        });
    }

    private void moveEvent(final Event event) {
        // Get a calendar with the current date
        final Calendar c = Calendar.getInstance();
        // Create a new DatePickerDialog instance and show it
        final DatePickerDialog dialog = new DatePickerDialog(getMainActivity(),
                null, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        // Set a title for the dialog
        dialog.setTitle("Select a Date");
        // Add a button to the bottom of the dialog
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm",
                new DialogInterface.OnClickListener() {
                    // If the button was clicked
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The zone is set to UTC before the fields are written, so the picked
                        // year, month and day form a UTC calendar day. DatePicker months are
                        // zero-based like Calendar.MONTH, so they pass straight through. The time
                        // fields still hold the current time until withMillisOfDay(0) clears them.
                        Calendar date = GregorianCalendar.getInstance();
                        date.setTimeZone(TimeZone.getTimeZone("UTC"));
                        date.set(Calendar.YEAR, dialog.getDatePicker().getYear());
                        date.set(Calendar.MONTH, dialog.getDatePicker().getMonth());
                        date.set(Calendar.DAY_OF_MONTH, dialog.getDatePicker().getDayOfMonth());

                        DateTime dateTime = new DateTime(date).withMillisOfDay(0);
                        // For example, picking the fifth day of March prints "03/05/" followed by
                        // the four-digit year; the same string appears in the success message.
                        final String paramDate = DateTimeFormat.forPattern("MM/dd/yyyy").withZoneUTC().print(dateTime);

                        JSONObject params = new JSONObject();
                        // The move request carries the event's object id and type together with
                        // the new date.
                        params.put("id", event.getObjectId());
                        params.put("type", event.getObjectType());
                        params.put("date", paramDate);

                        // The dialog stays up until the request ends or LONGEST_TIMEOUT passes.
                        // Both outcomes set a final message before dismissing, and only success
                        // refreshes the children.
                        final LoadingDialog loadingDialog = new LoadingDialog(getMainActivity()).setMessage("Moving workout...").setTimeOut(AppRequest.LONGEST_TIMEOUT);
                        loadingDialog.show();
                        Event.move(params).done(new DoneCallback() {
                            @Override
                            public void onDone(Object o) {
                                final String message = "This workout was successfully moved to " + paramDate + "!";
                                loadingDialog.setFinalMessage(message);
                                loadingDialog.dismiss();

                                refresh();
                            }
                        }).fail(new FailCallback() {
                            @Override
                            public void onFail(Object o) {
                                loadingDialog.setFinalMessage("Failed to move workout. Please try again later.");
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
        // Show the dialog
        dialog.show();
    }

    private void deleteEvent(final Event event) {
        // Same id and type parameters as a move, without a date.
        JSONObject params = new JSONObject();
        params.put("id", event.getObjectId());
        params.put("type", event.getObjectType());
        final LoadingDialog loadingDialog = new LoadingDialog(getMainActivity()).setMessage("Deleting workout...").setTimeOut(AppRequest.LONGEST_TIMEOUT);
        loadingDialog.show();
        Event.delete(params).done(new DoneCallback() {
            @Override
            public void onDone(Object o) {
                loadingDialog.setFinalMessage("This workout was successfully deleted.");
                loadingDialog.dismiss();

                refresh();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object o) {
                loadingDialog.setFinalMessage("Failed to delete workout. Please try again later.");
                loadingDialog.dismiss();
            }
        });
    }

    @PIMethod
    private void setupUserPointsView(UserPointsView userPointsView) {
        // Both the points text and the name are drawn in black before the first refresh.
        TextView pointsForUser = userPointsView.getPointsForUser();
        pointsForUser.setTextColor(getResources().getColor(android.R.color.black));

        TextView userName = userPointsView.getUserName();
        userName.setTextColor(getResources().getColor(android.R.color.black));

        userPointsView.refresh();
    }

    @Override
    public void actionBarForFragment(boolean isOpening) {

        // Runs when the drawer is closing. List navigation is installed only if another mode is
        // active; it is wired to this fragment as listener and then reselects mCurrentTab, so the
        // dropdown matches the child on screen.
        if(!isOpening) {
            if (getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
                getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                getActionBar().setListNavigationCallbacks(mDashboardAdapter, this);
                getActionBar().setSelectedNavigationItem(mCurrentTab);
            }

            getActionBar().setDisplayShowTitleEnabled(false);
            hideBackCaret();
        }

        // The drawer state is passed on to the calendar and day children when they exist. The list child
        // does nothing with it.
        CalendarDashboardFragment calendarDashboardChild = getCalendarChild();
        if(calendarDashboardChild != null) {
            calendarDashboardChild.actionBarForFragment(isOpening);
        }

        DashDayFragment dashDayFragment = getDashDayChild();
        if(dashDayFragment != null) {
            dashDayFragment.actionBarForFragment(isOpening);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The "Today" item is added only while the drawer is closed. PowerInflater then connects
        // the menu's clicks to this class's annotated menu methods.
        if (!this.getMainActivity().isDrawerOpen()) {
            menu.add(Menu.NONE, R.id.today, Menu.NONE, getString(R.string.today)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Passes on goToChild's result, which is always false.
        return goToChild(itemPosition);
    }

    /**
     * Moves only the navigation adapter's month and year; mCurrentDay is left unchanged.
     */
    public void setCurrentMonthYear(int month, int year) {
        mDashboardAdapter.setMonthYear(month, year);
    }

    @PIMenuMethod
    private void onMenuItemClickToday() {
        // Resets the focused day to today and passes it to the calendar and day children if they
        // are attached. The list child is not told, and unlike setCurrentDay this does not touch
        // the adapter's month.
        mCurrentDay = DateUtils.getLenientDay();
        CalendarDashboardFragment cbf = (CalendarDashboardFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.tag_calendar_dashboard));
        if (cbf != null) {
            cbf.setCurrentDay(mCurrentDay);
        }
        DashDayFragment ddf = (DashDayFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.tag_dash_day));
        if (ddf != null) {
            ddf.setCurrentDay(mCurrentDay);
        }
    }

    private void refresh(){
        // A move or delete may succeed after the user has left the dashboard
        if (!isAdded()) {
            return;
        }
        // Each child found by its tag is reloaded; a child that is not attached returns null and
        // is skipped.
        DashDayFragment ddf = (DashDayFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.tag_dash_day));
        if (ddf != null) {
            ddf.refresh();
        }
        CalendarDashboardFragment cbf = (CalendarDashboardFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.tag_calendar_dashboard));
        if (cbf != null) {
            cbf.refresh();
        }
        ListDashboardFragment ldf = (ListDashboardFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.tag_list_dashboard));
        if (ldf != null) {
            ldf.refresh();
        }
    }

    /**
     * These return null when no child with that tag is attached to the child fragment manager.
     */
    protected CalendarDashboardFragment getCalendarChild() {
        return (CalendarDashboardFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.tag_calendar_dashboard));
    }

    protected DashDayFragment getDashDayChild() {
        return (DashDayFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.tag_dash_day));
    }

    protected ListDashboardFragment getListChild() {
        return (ListDashboardFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.tag_list_dashboard));
    }

    protected void setCurrentDay(DateTime date) {
        mCurrentDay = date;
        // The adapter changes only when the month or year differs. Going from the 30th to the 1st
        // of the next month updates it, while moving within one month leaves it alone.
        if (mDashboardAdapter.getMonth() != mCurrentDay.getMonthOfYear() ||
                mDashboardAdapter.getYear() != mCurrentDay.getYear()) {
            mDashboardAdapter.setMonthYear(mCurrentDay.getMonthOfYear(), mCurrentDay.getYear());
        }
    }

    public DateTime getCurrentDay() {
        // The lazy default is the current instant in a lenient Gregorian chronology. It is stored,
        // so later calls return that same value until setCurrentDay or onMenuItemClickToday
        // replaces it.
        if( mCurrentDay == null )  {
            mCurrentDay = new DateTime(LenientChronology.getInstance(GregorianChronology.getInstance()));
        }
        return mCurrentDay;
    }
}
