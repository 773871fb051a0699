/*
 * Reads the device's OAID, VAID and AAID through MdidSdkHelper and keeps them in static fields.
 * getDeviceIds(Context) goes through downFile, which fetches the certificate if none is held and
 * then calls the four-argument getDeviceIds. That method initialises the certificate, sets a
 * global timeout and calls InitSdk with this object as listener. Ids reach onSupport either later
 * from the SDK or, for failure codes, at once with an empty IdSupplierImpl, and onSupport stores
 * the ids and support flags.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.cocos2dx.javascript.oaid.CertificateDownloadCallback;
import org.cocos2dx.javascript.oaid.CertificateDownloader;

/**
 * Gets OAID, VAID and AAID through MdidSdkHelper after fetching the certificate from the certUrl
 * setting, or CERT_URL when it is not set.
 */
public class OaidHelper implements IIdentifierListener {
    public static final String TAG = "oaid:::";
    /**
     * Set once InitCert succeeds; while false, each getDeviceIds call tries the certificate
     * initialisation again.
     */
    private boolean isCertInit = false;
    private boolean isSupported = false;
    private boolean isLimited = false;
    private boolean isSupportRequestOAIDPermission = false;
    /**
     * Static, so the ids from the latest onSupport call are visible to any code across instances;
     * null until onSupport first runs.
     */
    public static String oaid;
    public static String vaid;
    public static String aaid;
    /**
     * System.nanoTime values; onSupport converts the difference to ms.
     */
    public static long startTimeNanos;
    public static long endTimeNanos;
    public static final String CERT_URL = "https://oaid-cert.example/cert/app.cert.pem";

    /**
     * Passed to InitSdk as its logging flag.
     */
    public boolean isSDKLogOn = true;
    /**
     * Holds the downloaded certificate text; downFile downloads only while this is empty, so later
     * calls reuse it.
     */
    private String certStr = "";

    // 定义一个接口，包含更新数据的方法
    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }

    public OaidHelper(String cert) {
    }


    public void getDeviceIds(final Context cxt) {
        downFile(cxt, true, true, true);
    }

    /**
     * The download is asynchronous: ids are requested only from its success callback, and on error
     * nothing happens beyond the log.
     */
    private void downFile(final Context cxt, final boolean isGetOAID, final boolean isGetVAID, final boolean isGetAAID) {
        Log.w(TAG, "downFile:" + certStr);
        if (certStr == "") {
            CertificateDownloader downloader = new CertificateDownloader();
            String certUrl = PropertiesUtil.getPropertiesValue("certUrl");
            downloader.downloadCertificate(certUrl != null ? certUrl : CERT_URL, new CertificateDownloadCallback() {
                @Override
                public void onCertificateDownloaded(final String certificate) {
                    Log.w(TAG, "成功!" + certificate);
                    certStr = certificate;
                    getDeviceIds(cxt, true, true, true);
                }

                @Override
                public void onError(String errorMessage) {
                    Log.w(TAG, "Error: " + errorMessage);
                }
            });
        } else {
            getDeviceIds(cxt, true, true, true);
        }
    }

    public void getDeviceIds(final Context cxt, final boolean isGetOAID, final boolean isGetVAID, final boolean isGetAAID) {
        startTimeNanos = System.nanoTime();

        if (!isCertInit) {
            try {
                startTimeNanos = System.nanoTime();
                isCertInit = MdidSdkHelper.InitCert(cxt, certStr);
                Log.w(TAG, certStr);
                Log.w(TAG, "getDeviceIds: 证书只需初始化一次" + isCertInit);
            } catch (Error certError) {
                certError.printStackTrace();
            }

            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error timeoutError) {
            timeoutError.printStackTrace();
        }
        int retCode;
        try {
            retCode = MdidSdkHelper.InitSdk(cxt, this.isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, this);
        } catch (Error err) {
            err.printStackTrace();
            // A 0 code matches no branch below, so an Error from InitSdk ends in the unknown-code
            // log without calling onSupport.
            retCode = 0;
        } finally {
            // Logs the raw nanosecond difference, while onSupport reports milliseconds.
            Log.d(TAG, "Time Consume:" + (System.nanoTime() - startTimeNanos));
        }

        // For the failure codes this empty supplier is passed to onSupport, so the stored ids and
        // flags are overwritten with whatever it reports.
        final IdSupplierImpl idSupplier = new IdSupplierImpl();
        if (retCode == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(idSupplier);
        } else if (retCode == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(idSupplier);
        } else if (retCode == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(idSupplier);
        } else if (retCode == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(idSupplier);
        } else if (retCode == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(idSupplier);
        } else if (retCode == 1008614) {
            // onSupport is not called here; the SDK calls it on this listener once the ids are
            // ready.
            Log.i(TAG, "result delay (async)");
        } else if (retCode == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + retCode);
        }
    }


    public void onSupport(IdSupplier _supplier) {
        // A null supplier leaves the previous ids, flags and endTimeNanos unchanged.
        if (_supplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }

        endTimeNanos = System.nanoTime();

        boolean supported = _supplier.isSupported();
        boolean limited = _supplier.isLimited();
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        OaidHelper.oaid = oaid;
        OaidHelper.vaid = vaid;
        OaidHelper.aaid = aaid;

        // Divides nanoseconds by 1,000,000 as a float, so a 250,000,000 ns gap gives 250.0 ms;
        // startTimeNanos is reset by each getDeviceIds call, so this covers the latest request.
        float time = (endTimeNanos - startTimeNanos) / 1000000f;

        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(supported ? "true" : "false").append("\n");
        builder.append("limit: ").append(limited ? "true" : "false").append("\n");

        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");

        builder.append("Time Consume: ").append(time).append("ms").append("\n");

        Log.d(TAG, "onSupport: ids: \n" + builder);
        setIsSupported(supported);
        setIsLimited(limited);
        setSupportRequestOAIDPermission(_supplier.isSupportRequestOAIDPermission());
    }

    /**
     * Reads an asset as text line by line and ends every line with '\n', even a last line that had
     * none; an IOException yields "" instead.
     */
    public static String loadPemFromAssetFile(Context context, String assetFileName) {
        try (InputStream inputStream = context.getAssets().open(assetFileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    /**
     * Returns nanoseconds, unlike the milliseconds logged by onSupport, and is meaningful only
     * after onSupport has set endTimeNanos.
     */
    public long getTimeConsume() {
        return endTimeNanos - startTimeNanos;
    }

    /**
     * Delegates straight to the SDK; the listener receives its result.
     */
    public void requestOAIDPermission(Context appContext, IPermissionCallbackListener listener) {
        MdidSdkHelper.requestOAIDPermission(appContext, listener);
    }

    public boolean getIsSupported() {
        return this.isSupported;
    }

    public boolean setIsSupported(boolean isSupported) {
        this.isSupported = isSupported;
        return this.isSupported;
    }

    public boolean getIsLimited() {
        return this.isLimited;
    }

    public boolean setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
        return this.isLimited;
    }


    public boolean getIsSupportRequestOAIDPermission() {
        return this.isSupportRequestOAIDPermission;
    }

    public void setSupportRequestOAIDPermission(boolean isSupportRequestOAIDPermission) {
        this.isSupportRequestOAIDPermission = isSupportRequestOAIDPermission;
    }

}
