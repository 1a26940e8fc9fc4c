/*
 * Base for the score editors. Each constructor calls setupUI, so subclasses build their views
 * during construction, before their own field initializers run. setData stores the map and then
 * calls updateMainUi. notifyMessageDelegate forwards a message only while a delegate is set and
 * still reachable.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jallafen.android.common.interfaces.MessageDelegate;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class LogWorkoutScoreValueView extends FrameLayout {

    /**
     * Held weakly, so this view does not keep its delegate alive; once the delegate is collected,
     * messages are dropped.
     */
    protected WeakReference<MessageDelegate> messageDelegateRef;
    protected Map<String, Object> data;

    public LogWorkoutScoreValueView(Context context) {
        super(context);

        setupUI(context);
    }

    public LogWorkoutScoreValueView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupUI(context);
    }

    public LogWorkoutScoreValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupUI(context);
    }

    protected abstract void setupUI(Context context);

    public void setMessageDelegate(MessageDelegate newMessageDelegate) {
        this.messageDelegateRef = new WeakReference<MessageDelegate>(newMessageDelegate);
    }

    public void setData(Map<String, Object> data) {
        this.data = data;

        updateMainUi();
    }

    protected abstract void updateMainUi();

    protected void notifyMessageDelegate(String action, Object data) {
        if (messageDelegateRef != null && messageDelegateRef.get() != null) {
            messageDelegateRef.get().handleMessage(action, data);
        }
    }

}
