/*
 * Binds one NotificationObject to a row. It loads either the notification's own image URL or, when
 * that is empty, the current user's image, then renders the HTML message and a formatted time. The
 * row and its image share a background colour: the light colour for read notifications and the
 * medium colour for unread ones.
 */
package com.jallafen.android.common.views.notifications;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.user.UserPointsView;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;

public class NotificationView extends RelativeLayout implements IPowerViewSetter<NotificationObject>
{
    @PIView private AsyncImageView image;
    @PIView private TypefacedTextView message;
    @PIView private TypefacedTextView timeDisplay;

    public NotificationView(Context context)
    {
        super(context);
        setupUI(context);
    }

    public NotificationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupUI(context);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_notifications);
    }

    @Override
    public void setObject(NotificationObject object)
    {
    	if (StringUtils.stringNotNullOrEmpty(object.getUserimage()))
        {
            // Unescapes each "\/" in the URL to "/".
            image.setImage(object.getUserimage().replace("\\/", "/"));
        }
        else
        {
            // With no current user, no URL is set, but the load chain below still runs.
            User user = User.currentUser();
            if (user != null)
                image.setImage(user.getImageUrl());
        }

        // Casting the dimensions to int truncates them, so 40.5px becomes 40px.
        image.noFade()
                .resize((int)getResources().getDimension(R.dimen.notification_image_width), (int)getResources().getDimension(R.dimen.notification_image_height))
                .setPlaceHolder(R.drawable.default_image_sm)
                .transform(UserPointsView.mTransformation)
                .setError(R.drawable.default_image_sm)
                .load();

        // Html.fromHtml turns markup in the text into styled spans.
        message.setText(Html.fromHtml(object.getString()));
        timeDisplay.setText(DateUtils.getNotificationTimeString(object.getTime()));

        // Both the image and the row get the same colour so the image blends into the row.
        if (object.isRead())
        {
        	image.setBackgroundColor(Application.getColorForResource(R.color.cell_normal_light_background_color));
        	setBackgroundColor(Application.getColorForResource(R.color.cell_normal_light_background_color));
        }
        else
        {
			image.setBackgroundColor(Application.getColorForResource(R.color.cell_normal_medium_background_color));
			setBackgroundColor(Application.getColorForResource(R.color.cell_normal_medium_background_color));
        }
    }
}
