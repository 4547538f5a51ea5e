/*
 * Handles a dialog's no button by running the no callback first and then dismissing the dialog,
 * allowing state loss.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View

import com.tornelia.icedroidplus.core.fragments.IceModalDialog

class CheckOutNoClickListener(private val no: () -> Unit, private val iceModalDialog: IceModalDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        no()
        iceModalDialog.dismissAllowingStateLoss()
    }

}
