package com.telrivan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs Sdk as an app would, on a device whose ids are the properties oaid, imei and androidId:
 * mvn -q test -Dtest=SdkExample -Doaid=A1 -Dimei=356938035643809 -DandroidId=abc123
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String imei = System.getProperty("imei");
        if (imei != null) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, imei);
        }
        String androidId = System.getProperty("androidId");
        if (androidId != null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        }
        Sdk.init(app);
        System.out.println("imei=" + Sdk.getIMEI(app));
        System.out.println("androidId=" + Sdk.getAndroidId(app));
        System.out.println("code=" + Sdk.getCode());
    }
}
