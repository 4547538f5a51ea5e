/*
 * After a failed folio email, lets the user go on to request checkout anyway.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

class EmailFolioErrorCheckoutAction(private val observer: FolioStateObserver): () -> Unit {
    override fun invoke() {
        observer.fragment.listener.requestCheckout()
    }
}
