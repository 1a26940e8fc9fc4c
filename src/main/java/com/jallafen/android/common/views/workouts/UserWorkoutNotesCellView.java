/*
 * Shows a logged workout's notes in one label. When moodName returns a value, the mood follows on
 * its own line after a blank line.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

/**
 * The notes of a logged workout, and its mood when one was given.
 */
public class UserWorkoutNotesCellView extends ItemView {

    @PIView
    private TextView textLabelView;

    public UserWorkoutNotesCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_notes_cell);
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        // The map must hold "userWorkout"; without it the next line throws.
        UserWorkout userWorkout = (UserWorkout) data.get("userWorkout");
        String text = userWorkout.getNotes();
        if (userWorkout.moodName() != null) {
            // The two newlines leave a blank line between notes and mood; notes "Felt strong" with
            // mood "Great" give "Felt strong", a blank line, then "Mood: Great".
            text += "\n\nMood: " + userWorkout.moodName();
        }
        textLabelView.setText(text);
    }
}
