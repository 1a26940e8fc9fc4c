/*
 * Shows a section header with a title, an optional subtitle and a tinted caret image, inflated
 * with PowerInflater into this LinearLayout. In group mode the caret flips up or down to show
 * expansion. Split mode adds a light-font subtitle and a grey title on a collapsed group.
 * setExpanded and setSelected write the same flag, so isExpanded reports whichever of the two ran
 * last.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.ViewUtils;
import com.lorretor.android.widgets.TypefacedTextView;

public class HeaderView extends LinearLayout
{
	@PIView
	private TypefacedTextView groupSubText;

	@PIView
	private TypefacedTextView groupName;

	@PIView
	private ImageView groupImage;

	private boolean isSelected = false;

	public HeaderView(Context context)
	{
		super(context);
		setupUI(context);
	}

	public HeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupUI(context);
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setupUI(context);
	}

	protected void setupUI(Context context)
	{
		PowerInflater.inflate(this, context, R.layout.view_header);
		// ImageView.setColorFilter belongs to the view rather than the drawable, so the tint also
		// applies to images set later through setImage or setExpanded.
		groupImage.setColorFilter(getResources().getColor(R.color.accessory_color));
	}

	public void setTitle(String title)
	{
		groupName.setText(title);
	}

	public void setImage(Drawable drawable)
	{
		groupImage.setImageDrawable(drawable);
	}

	public void setImage(int rsId)
	{
		groupImage.setImageResource(rsId);
	}

	public void hideImage()
	{
		groupImage.setVisibility(View.GONE);
	}

	public void setGroupMode(boolean isExpanded, String title)
	{
		groupName.setText(title);
		setExpanded(isExpanded);
		// Padding is in raw pixels, not dp, so 16 looks smaller on denser screens.
		setPadding(0, 16, 0, 16);
	}

	public void setExpanded(boolean isExpanded)
	{
		isSelected = isExpanded;
		if (isExpanded)
		{
			groupImage.setImageResource(R.drawable.caret_up_mask);
		}
		else
		{
			groupImage.setImageResource(R.drawable.caret_down_mask);
		}
	}

	public boolean isExpanded()
	{
		return isSelected;
	}

	public void setSplitMode(String headerTitle, String subHeaderTitle)
	{
		groupSubText.setText(subHeaderTitle);
		groupSubText.setVisibility(View.VISIBLE);
		groupSubText.setFontName(getResources().getString(R.string.font_roboto_light));

		// Group mode runs first: it sets the title, forces the collapsed caret and sets padding.
		// The font and colour are applied to the title afterwards.
		setGroupMode(false, headerTitle);
		groupName.setFontName(getResources().getString(R.string.font_roboto_light));
		groupName.setTextColor(getResources().getColor(R.color.select_workout_gray));
	}

	@Override
	public void setSelected(boolean selected)
	{
		// Shares the flag with setExpanded, so a later isExpanded call returns this value. The
		// caret is hidden or shown to match.
		isSelected = selected;
		ViewUtils.setViewVisibilityWithCondition(selected, groupImage);
	}

	public TypefacedTextView getGroupName()
	{
		return groupName;
	}
}
