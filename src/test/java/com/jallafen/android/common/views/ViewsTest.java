/*
 * Builds single views and adapters in a plain Robolectric activity, feeds them maps or models
 * parsed from the stub server's default data, and asserts what they show and what they report.
 * Every delegate appends a string to the one events list, so each test checks the order and
 * wording of its callbacks in a single comparison. host runs before each test to set activity and
 * data; show then lays the views out in a vertical LinearLayout and runs settle, so later reads
 * see measured, drawn views. texts, text and header read the screen, while click and tap drive
 * input the way the framework would.
 */
package com.jallafen.android.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.adapters.PowerObjectViewFilterAdapter;
import com.jallafen.android.common.adapters.PowerObjectViewFilterAdapter.Filterable;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.adapters.exercise.ExerciseDetailsAdapter;
import com.jallafen.android.common.adapters.plans.FilterPlansAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Conversation;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserPlan;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.views.conversations.ConversationMessageCellView;
import com.jallafen.android.common.views.conversations.ConversationsConversationCellView;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;
import com.jallafen.android.common.views.log.LogWorkoutScoreNumberView;
import com.jallafen.android.common.views.notifications.NotificationView;
import com.jallafen.android.common.views.plans.PlansOptionCellView;
import com.jallafen.android.common.views.plans.PlansPlanCellView;
import com.lorretor.android.device.Device;
import com.lorretor.android.device.DeviceOrientationManager;
import com.lorretor.android.drawerlayout.DrawerLayoutModule;
import com.lorretor.android.widget.PressStateButton;
import com.lorretor.android.widget.PressStateTextView;
import com.lorretor.android.widgets.TypefacedTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The views and adapters that no screen hosts yet, given their data and hosted in a plain activity. */
public class ViewsTest extends ServerCase {
    /**
     * JUnit 4 makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Recorded as "action type value", for example "view plan 1" or "toggle plan 1".
     */
    private final ScreenDataSourceAdapter.SelectionDelegate selection = (action, type, value) -> events.add(action + " " + type + " " + value);
    /**
     * Recorded as "action object", for example "updatedNumberValue {newValue=2500.5,
     * propName=weight}".
     */
    private final MessageDelegate messages = (action, object) -> events.add(action + " " + object);
    /**
     * Records just "units", so a test can see the toggle reached this delegate.
     */
    private final DSEditTextDistance.EditTextDistanceDelegate units = view -> events.add("units");
    private Activity activity;
    private JSONObject data;

    @Before
    public void host() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every "{base}" in the default data becomes the running server's base URL, so image URLs
        // in the parsed plans and exercises load from that server.
        data = JSON.parseObject(new String(Files.readAllBytes(StubServer.DEFAULT_DATA), StandardCharsets.UTF_8).replace("{base}", server.baseUrl()));
    }

    @Test
    public void planCellShowsItsPlanAndReportsTaps() throws Exception {
        PlansPlanCellView cell = new PlansPlanCellView(activity, selection, messages);
        cell.setData(map("plan", plan()));
        PlansOptionCellView option = new PlansOptionCellView(activity, selection, messages);
        option.setData(map("text", "More plans"));
        // Both rows are laid out before the taps, since a click on an unattached, unmeasured view
        // could behave differently.
        show(cell, option);

        assertEquals("Strength Basics", text(cell, R.id.nameTextView));
        assertEquals("8 Days / 3 x Week / Beginner", text(cell, R.id.descriptionTextView));
        ImageView image = ((AsyncImageView) cell.findViewById(R.id.mainImageView)).getImageView();
        // The plan's image arrives asynchronously from the server, so the test polls until the
        // drawable is set.
        waitFor(() -> image.getDrawable() != null);
        cell.findViewById(R.id.itemButtonView).performClick();
        option.findViewById(R.id.itemButtonView).performClick();
        // The plan cell reports viewing plan 1; the option cell reports a press of the "other"
        // button.
        assertEquals(Arrays.asList("view plan 1", "pressed button other"), events);
    }

    @Test
    public void planStartViewsReportTheChoices() {
        Plan plan = plan();
        PlanStartDaysView days = new PlanStartDaysView(activity, plan);
        PlanStartWorkoutView workout = new PlanStartWorkoutView(activity, plan);
        PlanStartDateView date = new PlanStartDateView(activity, plan);
        PlanStartPlanView current = new PlanStartPlanView(activity, new UserPlan(data.getJSONArray("user_plans").getJSONObject(0)), plan, selection);
        PlanStartReminderView reminder = new PlanStartReminderView(activity, plan);
        Map<String, Object> item = map("name", "Bench Press", "count", 5);
        PlanStartRepsItemView reps = new PlanStartRepsItemView(activity, item);
        PlanStartSubmitView submit = new PlanStartSubmitView(activity, plan, selection);
        show(days, workout, date, current, reminder, reps, submit);

        assertEquals("Recommended: 3 days per week", text(days, R.id.recommendedDays));
        // The days view starts from the plan's three recommended days.
        assertEquals(Arrays.asList("Monday", "Wednesday", "Friday"), days.getDays());
        days.findViewById(R.id.monday).performClick();
        days.findViewById(R.id.sunday).performClick();
        // Clicking Monday drops it and clicking Sunday adds it, and the result keeps week order:
        // Wednesday, Friday, Sunday.
        assertEquals(Arrays.asList("Wednesday", "Friday", "Sunday"), days.getDays());

        assertEquals(Long.valueOf(101), workout.getSelectedWorkoutId());
        ((Spinner) workout.findViewById(R.id.spinnerView)).setSelection(2);
        Spinner dates = (Spinner) date.findViewById(R.id.spinnerView);
        String today = date.getSelectedDate();
        dates.setSelection(1);
        // Spinner selection listeners are posted to the main looper, so the new workout and date
        // are only read after settle.
        settle();
        // Choosing spinner position 2 moves the selected workout from 101 to 103.
        assertEquals(Long.valueOf(103), workout.getSelectedWorkoutId());
        assertEquals(((TextView) dates.getSelectedView()).getText().toString(), date.getSelectedDate());
        // The date view reports the text its spinner shows, which differs from the first default.
        assertFalse(today.equals(date.getSelectedDate()));

        // The current-plan row joins the plan name with the abbreviated days, "M, W, F".
        assertEquals("Strength Basics - M, W, F", text(current, R.id.checkboxView));
        current.findViewById(R.id.checkboxView).performClick();
        reminder.findViewById(R.id.checkboxView).performClick();
        assertTrue(reminder.getSelection());
        assertEquals("5RM", text(reps, R.id.countLabelView));
        ((EditText) reps.findViewById(R.id.valueView)).setText("100");
        // Typing into the reps field writes the parsed Integer into the same map passed to the
        // constructor, so callers read values from their own map.
        assertEquals(100, item.get("value"));
        submit.findViewById(R.id.submit).performClick();
        // Of all these views only the current-plan checkbox and the submit button report through
        // selection.
        assertEquals(Arrays.asList("toggle plan 1", "pressed button submit"), events);
    }

    @Test
    public void groupCellShowsPlaceholderThenImageAndTogglesInSelectMode() throws Exception {
        GroupCell cell = new GroupCell(activity);
        show(cell);
        cell.setPlan(plan());
        assertEquals("Strength Basics", text(cell, R.id.objNameComplex));
        // The details line differs from the plan cell's, saying "Days per week" instead of "x
        // Week".
        assertEquals("8 Days / 3 Days per week / Beginner", text(cell, R.id.objDetailsComplex));

        // the placeholder shows while loading, and stays when the image cannot be had
        ImageView image = ((AsyncImageView) cell.findViewById(R.id.objImageComplex)).getImageView();
        // The server has nothing at this path, so the load fails.
        cell.setImageURL(server.baseUrl() + "/no-such-image");
        // The placeholder drawable is set at once, before any load result.
        assertEquals(R.drawable.default_image_sm, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The progress bar going away marks the load as finished; the placeholder is still shown
        // after the failure.
        waitFor(() -> cell.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(R.drawable.default_image_sm, shadowOf(image.getDrawable()).getCreatedFromResId());

        cell.setSelectMode(true);
        // Select mode hides the caret so the check area takes its place.
        assertEquals(View.GONE, cell.findViewById(R.id.caretImage).getVisibility());
        cell.setOnCheckedChangeListener((view, checked) -> events.add("checked " + checked));
        // A tap on the container checks the cell and fires the listener exactly once.
        cell.findViewById(R.id.checkContainer).performClick();
        assertTrue(cell.isChecked());
        assertEquals(Arrays.asList("checked true"), events);
    }

    @Test
    public void searchShowsEveryRowAgainWhenItsTextIsCleared() throws Exception {
        // An anonymous subclass with a no-op sort keeps rows in their given order.
        PowerObjectViewFilterAdapter<ArrayList<Filterable>, Filterable, TextView> adapter = new PowerObjectViewFilterAdapter<ArrayList<Filterable>, Filterable, TextView>(TextView.class) {
            @Override
            public void sort(ArrayList<Filterable> rows, String keyword) {
            }
        };
        // Each row is a lambda answering whether it matches a keyword: "apple" contains "app" but
        // "pear" does not, so filtering gives one row; every string contains "", so clearing gives
        // both back.
        adapter.setObjects(new ArrayList<Filterable>(Arrays.<Filterable>asList(keyword -> "apple".contains(keyword), keyword -> "pear".contains(keyword))));
        adapter.filter("app");
        // Filtering completes asynchronously, so the count is polled.
        waitFor(() -> adapter.getCount() == 1);
        adapter.filter("");
        waitFor(() -> adapter.getCount() == 2);
    }

    @Test
    public void aSectionWithOnlyAHeaderTakesNoRows() {
        class Source extends ScreenDataSourceAdapter implements ScreenDataSourceAdapter.SelectionDelegate {
            Source() {
                super(activity, null, messages);
                // The first section has a header and no rows key; the second has rows and no
                // header.
                sections.add(Map.of("header", new HashMap<String, Object>()));
                sections.add(Map.of("rows", List.of(new HashMap<String, Object>())));
            }

            public Boolean canShowData() {
                return true;
            }

            protected void generateViewModelDebounced() {
            }
        }
        Source source = new Source();
        // Header id 1 for row 0 means that row belongs to the second section, so the header-only
        // section took no rows.
        assertEquals(1, source.getHeaderId(0));
        // Building the row must succeed with a null parent and no recycled view.
        assertNotNull(source.getView(0, null, null));
    }

    @Test
    public void filterAdapterKeepsItsSelectionsByTheAnyRules() {
        User.currentUser = new User(JSON.parseObject("{\"id\":1,\"premium\":false}"));
        // The group count depends on User.currentUser: 3 groups when not premium, 4 when premium.
        assertEquals(3, new FilterPlansAdapter(null).getGroupCount());
        User.currentUser = new User(JSON.parseObject("{\"id\":1,\"premium\":true}"));
        FilterPlansAdapter adapter = new FilterPlansAdapter(null);
        assertEquals(4, adapter.getGroupCount());

        ExpandableListView list = new ExpandableListView(activity);
        list.setAdapter(adapter);
        // The adapter is also the child click listener, so clicks reach its selection rules.
        list.setOnChildClickListener(adapter);
        show(list);
        list.expandGroup(0);
        settle();
        // With nothing chosen the header reads "Any".
        assertEquals("Difficulty - Any", header(list));
        // Child 0 is "Any"; children 1 to 3 are the specific options.
        click(list, 1);
        assertEquals("Difficulty - Beginner", header(list));
        click(list, 2);
        assertEquals("Difficulty - 2 selected", header(list));
        // The list mirrors the children: Any off, the first two options on, the third off.
        assertEquals(Arrays.asList(false, true, true, false), adapter.getPlanFilterObject().getSelected("Difficulty"));
        // Flat position 3 is child 2, because the group header sits at flat position 0.
        assertTrue(((PlansFilterCellView) list.getChildAt(3)).isChecked());
        // a new adapter on the kept filter shows the same selection
        assertEquals("2 selected", new FilterPlansAdapter(adapter.getPlanFilterObject()).getSelectedChildrenString(0));

        // With children 1 and 2 already on, checking child 3 turns every option on, which
        // collapses to Any alone.
        click(list, 3); // every option checked: back to "Any"
        assertEquals(Arrays.asList(true, false, false, false), adapter.getPlanFilterObject().getSelected("Difficulty"));
        click(list, 1);
        // The first click checks child 1 and the second unchecks it; no options left means Any
        // again.
        click(list, 1); // the last option unchecked: back to "Any"
        assertEquals(Arrays.asList(true, false, false, false), adapter.getPlanFilterObject().getSelected("Difficulty"));
        click(list, 2);
        click(list, 3);
        click(list, 0); // "Any" clears the others
        assertEquals(Arrays.asList(true, false, false, false), adapter.getPlanFilterObject().getSelected("Difficulty"));
        assertEquals("Difficulty - Any", header(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void conversationCellsShowSubjectDateAndBodyAndReportLinkTaps() throws Exception {
        User.currentUser = new User(JSON.parseObject("{\"id\":3,\"nickname\":\"casey\"}"));
        User trainer = new User(JSON.parseObject("{\"id\":2,\"first_name\":\"Taylor\",\"last_name\":\"Reed\"}"));
        // The first message's time in Unix seconds; the second is 86400 seconds, one day, later.
        long noon = 1699963200L;
        Conversation conversation = new Conversation(JSON.parseObject("{\"id\":1,\"subject\":\"Welcome\",\"participants\":[2,3],\"messages\":["
                + "{\"id\":1,\"sender_id\":2,\"body\":\"See <a href='http://example.com/plan'>the plan</a>.\",\"updated_at\":" + noon
                + ",\"attachments\":[{\"url\":\"http://example.com/plan.pdf\",\"filename\":\"plan.pdf\"}]},"
                + "{\"id\":2,\"sender_id\":3,\"body\":\"Thanks!\",\"updated_at\":" + (noon + 86400) + "}]}"));
        ConversationsConversationCellView row = new ConversationsConversationCellView(activity, selection, messages);
        row.setData(map("conversation", conversation, "trainer", trainer));
        ConversationMessageCellView message = new ConversationMessageCellView(activity, selection, messages);
        message.setData(map("conversation", conversation, "message", conversation.getMessages().get(0), "trainer", trainer));
        ConversationMessageCellView waiting = new ConversationMessageCellView(activity, selection, messages);
        // No "message" key, so the cell shows its waiting texts.
        waiting.setData(map("conversation", conversation, "trainer", trainer));
        show(row, message, waiting);

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
        // The row shows the subject, the latest message's date (seconds times 1000 for Date) and
        // its body.
        assertEquals(Arrays.asList("Welcome", format.format(new Date((noon + 86400) * 1000)), "Thanks!"), texts(row));
        // The message cell names the trainer as sender 2, strips the HTML tag to its link text,
        // and adds a line with the attachment's filename.
        assertEquals(Arrays.asList("Taylor Reed", format.format(new Date(noon * 1000)), "See the plan.\n\n\uD83D\uDCCE plan.pdf"), texts(message));
        assertEquals(Arrays.asList("Waiting for response", "", "A trainer will respond shortly."), texts(waiting));

        row.findViewById(R.id.itemButtonView).performClick();
        row.findViewById(R.id.deleteView).performClick();
        TextView body = (TextView) message.findViewById(R.id.bodyTextView);
        Spanned text = (Spanned) body.getText();
        // One character past the link span's start keeps the offset inside the link rather than on
        // its edge.
        int offset = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]) + 1;
        Layout layout = body.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = body.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // The touch point is the offset's horizontal position plus padding, vertically centred on
        // its line, which relies on the real text layout of native graphics mode.
        float y = body.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The row tap, the delete tap and the link tap arrive in that order.
        assertEquals(Arrays.asList("view conversation 1", "delete conversation 1", "openUrl http://example.com/plan"), events);
    }

    @Test
    public void askAndSelectViewsReportTapsEditsAndToggles() {
        AskSelectView recipient = new AskSelectView(activity, selection, messages);
        recipient.setData(map("label", "Taylor Reed", "value", "2", "hint", "Recipient"));
        AskSelectView unset = new AskSelectView(activity, selection, messages);
        unset.setData(map("label", "Taylor Reed", "value", "", "hint", "Recipient"));
        AskTextView body = new AskTextView(activity, selection, messages);
        body.setData(map("value", "Hi", "hint", "Message"));
        SelectOptionView option = new SelectOptionView(activity, selection, messages);
        option.setData(map("label", "Option A", "value", "a", "selected", true));
        show(recipient, unset, body, option);

        assertEquals("Taylor Reed", text(recipient, R.id.textView));
        assertEquals("", text(unset, R.id.textView));
        // An empty value leaves the text empty, so the hint shows instead.
        assertEquals("Recipient", ((TextView) unset.findViewById(R.id.textView)).getHint());
        recipient.findViewById(R.id.textView).performClick();
        ((EditText) body.findViewById(R.id.textView)).append(" there");
        // getValue reads the field's current text, including the appended part.
        assertEquals("Hi there", body.getValue());
        option.findViewById(R.id.checkboxView).performClick();
        // Clicking a selected option unchecks it.
        assertFalse(((CompoundButton) option.findViewById(R.id.checkboxView)).isChecked());
        // the row bound again to a checked option reports nothing
        option.setData(map("label", "Option B", "value", "b", "selected", true));
        // The tap, the text edit (reported with an empty value) and the option change give three
        // events; rebinding to a checked option adds none.
        assertEquals(Arrays.asList("pressed button recipient", "changed text ", "selected option a"), events);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void editTextsTakeInputOnTapAndReformatWhenFocusLeaves() {
        DSEditText plain = new DSEditText(activity);
        DSEditTextDistance distance = new DSEditTextDistance(activity);
        LogWorkoutScoreNumberView score = new LogWorkoutScoreNumberView(activity);
        show(plain, distance, score);
        plain.setInputText("135");
        tap(plain, 100);
        assertTrue(plain.getInputEditText().hasFocus());
        // A tap focuses the input and clears its text, so "135" becomes "".
        assertEquals("", plain.getInputText());

        distance.setLabel("mi");
        distance.setInputText("3");
        View wrapper = distance.findViewById(R.id.inputWrapperView);
        // Two pixels in from the right edge of the wrapper, which must still route focus to the
        // input.
        tap(wrapper, wrapper.getWidth() - 2);
        assertTrue(distance.getInputEditText().hasFocus());
        assertEquals("", distance.getInputText());
        distance.setEditTextDistanceDelegate(units);
        // The toggle reports through the delegate set just before it.
        distance.findViewById(R.id.toggleButtonView).performClick();

        score.setData(map("propName", "weight", "value", 1234.5, "type", "lbs"));
        DSEditText field = (DSEditText) score.findViewById(R.id.fieldView);
        // The value is shown with a grouping separator: 1234.5 becomes "1,234.5".
        assertEquals("1,234.5", field.getInputText());
        score.setMessageDelegate(messages);
        field.getInputEditText().requestFocus();
        field.setInputText("2500.50");
        // The done action drops focus, and losing focus reformats "2500.50" to "2,500.5" and
        // reports the parsed value.
        field.getInputEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertFalse(field.getInputEditText().hasFocus());
        assertEquals("2,500.5", field.getInputText());
        assertEquals(Arrays.asList("units", "updatedNumberValue {newValue=2500.5, propName=weight}"), events);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void scoreFieldReadsItsOwnTextBackAndSkipsALonePoint() {
        LogWorkoutScoreNumberView score = new LogWorkoutScoreNumberView(activity);
        show(score);
        score.setMessageDelegate(messages);
        // In a German locale the field's own formatted text must parse back to 1234.5.
        score.setData(map("propName", "weight", "value", 1234.5, "type", "kg"));
        ((DSEditText) score.findViewById(R.id.fieldView)).setInputText(".");
        // Only one report, with 1234.5, comes in all: the lone "." adds none.
        assertEquals(Arrays.asList("updatedNumberValue {newValue=1234.5, propName=weight}"), events);
    }

    @Test
    public void timePickerKeepsItsSecondsWhenRecreated() {
        SparseArray<Parcelable> state = new SparseArray<>();
        HourMinuteSecondView picker = new HourMinuteSecondView(activity);
        // Hierarchy state is keyed by view id, so both pickers need the same id for the restore to
        // find the saved entry.
        picker.setId(R.id.timePicker);
        picker.setTime(1, 2, 3);
        picker.saveHierarchyState(state);
        HourMinuteSecondView restored = new HourMinuteSecondView(activity);
        restored.setId(R.id.timePicker);
        restored.restoreHierarchyState(state);
        // One hour, two minutes and three seconds were saved; the seconds must survive.
        assertEquals(3, restored.getCurrentSecond());
    }

    @Test
    public void exerciseDetailsFoldStepsVariationsAndTips() {
        JSONObject json = data.getJSONArray("exercises").getJSONObject(0);
        ExpandableListView list = new ExpandableListView(activity);
        list.setAdapter(new ExerciseDetailsAdapter(new Exercise(json)));
        show(list);
        // All groups start collapsed, so only their titles show.
        assertEquals(Arrays.asList("Steps", "Variations", "Tips"), texts(list));
        list.expandGroup(1);
        settle();
        assertEquals(Arrays.asList("Steps", "Variations", "Variation 1:", "Incline Bench Press", "Tips"), texts(list));
        // Group 1 is collapsed before group 2 opens, so only the tips' children show.
        list.collapseGroup(1);
        list.expandGroup(2);
        settle();
        assertEquals(Arrays.asList("Steps", "Variations", "Tips", "Tip 1:", "Keep your feet flat."), texts(list));

        // with no variations the group is left out and the tips keep their own label
        json.remove("variations");
        ExerciseDetailsAdapter noVariations = new ExerciseDetailsAdapter(new Exercise(json));
        // Without variations only two groups remain, and the tips group moves to index 1.
        assertEquals(2, noVariations.getGroupCount());
        assertEquals("Tip 1:", ((HorizontalTwoTextView) noVariations.getChildView(1, 0, true, null, list)).getTextOne().getText().toString());
    }

    @Test
    public void notificationLoadsAUserImageSentWithEscapedSlashes() throws Exception {
        NotificationView view = new NotificationView(activity);
        ((AsyncImageView) view.findViewById(R.id.image)).setURLImageListener(new AsyncImageView.URLImageListener() {
            @Override public void onImageLoaded(AsyncImageView image) { events.add("loaded"); }
            @Override public void onImageFailed(AsyncImageView image) { events.add("failed"); }
        });
        JSONObject json = JSON.parseObject("{\"time\":1699963200,\"string\":\"Hi\"}");
        // The URL is written with each slash escaped as "\/".
        json.put("userimage", (server.baseUrl() + "/images/taylor.png").replace("/", "\\/"));
        view.setObject(new NotificationObject(json));
        waitFor(() -> !events.isEmpty());
        // "loaded" rather than "failed" shows the escaped URL still reached the image.
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void pressStateViewsGetTheirNormalColourBackAfterAHighlight() {
        PressStateButton button = new PressStateButton(activity);
        PressStateTextView label = new PressStateTextView(activity);
        for (TextView view : new TextView[] {button, label}) {
            view.setTextColor(Color.BLUE);
        }
        button.setPressTextColor(Color.RED);
        label.setPressTextColor(Color.RED);
        button.setHighlighted(true);
        label.setHighlighted(true);
        show(button, label);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        for (TextView view : new TextView[] {button, label}) {
            // Drawing applies the highlight, showing the press colour.
            view.draw(canvas); // the highlight shows the press colour
            assertEquals(Color.RED, view.getCurrentTextColor());
        }
        button.setHighlighted(false);
        label.setHighlighted(false);
        for (TextView view : new TextView[] {button, label}) {
            view.setPressed(true);
            view.setPressed(false);
            // A press and release after the highlight ends must restore the normal blue.
            assertEquals(Color.BLUE, view.getCurrentTextColor());
        }
    }

    // helpers

    private Plan plan() {
        // The first workout plan in the default data.
        return new Plan(data.getJSONArray("workout_plans").getJSONObject(0));
    }

    /**
     * Takes alternating keys and values; keys must be Strings, and an odd count throws on the
     * missing last value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void show(View... views) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // setContentView replaces whatever the activity showed, so each call hosts only its own
        // views.
        activity.setContentView(root);
        settle();
    }

    @Test
    public void typefacedTextTakesEachStyleOfAFamily() {
        TypefacedTextView view = new TypefacedTextView(activity);
        view.setFontName("serif", Typeface.NORMAL);
        view.setFontName("serif", Typeface.BOLD);
        // The second call replaces the normal style with bold in the same family.
        assertEquals(Typeface.BOLD, view.getTypeface().getStyle());
    }

    @Test
    public void orientationStaysWhileTheDeviceLiesFlat() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        DeviceOrientationManager orientation = new DeviceOrientationManager(activity, SensorManager.SENSOR_DELAY_NORMAL, 0);
        orientation.enable();
        // held upright on its side (landscape), then laid flat
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.8f, 0, 0}).build());
        // Gravity along z means the device lies flat, which must not change the orientation.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation.getCurrentOrientation());
    }

    @Test
    public void phoneCallOpensTheDialerWithoutAnOwnNumber() {
        assertTrue(Device.makePhoneCall("5550100"));
        // The dialer intent carries the number as a tel: URI.
        assertEquals("tel:5550100", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerModuleWithoutADrawerTakesAConfigurationChange() {
        // Passes as long as no exception is thrown.
        new DrawerLayoutModule().onConfigurationChanged(new Configuration());
    }

    /** Runs the main looper with its clock moving, so posted, delayed and layout work happens. */
    private static void settle() {
        // 300 ms covers posted work, short delays and layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }


    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown texts under a view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // EditTexts and Buttons are TextViews but are skipped, so only labels count; a view that
        // is not VISIBLE hides itself and its whole subtree.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && !(view instanceof EditText || view instanceof Button)) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String header(ExpandableListView list) {
        // Child 0 of the list is the expanded group's header view.
        return ((HeaderView) list.getChildAt(0)).getGroupName().getText().toString();
    }

    /** Taps child row {@code child} of the first (expanded) group. */
    private static void click(ExpandableListView list, int child) {
        // The packed child position becomes a flat position, used both as the child index and as
        // the item position, which holds while the list shows from its top.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(list.getChildAt(flat), flat, 0);
        settle();
    }

    /** A finger down, a slight move and up at x, as a tap on a real screen comes. */
    private static void tap(View view, float x) {
        // Down at x, a one-pixel move 20 ms later, then up at 40 ms, all along the view's vertical
        // centre.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x + 1, y, 0));
    }
}
