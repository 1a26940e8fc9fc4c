package com.jallafen.android.common.caches;

import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;

/**
 * The workout form being logged and not yet saved, in the file "inprogressworkoutform".
 */
public class InProgressWorkoutFormCache extends SingleObjectCache<UserWorkoutFormObject> {

    private static InProgressWorkoutFormCache cache;

    /**
     * Public, so a second instance over the same file can be made besides the shared one.
     */
    public InProgressWorkoutFormCache() {
        super("inprogressworkoutform");
    }

    /**
     * Created on first use and shared after; the check takes no lock.
     */
    public static InProgressWorkoutFormCache getSharedInstance() {
        if (cache == null) {
            cache = new InProgressWorkoutFormCache();
        }
        return cache;
    }
}
