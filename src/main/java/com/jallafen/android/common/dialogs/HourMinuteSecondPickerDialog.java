/*
 * Shows an alert dialog wrapping an hour-minute-second picker view, with done and cancel buttons.
 * Callers may preset the picker from a millisecond total, and only the done button hands the
 * picker to the listener. The three picker values are written into the saved state and set back on
 * restore, so they survive the dialog being recreated.
 */
package com.jallafen.android.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;

import org.joda.time.Period;

public class HourMinuteSecondPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String SECOND = "second";

    private final OnTimeSetListener mCallback;

    private HourMinuteSecondView mTimePicker;

    /**
     * Creates a new time picker dialog.
     *
     * @param context the parent context
     * @param callBack how parent is notified.
     */
    public HourMinuteSecondPickerDialog(Context context, OnTimeSetListener callBack) {
        // A theme id of 0 selects the context's default alert dialog theme.
        super(context, 0);

        final Context themeContext = getContext();
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_hour_minute_second_picker, null);

        setView(view);
        mCallback = callBack;

        // Both buttons report to onClick, which ignores every button except the positive one, so
        // cancel only closes the dialog.
        setButton(DialogInterface.BUTTON_POSITIVE, themeContext.getText(R.string.date_time_done), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, themeContext.getText(R.string.date_time_cancel), this);
        // Icon id 0 shows no icon.
        setIcon(0);

        mTimePicker = view.findViewById(R.id.timePicker);
    }

    /**
     * Hours are not wrapped into days, and leftover milliseconds are dropped; for example,
     * 3,723,500 ms sets 1 h 2 min 3 s.
     */
    public void setTotalTimeMillis(long timeMillis) {
        Period timePeriod = new Period(timeMillis);
        mTimePicker.setTime(timePeriod.getHours(), timePeriod.getMinutes(), timePeriod.getSeconds());
    }


    /**
     * The listener receives the picker view itself and reads the chosen values from it.
     */
    public interface OnTimeSetListener {

        /**
         * Called when the user confirms the selected time.
         * @param view the view associated with this listener
         */
        void onTimeSet(HourMinuteSecondView view);

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            tryNotifyTimeSet();
        }
    }

    private void tryNotifyTimeSet() {
        // Without a listener, done only closes the dialog.
        if (mCallback != null) {
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker);
        }
    }


    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        state.putInt(SECOND, mTimePicker.getCurrentSecond());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys read as 0.
        final int hour = savedInstanceState.getInt(HOUR);
        final int minute = savedInstanceState.getInt(MINUTE);
        final int second = savedInstanceState.getInt(SECOND);
        mTimePicker.setTime(hour, minute, second);
    }

}
