/*
 * Builds the score row from the workout form's score type. The type is split on underscores,
 * "time" parts are dropped and "volume" becomes "load". Each remaining part gets a number field,
 * followed by an Rx toggle. The number fields share two thirds of the width and the toggle takes
 * one third. Child messages come back through handleMessage and are passed on unchanged to this
 * view's delegate.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LogWorkoutScoreView extends LinearLayout implements MessageDelegate {

    private static final String TAG = LogWorkoutScoreView.class.getSimpleName();

    protected WeakReference<MessageDelegate> messageDelegateRef;

    private UserWorkoutFormObject workoutForm;

    public LogWorkoutScoreView(Context context) {
        super(context);

        setupUI(context);
    }

    public LogWorkoutScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupUI(context);
    }

    public LogWorkoutScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupUI(context);
    }

    protected void setupUI(Context context) {
    }

    public void setMessageDelegate(MessageDelegate newMessageDelegate) {
        this.messageDelegateRef = new WeakReference<MessageDelegate>(newMessageDelegate);
    }

    public void setWorkoutForm(UserWorkoutFormObject workoutForm) {
        this.workoutForm = workoutForm;
        updateMainUi();
    }

    protected void updateMainUi() {
        removeAllViews();

        // A null form or an empty score type leaves the row empty, without even the toggle, since
        // the old children are already removed.
        if (this.workoutForm == null || StringUtils.isEmpty(this.workoutForm.getScoreType())) {
            return;
        }

        List<String> allScoreTypeComponents = Arrays.asList(this.workoutForm.getScoreType().split("_"));

        Collection<String> untimedScoreTypeComponents = Collections2.filter(allScoreTypeComponents, new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return !input.equals("time");
            }
        });

        // Copied into a list so the lazy filtered and transformed views are walked only once. For
        // "time_rounds_volume" the list is ["rounds", "load"].
        List<String> scoreTypeComponents = new ArrayList(Collections2.transform(untimedScoreTypeComponents, new Function<String, String>() {
            @Override
            public String apply(String input) {
                if (input.equals("volume")) {
                    return "load";
                }

                return input;
            }
        }));

        // Two components each get 0.6666667 / 2 = 0.33333334. With no components eachWeight stays
        // 0 and only the toggle shows, pushed right by the gravity set below.
        float weightSum = 0.6666667f;

        float eachWeight = 0;

        if (scoreTypeComponents.size() > 0) {
            eachWeight = (weightSum / scoreTypeComponents.size());
        }

        setWeightSum(1.0f);
        setGravity(Gravity.RIGHT);

        Context context = getContext();

        String[] numArr = new String[] { "one", "two", "three", "four", "five", "six", "seven", "eight", "nine" };

        for (int i=0; i<scoreTypeComponents.size(); i++) {
            // No fields are added past nine components, but eachWeight was divided by the full
            // count. Ten components give nine fields that together use 0.6 of the width.
            if (i >= numArr.length) {
                break;
            }

            final String scoreTypeComponent = scoreTypeComponents.get(i);

            // The first field is scoreValueOne, the second scoreValueTwo, and so on; messages from
            // a field carry this name.
            final String propName = "scoreValue" + StringUtils.capitalize(numArr[i]);

            Map<String, Object> data = new HashMap<String, Object>() {{
                put("type", StringUtils.capitalize(scoreTypeComponent));
                put("propName", propName);
            }};

            // A value missing from the form shows as 0.
            Double value = new Double(0);
            if (workoutForm.get(propName) != null) {
                value = (Double) workoutForm.get(propName);
            }
            data.put("value", value);

            LogWorkoutScoreValueView scoreValueView = new LogWorkoutScoreNumberView(context);
            scoreValueView.setData(data);
            // The delegate is set after setData, so any message a child sends while taking its
            // data is dropped.
            scoreValueView.setMessageDelegate(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, eachWeight);
            scoreValueView.setLayoutParams(params);

            addView(scoreValueView);
        }

        // Add toggle
        {
            HashMap<String, Object> data = new HashMap<String, Object>() {{
                put("propName", "isRx");
                // getRx may be null, in which case the toggle leaves its buttons unchanged.
                put("value", workoutForm.getRx());
            }};

            LogWorkoutScoreValueView scoreValueView = new LogWorkoutScoreToggleView(context);
            scoreValueView.setData(data);
            scoreValueView.setMessageDelegate(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.33333334f);
            params.gravity = Gravity.RIGHT;
            scoreValueView.setLayoutParams(params);

            addView(scoreValueView);
        }
    }

    @Override
    public void handleMessage(String action, Object data) {
        // messageDelegateRef is read without a null check, so setMessageDelegate must be called
        // before any child reports a change.
        if (messageDelegateRef.get() != null) {
            messageDelegateRef.get().handleMessage(action, data);
        }
    }

}
