/*
 * Inflates the badge layout into a vertical linear layout, and setObject binds one BadgeObject to
 * it. Binding sets the name, starts an async image load with a fallback drawable, and picks the
 * whole view's opacity by looking the badge's id up in the current user's badges.
 */
package com.jallafen.android.common.views.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.BadgeObject;
import com.jallafen.android.common.views.AsyncImageView;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

/**
 * Grid cell for one badge: its image and name, full when the current user has earned it, faded
 * when not.
 */
public class BadgeView extends LinearLayout implements IPowerViewSetter<BadgeObject> {

    /**
     * Opacity of the whole cell for unearned badges; earned ones are drawn at 1.0.
     */
    private static final float NOT_EARNED_ALPHA = 0.3f;

    @PIView
    private AsyncImageView badgeImage;
    @PIView
    private TextView badgeName;

    public BadgeView(Context context) {
        super(context);
        setupUI(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        setOrientation(VERTICAL);
        // badgeImage and badgeName are never assigned in this class, so setObject relies on this
        // inflation having filled them first.
        PowerInflater.inflate(this, context, R.layout.view_badge);
    }

    @Override
    public void setObject(BadgeObject badge) {
        badgeName.setText(badge.getName());
        // The placeholder and the error image are the same large default, so a failed load looks
        // like one still pending.
        badgeImage.setImage(badge.getImage())
                .setPlaceHolder(R.drawable.default_image_lg)
                .setError(R.drawable.default_image_lg)
                .load();

        User user = User.currentUser();
        // With no logged-in user every badge counts as not earned and fades.
        boolean earned = user != null && user.getBadges().contains(badge.getId());
        setAlpha(earned ? 1.0f : NOT_EARNED_ALPHA);
    }
}
