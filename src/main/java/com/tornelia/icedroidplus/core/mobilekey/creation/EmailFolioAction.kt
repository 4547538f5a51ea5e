/*
 * Confirmed action that asks the fragment's view model to email its reservation's folio to the
 * given address.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

class EmailFolioAction(private val listener: FolioEmailClickListener, private val email: String): () -> Unit {
    override fun invoke() {
        listener.fragment.viewModel.emailFolio(listener.fragment.reservationId, email)
    }
}
