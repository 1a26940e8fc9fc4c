/*
 * Chooses the weight unit label from the current user's metric flag.
 */
package com.jallafen.android.common.utils;

import com.jallafen.android.common.models.User;

public class UnitsWrapper {

    // by the current user's metric setting
    public static String getWeightUnitsString() {
        User user = User.currentUser();
        // Boolean.TRUE.equals treats a null flag like false, so no user or no flag gives "lbs".
        return user != null && Boolean.TRUE.equals(user.getUsesMetric()) ? "kg" : "lbs";
    }
}
