/*
 * Builds bold-labelled HTML lines describing how a logged workout was scored. The score type is
 * split on underscores into parts. Each part is capitalized, with "volume" shown as Load. Non-time
 * parts take the two score slots in order. A header with the Rx mark is put first, and a time
 * limit last when positive. shouldShow decides whether the row appears at all.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.MathUtils;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * How a logged workout was scored and its score, as PlanWorkoutScoringCellView: "Scoring: Time,
 * Load", then each value. As in the logger, a lone "time" score is scoreValueOne; otherwise the
 * values follow the non-time parts and the time is the workout's total time.
 */
public class UserWorkoutScoringCellView extends ItemView {

    @PIView
    private TextView textLabelView;

    public UserWorkoutScoringCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_scoring_cell);
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        UserWorkout userWorkout = (UserWorkout) data.get("userWorkout");
        List<String> names = new ArrayList<String>();
        List<String> lines = new ArrayList<String>();
        // valueIndex walks these two slots left to right, so at most two parts can take a stored
        // value.
        Double[] values = {userWorkout.getScoreValueOne(), userWorkout.getScoreValueTwo()};
        int valueIndex = 0;
        // For "time_volume" with scoreValueOne 225 and totalTime 600, the time part shows the
        // timer text of 600000 ms and does not advance valueIndex, so Load takes values[0] and
        // shows "225".
        for (String part : userWorkout.getScoreType().split("_")) {
            String name = StringUtils.capitalize(part.equals("volume") ? "load" : part);
            names.add(name);
            if (part.equals("time")) {
                // Only a score type exactly equal to "time" reads a slot; a time part of a
                // compound type uses the total time. Seconds become milliseconds for getTimerTime.
                Double seconds = userWorkout.getScoreType().equals("time") ? values[valueIndex++] : Double.valueOf(userWorkout.getTotalTime());
                if (seconds != null) lines.add("<b>" + name + "</b>: " + DateUtils.getTimerTime(seconds.longValue() * 1000L));
            } else if (valueIndex < values.length) {
                Double value = values[valueIndex++];
                // A null value skips the line; the pattern groups thousands and keeps at most two
                // decimals, so 1234.5 becomes "1,234.5".
                if (value != null) lines.add("<b>" + name + "</b>: " + new DecimalFormat("#,###,###.##").format(value));
            }
        }
        // The header goes in after the loop because the names list is complete only then; getRx
        // must be non-null to unbox.
        lines.add(0, "<b>Scoring</b>: " + StringUtils.join(names, ", ") + (userWorkout.getRx() ? " (Rx)" : ""));
        if (MathUtils.isPositiveNumber(userWorkout.getTimeLimit())) {
            // The limit is in seconds, scaled to milliseconds as with the other timer values.
            lines.add("<b>Time Limit</b>: " + DateUtils.getTimerTime(userWorkout.getTimeLimit() * 1000L));
        }
        // Joining with <br/> and parsing as HTML makes each name render bold on its own line.
        textLabelView.setText(Html.fromHtml(StringUtils.join(lines, "<br/>")));
    }

    /**
     * Shown with the stats, for a workout that has a score type.
     */
    public static Boolean shouldShow(UserWorkout userWorkout, Boolean showStats) {
        // showStats must be non-null to unbox; isNotBlank is false for a null, empty or
        // whitespace-only score type.
        return showStats && StringUtils.isNotBlank(userWorkout.getScoreType());
    }
}
