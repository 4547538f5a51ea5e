/*
 * Fetches a reservation's user messages from the Cacao API and marks single messages read or
 * dismissed, turning raw messages into offer and service-request models grouped by thread. Every
 * call goes through createRequest, which first gets an auth token, stores it on the shared
 * ApiClient and then runs the API call inside a Single. The public methods add outdated-token
 * handling on top. The two mark calls drop the response and only complete. Reservation ids lose
 * their hyphens before they reach the API.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.intelity.cacao.apis.CacaoApi
import com.intelity.cacao.infrastructure.ApiClient
import com.intelity.cacao.infrastructure.ClientException
import com.intelity.cacao.models.MarkDismissMessageRequest
import com.intelity.cacao.models.MarkReadMessageRequest
import com.intelity.cacao.models.UserMessage
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.OfferMessage
import com.allatro.mobilesdk.digitalkey.api.ServiceRequestMessage
import com.allatro.mobilesdk.digitalkey.api.ServiceTicketStatus
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import io.reactivex.Single
import io.reactivex.functions.Function
import org.threeten.bp.OffsetDateTime

internal class KcsCacaoClientImpl(
        private val cacaoApi: CacaoApi,
        private val credentialsProvider: AllatroSdkCredentialsProvider,
        private val logger: Logger
) : KcsCacaoClient {
    override fun getMessagesForReservation(reservationId: String) = createRequest {
        // Hyphens are stripped before the call, so "12-34" is sent as "1234"; both mark calls do
        // the same.
        val messages = cacaoApi.messages(reservationId.replace("-", ""))
        // Captured once so every offer in this response is checked against the same instant.
        val now = OffsetDateTime.now()
        // Messages are sorted newest first before groupBy, which keeps groups in the order their
        // keys first appear, so the thread with the newest message comes first and each group
        // stays newest first.
        messages
                .data.asSequence()
                // Hide offers that were dismissed or have already ended
                .filter { item ->
                    val endTime = item.notificationPayload?.endTime

                    // Non-offer messages always pass; an offer passes only when it is not
                    // dismissed and its end time is absent or not yet past, so an offer that ended
                    // an hour ago is dropped.
                    item.messageType !== UserMessage.MessageType.OFFER
                            || (item.dismissFlag != true && (endTime == null || !now.isAfter(endTime)))
                }
                .sortedByDescending { it.created }
                .map {
                    // A character code of -1 falls back to the per-type default icon below.
                    val characterCode = SymbolCode(it.notificationPayload?.imgSource).characterCode

                    // Only service-request messages become ServiceRequestMessage; every other kept
                    // message becomes OfferMessage.
                    if (it.messageType === UserMessage.MessageType.SERVICE_MINUS_REQUEST) {
                        val serviceRequestState = it.notificationPayload?.serviceRequestState
                        ServiceRequestMessage(
                                it.id,
                                it.threadId ?: it.id,
                                it.reservationId,
                                if (characterCode == -1) DEFAULT_SERVICE_ICON else characterCode,
                                it.message,
                                it.created.toInstant(),
                                it.readFlag ?: false,
                                it.notificationPayload?.serviceName,
                                it.notificationPayload?.serviceTicketId,
                                try {
                                    // A missing state, or a name with no matching
                                    // ServiceTicketStatus, makes valueOf throw; the error is
                                    // logged and the status becomes null instead of failing the
                                    // whole list.
                                    ServiceTicketStatus.valueOf(serviceRequestState?.name ?: "")
                                } catch (e: Throwable) {
                                    logger.error("Unknown service request state [$serviceRequestState]", e)

                                    null
                                }
                        )
                    } else {
                        OfferMessage(
                                it.id,
                                it.threadId ?: it.id,
                                it.reservationId,
                                if (characterCode == -1) DEFAULT_OFFER_ICON else characterCode,
                                it.message,
                                it.created.toInstant(),
                                it.readFlag ?: false,
                                it.notificationPayload?.link,
                                it.notificationPayload?.endTime?.toInstant()
                        )
                    }
                }
                .groupBy { it.threadId }
                .map { UserMessagesGroup(it.key, it.value) }
                .toList()
    }.handleOutdatedToken(logger, credentialsProvider)

    override fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean) =
            createRequest {
                cacaoApi.markMessageRead(
                        reservationId.replace("-", ""),
                        messageId,
                        MarkReadMessageRequest(isRead)
                )
            }.handleOutdatedToken(logger, credentialsProvider).ignoreElement()

    /**
     * Same flow as markMessageRead but with the dismiss flag; a dismissed offer is then filtered
     * out of later getMessagesForReservation results.
     */
    override fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean) =
            createRequest {
                cacaoApi.markMessageDismiss(
                        reservationId.replace("-", ""),
                        messageId,
                        MarkDismissMessageRequest(isDismissed)
                )
            }.handleOutdatedToken(logger, credentialsProvider).ignoreElement()

    /**
     * The token is set in doOnSuccess so it is in place before flatMap starts apiRequest.
     */
    private fun <T> createRequest(apiRequest: () -> T) =
            getAuthTokenAsync(credentialsProvider, logger)
                    .doOnSuccess { ApiClient.setAccessToken(it) }
                    .flatMap { safeSingleFromRunnable(logger) { apiRequest() } }
                    .onErrorResumeNext(Function<Throwable, Single<T>> { error ->
                        if (error is ClientException && error.statusCode == 401) {
                            // Only an HTTP 401 from the client becomes AuthError; any other error
                            // passes through unchanged.
                            Single.error(AuthError())
                        } else {
                            Single.error(error)
                        }
                    })
                    .handleOutdatedTokenOpenApi(logger, credentialsProvider)

    companion object {
        // Fallback icon codes, used when a message's character code is -1.
        private const val DEFAULT_OFFER_ICON = 272
        private const val DEFAULT_SERVICE_ICON = 113
    }
}
