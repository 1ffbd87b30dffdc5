// Stand-in for the MSA OAID SDK's entry point, which asks the phone's ID service for the OAID.
// Here the device's OAID is the Java system property "oaid"; unset means the device has none.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static void InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        final String oaid = System.getProperty("oaid");
        if (oaid == null) {
            listener.OnSupport(false, null);
        } else {
            listener.OnSupport(true, () -> oaid);
        }
    }
}
