/*
 * Stand-in for the device-identifier SDK, which no registry serves: the listener that gets the
 * device ids.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
