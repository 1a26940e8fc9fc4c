/*
 * An icon with a count badge. Its height is fixed at 48dp, and once laid out the image is made at
 * least as wide as it is tall. setNotificationCount writes the count into the badge and hides the
 * badge when the count is zero. invokeClick fires the registered click listener, using callOnClick
 * where the API level has it and reflection below that.
 */
package com.jallafen.android.common.views.notifications;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.FZLog;
import com.lorretor.android.util.ViewUtils;
import com.lorretor.android.widget.PressStateRelativeLayout;

import java.lang.reflect.Field;

public class NotificationBadgeView extends PressStateRelativeLayout
{
	@PIView private ImageView image;
	@PIView private TextView badgeImage;

	public NotificationBadgeView(Context context)
	{
		super(context);
		setupUI(context);
	}

	public NotificationBadgeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupUI(context);
	}

	public NotificationBadgeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setupUI(context);
	}

	protected void setupUI(final Context context)
	{
		PowerInflater.inflate(this, context, R.layout.view_notification_badge);

		int size = DeviceInfo.dip(48, context);
		// Replaces any layout params from XML: the width wraps the content and the height is 48dp
		// converted to pixels.
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));

		// We wait until the image is created so we can grab the heights :)
		image.post(new Runnable()
		{
			@Override
			public void run()
			{
				// getMinimumHeight exists only from API 16, so older devices fall back to the
				// measured height.
				if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.JELLY_BEAN))
					image.setMinimumWidth(image.getMinimumHeight());
				else
					image.setMinimumWidth(image.getMeasuredHeight());
			}
		});
	}

	public void setNotificationCount(int count)
	{
		// Concatenation produces text; passing the int directly to setText would treat it as a
		// string resource id.
		badgeImage.setText("" + count);

		// The badge is shown for any non-zero count, including negative ones.
		ViewUtils.setViewVisibilityWithCondition(count != 0, badgeImage);
	}

	public void invokeClick()
	{
		// callOnClick is available from API 15.
		if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
		{
			callOnClick();
		}
		else
		{
			// Any exception during the reflective lookup is logged, and then no click is
			// delivered.
			try
			{
				Field f = getClass().getDeclaredField("mListenerInfo");
				f.setAccessible(true);

				if (f != null)
				{
					Object targetObject = f.get(this);

					if (targetObject != null)
					{
						Field clickListenerField = targetObject.getClass().getDeclaredField("mOnClickListener");

						View.OnClickListener click = (View.OnClickListener) clickListenerField.get(targetObject);
						if (click != null)
							click.onClick(this);
					}
				}
			}
			catch (Exception e)
			{
				FZLog.throwable("NotificationBadgeView", e);
			}
		}
	}
}
