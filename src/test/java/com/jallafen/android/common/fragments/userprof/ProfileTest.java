/*
 * Robolectric tests for the profile screen, its edit form, photo capture and gallery pick, and
 * badges, run against the ServerCase server. start logs in and opens MainActivity, and the public
 * helpers screen, menu and text are also used by other test classes. editProfile goes from drawer
 * row 3 to ProfileFragment and then to ProfileEditFragment; most tests begin there, change fields,
 * press Done and check User.currentUser() afterwards. Activities started for results are built and
 * answered by hand so the photo chain can be followed step by step.
 */
package com.jallafen.android.common.fragments.userprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.R;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.activities.AdjustPhotoActivity;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.TakePhotoActivity;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.responses.UserResponseHelper;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.ProfileItemCell;
import com.jallafen.android.common.views.profile.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ProfileTest extends ServerCase {

    /** Logs alex in through User.login and starts MainActivity the way the launcher does. */
    public static MainActivity start() throws Exception {
        // These fixed credentials belong to the account whose name, points and plan the tests
        // below expect.
        return startMain("alex@example.com", "password1");
    }

    public static <T> T screen(MainActivity main, Class<T> type) throws Exception {
        // Returning null keeps waitFor polling. A fragment of the right class that is not resumed
        // yet is not accepted, so callers only see a screen that is ready.
        return waitFor(() -> type.isInstance(content(main)) && content(main).isResumed() ? type.cast(content(main)) : null);
    }

    public static void menu(MainActivity main, int id) {
        // Fires the options-menu item with that id as a tap on the action bar would, without
        // having to locate its view.
        main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static MainActivity editProfile() throws Exception {
        MainActivity main = start();
        // Drawer row 3 is taken to be the profile entry.
        shadowOf((ListView) main.findViewById(R.id.MenuView).findViewById(R.id.listView)).performItemClick(3);
        screen(main, ProfileFragment.class);
        main.findViewById(R.id.editProfile).performClick();
        screen(main, ProfileEditFragment.class);
        return main;
    }

    @Test
    public void pointsViewOpensTheProfileWithImageNamePointsAndPlan() throws Exception {
        MainActivity main = start();
        // The points view may only appear once login has finished, so it is awaited before being
        // clicked.
        waitFor(() -> main.<android.view.View>findViewById(R.id.userPointsView)).performClick();
        screen(main, ProfileFragment.class);
        assertEquals("Alex Morgan", text(main, R.id.userName));
        assertEquals("55 points", text(main, R.id.userPoints));
        AsyncImageView image = (AsyncImageView) main.findViewById(R.id.userImage);
        // Waits until Picasso has replaced the placeholder with its own drawable. The check uses
        // the simple class name because that class is not imported here.
        waitFor(() -> image.getImageView().getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        ListView items = (ListView) main.findViewById(R.id.listView);
        // The workout plan is the first row, returned once the list has any children.
        ProfileItemCell plan = waitFor(() -> items.getChildCount() > 0 ? (ProfileItemCell) items.getChildAt(0) : null);
        assertEquals(main.getString(R.string.workout_plan), plan.getProfileItem().getTitle());
        // The subtitle is read only after the image URL has been set, which is used as the sign
        // that the plan has loaded.
        assertEquals("Strength Basics", waitFor(() -> plan.getProfileItem().getImageURL() != null ? plan.getProfileItem().getSubtitle() : null));
    }

    @Test
    public void editedProfileIsSentAndShown() throws Exception {
        MainActivity main = editProfile();
        ((EditText) main.findViewById(R.id.firstName)).setText("Sam");
        ((EditText) main.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) main.findViewById(R.id.nickName)).setText("samlee");
        ((Spinner) main.findViewById(R.id.genderSelector)).setSelection(1);
        main.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May and matches the "1990-05-03" checked below.
        picker.updateDate(1990, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.zipcode)).setText("94110");
        ((EditText) main.findViewById(R.id.aboutMe)).setText("Runs");
        // "Runs" is four characters long, so 81 characters left means an 85-character limit if the
        // counter is the limit minus the length.
        assertEquals("Characters Left: 81", text(main, R.id.charactersLeft));

        menu(main, R.id.done);
        screen(main, ProfileFragment.class);
        assertEquals("Sam Lee", text(main, R.id.userName));
        User user = User.currentUser();
        assertEquals("samlee", user.getNickname());
        // Spinner position 1 is expected to be stored as "Male".
        assertEquals("Male", user.getGender());
        assertEquals("1990-05-03", user.getBirthdate().toLocalDate().toString());
        assertEquals("94110", user.getZipCode());
        assertEquals("Runs", user.getAboutMe());
    }

    @Test
    public void editFormRefusesAnEmptyNicknameAndTooYoungAgeAndAsksBeforeLeaving() throws Exception {
        MainActivity main = editProfile();
        ((EditText) main.findViewById(R.id.nickName)).setText("");
        menu(main, R.id.done);
        // An empty nickname is refused with a toast, and the form stays open without sending
        // anything.
        assertEquals(main.getString(R.string.alert_no_username), ShadowToast.getTextOfLatestToast());
        assertTrue(content(main) instanceof ProfileEditFragment);

        String birthday = text(main, R.id.birthday);
        main.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A birthday ten years ago is refused with a toast, and the field keeps the text it had
        // before.
        picker.updateDate(org.joda.time.LocalDate.now().getYear() - 10, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.error_age_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(birthday, text(main, R.id.birthday));

        ((EditText) main.findViewById(R.id.firstName)).setText("Sam");
        // Back after an edit asks about unfinished changes. The negative answer discards them and
        // returns to the profile with the stored first name unchanged.
        main.onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_unfinished_changes), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen(main, ProfileFragment.class);
        assertEquals("Alex", User.currentUser().getFirstName());
    }

    @Test
    public void takenPhotoIsCroppedAndUploaded() throws Exception {
        MainActivity main = editProfile();
        // With the camera permission granted, the first option goes straight to TakePhotoActivity
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.profileImageContainer).performClick();
        // Item 0 of the chooser is the camera. Item 1, the gallery, is used further down.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());

        // Robolectric does not run started activities by itself, so each step of the chain (take
        // photo, capture, crop) is built and its result is delivered by hand.
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, camera.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(take).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture result carries the bitmap in the "data" extra, as a camera thumbnail result
        // does.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        shadowOf(take).receiveResult(capture.intent, Activity.RESULT_OK, photo);

        Intent crop = shadowOf(take).getNextStartedActivityForResult().intent;
        AdjustPhotoActivity adjust = Robolectric.buildActivity(AdjustPhotoActivity.class, crop).setup().get();
        // Done on the crop screen writes the photo and reports RESULT_OK.
        // aCropThatCannotBeWrittenIsNotReportedAsSaved covers the path where the write fails.
        adjust.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.done, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
        // Once the crop result is fed back, TakePhotoActivity finishes with OK, and that result is
        // then delivered to the main activity's edit form.
        shadowOf(take).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        String before = User.currentUser().getImageUrl();
        menu(main, R.id.done);
        screen(main, ProfileFragment.class);
        String after = User.currentUser().getImageUrl();
        assertFalse(after.equals(before));
        // The server names uploaded profile images with this prefix under its base URL. The URL is
        // passed as the failure message.
        assertTrue(after, after.startsWith(server.baseUrl() + "/images/profile-1-"));

        // A cancelled gallery pick afterwards leaves the form unchanged: Done has nothing to send
        main.findViewById(R.id.editProfile).performClick();
        screen(main, ProfileEditFragment.class);
        main.findViewById(R.id.profileImageContainer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A cancelled pick returns no data, so the form keeps no new image.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        menu(main, R.id.done);
        // With no LoadingDialog, no save request was started, and the form stays on screen.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(content(main) instanceof ProfileEditFragment);
    }

    @Test
    public void pickedPhotoIsUploaded() throws Exception {
        MainActivity main = editProfile();
        // A real PNG is written so that the picked Uri points to an image that can be read.
        File file = new File(main.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((EditText) main.findViewById(R.id.firstName)).setText("Sam");
        main.findViewById(R.id.profileImageContainer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with the file's Uri as the result data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        menu(main, R.id.done);
        screen(main, ProfileFragment.class);
        assertTrue(User.currentUser().getImageUrl().startsWith(server.baseUrl() + "/images/profile-1-"));
        // the field edited along with the photo is saved too
        assertEquals("Sam", User.currentUser().getFirstName());
    }

    @Test
    public void aCropThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        // a folder where the photo's file should be: it can be neither deleted nor written
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera-folder");
        // Creating a child makes the path a non-empty directory, which File.delete cannot remove
        // and a file stream cannot open for writing.
        new File(photo, "inside").mkdirs();
        AdjustPhotoActivity adjust = Robolectric.buildActivity(AdjustPhotoActivity.class, new Intent().putExtra("photo", photo.getPath())).setup().get();
        adjust.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.done, 0);
        // When the write fails, the crop screen ends with RESULT_CANCELED instead of claiming the
        // photo was saved.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(adjust).getResultCode());
    }

    @Test
    public void anEmptyListOfProfileErrorsLeavesTheGenericMessage() {
        // With an empty list under "success" there is no specific message to show, so the helper
        // keeps the generic edit error string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_profile_edit_error),
                UserResponseHelper.getEditProfileErrorMessage(JSON.parseObject("{\"success\": []}")));
    }

    @Test
    public void badgesShowsAllBadgesWithTheUsersOwnEarned() throws Exception {
        MainActivity main = start();
        shadowOf((ListView) main.findViewById(R.id.MenuView).findViewById(R.id.listView)).performItemClick(3);
        screen(main, ProfileFragment.class);
        main.findViewById(R.id.badges).performClick();
        screen(main, ProfileBadgesFragment.class);
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // Waits until the adapter holds all four badges.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        Map<String, Float> alpha = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            // Views are taken straight from the adapter, so badges that are off-screen in the grid
            // are still checked.
            BadgeView badge = (BadgeView) grid.getAdapter().getView(i, null, grid);
            alpha.put(((TextView) badge.findViewById(R.id.badgeName)).getText().toString(), badge.getAlpha());
        }
        // Earned badges are fully opaque. Unearned ones are drawn with alpha below 1.
        assertEquals(1f, alpha.get("First Workout"), 0);
        assertEquals(1f, alpha.get("Week Streak"), 0);
        assertTrue(alpha.get("Heavy Lifter") < 1f);
        assertTrue(alpha.get("Early Bird") < 1f);
    }
}
