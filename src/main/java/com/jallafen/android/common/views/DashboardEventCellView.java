/*
 * Base row view for one Event on the dashboard, holding the event, a date and a weak link to a
 * MessageDelegate. Setting the event calls the subclass's updateMainUi to redraw the row, and the
 * two helpers give tinted completion icons.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

public abstract class DashboardEventCellView extends LinearLayout 
{
	protected Event event;
	protected DateTime mDate;
	/**
	 * A weak reference, so the row does not keep the delegate alive; callers must check get() for
	 * null.
	 */
	protected WeakReference<MessageDelegate> messageDelegateRef;
	
	public DashboardEventCellView(Context context, MessageDelegate messageDelegate) {
		super(context);
		
		this.messageDelegateRef = new WeakReference<MessageDelegate>(messageDelegate);
	}
	
	public void setEvent(Event event) {
		this.event = event;
		// Every call redraws at once, and setting null is passed on to updateMainUi as well.
		updateMainUi();
	}
	
	public Event getEvent() {
		return event;
	}
	
	public void setDate(DateTime date) {
		mDate = date;
	}
	
	public DateTime getDate() {
		return mDate;
	}
	
	protected Drawable getExclamationDrawable() {
		Drawable exclamation_mask = getResources().getDrawable(R.drawable.completion_exclamation_mask);
		// SRC_ATOP paints the colour only over the mask's opaque pixels, tinting the icon shape.
		exclamation_mask.setColorFilter(this.getResources().getColor(R.color.exclamation_color), PorterDuff.Mode.SRC_ATOP);
		return exclamation_mask;
	}
	
	protected Drawable getCheckmarkDrawable() {
		Drawable checkmark_mask = getResources().getDrawable(R.drawable.completion_checkmark_mask);
		checkmark_mask.setColorFilter(this.getResources().getColor(R.color.checkmark_color), PorterDuff.Mode.SRC_ATOP);
		return checkmark_mask;
	}
	
	protected abstract void updateMainUi(); 
}
