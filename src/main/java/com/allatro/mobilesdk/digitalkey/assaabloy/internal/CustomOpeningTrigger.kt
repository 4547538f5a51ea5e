/*
 * Watches tap openings of AssaAbloy readers, logs scan and connection events, and turns each
 * connection outcome into an OpeningStatus that is pushed to subscribers of currentStatus.
 * onCreate hands this object to a ReaderRegisterWrapper as a connection listener, and onDestroy
 * unregisters it. When a closed connection carries a status payload with data, that payload alone
 * decides between SUCCESS and REJECTED. Otherwise the reader's own status is passed through. A
 * failed connection is reported with its status, or as REJECTED if none is given.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import android.content.Context

import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper.ByteArrayHelper
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper.ReaderRegisterWrapper

import io.reactivex.Observable

internal open class CustomOpeningTrigger(
    private val context: Context,
    private val logger: Logger
) : TapOpeningTrigger(context), ReaderConnectionListener {

    /**
     * PublishRelay keeps no last value, so a subscriber only sees statuses emitted after it
     * subscribes; an outcome that arrives earlier is lost to it.
     */
    private val status: Relay<OpeningStatus> = PublishRelay.create()
    /**
     * Exposed as a plain Observable so outside code can read statuses but cannot push them.
     */
    val currentStatus: Observable<OpeningStatus> get() = status

    private val readerRegister = ReaderRegisterWrapper()

    override fun onScanReceived(reader: Reader?): OpeningTriggerAction {
        logger.info("AssaAbloy reader (lock) is found: " + reader?.log())

        // The range check only chooses the log message; whether to open is left entirely to the
        // superclass call below.
        if (reader != null && reader.isInRange(OpeningType.PROXIMITY)) {
            logger.info("AssaAbloy reader (lock) is ready to be opened")
        } else {
            logger.info("AssaAbloy reader (lock) is not valid or out of range: bleReader=$reader")
        }

        // The superclass's returned action decides what happens with this reader, so this override
        // adds logging only.
        return super.onScanReceived(reader)
    }

    override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType?) {
        logger.info("AssaAbloy reader connection opened. Currently used opening type '$openingType'")
    }

    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult) {
        logger.info("AssaAbloy reader (lock) connection closed, openingStatus: ${openingResult.openingStatus}")
        // A null payload skips to the pass-through of openingResult.openingStatus at the end.
        openingResult.statusPayload?.let {
            // Example: a payload with data that the helper reports as unlocked yields SUCCESS even
            // when openingResult.openingStatus says otherwise.
            if (ByteArrayHelper.containsData(it)) {
                if (ByteArrayHelper.didUnlock(it)) {
                    val result = ByteArrayHelper.detailedUnlockReason(it)
                    logger.info("Door opened, result: $result")
                    status.accept(OpeningStatus.SUCCESS)
                } else {
                    val result = ByteArrayHelper.detailedDidNotUnlockReason(it)
                    logger.info("Door not opened, result: $result")
                    status.accept(OpeningStatus.REJECTED)
                }
                // Returning here keeps the pass-through below from emitting a second status for
                // the same connection.
                return
            }
        }
        status.accept(openingResult.openingStatus)
    }

    override fun onReaderConnectionFailed(
        reader: Reader?,
        openingType: OpeningType?,
        openingStatus: OpeningStatus?
    ) {
        logger.info("AssaAbloy reader connection failed. openingStatus: '$openingStatus'")
        // A missing status is reported as REJECTED, so subscribers always get a concrete value.
        status.accept(openingStatus ?: OpeningStatus.REJECTED)
    }

    /**
     * Builds a multi-line dump of range, support and state flags for every opening type; it is
     * used only in the scan log.
     */
    private fun Reader.log(): String {
        return "Reader: " + this.toString() + "\nInfo: " +
                "isInMotionRange=" + this.isInMotionRange + "\n" +
                "isInProximityRange=" + this.isInProximityRange + "\n" +
                "isInSeamlessRange=" + this.isInSeamlessRange + "\n" +
                "isNfcTapPreferred=" + this.isNfcTapPreferred + "\n" +
                "isInRange (APPLICATION SPECIFIC)=" + this.isInRange(
            OpeningType.APPLICATION_SPECIFIC
        ) + "\n" +
                "isInRange (SEAMLESS)=" + this.isInRange(OpeningType.SEAMLESS) + "\n" +
                "isInRange (MOTION)=" + this.isInRange(OpeningType.MOTION) + "\n" +
                "isInRange (PROXIMITY)=" + this.isInRange(OpeningType.PROXIMITY) + "\n" +
                "name=" + this.getName() + "\n" +
                "address=" + this.address() + "\n" +
                "reader_state=" + this.readerState() + "\n" +
                "movement=" + this.movement + "\n" +
                "support_opening_type (APPLICATION_SPECIFIC)=" +
                this.readerSupportsOpeningType(OpeningType.APPLICATION_SPECIFIC) + "\n" +
                "support_opening_type (SEAMLESS)=" +
                this.readerSupportsOpeningType(OpeningType.SEAMLESS) + "\n" +
                "support_opening_type (MOTION)=" +
                this.readerSupportsOpeningType(OpeningType.MOTION) + "\n" +
                "support_opening_type (PROXIMITY)=" +
                this.readerSupportsOpeningType(OpeningType.PROXIMITY) + "\n"
    }

    override fun onCreate() {
        super.onCreate()
        logger.info("AssaAbloy opening trigger started (lock scanning is started)")
        // Registration follows super.onCreate() and is paired with unregister() in onDestroy().
        readerRegister.register(context, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.info("AssaAbloy opening trigger stopped")
        // Pairs with the register call in onCreate().
        readerRegister.unregister()
    }
}
