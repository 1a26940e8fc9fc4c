/*
 * Feeds profile rows to ProfileItemCell views and forwards each click, together with the row's
 * position, to an optional listener. refresh builds the row list around a workout-plan row. It
 * must be called with the user being shown before isShowingAppUser is used, because that method
 * compares this user's id with the logged-in user's id. The new list is installed through a
 * Handler post, so setObjects and notifyDataSetChanged run later on the handler's looper rather
 * than inside refresh.
 */
package com.jallafen.android.common.adapters.profile;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.ProfileItemObject;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.ProfileItemCell;
import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends PowerObjectViewAdapter<ArrayList<ProfileItemObject>, ProfileItemObject, ProfileItemCell> implements View.OnClickListener {

	public interface OnClickListener {
		public void onClick(int position, ProfileItemCell cell);
	}
	
	private User user;
	private OnClickListener mOnClickListener;
	/**
	 * A Handler created with no arguments binds to the looper of the thread that constructs the
	 * adapter, so posted work runs on that thread.
	 */
	private Handler mHandler = new Handler();
	
	public ProfileAdapter() {
		super(ProfileItemCell.class);
	}
	
	@Override
	public void onClick(View view) {
		ProfileItemCell profileItemView = (ProfileItemCell) view;
		// The position comes from looking up the cell's item in the list, rather than from the
		// view itself.
		int position = getItemPosition(profileItemView.getProfileItem());
		if (mOnClickListener != null) {
			mOnClickListener.onClick(position, profileItemView);
		}
	}

	public void refresh(User user, List<Plan> plans) {
		this.user = user;
		final ArrayList<ProfileItemObject> data = new ArrayList<ProfileItemObject>();
	
		Context context = Application.getInstance();
		ProfileItemObject plan = new ProfileItemObject(context.getString(R.string.workout_plan), "", "");
		// On the logged-in user's own profile, the first plan supplies the image and the name.
		// With no plans, the row has no image and shows a prompt subtitle instead.
		if (isShowingAppUser()) {
			if (plans != null && plans.size() > 0) {
				Plan p = plans.get(0);
				plan.setImageURL(p.getLargePlanImage());
				plan.setSubtitle(p.getName());
			}
			else {
				plan.setImageURL(null);
				plan.setSubtitle(context.getString(R.string.workout_plan_subtitle));
			}
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		else {
			// Another user's plan is shown only when their profile is not private and they have a
			// plan. plans must be non-null on this path, because its size is read directly.
			if (!user.isPrivate() && plans.size() > 0) {
				Plan p = plans.get(0);
				plan.setImageURL(p.getLargePlanImage());
				plan.setSubtitle(p.getName());
			}
			else {
				plan.setImageURL(null);
				plan.setSubtitle("No workout plan");
			}
		}
		data.add(plan);
		
		// Activity item, built only for a logged-in user with the activity tab; not added to the list
		User currentUser = User.currentUser();
		if (currentUser != null && Settings.getInstance().getTabs().contains("activity")) {
			ProfileItemObject activity = new ProfileItemObject("Activity", "Browse", "");
			activity.setImageResource(R.drawable.profile_activity);
		}
		
		// The list swap and the redraw are posted together, so both happen in one step on the
		// handler's thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				setObjects(data);
				notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void setViewData(ProfileItemCell cell, int position) {
		ProfileItemObject object = mObjects.get(position);
		cell.setProfileItem(object);
		// Each bound cell sends its clicks to this adapter's onClick, which adds the position.
		cell.setOnClickListener(this);
	}
	
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	/**
	 * Needs both a logged-in user and a prior refresh call, since it dereferences
	 * User.currentUser() and the stored user.
	 */
	public Boolean isShowingAppUser() {
		Long id = User.currentUser().getUserId();
		return user.getUserId().equals(id);
	}
}
