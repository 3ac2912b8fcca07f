package com.torremex.www.shaheen.ordering;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Keeps its CheckOutOrder but does nothing except dismiss the dialog it is given.
 */
class CheckOutOrder$38 extends MaterialDialog.ButtonCallback {
    final /* synthetic */ CheckOutOrder this$0;

    CheckOutOrder$38(CheckOutOrder checkOutOrder){
        this.this$0 = checkOutOrder;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
