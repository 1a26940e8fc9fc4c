/*
 * Dashboard row for a workout event, inflated from a layout id passed in by the caller. It works
 * like the extra-cell row, but its image load uses a placeholder that also serves as the error
 * image. updateMainUi resets that placeholder to the clipboard drawable before drawing, so a
 * placeholder set earlier lasts only until the next event is set.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.EventAction;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class DashboardWorkoutCell extends DashboardEventCellView 
{
	@PIView(id = R.id.eventImageView) 			protected AsyncImageView eventImageView;
	@PIView(id = R.id.completionIndicatorView)	protected ImageView completionIndicatorView;
	@PIView(id = R.id.titleLabelView) 			protected TextView titleLabelView;
	@PIView(id = R.id.caretImageView) 			protected View caretImageView;
	@PIView(id = R.id.dotsImageView) 			protected View dotsImageView;
	
	/**
	 * Used as both the loading image and the error image when an event image is requested.
	 */
	protected int placeholderResource;

	public DashboardWorkoutCell(Context context, MessageDelegate messageDelegate, int rid) 
	{
		super(context, messageDelegate);
		// The layout id decides which views get bound; views it lacks stay null, and setImageURL
		// checks only eventImageView.
		PowerInflater.inflate(this, context, rid);
		this.setBackgroundResource(R.drawable.cell_background_light);
	}
	
	@Override
	protected void updateMainUi() 
	{
		// This runs on every update, so it overrides default_image_sm from setup, and also any
		// value passed to setPlaceholderResource before setEvent.
		this.setPlaceholderResource(R.drawable.placeholder_clipboard);
		titleLabelView.setText("");
				
		if (event == null) {
			return;
		}
		
		this.setImageURL(event.getImageUrl());
		if (event.getCompleted()) {
			completionIndicatorView.setImageDrawable(this.getCheckmarkDrawable());
			
		} else {
			completionIndicatorView.setImageDrawable(this.getExclamationDrawable());
		}
		
		titleLabelView.setText(event.getText());
		
		Map<String, EventAction> actions = event.getActions();
		// A null or empty action map shows the caret instead of the dots.
		Boolean show_dots = (actions != null && actions.size() > 0);
		dotsImageView.setVisibility(show_dots ? View.VISIBLE : View.GONE);
		caretImageView.setVisibility(show_dots ? View.GONE : View.VISIBLE);
	}
		
	private void setImageURL(String imageUrl) 
	{
		// Nothing is loaded when the given layout has no eventImageView.
		if (eventImageView == null) 
		{
			return; 
		}
		
		int width = (int) getResources().getDimension(R.dimen.ex_item_image_width);
		int height = (int) getResources().getDimension(R.dimen.ex_item_image_height);
		
		eventImageView.setImage(imageUrl)
			.resize(width, height)
			.setPlaceHolder(placeholderResource)
			.setError(placeholderResource)
			.load();
	}
	
	public void setText(String text) 
	{
		titleLabelView.setText(text);
	}
	
	public String getText() 
	{
		return titleLabelView.getText().toString();
	}

	// Setup methods
	
	@PIMethod(id = R.id.eventImageView)
	protected void setupEventImageView(AsyncImageView eventImageView) 
	{
		// Runs during inflation, before any event is set, so this value only applies until
		// updateMainUi first runs.
		placeholderResource = R.drawable.default_image_sm;
		eventImageView.setBackgroundResource(R.color.cell_normal_medium_background_color);
	}
	
	@PIMethod
	private void setupPlusImageView(ImageView plusImageView) 
	{
		plusImageView.setColorFilter(this.getResources().getColor(R.color.accessory_color));
	}

	@PIMethod
	private void setupCaretImageView(ImageView caretImageView) 
	{
		caretImageView.setColorFilter(this.getResources().getColor(R.color.accessory_color));
	}

	@PIMethod
	private void setupDotsImageView(ImageView dotsImageView) 
	{
		dotsImageView.setColorFilter(this.getResources().getColor(R.color.accessory_color));
	}

	// Click methods
	
	@PIMethod
	private void onClickAccessoryButtonView(Button button) 
	{
		// The click is dropped once the delegate has been collected.
		if (messageDelegateRef.get() == null) 
		{
			return; 
		}
		
		// The event's action map is read without a null check, unlike in updateMainUi.
		if (event.getActions().size() > 0) 
		{
			messageDelegateRef.get().handleMessage("showActions", event);
			
		} 
		else 
		{
			messageDelegateRef.get().handleMessage("showEvent", event);
		}
	}

	/**
	 * Takes effect for the next image load, but setEvent resets it first, so it only stays for
	 * setImageURL calls made through other paths.
	 */
	public void setPlaceholderResource(int resId) 
	{
		placeholderResource = resId;
	}
}
