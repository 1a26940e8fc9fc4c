package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorretor.android.pressstateviews.R;

/**
 * RelativeLayout that implements the PressState logic
 */
public class PressStateRelativeLayout extends RelativeLayout implements PressState.PressStateListener {
	/* Widget's PressState */
	private PressState mPressState;

	/* Listener */
	private PressState.PressStateListener mHighlightListener;

	/**
	 * Each constructor builds its PressState through setupUI after the superclass is set up, so
	 * the press state always has this view as owner.
	 */
	public PressStateRelativeLayout(Context context) {
		super(context);
		setupUI(context, null);
	}

	public PressStateRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context, attrs);
	}

	public PressStateRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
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

		/* apply any custom attributes */
		if (attrs != null) {
			// The FrameLayout styleable is read here, so layout attributes use the
			// PressStateFrameLayout names; applyAttributes recycles the TypedArray.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.PressStateFrameLayout);

			if (a != null) {
				mPressState.applyAttributes(a,
						R.styleable.PressStateFrameLayout_ignorePadding,
						R.styleable.PressStateFrameLayout_highlighted,
						R.styleable.PressStateFrameLayout_transparentColor);
			}
		}
	}

	/**
	 * The highlight is drawn after the children, so it lies over them. Padding is copied each
	 * frame because View.setPadding is not the only way padding changes.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		/* draw the view */
		super.dispatchDraw(canvas);

		/* update and draw the highlight */
		getPressState().setPadding(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
		getPressState().onDraw(canvas);
	}

	@Override
	public void setPressed(boolean pressed) {
		/* update the view */
		super.setPressed(pressed);
		// Called after super so PressState sees the updated isPressed() value.
		getPressState().setPressed(pressed);
	}

	public void setHighlightListener(PressState.PressStateListener listener) {
		mHighlightListener = listener;
	}

	@Override
	public void onHighlight() {
		if (mHighlightListener != null)
			mHighlightListener.onHighlight();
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
		// Lazy creation guards calls that arrive before setupUI has run, such as a setPadding from
		// a superclass constructor.
		if (mPressState == null)
			mPressState = new PressState(this, this);
		return mPressState;
	}

}
