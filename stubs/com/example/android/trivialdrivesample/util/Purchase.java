// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): billing is not rebuilt.
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
