/*
 * Edits the signed-in user's profile on a copy taken from User.currentUser().clone() in onCreate.
 * The @PIMethod setup methods fill each view from that copy and attach watchers; a watcher writes
 * changed, non-empty text back to the copy and sets isChanged. Choosing a photo from the camera or
 * the gallery copies the image into the cache directory, shows a preview, and sets
 * isPictureChanged. The Done menu item uploads the picture first, then the field edits, and closes
 * the screen on success. @PISave fields go into the instance-state bundle and are reloaded in
 * onViewStateRestored, which then runs the setup methods again.
 */
package com.jallafen.android.common.fragments.userprof;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.TakePhotoActivity;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.TakePhotoCache;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.utils.CameraUtils;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.RoundedTransformation;
import com.jallafen.android.common.utils.SimpleTextWatcher;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.camera.CameraActivity;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.bundle.Bundler;
import com.lorretor.android.powerinflater.bundle.PISave;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.menuitem.PowerMenu;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.FZLog;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widget.PressStateRelativeLayout;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ProfileEditFragment extends AppFragment {

    private static final String TAG = "ProfileEditFragment";

    /**
     * These request codes go to startActivityForResult and requestPermissions; onActivityResult
     * only tells CAMERA_REQUEST apart and treats any other OK result as a gallery pick.
     */
    public static final int SELECT_PICTURE = 75;
    public static final int CAMERA_REQUEST = 76;
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 200;

    @PISave
    private User currentUser;
    /**
     * Set by the text watchers, the gender spinner and the date picker; cleared after a successful
     * upload or when the user discards changes on back.
     */
    @PISave
    private volatile boolean isChanged = false;
    /**
     * Set when a new image has been copied to mImagePath; cleared once the image upload succeeds.
     */
    @PISave
    private volatile boolean isPictureChanged = false;
    /**
     * Keeps a second date picker from opening while one is up; the dialog's dismiss listener
     * clears it.
     */
    private boolean isBirthdayDialogShowing = false;
    /**
     * Text of the last spinner item selected, which can be the prompt item; onMenuItemClickDone
     * turns the prompt into an empty gender.
     */
    private String mGender;
    /**
     * Path of the cache copy of the chosen image, decoded again when the picture is uploaded.
     */
    private String mImagePath;

    /**
     * Static, so one transformation is shared by every instance; it is built from the Application
     * context because a static initialiser runs before any fragment exists.
     */
    private static RoundedTransformation mTransformation = new RoundedTransformation(DeviceInfo.dip(5, Application.getInstance()), 0);
    /**
     * Shown while an upload runs; dismiss is used on success and dismissSuper on failure.
     */
    private LoadingDialog mDialog;

    @PIView
    private AsyncImageView userImage;
    @PIView
    private EditText nickName;
    @PIView
    private TextView charactersLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_profile_edit;
        // A copy is only taken when none is held yet, so a copy that already carries unsaved edits
        // is kept.
        if (currentUser == null) {
            currentUser = User.currentUser().clone();
        }
        // The title is the nickname as it was when the screen opened; later nickname edits do not
        // change it.
        mTitle = currentUser.getNickname();
        mDialog = new LoadingDialog(getMainActivity()).setMessage(getString(R.string.alert_updating_user_profile))
                .setFinalMessage(getString(R.string.alert_user_profile_updated)).setTimeOut(AppRequest.LONG_TIMEOUT);
    }

    @Override
    public void actionBarForFragment(boolean isOpening) {
        super.actionBarForFragment(isOpening);
        if (!isOpening) {
            showBackCaret();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The Done item is only added while the drawer is closed; PowerMenu then links the menu's
        // items to this fragment's @PIMenuMethod handlers.
        if (!getMainActivity().isDrawerOpen()) {
            menu.add(Menu.NONE, R.id.done, Menu.NONE, getString(R.string.done)).setIcon(R.drawable.ic_white_check).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            PowerMenu.setOnMenuItemClicks(this, getMainActivity(), menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackCaret();
        TagManager tagManager = TagManager.getInstance(getContext());
        tagManager.getDataLayer().pushEvent("screenView", DataLayer.mapOf("screenName", TAG));

        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save state
        outState.putAll(Bundler.createBundle(this));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // restore state
        Bundler.loadBundle(this, savedInstanceState);
        // The setup methods run again after the saved fields are loaded, so the views show the
        // restored copy of the user.
        PowerInflater.invokeSetupMethods(this, getActivity(), this.getView());
    }

    @PIMethod
    private void setupUserImage(AsyncImageView view) {
        // With no image URL the default drawable is shown; either way the same placeholder,
        // transformation and edit-profile size apply.
        if (StringUtils.stringNotNullOrEmpty(currentUser.getImageUrl())) {
            view.setImage(currentUser.getImageUrl());
        }
        else {
            view.setImage(R.drawable.default_image_lg);
        }
        view.transform(mTransformation)
                .setPlaceHolder(R.drawable.default_image_lg)
                .resize((int) Application.getDimension(R.dimen.edit_profile_image_width), (int) Application.getDimension(R.dimen.edit_profile_image_height))
                .load();
    }

    @PIMethod
    private void setupFirstName(EditText editText) {
        editText.setText(currentUser.getFirstName());
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String newString) {
                // Empty text is ignored, so clearing the field leaves the old first name on the
                // copy and does not mark the form changed.
                if (!newString.equals(currentUser.getFirstName()) && StringUtils.stringNotNullOrEmpty(newString)) {
                    currentUser.setFirstName(newString);
                    isChanged = true;
                }
            }
        });
    }

    @PIMethod
    private void setupLastName(EditText editText) {
        editText.setText(currentUser.getLastName());
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String newString) {
                // Same rule as the first name: only a different, non-empty value is written back.
                if (!newString.equals(currentUser.getLastName()) && StringUtils.stringNotNullOrEmpty(newString)) {
                    currentUser.setLastName(newString);
                    isChanged = true;
                }
            }
        });
    }

    @PIMethod
    private void setupNickName(EditText editText) {
        editText.setText(currentUser.getNickname());
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String newString) {
                // Same rule again; the nickname on the copy never becomes empty, which is why
                // onMenuItemClickDone checks the view's text instead.
                if (!newString.equals(currentUser.getNickname()) && StringUtils.stringNotNullOrEmpty(newString)) {
                    currentUser.setNickname(newString);
                    isChanged = true;
                }
            }
        });
    }

    @PIMethod(id = R.id.genderSelector)
    private void setupGenderSelector(Spinner spinner) {
        // Spinner index 0 is used for a missing gender, 1 for exactly "Male", and 2 for any other
        // value, such as "male" or "Female".
        if (StringUtils.stringNotNullOrEmpty(currentUser.getGender())) {
            if (currentUser.getGender().equals("Male")) {
                spinner.setSelection(1);
            }
            else {
                spinner.setSelection(2);
            }
        }
        else {
            spinner.setSelection(0);
        }
    }

    @PIMethod(id = R.id.birthday)
    private void setupBirthdate(Button birthdate) {
        // A birthdate of 0 ms is treated as unset; DateUtils.getBirthday takes seconds, hence the
        // division by 1000.
        if (currentUser.getBirthdate().getMillis() != 0) {
            birthdate.setText(DateUtils.getBirthday(currentUser.getBirthdate().getMillis() / 1000));
        }
        else {
            birthdate.setText(R.string.select_birthdate);
        }
    }

    @PIMethod(id = R.id.zipcode)
    private void setupZipcode(EditText editText) {
        // The zip code view is only filled when a value exists, leaving an empty field otherwise.
        if (StringUtils.stringNotNullOrEmpty(currentUser.getZipCode())) {
            editText.setText(currentUser.getZipCode());
        }
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String newString) {
                if (!newString.equals(currentUser.getZipCode()) && StringUtils.stringNotNullOrEmpty(newString)) {
                    currentUser.setZipCode(newString);
                    isChanged = true;
                }
            }
        });
    }

    @PIMethod
    private void setupAboutMe(EditText editText) {
        editText.setText(StringUtils.stringSanitize(currentUser.getAboutMe()));
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String newString) {
                // Unlike the other fields, empty text is accepted here, so clearing About Me
                // counts as a change; only null and the literal text "null" are refused.
                if (newString != null && !newString.equals("null") && !newString.equals(currentUser.getAboutMe())) {
                    currentUser.setAboutMe(newString);
                    isChanged = true;
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows 85 minus the current length; for example, 20 characters shows
                // "Characters Left: 65".
                charactersLeft.setText("Characters Left: " + String.valueOf(85 - s.length()));
            }
        });

        // The length filter caps typed input at the same 85 characters the counter counts down
        // from.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(85)});
    }

    @PIMenuMethod
    private void onMenuItemClickDone() {
        // A missing gender or the spinner's prompt text is sent as an empty string.
        if (StringUtils.stringNullOrEmpty(mGender) || mGender.equals(getString(R.string.select_a_gender))) {
            currentUser.setGender("");
        }
        else {
            currentUser.setGender(mGender);
        }

        // The view is checked rather than the copy, because the watcher keeps the old nickname on
        // the copy when the field is emptied.
        if (StringUtils.stringNullOrEmpty(nickName.getText().toString())) {
            Toast.makeText(getMainActivity(), getString(R.string.alert_no_username), Toast.LENGTH_LONG).show();
            return;
        }
        // When neither flag is set, nothing is sent and the screen stays open.
        if (canPerformActionWithLoggedInAndNetwork()) {
            if (isChanged || isPictureChanged) {
                mDialog.show();
                // The image update is sent first when the picture has changed; field edits then
                // follow in a second request.
                if (!isPictureChanged) {
                    JSONObject json = currentUser.submissionJson();
                    // On success the changes are saved, so isChanged is cleared before the back
                    // press, which then leaves without asking.
                    User.update(currentUser.getUserId(), json).done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            mDialog.dismiss();
                            isChanged = false;
                            // The activity can be gone by the time the request finishes, so each
                            // callback checks for it first.
                            if (getMainActivity() != null) {
                                getMainActivity().onBackPressed();
                            }
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            mDialog.dismissSuper();
                            if (getMainActivity() != null) {
                                // The failure value is cast to Exception, and its message is shown
                                // in the error dialog.
                                String msg = ((Exception)result).getMessage();
                                getMainActivity().getDialogModule().makeDialog(msg, getString(R.string.alert_generic_error_title), null);
                            }
                        }
                    });
                }
                else {
                    // The picture is decoded again from the cache copy at the reduced size
                    // getImage uses.
                    Bitmap image = getImage(mImagePath);
                    User.update(currentUser.getUserId(), image).done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            isPictureChanged = false;
                            // With field edits still pending, the method runs again;
                            // isPictureChanged is now false, so the second pass sends the field
                            // JSON while the loading dialog stays up.
                            if (isChanged && getMainActivity() != null) {
                                onMenuItemClickDone();
                                return;
                            }
                            mDialog.dismiss();
                            isChanged = false;
                            if (getMainActivity() != null) {
                                getMainActivity().onBackPressed();
                            }
                        }
                    })
                            .fail(new FailCallback() {
                                @Override
                                public void onFail(Object result) {
                                    mDialog.dismissSuper();
                                    if (getMainActivity() != null) {
                                        String msg = ((Exception)result).getMessage();
                                        getMainActivity().getDialogModule().makeDialog(msg, getString(R.string.alert_generic_error_title), null);
                                    }
                                }
                            });
                }
            }
        }
    }

    @PIMethod(id = R.id.genderSelector)
    private void onItemSelectedGenderSelector(AdapterView adapterView, int position) {
        // Position -1 means no selection and is ignored. The chosen text is always kept in
        // mGender, but only an answer that differs from the stored gender, ignoring case, marks
        // the form changed.
        if (position != -1) {
            String answer = (String) adapterView.getAdapter().getItem(position);
            if (!answer.equalsIgnoreCase(currentUser.getGender()) && StringUtils.stringNotNullOrEmpty(answer)) {
                isChanged = true;
            }
            mGender = answer;
        }
    }

    @PIMethod(id = R.id.birthday)
    private void onClickBirthdate(final Button birthDate) {
        if (!isBirthdayDialogShowing) {
            // The picker opens on the stored birthdate.
            Calendar calendar = currentUser.getBirthdate().toCalendar(Locale.getDefault());
            DatePickerDialog dialog = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // The calendar keeps the current time of day, which the midnight step below
                    // removes.
                    Calendar cal = GregorianCalendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // Setting the time to midnight UTC stores only the date. For example,
                    // 1990-05-03 is stored as 1990-05-03T00:00Z, whatever the device's zone and
                    // the time of day the dialog was used.
                    DateTime selectedDate = new DateTime(cal).withZoneRetainFields(DateTimeZone.UTC).withMillisOfDay(0);

                    // A date after DateUtils.getAgeMinimumDate is refused with a toast, and
                    // nothing is stored.
                    if (selectedDate.getMillis() > DateUtils.getAgeMinimumDate()) {
                        Toast.makeText(getMainActivity(), getString(R.string.error_age_invalid), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Store the selected date on the user
                        currentUser.setBirthdate(selectedDate);

                        // And on the screen
                        long millis = selectedDate.getMillis();
                        long birthdate = millis / 1000;
                        String birthdateFormatted = DateUtils.getBirthday(birthdate);
                        birthDate.setText(birthdateFormatted);
                        isChanged = true;
                    }
                }
            },
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            dialog.getDatePicker().setMaxDate(DateUtils.getAgeMinimumDate());
            dialog.setTitle(getString(R.string.select_birthdate));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isBirthdayDialogShowing = false;
                }
            });
            // This limit replaces the one set above, so the picker allows any date up to now;
            // dates that are too recent are refused by the check in onDateSet.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.show();
            // The flag is set once the dialog is shown, and the dismiss listener clears it whether
            // a date was set or not.
            isBirthdayDialogShowing = true;
        }
    }

    @PIMethod(id = R.id.profileImageContainer)
    private void onClickProfileImageContainer(PressStateRelativeLayout layout) {
        // The container is only registered while showContextMenu runs, so the photo menu opens
        // from this click and the container is not left registered for context menus.
        registerForContextMenu(layout);
        layout.showContextMenu();
        unregisterForContextMenu(layout);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // PowerMenu links these items to onMenuItemClickTakePhoto and onMenuItemClickChoosePhoto.
        menu.add(Menu.NONE, R.id.takePhoto, Menu.NONE, getString(R.string.take_photo)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.choosePhoto, Menu.NONE, getString(R.string.choose_photo)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        PowerMenu.setOnMenuItemClicks(this, getMainActivity(), menu);
    }

    @PIMenuMethod
    private void onMenuItemClickTakePhoto() {
        // The camera opens at once if permission is held; otherwise the request's answer arrives
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCameraPickerScreen();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
        }
    }

    @PIMenuMethod
    private void onMenuItemClickChoosePhoto() {
        launchLibraryPickerScreen();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_CAMERA: {
                // The camera only opens when the first result is a grant; a denial or an empty
                // result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCameraPickerScreen();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Uri selectedImageUri = null;

            // Camera results come from the photo cache, picked images from the intent
            if (requestCode == CAMERA_REQUEST && resultCode == getMainActivity().RESULT_OK) {
                // A camera result is only used when the photo cache holds a bitmap, and then the
                // cache's file path becomes the URI; a cancelled result leaves the URI null and
                // nothing changes.
                if (TakePhotoCache.getSharedInstance().getBitMap() != null) {
                    TakePhotoCache cache = TakePhotoCache.getSharedInstance();
                    selectedImageUri = Uri.fromFile(new File(cache.getPhotoPath()));
                }
            }
            else if (resultCode == getMainActivity().RESULT_OK) {
                selectedImageUri = data.getData();
            }

            if (selectedImageUri != null)
            {
                // Each new pick overwrites the same profile.png in the cache directory; the
                // preview and the later upload both read this copy.
                String selectedImagePath = getActivity().getCacheDir().toString() + "/profile.png";
                InputStream in = getActivity().getContentResolver().openInputStream(selectedImageUri);
                OutputStream out = new FileOutputStream(selectedImagePath);
                copyFile(in, out);
                in.close();
                out.close();

                if (selectedImagePath != null) {
                    // The copied file is decoded for the preview, and the path and flag are stored
                    // so Done uploads this image.
                    setImage(getImage(selectedImagePath));
                    mImagePath = selectedImagePath;
                    isPictureChanged = true;
                }
            }
        }
        catch (Throwable t) {
            // Any failure is logged and swallowed, so the picture flag and path keep their
            // previous values.
            FZLog.d(TAG, t.getMessage());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // The stream is copied in 1 KB chunks until read returns -1 at the end of the input.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    protected Bitmap getImage(String imagePath) {
        // The decode has two passes: the first reads only the image bounds, which set the sample
        // size for a 200 by 200 target, and the second decodes the reduced bitmap.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try {
            FileInputStream in = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = CameraUtils.calculateInSampleSize(bounds, 200, 200);

            FileInputStream inStream = new FileInputStream(imagePath);
            Bitmap finalBitmap = BitmapFactory.decodeStream(inStream, null, opts);

            // The EXIF orientation is applied as a rotation in degrees, so photos taken sideways
            // show upright; the original bitmap is kept when no rotation is needed.
            int rotation = CameraActivity.getExifOrientation(imagePath);
            if (rotation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(), matrix, true);
            }

            inStream.close();
            return finalBitmap;
        }
        catch (IOException e) {
            // An unreadable file gives a null bitmap rather than an exception.
            return null;
        }
    }

    protected void setImage(Bitmap image) {
        // The preview uses the shared transformation and the workout summary image dimensions.
        userImage.transform(mTransformation)
                .resize((int) getResources().getDimension(R.dimen.workout_summary_image_width), (int) getResources().getDimension(R.dimen.workout_summary_image_height))
                .setImageDrawable(new BitmapDrawable(getResources(), image));
    }

    @Override
    public boolean onBackPressed() {
        // With unsaved field changes the back press is consumed and a question is shown; a changed
        // picture alone does not prompt.
        if (isChanged) {
            if (getMainActivity() != null) {
                getMainActivity().getDialogModule().makeQuestion(getString(R.string.alert_unfinished_changes),
                                                                 getString(R.string.yes),
                                                                 getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        // Yes saves through the same path as the Done item;
                                                        // no clears the flag and repeats the back press,
                                                        // which now reaches the superclass.
                                                        onMenuItemClickDone();
                                                    }
                                                    else {
                                                        isChanged = false;
                                                        getMainActivity().onBackPressed();
                                                    }
                                                }
                                            });
            }
            return true;
        }
        return super.onBackPressed();
    }

    private void launchCameraPickerScreen() {
        // The camera result comes back to onActivityResult under CAMERA_REQUEST, where the photo
        // is read from TakePhotoCache.
        startActivityForResult(TakePhotoActivity.getCameraIntent(getMainActivity()), CAMERA_REQUEST);
    }

    private void launchLibraryPickerScreen() {
        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK);
        pictureActionIntent.setType("image/*");
        startActivityForResult(pictureActionIntent, SELECT_PICTURE);
    }
}
