// Stand-in for the MSA OAID SDK's callback: told whether the device gives an OAID, and by what.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean supported, IdSupplier idSupplier);
}
