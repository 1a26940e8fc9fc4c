package com.jallafen.android.common.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One day of a week strip or month grid: the day number on a background that marks today and the
 * selected day, greyed for a day of another month, with a dot per event of the day below it.
 */
public class CalendarCellView extends View {
	private static final int MAX_DOTS = 4;

	private DateTime mDay;
	private boolean mSelected;
	private boolean mDifferentMonth;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final CalendarDay.OnDayUpdatedListener mDayUpdatedListener = new CalendarDay.OnDayUpdatedListener() {
		@Override
		public void onDayUpdated(CalendarDay day) {
			// postInvalidate, so a day updated off the UI thread still redraws the cell.
			postInvalidate();
		}
	};

	public CalendarCellView(Context context) {
		super(context);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(DeviceInfo.dip(16, context));
	}

	public DateTime getDay() {
		return mDay;
	}

	/**
	 * Listens to the new day's events instead of the old day's, while the cell is on screen.
	 */
	public void setDay(DateTime day) {
		// The old day is always left, since its listener may be registered from an earlier attach.
		if (mDay != null) {
			CalendarCache.getCalendarDayForDay(mDay).unregisterDayListener(mDayUpdatedListener);
		}
		mDay = day;
		// Only an attached cell listens; otherwise onAttachedToWindow registers it, and
		// CalendarDay ignores the duplicate if both run.
		if (mDay != null && isAttachedToWindow()) {
			CalendarCache.getCalendarDayForDay(mDay).registerDayListener(mDayUpdatedListener);
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mDay != null) {
			CalendarCache.getCalendarDayForDay(mDay).registerDayListener(mDayUpdatedListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mDay != null) {
			CalendarCache.getCalendarDayForDay(mDay).unregisterDayListener(mDayUpdatedListener);
		}
	}

	/**
	 * Shows the cell as a day of the current month, selected when it is the given day.
	 *
	 * @return whether this cell is the selected day
	 */
	public boolean initialize(DateTime select) {
		mDifferentMonth = false;
		mSelected = DateUtils.isSameDay(mDay, select);
		invalidate();
		return mSelected;
	}

	public void setIsDeselected() {
		mSelected = false;
		invalidate();
	}

	public void setIsDifferentMonth() {
		mDifferentMonth = true;
		// A day of another month never shows as selected.
		mSelected = false;
		invalidate();
	}

	public CalendarDay.OnDayUpdatedListener getDayUpdatedListener() {
		return mDayUpdatedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDay == null) {
			return;
		}

		int background;
		int textColor;
		// Selected wins over today, and today over the plain look.
		if (mSelected) {
			background = R.color.calendar_selected_color;
			textColor = android.R.color.white;
		} else if (DateUtils.isCurrentDay(mDay)) {
			background = R.color.calendar_today_color;
			textColor = R.color.black;
		} else {
			background = android.R.color.white;
			textColor = mDifferentMonth ? R.color.calendar_other_month_text_color : R.color.black;
		}
		canvas.drawColor(getResources().getColor(background));

		mTextPaint.setColor(getResources().getColor(textColor));
		float centerX = getWidth() / 2f;
		// Centres the text on its glyph box: ascent is negative, so with ascent -15 and descent 4
		// the baseline sits 5.5 px below the middle.
		float textY = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(String.valueOf(mDay.getDayOfMonth()), centerX, textY, mTextPaint);

		List<Integer> dots = getDotColors();
		float radius = DeviceInfo.dip(3, getContext());
		float spacing = radius * 3;
		// Dots sit 3 radii above the bottom, 3 radii apart, centred on the cell: with 3 dots and a
		// 6 px radius they are at centerX - 18, centerX and centerX + 18. A day without events
		// draws no dots.
		float dotY = getHeight() - radius * 3;
		float dotX = centerX - (dots.size() - 1) * spacing / 2f;
		for (Integer color : dots) {
			mDotPaint.setColor(getResources().getColor(color));
			canvas.drawCircle(dotX, dotY, radius, mDotPaint);
			dotX += spacing;
		}
	}

	/**
	 * Green for a done workout, orange for a scheduled one not done yet, grey for a reminder.
	 */
	private List<Integer> getDotColors() {
		CalendarDay day = CalendarCache.getCalendarDayForDay(mDay);
		List<Integer> colors = new ArrayList<Integer>();
		for (Event event : day.planWorkoutEvents()) {
			colors.add(event.getCompleted() ? R.color.checkmark_color : R.color.exclamation_color);
		}
		for (Event event : day.extraWorkoutEvents()) {
			colors.add(R.color.checkmark_color);
		}
		for (Event event : day.linkEvents()) {
			colors.add(R.color.accessory_color);
		}
		// Plan workouts come first, then logged ones, then reminders, so reminders are the first
		// cut past four.
		return colors.size() > MAX_DOTS ? colors.subList(0, MAX_DOTS) : colors;
	}
}
