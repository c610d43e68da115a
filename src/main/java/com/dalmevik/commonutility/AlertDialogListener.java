package com.dalmevik.commonutility;

/**
 * Called by GlobalData.AlertDialogSingleAction when its one button is tapped.
 */
public interface AlertDialogListener {

    void callBackOnClickPositive();
}
