package com.torremex.www.shaheen.ordering;

import c.a.a.f_2;

/**
 * Keeps its CheckOutOrder but does nothing except dismiss the dialog it is given.
 */
class CheckOutOrder$38 extends f_2.e_2 {
    final /* synthetic */ CheckOutOrder this$0;

    CheckOutOrder$38(CheckOutOrder checkOutOrder){
        this.this$0 = checkOutOrder;
    }

    @Override
    public void d(f_2 dialog) {
        dialog.dismiss();
    }
}
