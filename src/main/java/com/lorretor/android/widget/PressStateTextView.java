package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.lorretor.android.pressstateviews.R;
import com.lorretor.android.widgets.TypefacedTextView;

/**
 * TextView implementing the PressState logic
 */
public class PressStateTextView extends TypefacedTextView
		implements PressState.PressStateChangeListener {

	/* Widget's Highlight */
	private PressState mPressState;

	/* Color for text in the press state */
	private int mPressTextColor;

	/*
	 * Color for the widgets text when it is not being pressed, need to keep
	 * track of this
	 */
	private int mOriginalTextColor = -1;

	/* Listener */
	private PressState.PressStateListener mHighlightListener;

	/**
	 * Text colors are resolved in setupUI, after super, so resource defaults apply even when no
	 * attributes are given.
	 */
	public PressStateTextView(Context context) {
		super(context);
		setupUI(context, null);
	}

	public PressStateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context, attrs);
	}

	public PressStateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context, attrs);
	}

	/**
	 * Initialized everything for this widget, sets defaults, applys any custom
	 * attributes, etc.
	 * 
	 * @param context
	 *            - the current activity context
	 * @param attrs
	 */
	protected void setupUI(Context context, AttributeSet attrs) {

		/* PressState */
		mPressState = new PressState(this, this);

		/* init default colors */
		int pressColor = getResources()
				.getColor(R.color.press_state_button_press_text_color);
		// Defaults come from library color resources and are used when an attribute is absent or
		// there are no attributes at all.
		int originalColor = getResources()
				.getColor(R.color.press_state_button_normal_text_color);

		/* apply any custom attributes */
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.PressStateTextView);

			if (a != null) {
				mPressTextColor = a.getColor(
						R.styleable.PressStateTextView_pressTextColor,
						pressColor);
				// Stored before setTextColor below, which writes the same value back into
				// mOriginalTextColor.
				mOriginalTextColor = a.getColor(
						R.styleable.PressStateTextView_normalTextColor,
						originalColor);
				mPressState.applyAttributes(a,
						R.styleable.PressStateTextView_ignorePadding,
						R.styleable.PressStateTextView_highlighted,
						R.styleable.PressStateTextView_transparentColor);
			}
		} else {
			/* set defaults */
			mOriginalTextColor = originalColor;
			mPressTextColor = pressColor;
		}

		/* set the text color */
		setTextColor(mOriginalTextColor);
	}

	/**
	 * Sets the transparent color that highlights the background of the widget
	 * when either pressed.
	 */
	public void setTransparentPressColorResource(int colorRes) {
		getPressState().setTransparentColor(getResources().getColor(colorRes));
		invalidate();
	}

	/**
	 * Sets the transparent color that highlights the background of the widget
	 * when either pressed.
	 */
	public void setTransparentPressColor(int color) {
		getPressState().setTransparentColor(color);
		invalidate();
	}

	/*
	 * Allows third party classes to set color via a color resource
	 */
	public void setPressTextColorResource(int colorRes) {
		mPressTextColor = getResources().getColor(colorRes);
		// Only the stored color changes; the shown text color updates on the next setPressed or
		// onHighlight.
		invalidate();
	}

	/*
	 * Allows third party classes to set color of text
	 */
	public void setPressTextColor(int color) {
		mPressTextColor = color;
		invalidate();
	}

	/**
	 * Set whether to draw "highlighted" style which is just always the drawn
	 * highlight color, no animated state present
	 * 
	 * @param highlighted
	 */
	public void setHighlighted(boolean highlighted) {
		getPressState().setHighlighted(highlighted);
	}

	/**
	 * The press color goes through super.setTextColor so the override below does not overwrite
	 * mOriginalTextColor with the press color.
	 */
	@Override
	public void setPressed(boolean pressed) {
		/*
		 * we call "super" first so that the "isPressed()" method will be
		 * updated before "getPressState().setPressed()" is called
		 */
		super.setPressed(pressed);

		/* update the UI by changing the color */
		if (pressed)
			super.setTextColor(mPressTextColor); // press text color
		else
			super.setTextColor(mOriginalTextColor);

		/* setup the press state */
		getPressState().setPressed(pressed);
	}

	/**
	 * Every external color change becomes the unpressed color that setPressed(false) restores.
	 */
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		mOriginalTextColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		/* draw the view */
		super.onDraw(canvas);

		/* update and draw the highlight */
		getPressState().setPadding(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
		// Draws the highlight over the text, with padding refreshed each frame so PressState
		// matches the current padding.
		getPressState().onDraw(canvas);
	}

	/********************************************************************
	 *
	 * PRESS STATE
	 *
	 ********************************************************************/

	public void setHighlightListener(PressState.PressStateListener listener) {
		mHighlightListener = listener;
	}

	/**
	 * Calls super.setTextColor, as setPressed does, so mOriginalTextColor keeps the normal color.
	 */
	@Override
	public void onHighlight() {
		if (mHighlightListener != null)
			mHighlightListener.onHighlight();

		/* switch the text to the press text color */
		super.setTextColor(mPressTextColor);
	}

	@Override
	public void onPress() {
	}

	@Override
	public void onUp() {
	}

	/**
	 * Override the padding methods so that we can update the PressState
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		/*
		 * even though this may not be called before View.onDraw() and the
		 * padding method may therefore be out of date, we call it to update it
		 * here anyways just to be safe and make sure the padding in PressState
		 * stays updated
		 */
		getPressState().setPadding(left, top, right, bottom);

		/* update the view */
		super.setPadding(left, top, right, bottom);
	}

	/**
	 * Means whatever is set in "setPadding" method isnt used while drawing,
	 * just assumed as 0,0,0,0
	 * 
	 * @param b
	 *            - whether to ignore padding
	 */
	public void setIgnoresPadding(boolean b) {
		getPressState().setIgnoresPadding(b);
		invalidate();
	}

	/**
	 * Disables the ability for a PressState to be activated for the view
	 */
	public void setPressStateDisabled(boolean disabled) {
		if (disabled) {
			getPressState().disablePressState();
		} else {
			getPressState().enablePressState();
		}
	}

	/**
	 * Gets a reference to the highlight object for this widget
	 * 
	 * @return - the PressState instance
	 */
	private PressState getPressState() {
		// Created on demand in case a superclass constructor calls an override such as setPadding
		// before setupUI.
		if (mPressState == null)
			mPressState = new PressState(this, this);
		return mPressState;
	}

}
