/*
 * Displays one lift row from a caller-owned map: its "name", its "count" as a rep-max label, and
 * the weight unit. It writes the typed weight back into the same map under "value". setItem and
 * each setup method funnel into updateMainUi, which fills whichever labels are bound and does
 * nothing until a map is set. Because the edit text writes into the caller's map, the caller reads
 * results from that map rather than from this view.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.UnitsWrapper;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widgets.TypefacedTextView;

import java.util.Map;

public class PlanStartRepsItemView extends LinearLayout {

    @SuppressWarnings("unused")
    private static final String TAG = PlanStartRepsItemView.class.getSimpleName();

    @PIView
    private TextView nameLabelView;

    @PIView
    private TextView countLabelView;

    @PIView
    private TextView unitLabelView;

    protected Map mItem;

    public PlanStartRepsItemView(Context context, Map item) {
        super(context);

        // Inflation runs before setItem, so setup calls made during it see a null map and return
        // early; setItem then fills the labels.
        setupUI(context);
        setItem(item);
    }

    public PlanStartRepsItemView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public PlanStartRepsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_reps_item);
    }

    @PIMethod
    private void setupNameLabelView(TypefacedTextView view) {
        updateMainUi();
    }

    @PIMethod
    private void setupCountLabelView(TypefacedTextView view) {
        updateMainUi();
    }

    @PIMethod
    private void setupValueView(final EditText view) {
        view.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    // Typed "12" stores 12. Empty text, non-digits, or a number beyond int range
                    // throw, and 0 is stored instead, so "value" always holds an Integer.
                    mItem.put("value", Integer.parseInt(view.getText().toString()));
                } catch (Exception e) {
                    mItem.put("value", 0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @PIMethod
    private void setupUnitLabelView(TypefacedTextView view) {
        updateMainUi();
    }

    public void setItem(Map item) {
        this.mItem = item;

        updateMainUi();
    }

    public void updateMainUi() {
        if (this.mItem == null)
            return;

        if (nameLabelView != null) {
            String name = (String) mItem.get("name");
            nameLabelView.setText(name);
        }

        if (countLabelView != null) {
            // A count of 5 becomes "5RM". Any value type works, because it is joined as text.
            String count = mItem.get("count") + "RM";
            countLabelView.setText(count);
        }

        if (unitLabelView != null) {
            String units = UnitsWrapper.getWeightUnitsString();
            unitLabelView.setText(units);
        }
    }
}
