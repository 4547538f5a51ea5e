package com.tornelia.icedroidplus.core.mobilekey.idverification

import com.tornelia.icedroidplus.core.mobilekey.idverification.listeners.ProgressListener

/**
 * Implementers also receive progress updates through ProgressListener.
 */
interface IdVerificationFlow : ProgressListener {
    /*
    Reservation ID
     */
    val reservationId: String

    /*
    Whether the Norrilin SDK is used
     */
    val shouldUseNorrilin: Boolean
}
