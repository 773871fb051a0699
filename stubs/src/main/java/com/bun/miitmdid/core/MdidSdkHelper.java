// Stand-in for the device-id SDK (not served), playing the device: it accepts a certificate only
// when the text parses as X.509, and then gives ids made once per install.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.UUID;

public class MdidSdkHelper {
    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;
    private static boolean certAccepted;

    public static boolean InitCert(Context context, String cert) {
        try {
            CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert.getBytes(StandardCharsets.UTF_8)));
            certAccepted = true;
        } catch (Exception e) {
            certAccepted = false;
        }
        return certAccepted;
    }

    /** The stand-in answers at once, so no timeout applies. */
    public static void setGlobalTimeout(long timeout) {
    }

    public static int InitSdk(Context context, boolean logOn, boolean getOaid, boolean getVaid, boolean getAaid,
                              IIdentifierListener listener) {
        if (!certAccepted) {
            return INIT_ERROR_CERT_ERROR;
        }
        SharedPreferences ids = context.getSharedPreferences("mdid_device_ids", Context.MODE_PRIVATE);
        listener.onSupport(new IdSupplierImpl(true,
                getOaid ? deviceId(ids, "oaid") : "",
                getVaid ? deviceId(ids, "vaid") : "",
                getAaid ? deviceId(ids, "aaid") : ""));
        return INIT_INFO_RESULT_OK;
    }

    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        listener.onGranted(new String[0]);
    }

    private static String deviceId(SharedPreferences ids, String key) {
        String id = ids.getString(key, null);
        if (id == null) {
            // This stub makes a random id for each key and keeps it for the install, unlike the
            // real SDK, which reads the ids from the device's own id service.
            id = UUID.randomUUID().toString();
            ids.edit().putString(key, id).apply();
        }
        return id;
    }
}
