/*
 * Sets the shared MasterAPI.isHasVoucher flag from a voucher query: the server's available-voucher
 * value is used only when status is 0, and a nonzero status or a failed request sets it to false.
 */
package com.sp.sdk.logic;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Voucher;
import com.sp.sdk.http.OKHttpCallback;

class VoucherCallback extends OKHttpCallback<Voucher>{
    final MainModel mainModel;
    VoucherCallback(MainModel mainModel){
        this.mainModel = mainModel;
    }

    @Override
    public void onSuccess(String back, Voucher voucher) {
        if (voucher.getStatus() == 0) {
            MasterAPI.getInstance().isHasVoucher = voucher.isHadAvailableVoucher();
        } else {
            MasterAPI.getInstance().isHasVoucher = false;
        }
    }

    @Override
    public void onFailure(Exception e) {
        MasterAPI.getInstance().isHasVoucher = false;
    }
}
