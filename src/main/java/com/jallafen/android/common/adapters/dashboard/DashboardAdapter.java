/*
 * Supplies the rows of a dashboard title selector, where each row pairs one title from the
 * dashboard_titles string array with a month-year label built from the stored month and year. The
 * selected view is styled through setAsActionBar and the drop-down rows through setAsDropDown, and
 * both read the same two fields, so every setter that changes them calls notifyDataSetChanged to
 * redraw the rows.
 */
package com.jallafen.android.common.adapters.dashboard;

import android.view.View;
import android.view.ViewGroup;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.DashboardListItemView;
import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;

import java.util.Arrays;
import java.util.List;

public class DashboardAdapter extends PowerObjectViewAdapter<List<String>, String, DashboardListItemView> {

    private int mMonth;
    private int mYear;

    public DashboardAdapter(int month, int year) {
        super(DashboardListItemView.class, Arrays.asList(Application.getInstance().getResources().getStringArray(R.array.dashboard_titles)));
        mMonth = month;
        mYear = year;
    }

    @Override
    public void setViewData(DashboardListItemView view, int position) {
        view.setTitle(mObjects.get(position));
        view.setMonthYear(DateUtils.getMonthYearString(mMonth, mYear));
        view.setAsActionBar();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DashboardListItemView title;
        title = PowerAdapterUtils.getView(DashboardListItemView.class, parent.getContext(), convertView);
        title.setMonthYear(DateUtils.getMonthYearString(mMonth, mYear));
        title.setTitle(mObjects.get(position));
        title.setAsDropDown();
        return title;
    }

    public void setMonth(int month) {
        mMonth = month;
        notifyDataSetChanged();
    }

    public void setYear(int year) {
        mYear = year;
        notifyDataSetChanged();
    }
    
    public void setMonthYear(int month, int year) {
        // Only negative months are wrapped, by adding 12: -1 becomes 11 and -12 becomes 0, while
        // -13 would still be negative at -1; the year is stored exactly as passed.
        mMonth = month < 0 ? month + 12 : month;
        mYear = year;
        notifyDataSetChanged();
    }
    
    public int getMonth() {
        return mMonth;
    }

    public int getYear() {
        return mYear;
    }
}
