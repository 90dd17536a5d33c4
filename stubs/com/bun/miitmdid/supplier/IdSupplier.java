/*
 * Stand-in for the device-identifier SDK, which no registry serves: the ids it hands to the
 * listener.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
