package com.jallafen.android.common.objects.search;

import com.jallafen.android.common.objects.user.UserInfoObject;

/**
 * A user as a tag or search result, stored by UserManager under its id ("uid").
 */
public class UserObject {

    private Long uid;
    private String image;
    private String slug;

    public UserObject() {
    }

    /**
     * The user's nickname becomes the slug. The long id is boxed, so uid is never null here.
     */
    public UserObject(UserInfoObject userInfo) {
        this.uid = userInfo.getId();
        this.image = userInfo.getProfile_image();
        this.slug = userInfo.getNickname();
    }

    public String getImage() { return image; }
    public String getSlug() { return slug; }
}
