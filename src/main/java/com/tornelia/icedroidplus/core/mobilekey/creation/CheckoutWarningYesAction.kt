/*
 * Yes action of the checkout warning, which asks the fragment's listener to request checkout.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

class CheckoutWarningYesAction(private val listener: FolioEmailClickListener): () -> Unit {
    override fun invoke() {
        listener.fragment.listener.requestCheckout()
    }
}
