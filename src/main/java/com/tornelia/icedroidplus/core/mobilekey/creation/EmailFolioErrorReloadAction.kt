/*
 * Retry path after a failed folio email: it enables the bottom key panel again and asks the view
 * model to reload the reservation's folio.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

class EmailFolioErrorReloadAction(private val observer: FolioStateObserver): () -> Unit {
    override fun invoke() {
            observer.fragment.setBottomKeyPanelEnabled(true)
            observer.fragment.viewModel.reloadFolio(observer.fragment.reservationId)
    }
}
