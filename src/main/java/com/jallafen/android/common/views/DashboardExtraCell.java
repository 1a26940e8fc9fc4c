/*
 * Dashboard row for an event, inflated from a fixed layout. updateMainUi fills in the image, the
 * completion icon and the title, and shows either a dots icon or a caret depending on whether the
 * event has actions. The accessory button sends "showActions" or "showEvent" with the event to the
 * message delegate.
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

public class DashboardExtraCell extends DashboardEventCellView 
{
	@PIView(id = R.id.eventImageView) 			protected AsyncImageView eventImageView;
	@PIView(id = R.id.completionIndicatorView)	protected ImageView completionIndicatorView;
	@PIView(id = R.id.titleLabelView) 			protected TextView titleLabelView;
	@PIView(id = R.id.caretImageView) 			protected View caretImageView;
	@PIView(id = R.id.dotsImageView) 			protected View dotsImageView;

	public DashboardExtraCell(Context context, MessageDelegate messageDelegate) {
		super(context, messageDelegate);
		PowerInflater.inflate(this, context, R.layout.view_dashboard_extra_cell);
		this.setBackgroundResource(R.drawable.cell_background_light);
	}
	
	@Override
	protected void updateMainUi() {
		
		// The title is cleared before the null check, so a null event leaves a blank title while
		// the image and icons keep their old values.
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
		// A null or empty action map counts as having no actions, so the caret is shown and the
		// dots are hidden.
		Boolean show_dots = (actions != null && actions.size() > 0);
		dotsImageView.setVisibility(show_dots ? View.VISIBLE : View.GONE);
		caretImageView.setVisibility(show_dots ? View.GONE : View.VISIBLE);
	}
		
	private void setImageURL(String imageUrl) {
		// Skipped when the layout has no view bound to eventImageView.
		if (eventImageView == null) {
			return; 
		}
		
		int width = (int) getResources().getDimension(R.dimen.ex_item_image_width);
		int height = (int) getResources().getDimension(R.dimen.ex_item_image_height);
		
		// Loads at the size given by the ex_item_image dimensions, with no placeholder or error
		// image set.
		eventImageView.setImage(imageUrl)
			.resize(width, height)
			.load();
	}
	
	public void setText(String text){
		this.titleLabelView.setText(text);
	}
	
	public String getText() {
		return this.titleLabelView.getText().toString();
	}

	// Setup methods
	
	@PIMethod(id = R.id.eventImageView)
	protected void setupEventImageView(AsyncImageView eventImageView) {
		// Runs during inflation and gives the image a background colour, which shows until an
		// image is drawn.
		eventImageView.setBackgroundResource(R.color.cell_normal_medium_background_color);
	}
	
	@PIMethod
	private void setupPlusImageView(ImageView plusImageView) {
		// Tints the icon with the accessory colour, the same as the caret and dots icons.
		plusImageView.setColorFilter(this.getResources().getColor(R.color.accessory_color));
	}

	@PIMethod
	private void setupCaretImageView(ImageView caretImageView) {
		caretImageView.setColorFilter(this.getResources().getColor(R.color.accessory_color));
	}

	@PIMethod
	private void setupDotsImageView(ImageView dotsImageView) {
		dotsImageView.setColorFilter(this.getResources().getColor(R.color.accessory_color));
	}

	// Click methods
	@PIMethod
	private void onClickAccessoryButtonView(Button button) {
		// If the delegate has been collected, the click does nothing.
		if (messageDelegateRef.get() == null) {
			return; 
		}
		
		// The same test as show_dots, but here a null action map is not checked before size() is
		// read.
		if (event.getActions().size() > 0) {
			messageDelegateRef.get().handleMessage("showActions", event);
			
		} else {
			messageDelegateRef.get().handleMessage("showEvent", event);
		}
	}
}
