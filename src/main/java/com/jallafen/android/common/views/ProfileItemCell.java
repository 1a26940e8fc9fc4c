/*
 * Pressable cell showing an image, a title and a subtitle for a ProfileItemObject. The image
 * height is set to half of the screen width minus 40dp. setProfileItem uses the item's drawable
 * resource when it is positive and otherwise its image URL. Both image setters post their load so
 * it runs after the view can be measured. They fall back to the default large image when there is
 * no measured size or no usable source.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.objects.user.ProfileItemObject;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widget.PressStateLinearLayout;

public class ProfileItemCell extends PressStateLinearLayout {

    /**
     * 40dp in pixels, computed once when the class loads, using the application's display density.
     * All instances share it.
     */
    private static int sImagePadding = DeviceInfo.dip(40, Application.getInstance());

    @PIView
    private AsyncImageView profileImage;
    @PIView
    private TextView title;
    @PIView
    private TextView subtitle;

    private ProfileItemObject profileItem;

    public ProfileItemCell(Context context) {

        super(context);

        // Setup UI
        setupUI(context);
    }

    public ProfileItemCell(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Setup UI
        setupUI(context);
    }

    public ProfileItemCell(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Setup UI
        setupUI(context);
    }

    protected void setupUI(Context context) {

        // Inflate layout
        PowerInflater.inflate(this, context, R.layout.view_profile_item_cell);

        // Example: a 1080px-wide screen at density 3 gives a padding of 120px, so imageWidth is
        // 960 and the image is 480px tall at full parent width.
        int imageWidth = Application.getInstance().getResources().getDisplayMetrics().widthPixels - sImagePadding;
        profileImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageWidth / 2));
    }

    public void setTitle(String titleValue) {

        title.setText(titleValue);
    }

    public void setSubtitle(String subtitleValue) {

        subtitle.setText(subtitleValue);
    }

    public void setImageUrl(final String url) {
        // A null or empty URL shows the default image right away, without posting.
        if (StringUtils.stringNotNullOrEmpty(url)) {
            // Posted so the check runs on a later UI loop pass. If the image still has no measured
            // width or height then, the default image is loaded instead of the URL.
            profileImage.post(new Runnable() {
                @Override
                public void run() {
                    if (profileImage.getMeasuredWidth() > 0 && profileImage.getMeasuredHeight() > 0) {
                        profileImage.setImage(url).load();
                        profileImage.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The background is made transparent only when the real image loads. The
                        // fallback branch leaves the background unchanged.
                        profileImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    } else {
                        profileImage.setImage(R.drawable.default_image_lg).load();
                        profileImage.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            });
        } else {
            profileImage.setImage(R.drawable.default_image_lg).load();
            profileImage.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void setImageResource(final int res) {
        // Zero or negative ids skip the post and show the default image immediately.
        if (res > 0) {
            profileImage.post(new Runnable() {
                @Override
                public void run() {
                    if (profileImage.getMeasuredWidth() > 0 && profileImage.getMeasuredHeight() > 0) {
                        profileImage.setImage(res).load();
                        profileImage.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                        profileImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    } else {
                        profileImage.setImage(R.drawable.default_image_lg).load();
                        profileImage.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            });
        } else {
            profileImage.setImage(R.drawable.default_image_lg).load();
            profileImage.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * profileItem must not be null, since its fields are read at once. A positive image resource
     * takes priority over the URL.
     */
    public void setProfileItem(ProfileItemObject profileItem) {
        this.profileItem = profileItem;
        setTitle(this.profileItem.getTitle());
        setSubtitle(this.profileItem.getSubtitle());

        if (profileItem.getImageResource() > 0) {
            setImageResource(profileItem.getImageResource());
        } else {
            setImageUrl(profileItem.getImageURL());
        }
    }

    public int getImagePadding() {
        // Returns the shared 40dp padding in pixels that the half-width image height is based on.
        return sImagePadding;
    }

    public void setImageDimens(int width, int height) {
        // Replaces the half-width layout params set in setupUI and switches the image to center
        // crop.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        profileImage.setLayoutParams(params);
        profileImage.setCenterCrop();
    }

    public ProfileItemObject getProfileItem() {
        return profileItem;
    }
}
