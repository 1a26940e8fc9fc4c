/*
 * Holds one push message's url, message, title, type and time, copied as strings from the data map
 * given to the constructor, with absent keys stored as null. equals and hashCode compare all five
 * fields null-safely through Objects, so two messages carrying the same data are equal and hash
 * alike, which lets a set or map hold such a message only once.
 */
package com.jallafen.android.common.push;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * One push message: the link it opens, its text, title, type and time (the notification's, epoch
 * seconds).
 */
public class DSInnerNotification implements Serializable
{
    private final String mUrl;
    private final String mMessage;
    private final String mTitle;
    private final String mType;
    private final String mTime;

    public DSInnerNotification(Map<String, String> data)
    {
        mUrl = data.get("url");
        mMessage = data.get("message");
        mTitle = data.get("title");
        mType = data.get("type");
        // Kept as the raw string; nothing here parses it as a number.
        mTime = data.get("time");
    }

    public String getUrl() { return mUrl; }
    public String getMessage() { return mMessage; }
    public String getTitle() { return mTitle; }
    public String getType() { return mType; }
    public String getTime() { return mTime; }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof DSInnerNotification))
            return false;
        DSInnerNotification other = (DSInnerNotification) o;
        return Objects.equals(mUrl, other.mUrl) && Objects.equals(mMessage, other.mMessage)
                && Objects.equals(mTitle, other.mTitle) && Objects.equals(mType, other.mType)
                && Objects.equals(mTime, other.mTime);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(mUrl, mMessage, mTitle, mType, mTime);
    }
}
