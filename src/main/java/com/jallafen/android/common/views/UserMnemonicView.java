/*
 * Shows a round avatar for a User or, when no user is set, a Client. It shows their initials, with
 * an image on top when the chosen object has a non-empty image URL. Every draw clips the children
 * to an ellipse filling the view. Both setters redraw through updateMainUi, so whichever one is
 * called last refreshes the content.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Client;
import com.jallafen.android.common.models.User;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import org.apache.commons.lang3.StringUtils;

public class UserMnemonicView extends FrameLayout {
	
	@PIView
	private AsyncImageView userImageView;
	
	@PIView
	private TextView userInitialsView;
	
	private User user;
	private Client client;

	public UserMnemonicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UserMnemonicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UserMnemonicView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		PowerInflater.inflate(this, context, R.layout.view_user_mnemonic);
		// The image loads with no spinner, so while it loads, the initials show through.
		userImageView.setHasSpinner(false);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The path is rebuilt on every draw, so it follows size changes. Radii of half the width
		// and height turn the rounded rectangle into an ellipse: an 80 × 80 view gives a circle of
		// radius 40.
		Path path = new Path();
        int w = getWidth(),
        	h = getHeight();
        path.addRoundRect(new RectF(0, 0, w, h), w/2, h/2, Path.Direction.CW);
        canvas.clipPath(path);
		// Clipping before super means the children are drawn inside the ellipse.
		super.dispatchDraw(canvas);
	}
	
	public void setUser(User user) {
		this.user = user;
		updateMainUi();
	}
	
	public void setClient(Client client) {
		this.client = client;
		updateMainUi();
	}
	
	private void updateMainUi() {
		// Clearing first keeps a reused view from showing the previous person's initials or image
		// when the new one has none.
		userInitialsView.setText("");
		userImageView.setVisibility(View.GONE);
		userImageView.getImageView().setImageDrawable(null);
		// The user wins over the client when both are set.
		if (user != null) {
			userInitialsView.setText(user.initials());
			String imageUrl = user.getImageUrl();
			// A null or empty URL leaves the image hidden, so only the initials show.
			if (StringUtils.isNotEmpty(imageUrl)) {
				userImageView.setVisibility(View.VISIBLE);
				userImageView.setImage(imageUrl).load();
			}
		} else if (client != null) {
			userInitialsView.setText(client.initials());
			String imageUrl = client.getImageUrl();
			if (StringUtils.isNotEmpty(imageUrl)) {
				userImageView.setVisibility(View.VISIBLE);
				userImageView.setImage(imageUrl).load();
			}
		}
	}

}
