/*
 * Gson-filled answer telling whether the player has an available voucher.
 */
package com.sp.sdk.entity;

public class Voucher {
    private int status;
    private boolean hadAvailableVoucher;

    public int getStatus() {
        return status;
    }

    public boolean isHadAvailableVoucher() {
        return hadAvailableVoucher;
    }
}
