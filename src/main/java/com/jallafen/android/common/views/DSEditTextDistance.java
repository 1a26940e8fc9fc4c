/*
 * Extends DSEditText, building its row from the view_edit_text_distance layout, with a wrapper
 * around the input and a toggle button for the distance unit. It replaces the parent's setupUI,
 * which the parent constructors call, so the input, wrapper and button are set by PowerInflater
 * during inflation instead of being built in code. Touches are not intercepted here: the
 * tap-versus-swipe handling that focuses and clears the input sits on the wrapper, and the toggle
 * button reports to a delegate held through a weak reference.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.view.ViewConfigurationCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.ViewUtils;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;

public class DSEditTextDistance extends DSEditText {

    /**
     * Weak, so this view does not keep the delegate alive; once it is collected, toggle presses
     * are dropped.
     */
    private WeakReference<EditTextDistanceDelegate> delegateRef;

    public interface EditTextDistanceDelegate {
        void onDistanceUnitPress(View focusedView);
    }

    /**
     * These fields have no initializer: setupUI runs inside the super constructor, before this
     * class's field initializers, and an initializer would overwrite what inflation set.
     */
    @PIView
    private ViewGroup inputWrapperView;
    @PIView
    private Button toggleButtonView;

    public DSEditTextDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DSEditTextDistance(Context context) {
        super(context);
    }

    public DSEditTextDistance(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_edit_text_distance);
        setOrientation(HORIZONTAL);

        if (isInEditMode()) {
            return;
        }

        // Relies on inflation having set input, since the parent's code that builds it does not
        // run.
        this.input.setInputType(InputType.TYPE_CLASS_NUMBER);

        getInputEditText().setFocusable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets touches reach the children, so the wrapper's listener and the
        // buttons receive them.
        return false;
    }

    @PIMethod
    private void setupInputWrapperView(ViewGroup viewGroup) {
        // Same tap detection as DSEditText, but on the wrapper: a tap shows the keyboard and
        // focuses and clears the input, while a drift past the paging slop does nothing.
        viewGroup.setOnTouchListener(new OnTouchListener() {
            private float mPreviousX;
            private boolean wasFromMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPreviousX = event.getX();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (!wasFromMove) {
                        ViewUtils.showKeyboard(v.getContext());

                        getInputEditText().requestFocus();
                        getInputEditText().setText("");
                    }

                    wasFromMove = false;
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (mPreviousX != 0) {
                        float difference = Math.abs(event.getX() - mPreviousX);

                        if (difference > ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()))) {
                            wasFromMove = true;
                        }
                    }

                    return false;
                }

                return true;
            }
        });
    }

    @PIMethod
    private void onClickToggleButtonView(Button button) {
        notifyDelegate();
    }

    @PIMethod
    private void onClickFocusButtonView(Button button) {
        // A direct focus action with no swipe check; it does the same as a tap on the wrapper.
        ViewUtils.showKeyboard(getContext());

        input.requestFocus();
        input.setText("");
    }

    public void setEditTextDistanceDelegate(EditTextDistanceDelegate delegate) {
        this.delegateRef = new WeakReference<>(delegate);
    }

    private void notifyDelegate() {
        if (this.delegateRef == null) {
            return;
        }

        EditTextDistanceDelegate delegate = this.delegateRef.get();
        if (delegate == null) {
            return;
        }

        // Passes this whole view as the focused view.
        delegate.onDistanceUnitPress(this);
    }
}
