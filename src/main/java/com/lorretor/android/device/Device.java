package com.lorretor.android.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.lorretor.android.common.GlobalContext;

public class Device {

    public static boolean makePhoneCall(String phoneNumber) {
        // The dial screen opens only when getLine1Number() returns non-null. A device that reports
        // no number of its own gets false and no screen opens.
        TelephonyManager tMgr = (TelephonyManager)GlobalContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        if (mPhoneNumber != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            // A non-activity context cannot start an activity without a new task, so the flag is
            // required here.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GlobalContext.getContext().startActivity(callIntent);
            return true;
        }
        else {
            return false;
        }
    }


}
