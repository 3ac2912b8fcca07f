/*
 * Closes a MaterialDialog when its positive button is tapped; taps on the other buttons keep
 * ButtonCallback's own handling.
 */
package com.torremex.www.shaheen.ordering;

import com.afollestad.materialdialogs.MaterialDialog;

class DismissDialogCallback extends MaterialDialog.ButtonCallback {
    final CheckOutOrder checkOutOrder;

    DismissDialogCallback(CheckOutOrder checkOutOrder){
        this.checkOutOrder = checkOutOrder;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
