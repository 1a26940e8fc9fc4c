/*
 * Combines three NumberPickers in one frame for picking hours, minutes and seconds, as a time
 * picker does. The layout is inflated in the constructor; each getter and setter reads or writes
 * its spinner directly, and the setters skip values that are already shown. A locale-specific
 * Calendar supplies the starting hour and minute and formats the spoken accessibility text. It is
 * rebuilt only when the locale changes. SavedState writes the three values into the view state and
 * reads them back, so they survive recreation.
 */
package com.jallafen.android.common.views.dialogviews;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.jallafen.android.common.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A view for selecting an hour, minute and second
 */

public class HourMinuteSecondView extends FrameLayout {
    /**
     * The initial value of mIsEnabled.
     */
    private static final boolean DEFAULT_ENABLED_STATE = true;

    private final NumberPicker mHourSpinner;

    private final NumberPicker mMinuteSpinner;

    private final NumberPicker mSecondSpinner;

    /**
     * Tracked separately so setEnabled can return early when the state does not change.
     */
    private boolean mIsEnabled = DEFAULT_ENABLED_STATE;

    // State
    private Locale mCurrentLocale;

    // Temporary instance to avoid multiple instantiations.
    private Calendar mTempCalendar;

    public HourMinuteSecondView(Context context) {
        this(context, null);
    }

    /**
     * The locale must be set before the spinners are read, because it creates mTempCalendar, which
     * the starting hour and minute come from.
     */
    public HourMinuteSecondView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initialization based on locale
        setCurrentLocale(Locale.getDefault());

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_hour_minute_second_picker, this, true);

        // hour
        mHourSpinner = findViewById(R.id.hour);
        // The hour spinner allows 0 through 24.
        mHourSpinner.setMaxValue(24);
        mHourSpinner.setMinValue(0);

        // minute
        mMinuteSpinner = findViewById(R.id.minute);
        mMinuteSpinner.setMinValue(0);
        mMinuteSpinner.setMaxValue(59);
        // Holding an arrow steps the value every 100 ms.
        mMinuteSpinner.setOnLongPressUpdateInterval(100);
        mMinuteSpinner.setFormatter(WorkoutTimePicker.getTwoDigitFormatter());

        // second
        mSecondSpinner = findViewById(R.id.second);
        mSecondSpinner.setMinValue(0);
        mSecondSpinner.setMaxValue(59);
        mSecondSpinner.setOnLongPressUpdateInterval(100);
        mSecondSpinner.setFormatter(WorkoutTimePicker.getTwoDigitFormatter());

        // Sets hour and minute to the current time
        setCurrentHour(mTempCalendar.get(Calendar.HOUR_OF_DAY));
        setCurrentMinute(mTempCalendar.get(Calendar.MINUTE));

        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when the state is unchanged; otherwise the frame and all three spinners
        // are switched together.
        if (mIsEnabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        mMinuteSpinner.setEnabled(enabled);
        mHourSpinner.setEnabled(enabled);
        mSecondSpinner.setEnabled(enabled);
        mIsEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
    }

    private void setCurrentLocale(Locale locale) {
        // On the first call mCurrentLocale is null, equals returns false, and the calendar is
        // created.
        if (locale.equals(mCurrentLocale)) {
            return;
        }
        mCurrentLocale = locale;
        mTempCalendar = Calendar.getInstance(locale);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, getCurrentHour(), getCurrentMinute(), getCurrentSecond());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState made above; the base part is restored before the three
        // values.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setCurrentHour(ss.getHour());
        setCurrentMinute(ss.getMinute());
        setCurrentSecond(ss.getSecond());
    }

    /**
     * Sets the hour, then the minute, then the second; each call is skipped if the value is
     * already shown.
     */
    public void setTime(int hour, int min, int sec) {
        setCurrentHour(hour);
        setCurrentMinute(min);
        setCurrentSecond(sec);
    }

    public int getCurrentHour() {
        return mHourSpinner.getValue();
    }

    private void setCurrentHour(int currentHour) {
        if (currentHour == getCurrentHour()) {
            return;
        }

        mHourSpinner.setValue(currentHour);
    }

    public int getCurrentMinute() {
        return mMinuteSpinner.getValue();
    }

    public void setCurrentMinute(int currentMinute) {
        if (currentMinute == getCurrentMinute()) {
            return;
        }

        mMinuteSpinner.setValue(currentMinute);
    }

    public int getCurrentSecond() {
        return mSecondSpinner.getValue();
    }

    public void setCurrentSecond(int currentSecond) {
        if (currentSecond == getCurrentSecond()) {
            return;
        }

        mSecondSpinner.setValue(currentSecond);
    }

    /**
     * Baseline alignment follows the hour spinner.
     */
    @Override
    public int getBaseline() {
        return mHourSpinner.getBaseline();
    }

    /**
     * Fills the event with the time text and returns true, so the child spinners add no text of
     * their own.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        onPopulateAccessibilityEvent(event);
        return true;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        // Only the hour and minute go into the spoken text, formatted in 24-hour form.
        mTempCalendar.set(Calendar.HOUR_OF_DAY, getCurrentHour());
        mTempCalendar.set(Calendar.MINUTE, getCurrentMinute());

        String selectedDateUtterance = DateUtils.formatDateTime(getContext(),
                mTempCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
        event.getText().add(selectedDateUtterance);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(HourMinuteSecondView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(HourMinuteSecondView.class.getName());
    }

    /**
     * Holds the hour, minute and second in the view state on top of the frame's own state.
     */
    private static class SavedState extends View.BaseSavedState {

        private final int mHour;

        private final int mMinute;

        private final int mSecond;

        private SavedState(Parcelable superState, int hour, int minute, int second) {
            super(superState);
            mHour = hour;
            mMinute = minute;
            mSecond = second;
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields must be read in the same order writeToParcel writes them: hour, minute, second.
            mHour = in.readInt();
            mMinute = in.readInt();
            mSecond = in.readInt();
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }

        public int getSecond() {
            return mSecond;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mHour);
            dest.writeInt(mMinute);
            dest.writeInt(mSecond);
        }

        /**
         * Android uses this creator to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
