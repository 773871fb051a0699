// Stand-in for the device-id SDK (not served): a supplier of fixed values; the no-argument one is
// the empty supplier (not supported, empty ids).
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {
    private final boolean supported;
    private final String oaid;
    private final String vaid;
    private final String aaid;

    public IdSupplierImpl() {
        this(false, "", "", "");
    }

    public IdSupplierImpl(boolean supported, String oaid, String vaid, String aaid) {
        this.supported = supported;
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }

    public boolean isSupported() { return supported; }

    public boolean isLimited() { return false; }

    public String getOAID() { return oaid; }

    public String getVAID() { return vaid; }

    public String getAAID() { return aaid; }

    public boolean isSupportRequestOAIDPermission() { return false; }
}
