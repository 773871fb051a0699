// Stand-in for the device-id SDK (not served): told whether the OAID permission was granted.
package com.bun.miitmdid.interfaces;

public interface IPermissionCallbackListener {
    void onGranted(String[] permissions);
}
