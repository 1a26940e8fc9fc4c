package com.jallafen.android.common.adapters.profile;

import com.activeandroid.interfaces.CollectionReceiver;
import com.jallafen.android.common.database.BadgeManager;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.BadgeObject;
import com.jallafen.android.common.views.profile.BadgeView;
import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class BadgeAdapter extends PowerObjectViewAdapter<List<BadgeObject>, BadgeObject, BadgeView> {

	public BadgeAdapter() {
		// Starts with every stored badge; when all badges come back, the ones the user owns are moved
		// to the front and the others not yet listed are added after them.
		super(BadgeView.class, BadgeManager.getSharedInstance().getAll());
		
		User user = User.currentUser();
		List<Long> badges = new ArrayList<Long>();
		
		// With no current user the list stays empty, so no badge is moved.
		if (user != null) {
			badges = user.getBadges();
		}
		
		final List<Long> userBadges = badges;
		
		BadgeManager.getSharedInstance().requestBadges(new CollectionReceiver<BadgeObject>() {
			
			@Override
			public void onCollectionReceived(List<BadgeObject> objects) {
				for (BadgeObject badge : objects) {
					if (userBadges.contains(Long.valueOf(badge.getId()))) {
						// Removing first keeps an owned badge from appearing twice; each one is
						// inserted at index 0, so the last received ends up first.
						if (mObjects.contains(badge))
							mObjects.remove(badge);
						mObjects.add(0, badge);
						
						notifyDataSetChanged();
					}
					else if (!mObjects.contains(badge)) {
						mObjects.add(badge);
						notifyDataSetChanged();
					}
				}
			}
		});
		
	}
}
