/*
 * Inflates the picture, name and points layout, then fills it from User.currentUser() each time
 * refresh is called. The constructors only inflate, so the texts stay as laid out until a caller
 * runs refresh, and again whenever the user may have changed. The getters hand out the name and
 * points labels so callers can restyle them.
 */
package com.jallafen.android.common.views.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.RoundedTransformation;
import com.jallafen.android.common.views.AsyncImageView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.squareup.picasso.Transformation;

import java.text.NumberFormat;

/**
 * The current user's picture, name and points.
 */
public class UserPointsView extends LinearLayout {

	/**
	 * Rounded corners for user pictures, shared with the other views that show one.
	 */
	public static Transformation mTransformation = new RoundedTransformation(DeviceInfo.dip(5, Application.getInstance()), 0);

	@PIView
	private AsyncImageView userImageView;

	@PIView
	private TextView userName;

	@PIView
	private TextView pointsForUser;

	public UserPointsView(Context context) {
		super(context);
		setupUI(context);
	}

	public UserPointsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context);
	}

	public UserPointsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context);
	}

	protected void setupUI(Context context) {
		PowerInflater.inflate(this, context, R.layout.view_user_points);
	}

	public TextView getPointsForUser() {
		return pointsForUser;
	}

	public TextView getUserName() {
		return userName;
	}

	/**
	 * Shows the user logged in now; no user leaves the texts empty.
	 */
	public void refresh() {
		User user = User.currentUser();
		if (user == null) {
			userName.setText("");
			pointsForUser.setText("");
			// The default image replaces whatever picture was shown for an earlier user.
			userImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image_sm));
			return;
		}

		userName.setText(user.getDisplayName());
		// A null point total shows as 0. getIntegerInstance groups digits by the default locale,
		// so 12345 becomes "12,345" in English before it fills the user_points string.
		long points = user.getPoints() == null ? 0 : user.getPoints();
		pointsForUser.setText(getResources().getString(R.string.user_points, NumberFormat.getIntegerInstance().format(points)));

		String imageUrl = user.getImageUrl();
		// Null and empty URLs both show the small default without starting a load. Otherwise the
		// same default serves as placeholder and error image, while the shared rounded
		// transformation shapes the loaded picture.
		if (imageUrl == null || imageUrl.length() == 0) {
			userImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image_sm));
		} else {
			userImageView.setImage(imageUrl)
				.setPlaceHolder(R.drawable.default_image_sm)
				.setError(R.drawable.default_image_sm)
				.transform(mTransformation)
				.load();
		}
	}
}
