/*
 * Displays a list cell whose layout PowerInflater inflates into this RelativeLayout, binding the
 * annotated views by id. Methods marked @PIMethod tint the caret and rating stars and set the
 * image placeholder and background. Callers fill the cell from a plan, an exercise, a user object
 * or plain text, and switch select mode to swap the caret for a checkbox. Check changes reach an
 * optional listener. The background is recomputed only by setChecked and setPressStateDisabled.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.objects.search.UserObject;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.ViewUtils;
import com.lorretor.android.widget.PressStateFrameLayout;

import java.util.Objects;

import org.joda.time.DateTime;

public class GroupCell extends RelativeLayout
{
	@PIView(id = R.id.objDetailsComplex)
	protected TextView cellDetails;

	@PIView(id = R.id.objImageComplex)
	protected AsyncImageView cellImage;

	@PIView(id = R.id.objNameComplex)
	protected TextView cellName;

	@PIView(id = R.id.objCheckComplex)
	private CheckBox checkBox;

	@PIView(id = R.id.playImage)
	protected ImageView playImage;

	@PIView(id = R.id.checkboxWrapper)
	private ViewGroup checkboxWrapper;

	@PIView(id = R.id.accessoryWrapper)
	private ViewGroup accessoryWrapper;

	@PIView(id = R.id.caretImage)
	private ImageView caretImage;

	@PIView(id = R.id.detailRating)
	private RatingBar detailRating;
	private OnCheckStateChangedListener mOnCheckedChangedListener;
	/**
	 * Drawable id used as the placeholder and error image for loads; it stays 0 until
	 * setupCellImage assigns it.
	 */
	private int placeholderResource;
	/**
	 * When true, updateBackground clears the background whatever the check state.
	 */
	private boolean isDisabled;
	/**
	 * Held only for callers through setDate and getDate; nothing in this class reads it.
	 */
	private DateTime mDate;

	public GroupCell(Context context)
	{
		super(context);
		setUI(context);
	}

	/**
	 * Inflates the given layout instead of the default one, so fields whose ids that layout lacks
	 * are not bound.
	 */
	public GroupCell(Context context, int resource)
	{
		super(context);
		setupUI(context, resource);
	}

	public GroupCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setUI(context);
	}

	public GroupCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setUI(context);
	}

	/**
	 * The one-argument, AttributeSet and style constructors all go through here. A subclass can
	 * override it to pick another layout.
	 */
	protected void setUI(Context context)
	{
		setupUI(context, R.layout.view_object_item_complex);
	}

	protected void setupUI(Context context, int resource)
	{
		PowerInflater.inflate(this, context, resource);
		// Starts in the enabled, unchecked look without running updateBackground.
		setBackgroundResource(R.drawable.cell_background_light);
	}

	public void setPlan(Plan plan)
	{
		// The name must be non-null, and trim drops surrounding whitespace. With a length of 4 and
		// three entries in getDays(), the details read "4 Days / 3 Days per week / " followed by
		// the difficulty level.
		cellName.setText(plan.getName().trim());
		cellDetails.setText(
				plan.getRecommendedLength() + " Days" + " / " + plan.getDays().size() + " Days per week" + " / "
						+ plan.getDifficultyLevel());
		detailRating.setVisibility(View.GONE);
	}

	public void setDetailExerciseObject(Exercise exercise)
	{
		// Fails at once with a NullPointerException carrying this message, rather than later
		// inside getName.
		Objects.requireNonNull(exercise, "Exercise was null");
		cellName.setText(exercise.getName().trim());
		String type = exercise.getTypeString();
		// The type string and the difficulty level are joined with no separator.
		cellDetails.setText(type + exercise.getDifficultyLevel());
		detailRating.setVisibility(View.GONE);
	}

	public void setImageURL(String url)
	{
		// Skips loading when no image view was bound, for example with a layout passed to the
		// resource constructor.
		if (cellImage == null)
		{
			return;
		}

		// The dimension values are float pixel sizes, truncated to int. placeholderResource serves
		// as both the loading and the error image.
		cellImage.setImage(url)
				.resize((int) getResources().getDimension(R.dimen.ex_item_image_width),
				(int) getResources().getDimension(R.dimen.ex_item_image_height))
				.setPlaceHolder(placeholderResource)
				.setError(placeholderResource)
				.load();
	}

	public void setText(String text)
	{
		cellName.setText(text);
	}

	public String getText()
	{
		return cellName.getText().toString();
	}

	public void setSelectMode(boolean selectMode)
	{
		// Opposite conditions are passed, so the caret and the checkbox wrapper are toggled
		// against each other.
		ViewUtils.setViewVisibilityWithCondition(!selectMode, caretImage);
		ViewUtils.setViewVisibilityWithCondition(selectMode, checkboxWrapper);
	}

	public boolean isChecked()
	{
		return checkBox.isChecked();
	}

	public void setChecked(boolean checked)
	{
		// Unlike a tap on the container, this path also refreshes the background.
		checkBox.setChecked(checked);
		updateBackground();
	}

	public void setDate(DateTime mDate)
	{
		this.mDate = mDate;
	}

	public DateTime getDate()
	{
		return this.mDate;
	}

	public void setUserObject(UserObject userObject)
	{
		// Unlike setImageURL, this sets no placeholder and does not check cellImage for null.
		cellImage.setImage(userObject.getImage())
			.resize((int) getResources().getDimension(R.dimen.tagged_user_width),
							(int) getResources().getDimension(R.dimen.tagged_user_height))
			.setError(placeholderResource)
			.load();
		cellName.setText(userObject.getSlug());
	}

	@PIMethod
	private void onClickCheckContainer(PressStateFrameLayout view)
	{
		// Toggles the box when the container is tapped; the background is not refreshed here.
		checkBox.setChecked(!checkBox.isChecked());
	}

	public void setOnCheckedChangeListener(OnCheckStateChangedListener listener)
	{
		mOnCheckedChangedListener = listener;
	}

	@PIMethod(id = R.id.objCheckComplex)
	private void onCheckedChangedCheckBox(CheckBox view, boolean isChecked)
	{
		// The listener is optional; when none is set, check changes are dropped.
		if (mOnCheckedChangedListener != null)
		{
			mOnCheckedChangedListener.onCheckStateChanged(this, isChecked);
		}
	}

	@PIMethod(id = R.id.objImageComplex)
	protected void setupCellImage(AsyncImageView cellImage)
	{
		placeholderResource = R.drawable.default_image_sm;
		cellImage.setBackgroundResource(R.color.cell_normal_medium_background_color);
	}

	@PIMethod(id = R.id.playImage)
	protected void setupPlayImage(ImageView playImage)
	{
	}

	@PIMethod
	private void setupCaretImage(ImageView caretImage)
	{
		// Tints the caret with the accessory colour once, when the view is bound.
		caretImage.setColorFilter(getResources().getColor(R.color.accessory_color));
	}

	@PIMethod
	private void setupDetailRating(RatingBar detailRating)
	{
		// Each guard returns and leaves the default star colours: no progress drawable, one that
		// is not layered, or a missing background or progress layer.
		if (detailRating.getProgressDrawable() == null)
		{
			return;
		}

		if (!(detailRating.getProgressDrawable() instanceof LayerDrawable))
		{
			return;
		}

		LayerDrawable stars = (LayerDrawable) detailRating.getProgressDrawable();
		Drawable offLayer = stars.findDrawableByLayerId(android.R.id.background);
		Drawable onLayer = stars.findDrawableByLayerId(android.R.id.progress);
		if (offLayer == null)
		{
			return;
		}
		if (onLayer == null)
		{
			return;
		}

		int onColor = getResources().getColor(R.color.star_rating_on_color);
		// SRC_ATOP paints the colour only over each layer's opaque pixels, so the star shapes are
		// kept.
		offLayer.setColorFilter(getResources().getColor(R.color.star_rating_off_color), PorterDuff.Mode.SRC_ATOP);
		onLayer.setColorFilter(onColor, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * A true argument disables the press background.
	 */
	public void setPressStateDisabled(boolean disabled)
	{
		isDisabled = disabled;
		updateBackground();
	}

	private void updateBackground()
	{
		if (isDisabled)
		{
			// Resource id 0 removes the background entirely.
			setBackgroundResource(0);
		}
		else
		{
			// A missing checkbox counts as unchecked.
			if (checkBox != null && checkBox.isChecked())
			{
				setBackgroundResource(R.drawable.cell_background_medium);
			}
			else
			{
				setBackgroundResource(R.drawable.cell_background_light);
			}
		}
	}

	/**
	 * Receives the cell and its new check state.
	 */
	public interface OnCheckStateChangedListener
	{
		public void onCheckStateChanged(GroupCell view, boolean isChecked);
	}
}
