/*
 * Runs the given no callback when the dialog is cancelled, so cancelling counts as answering no.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.DialogInterface

class CheckOutCancelListener(private val no: () -> Unit) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        no()
    }
}
