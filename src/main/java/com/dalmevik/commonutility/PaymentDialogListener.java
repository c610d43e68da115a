package com.dalmevik.commonutility;

/**
 * Button of AppDialogHelper.showPaymentDialog.
 */
public interface PaymentDialogListener {

    void onHomeBtnClick();
}
