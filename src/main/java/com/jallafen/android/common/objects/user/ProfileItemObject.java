package com.jallafen.android.common.objects.user;

/**
 * A row of the profile screen: title, subtitle, and an image (a resource if set, else a URL).
 */
public class ProfileItemObject {

    private final String title;
    private String subtitle;
    private String imageURL;
    /**
     * 0 means no resource, and then the URL is used.
     */
    private int imageResource;

    /**
     * The resource stays 0 until setImageResource is called.
     */
    public ProfileItemObject(String title, String subtitle, String imageURL) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageURL = imageURL;
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getImageURL() { return imageURL; }
    public void setImageURL(String imageURL) { this.imageURL = imageURL; }
    public int getImageResource() { return imageResource; }
    public void setImageResource(int imageResource) { this.imageResource = imageResource; }
}
