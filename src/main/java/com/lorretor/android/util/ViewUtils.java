/*
 * Resolves a root View from a View, Activity or fragment, looks up children by resource id, and
 * applies visibility, click listeners, animations, checked state, margins or text, skipping ids
 * that match nothing. Most Object-taking overloads go through getParentView and then reuse the
 * View-taking variants, so a null object or a fragment without a view does nothing. It also builds
 * LayoutParams, emulates alpha, ellipsizes text after layout, and mirrors a BaseAdapter into a
 * LinearLayout that is rebuilt on every data change.
 */
package com.lorretor.android.util;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorretor.android.device.DeviceInfo;

public class ViewUtils {
	/**
	 * A View is returned as is, an Activity yields its window decor view, and either fragment type
	 * yields getView(), which is null until the fragment's view exists. The framework Fragment is
	 * only tested when DeviceInfo.isAboveOrEqualToApiLevel(HONEYCOMB) holds. Any other object,
	 * null included, throws IllegalArgumentException.
	 */
	public static View getParentView(Object context) {
		View view;
		if (context instanceof View) {
			view = (View) context;
		} else if (context instanceof Activity) {
			view = ((Activity)context).getWindow().getDecorView();
		} else if (context instanceof Fragment) {
            view = ((Fragment)context).getView();
		} else if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.HONEYCOMB) && context instanceof android
                .app.Fragment) {
            view = ((android.app.Fragment)context).getView();
        } else {
			throw new IllegalArgumentException("Object passed in ViewUtils " +
					"method was not an instance of Activity, Fragment, " +
					"or View");
		}
		return view;
	}

    /**
     * parentResId is just the first id handled, not a container searched within; all ids are
     * looked up under the root from getParentView.
     */
    public static void setViewVisibility(Object object, int visibility, int parentResId, int... viewResIds) {
        if (object != null) {
            View parentView = getParentView(object);
            if (parentView != null) {
                View v = parentView.findViewById(parentResId);
                if (v != null) {
                    v.setVisibility(visibility);
                }
                for (int resId : viewResIds) {
                    View view = parentView.findViewById(resId);
                    if (view != null) {
                        view.setVisibility(visibility);
                    }
                }
            }
        }
    }

	public static void setViewVisibility(int visibility, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	/**
	 * The found child may be null, in which case the View overload does nothing.
	 */
	public static void startViewAnimation(Object object, Animation.AnimationListener listener, int animationResId, int parentResId) {
		if (object != null) {
			View parentView = getParentView(object);
			if (parentView != null) {
				startViewAnimation(parentView.findViewById(parentResId), listener, animationResId);
			}
		}
	}

	public static void startViewAnimation(Object object, int animationResId, int parentResId) {
		startViewAnimation(object, null, animationResId, parentResId);
	}

	public static void startViewAnimation(View view, int animationResId) {
		startViewAnimation(view, null, animationResId);
	}

    public static void startViewAnimation(View view, Animation.AnimationListener listener, int animationResId) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), animationResId);
            if (listener != null) {
                animation.setAnimationListener(listener);
            }
            view.startAnimation(animation);
        }
    }

	/**
	 * Swapping Visibility means, view1 visibility will be view2's and view2 visibility will be view1's
	 *
	 * @param view1
	 * @param view2
	 */
	public static void swapViewVisibility(View view1, View view2) {
		// Neither view is null-checked, so both must exist, including when they come from the
		// id-based overload.
		int view1Visibility = view1.getVisibility();
		view1.setVisibility(view2.getVisibility());
		view2.setVisibility(view1Visibility);
	}

	/**
	 * Swapping Visibility means, view1 visibility will be view2's and view2 visibility will be view1's
	 *
	 * @param object
	 * @param view1ResId
	 * @param view2ResId
	 */
	public static void swapViewVisibility(Object object, int view1ResId, int view2ResId) {
		if (object != null) {
			View parentView = getParentView(object);
			if (parentView != null) {
				swapViewVisibility(parentView.findViewById(view1ResId), parentView.findViewById(view2ResId));
			}
		}
	}

	public static void setViewsInvisible(View... views) {
		setViewVisibility(View.INVISIBLE, views);
	}

    public static void setViewsInvisible(Object object, int parentResId, int... viewResIds) {
        setViewVisibility(object, View.INVISIBLE, parentResId, viewResIds);
    }

	public static void setViewsVisible(View... views) {
		setViewVisibility(View.VISIBLE, views);
	}

    public static void setViewsVisible(Object object, int parentResId, int... viewResIds) {
        setViewVisibility(object, View.VISIBLE, parentResId, viewResIds);
    }

	public static void setViewsGone(View... views) {
		setViewVisibility(View.GONE, views);
	}

    public static void setViewsGone(Object object, int parentResId, int... viewResIds) {
        setViewVisibility(object, View.GONE, parentResId, viewResIds);
    }

    /**
     * true maps to VISIBLE and false to GONE, never INVISIBLE.
     */
    public static void setViewVisibilityWithCondition(Object object, boolean visible, int parentResId, int... viewResIds) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(object, visibility, parentResId, viewResIds);
    }

    public static void setViewVisibilityWithCondition(boolean visible, View... views) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(visibility, views);
    }

    /**
     * As in setViewVisibility, parentResId is treated as one more target id.
     */
    public static void setViewOnClickListeners(Object object, View.OnClickListener onClickListener, int parentResId, int... viewResIds) {
        if (object != null) {
            View parentView = getParentView(object);
            if (parentView != null) {
                View v = parentView.findViewById(parentResId);
                if (v != null) {
                    v.setOnClickListener(onClickListener);
                }
                for (int resId : viewResIds) {
                    View view = parentView.findViewById(resId);
                    if (view != null) {
                        view.setOnClickListener(onClickListener);
                    }
                }
            }
        }
    }

    public static void setViewOnClickListeners(View.OnClickListener onClickListener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Any failure, such as layout params that are null or not MarginLayoutParams, is rethrown as
     * AssertionError without the original cause.
     */
    public static void adjustLayoutMargins(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            try {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.setMargins(left, top, right, bottom);
                view.setLayoutParams(lp);
            } catch (Throwable e) {
                throw new AssertionError("This view doesn't contain a margin layout");
            }
        }
    }

    public static void adjustLayoutMargins(View parentView, int viewResId, int left, int top, int right, int bottom) {
        if (parentView != null) {
            adjustLayoutMargins(parentView.findViewById(viewResId), left, top, right, bottom);
        }
    }

	/**
	 * When the HONEYCOMB check fails, a zero-length AlphaAnimation from alpha to alpha with
	 * fillAfter keeps the view drawn at that alpha after the animation ends.
	 */
	public static void setViewAlpha(float alpha, final View view) {
		if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
			view.setAlpha(alpha);
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			view.startAnimation(alphaAnimation);
		}
	}

    /**
     * maxNumberOfItems is how many whole items of widthOfItem fit in the measured width. If the
     * request is at least that, or that is at most the minimum, the result is the fit raised to
     * the minimum. Width 1000 and item 300 fit 3, so a request of 4 with minimum 2 gives 3; width
     * 500 fits 1 and gives 2. Otherwise the request is returned.
     */
    public static int getNumberThatFits(ViewGroup container, int numberOfColumnsCustomized, int widthOfItem, int minimumNumberOfItems) {
        int maxNumberOfItems = (int) Math.floor(container.getMeasuredWidth() / (double) widthOfItem);
        if (maxNumberOfItems <= numberOfColumnsCustomized || maxNumberOfItems <= minimumNumberOfItems) {
            numberOfColumnsCustomized = maxNumberOfItems < minimumNumberOfItems ? minimumNumberOfItems : maxNumberOfItems;
        }
        return numberOfColumnsCustomized;
    }

    public static void setText(View view, int textViewResId, CharSequence text) {
        // A null text leaves the current text untouched instead of clearing it.
        if (text == null || view == null) return;
        TextView tv = view.findViewById(textViewResId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public static void setText(View view, int textViewResId, int stringResId) {
        if (view == null) return;
        TextView tv = view.findViewById(textViewResId);
        if (tv != null) {
            tv.setText(stringResId);
        }
    }

    public static void setChecked(boolean checked, CompoundButton... buttons) {
        for (CompoundButton cb : buttons) {
            if (cb != null) {
                cb.setChecked(checked);
            }
        }
    }

    /**
     * Views that are missing or not CompoundButtons are skipped.
     */
    public static void setChecked(Object object, boolean checked, int... resIds) {
        if (object != null) {
            View parentView = getParentView(object);
            if (parentView != null) {
                for (int resId : resIds) {
                    View viewWithId = parentView.findViewById(resId);
                    if (viewWithId != null && viewWithId instanceof CompoundButton) {
                        ((CompoundButton)viewWithId).setChecked(checked);
                    }
                }
            }
        }
    }

    /**
     * Fills the layout once immediately, then registers a DataSetObserver that rebuilds it on
     * every onChanged. Each call adds another observer, and only onChanged triggers a rebuild.
     */
    public static void fillLinearLayout(final LinearLayout linearLayout, final BaseAdapter baseAdapter, final LinearLayout.LayoutParams params) {
        // Throws when either argument is null.
        if (NullUtils.objectNull(linearLayout, baseAdapter)) {
            throw new RuntimeException("Both the linearLayout and baseAdapter were null when filling the linear layout");
        } else {
            fillLinearLayoutInternal(linearLayout, baseAdapter, params);
        }
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                fillLinearLayoutInternal(linearLayout, baseAdapter, params);
            }
        });
    }

    private static void fillLinearLayoutInternal(LinearLayout linearLayout, BaseAdapter baseAdapter, LinearLayout.LayoutParams params) {
        // Clearing first keeps a rebuild from duplicating children. Each view is requested with a
        // null convertView, and the caller's params object gets weight 1 and is shared by every
        // child.
        linearLayout.removeAllViews();
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            params.weight = 1f;
            linearLayout.addView(baseAdapter.getView(i, null, linearLayout), params);
        }
    }

    public static ViewGroup.LayoutParams newWrapContent() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ViewGroup.LayoutParams newMatchParent() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static ViewGroup.LayoutParams newMatchWrap() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ViewGroup.LayoutParams newWrapMatch() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static ViewGroup.LayoutParams newLayoutParams(int width, int height) {
        // Only positive sizes go through DeviceInfo.getScreenWidth or getScreenHeight. Zero and
        // the negative MATCH_PARENT and WRAP_CONTENT constants pass through unchanged.
        width = width > 0 ? DeviceInfo.getScreenWidth(width) : width;
        height = height > 0 ? DeviceInfo.getScreenHeight(height) : height;
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * Sets the ellipsize mode and line cap, then posts the text rewrite so it runs after layout,
     * when getWidth is known. The budget is width times lines, so 200 px over 2 lines allows 400
     * px of text. A null view or lines of 0 returns at once.
     */
    public static void ellipsizeText(final TextView textView, final int lines, final TextUtils.TruncateAt flag) {
        if (textView == null || lines == 0) {
            return;
        }
        textView.setEllipsize(flag);
        textView.setMaxLines(lines);
        textView.post(new Runnable() {
            @Override
            public void run() {
                float width = textView.getWidth() * lines;
                TextPaint textPaint = textView.getPaint();
                // Text that is blank or reads "null" is replaced by an empty string before
                // ellipsizing.
                CharSequence text = StringUtils.stringNotNullOrEmpty(String.valueOf(textView.getText())) ? textView.getText().toString() : "";
                textView.setText(TextUtils.ellipsize(text, textPaint, width, flag));
            }
        });
    }

    public static void ellipsizeText(final TextView textView, final int lines) {
        ellipsizeText(textView, lines, TextUtils.TruncateAt.END);
    }

    /**
     * Each id goes through a separate call, so the root view is resolved again per id. true shows
     * ids with VISIBLE, and false hides them with GONE.
     */
    public static void setVisibleOrGone(Object object, boolean isVisible, int... resIds) {
        if (isVisible) {
            for (int resId : resIds) {
                setViewsVisible(object, resId);
            }
        } else {
            for (int resId : resIds) {
                setViewsGone(object, resId);
            }
        }
    }
}
