package com.jallafen.android.common.adapters.settings;

import android.widget.CompoundButton;

import com.jallafen.android.common.objects.EmailNotificationObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.views.TextSwitchView;
import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * The e-mail notification options of the user settings, one switch row each. Toggling a row
 * replaces its option with the new state; the settings object itself is left as it was.
 */
public class EmailNotificationsAdapter extends PowerObjectViewAdapter<List<EmailNotificationObject>, EmailNotificationObject, TextSwitchView> {

    /**
     * May stay null; it is checked before each run.
     */
    private Runnable mOnChangeListener;

    public EmailNotificationsAdapter(UserSettingsObject settings) {
        super(TextSwitchView.class, settings.getEmailNotifications());
    }

    /**
     * Run after the user toggles an option.
     */
    public void setOnChangeListener(Runnable listener) {
        mOnChangeListener = listener;
    }

    @Override
    public void setViewData(TextSwitchView view, final int position) {
        // The listener set below replaces the one from the row's earlier binding, so position and
        // option always belong to the item shown.
        final EmailNotificationObject option = getItem(position);
        // "email_workout_reminders" reads "Workout reminders"
        view.setText(StringUtils.capitalize(option.getKey().replaceFirst("^email_", "").replace('_', ' ')));
        // The listener is dropped first, so showing a recycled row reports no change
        view.setOnCheckedChangeListener(null);
        view.setChecked(option.isSelected());
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new object for the position rather than a change to option; the list isn't
                // redrawn, as the switch already shows the new state.
                mObjects.set(position, new EmailNotificationObject(option.getKey(), isChecked));
                if (mOnChangeListener != null) {
                    mOnChangeListener.run();
                }
            }
        });
    }
}
