/*
 * Shows a submit button and reports each press to a selection delegate as the fixed triple
 * "pressed", "button", "submit". The delegate is held through a WeakReference, so the view does
 * not keep it alive, and a press after it has been collected does nothing.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;

public class PlanStartSubmitView extends LinearLayout {

    @SuppressWarnings("unused")
    private static final String TAG = PlanStartSubmitView.class.getSimpleName();

    private Plan workoutPlan;

    // Selection delegate for view
    private WeakReference<ScreenDataSourceAdapter.SelectionDelegate> selectionDelegateRef;

    public PlanStartSubmitView(Context context, Plan workoutPlan,
                               ScreenDataSourceAdapter.SelectionDelegate selectionDelegate) {
        super(context);

        selectionDelegateRef = new WeakReference<ScreenDataSourceAdapter.SelectionDelegate>(selectionDelegate);

        this.workoutPlan = workoutPlan;

        setupUI(context);
    }

    public PlanStartSubmitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public PlanStartSubmitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_submit);
    }

    @PIMethod
    private void onClickSubmit(View view) {
        // A null delegate, whether never given or already collected, makes the press a no-op.
        if (getSelectionDelegate() != null) {
            getSelectionDelegate().selected("pressed", "button", "submit");
        }
    }

    protected ScreenDataSourceAdapter.SelectionDelegate getSelectionDelegate() {
        // Returns null after the delegate is collected, or straight away when null was passed to
        // the constructor.
        return selectionDelegateRef.get();
    }
}
