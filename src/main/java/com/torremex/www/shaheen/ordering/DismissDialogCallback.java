package com.torremex.www.shaheen.ordering;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Keeps its CheckOutOrder but does nothing except dismiss the dialog it is given. (Named
 * CheckOutOrder$38 before, it overwrote the class file of CheckOutOrder's order-placing callback.)
 */
class DismissDialogCallback extends MaterialDialog.ButtonCallback {
    final /* synthetic */ CheckOutOrder this$0;

    DismissDialogCallback(CheckOutOrder checkOutOrder){
        this.this$0 = checkOutOrder;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
