/*
 * The other helpers index the payload, so containsData is the check that comes first.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper

/**
 * Reads a reader's status payload (its bytes after the status byte): the first byte is the lock's
 * access decision, 0 when it unlocked, otherwise the code of the reason it did not; any further
 * bytes are detail.
 */
internal object ByteArrayHelper {

    fun containsData(payload: ByteArray): Boolean = payload.isNotEmpty()

    /**
     * payload[0] throws on an empty array, and so does detailedDidNotUnlockReason.
     */
    fun didUnlock(payload: ByteArray): Boolean = payload[0].toInt() == 0

    fun detailedUnlockReason(payload: ByteArray): String = "unlocked" + detail(payload)

    /**
     * The byte is masked to unsigned, so -1 prints as "0xff".
     */
    fun detailedDidNotUnlockReason(payload: ByteArray): String =
        "not unlocked, code 0x%02x".format(payload[0].toInt() and 0xff) + detail(payload)

    /**
     * Example: bytes 05 0a 1b give ", detail 0a1b"; a single byte gives "".
     */
    private fun detail(payload: ByteArray): String =
        if (payload.size > 1) ", detail " + payload.drop(1).joinToString("") { "%02x".format(it.toInt() and 0xff) } else ""
}
