/*
 * Describes a key event; the parser fills keyId from content_id and actionType from action.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

data class PushMessageKey(val affiliateId: String?,
                          val reservationId: String?,
                          val keyId: String?,
                          val actionType: PushActionType) : PushMessageData {

}
