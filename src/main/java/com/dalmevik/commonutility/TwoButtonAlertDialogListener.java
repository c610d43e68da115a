/*
 * Callbacks for the Yes and No buttons of the two-button dialog.
 */
package com.dalmevik.commonutility;

/**
 * Buttons of AppDialogHelper.showDialogWithTwoButton.
 */
public interface TwoButtonAlertDialogListener {

    void onYesBtnClick();

    void onNoBtnClick();
}
