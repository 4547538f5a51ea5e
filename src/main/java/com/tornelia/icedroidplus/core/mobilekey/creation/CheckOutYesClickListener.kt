/*
 * Handles a dialog's yes button by running the yes callback first and then dismissing the dialog,
 * allowing state loss.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View

import com.tornelia.icedroidplus.core.fragments.IceModalDialog

class CheckOutYesClickListener(private val yes: () -> Unit, private val iceModalDialog: IceModalDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        yes()
        iceModalDialog.dismissAllowingStateLoss()
    }

}
