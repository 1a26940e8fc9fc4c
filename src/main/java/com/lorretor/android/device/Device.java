package com.lorretor.android.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.lorretor.android.common.GlobalContext;

public class Device {

    public static boolean makePhoneCall(String phoneNumber) {
        // The dial screen opens whenever the device has a telephony service; dialing needs no
        // number of its own.
        TelephonyManager tMgr = (TelephonyManager)GlobalContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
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
