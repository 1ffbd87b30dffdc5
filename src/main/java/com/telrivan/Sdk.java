/*
 * Produces a per-install user code: init keeps the context and asks the MDID SDK for an OAID, and
 * getCode returns a code cached in default shared preferences under "user_code". On the first call
 * the code is built from the first non-empty value among OAID, IMEI, Android ID and a random UUID.
 * The static mOAId is shared between the SDK listener and getLocalCode, and init must run before
 * getCode.
 */
package com.telrivan;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.regex.Pattern;

public class Sdk {

    private static Context mContext;
    /**
     * Set only by the OnSupport callback, and only when the supplier reports support; a null value
     * is treated as empty by getLocalCode.
     */
    private static String mOAId;

    public static void init(Context context) {
        mContext = context;
        initOAId(context);
    }

    private static void initOAId(Context context) {
        MdidSdkHelper.InitSdk(context.getApplicationContext(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean supported, IdSupplier idSupplier) {
                if (supported) {
                    mOAId = idSupplier.getOAID();
                }
            }
        });
    }

    /**
     * Requires init first: with mContext still null, getLocalCode's getApplicationContext call
     * throws NullPointerException.
     */
    public static String getCode() {
        return getLocalCode(mContext);
    }

    private static String getLocalCode(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String ret;
        // Once a code is stored, it is returned unchanged on every later call, so an OAID that
        // arrives after the first call never replaces a fallback already saved.
        if (sp.contains("user_code")) {
            ret = sp.getString("user_code", "");
        } else {
            String oaid = mOAId == null ? "" : mOAId;
            if (TextUtils.isEmpty(oaid)) {
                oaid = getIMEI(context);
            }
            if (TextUtils.isEmpty(oaid)) {
                oaid = getAndroidId(context);
            }
            if (TextUtils.isEmpty(oaid)) {
                // Last resort, so the stored code is never empty.
                oaid = UUID.randomUUID().toString();
            }
            ret = oaid;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("user_code", ret);
            editor.apply();
        }

        return ret;
    }

    public static String getAndroidId(Context context) {
        final String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // One specific ANDROID_ID value is treated as unusable and reported as null, which lets
        // getLocalCode fall through to the UUID.
        return "9774d56d682e549c".equals(ANDROID_ID) ? null : ANDROID_ID;
    }

    public static String getIMEI(Context context) {
        // From API 23 the runtime grant is checked first; without READ_PHONE_STATE the method
        // returns null instead of calling the guarded telephony APIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        String imei = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                imei = telephonyManager.getImei(0);
            } catch (SecurityException e) {
                // Android 10+ refuses it without READ_PRIVILEGED_PHONE_STATE; imei stays null.
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imei = telephonyManager.getDeviceId(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //反射调用
            try {
                Method method = telephonyManager.getClass().getDeclaredMethod("getImei", int.class);
                // If invoke returns null, toString throws and the catch below leaves imei null.
                imei = method.invoke(telephonyManager, 0).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imei = telephonyManager.getDeviceId();
        }
        // Rejects values made only of '0', '|' or '-' characters; for example "000000000000000"
        // matches, so null is returned.
        Pattern pattern = Pattern.compile("[0|-]+");
        if (TextUtils.isEmpty(imei) || pattern.matcher(imei).matches()) {
            return null;
        }
        return imei;
    }
}
