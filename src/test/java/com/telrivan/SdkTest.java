/*
 * Tests Sdk under Robolectric on a simulated device: IMEI, permission and Android ID are set
 * through shadows and Settings.Secure, and the OAID comes from the system property "oaid" that the
 * stubbed MdidSdkHelper reads during Sdk.init. The tests check that getCode prefers OAID, then
 * IMEI, then Android ID, then a random UUID, and that the chosen code is stored under "user_code"
 * in the default SharedPreferences.
 */
package com.telrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void clearOaid() {
        // The stub reads this property on every init, so leaving it set would hand an OAID to
        // later tests.
        System.clearProperty("oaid");
    }

    private void setImei(String imei) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, imei);
    }

    private void setAndroidId(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    // One walk, OAID last: Sdk keeps the OAID in a static field that outlives each test.
    @Test
    public void getCodeFallsFromOaidToImeiToAndroidIdToUuidAndKeepsTheStoredCode() {
        Sdk.init(app);
        String uuid = Sdk.getCode();
        assertTrue(uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals(uuid, sp.getString("user_code", null));

        // Removing the stored "user_code" makes getCode pick a source again instead of returning
        // the saved UUID.
        sp.edit().clear().commit();
        setAndroidId("abc123");
        assertEquals("abc123", Sdk.getCode());

        sp.edit().clear().commit();
        // getIMEI only returns a value with READ_PHONE_STATE granted, and the IMEI must now
        // outrank the Android ID set above.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setImei("356938035643809");
        assertEquals("356938035643809", Sdk.getCode());

        sp.edit().clear().commit();
        System.setProperty("oaid", "A1");
        Sdk.init(app);
        assertEquals("A1", Sdk.getCode());

        // Preferences are not cleared here, so the stored "A1" comes back even though OAID, IMEI
        // and Android ID all change.
        System.setProperty("oaid", "B2");
        Sdk.init(app);
        setImei("490154203237518");
        setAndroidId("def456");
        assertEquals("A1", Sdk.getCode());
    }

    @Test
    public void getImeiGivesSlotZeroWithThePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setImei("356938035643809");
        assertEquals("356938035643809", Sdk.getIMEI(app));
    }

    @Test
    public void getImeiIsNullWithoutThePermissionAndForZeros() {
        setImei("356938035643809");
        assertNull(Sdk.getIMEI(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // An all-zero IMEI counts as no IMEI.
        setImei("000000000000000");
        assertNull(Sdk.getIMEI(app));

        setImei("356938035643809");
        // Revoking at the telephony shadow makes getIMEI return null even though the app still
        // holds the grant.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertNull(Sdk.getIMEI(app));
    }

    @Test
    public void getAndroidIdGivesTheDevicesIdButNullForTheKnownBadOne() {
        setAndroidId("abc123");
        assertEquals("abc123", Sdk.getAndroidId(app));

        // getAndroidId returns null for this one fixed value and passes other values through.
        setAndroidId("9774d56d682e549c");
        assertNull(Sdk.getAndroidId(app));
    }
}
