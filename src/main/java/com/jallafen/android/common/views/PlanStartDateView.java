/*
 * Offers a spinner of the next seven calendar days, today first, and remembers which one is
 * chosen. setupUI inflates the layout, and the spinner setup gives it an adapter of date maps and
 * pre-selects today's row. onItemSelected then replaces selectedDate whenever the user picks
 * another row. Callers read the result through getSelectedDate as the formatted label, so no Date
 * object leaves this view.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanStartDateView extends LinearLayout implements
        AdapterView.OnItemSelectedListener {

    @SuppressWarnings("unused")
    private static final String TAG = PlanStartDateView.class.getSimpleName();

    protected Plan mPlan;

    @PIView
    private Spinner spinnerView;

    /**
     * Row map currently treated as chosen, holding "id" and "text"; null only until the spinner
     * has been set up.
     */
    protected Map selectedDate;

    public PlanStartDateView(Context context, Plan plan) {
        super(context);

        this.mPlan = plan;
        setupUI(context);
    }

    public PlanStartDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public PlanStartDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_date);
    }

    @PIMethod
    private void setupSpinnerView(Spinner spinner) {
        PlanStartDatesAdapter adapter = new PlanStartDatesAdapter(mPlan, getContext());
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // Seeds the selection with today's row so getSelectedDate has a value even if no selection
        // event arrives. The adapter always builds seven rows, so index 0 exists.
        selectedDate = (Map) adapter.getItem(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Reads the row through the spinnerView field rather than the parent argument, so that
        // field has to be bound before any selection arrives.
        selectedDate = (Map) spinnerView.getAdapter().getItem(position);
    }

    /**
     * Leaving selectedDate untouched keeps the last chosen day when the spinner reports no
     * selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public String getSelectedDate() {
        if (selectedDate == null)
            return null;

        // Hands back the label as shown (weekday name, full month name, two-digit day), not a
        // parseable date; null only before setup.
        return (String) selectedDate.get("text");
    }

    /**
     * Custom adapter for the start date spinner view
     */
    private class PlanStartDatesAdapter extends BaseAdapter {
        protected List dates;

        public PlanStartDatesAdapter(Plan plan, Context context) {
            // Reads 7 days starting from today's date
            DateFormat outputFormat = new SimpleDateFormat("EEEE, LLLL dd");
            Calendar cal = Calendar.getInstance();
            Date today = new Date();
            cal.setTime(today);

            dates = new ArrayList();

            // Each pass formats the current calendar day and then advances it by one. Calendar.add
            // carries across month and year ends, so a month's last day is followed by day 01 of
            // the next. Names come from the default locale, so the labels follow the device
            // language.
            for (int i = 0; i < 7; i++) {
                Date date = cal.getTime();
                String res = outputFormat.format(date);

                // Both keys get the same label; only "text" is read by this view.
                Map d = new HashMap();
                d.put("id", res);
                d.put("text", res);

                dates.add(d);

                cal.add(Calendar.DATE, 1);
            }
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the selection is tracked by position, not by id.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            Map d;

            // Reuses a recycled dropdown row when the spinner passes one, and inflates only when
            // it is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(
                                android.R.layout.simple_spinner_dropdown_item,
                                parent, false);
            }

            d = (Map) this.getItem(position);
            String text1 = (String) d.get("text");
            ((TextView) convertView).setText(text1);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map d = (Map) this.getItem(position);
            String text1 = (String) d.get("text");

            TextView view = (TextView) View.inflate(parent.getContext(),
                    android.R.layout.simple_spinner_item, null);
            view.setText(text1);

            return view;
        }

    }
}
