// Stand-in for the device-id SDK (not served): receives the device's ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
