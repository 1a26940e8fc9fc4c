/*
 * Immutable pair of a notification key and whether it is selected; both are set once in the
 * constructor.
 */
package com.jallafen.android.common.objects;

import java.io.Serializable;

/**
 * One e-mail notification option of the user settings.
 */
public class EmailNotificationObject implements Serializable {

    private final String key;
    private final boolean selected;

    public EmailNotificationObject(String key, boolean selected) {
        this.key = key;
        this.selected = selected;
    }

    public String getKey() { return key; }
    public boolean isSelected() { return selected; }
}
