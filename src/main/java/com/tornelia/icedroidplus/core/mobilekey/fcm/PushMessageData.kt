/*
 * Marker type for parsed push payloads; parseData turns the raw key-value map into one of four
 * message classes.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

interface PushMessageData {

    companion object {
        @JvmStatic
        fun parseData(data: Map<String, String>) : PushMessageData {
            val affiliateId = data["affiliate_id"]
            val reservationId = data["reservation_id"]
            val message = data["alert"]
            val sound = data["sound"]
            val contentId = data["content_id"]
            val action = PushActionType.parseType(data["action"])
            val contentType = PushContentType.parseType(data["content_type"])
            // Content type is checked before action: content_type "Key" with action
            // "content-available" still yields PushMessageKey. A PushMessageContent needs action
            // content-available, and its contentType may be RESERVATION or UNKNOWN; anything else
            // keeps the raw map.
            return when {
                contentType == PushContentType.KEY -> PushMessageKey(affiliateId, reservationId, contentId, action)
                contentType == PushContentType.APP_INSTALL -> PushMessageAppInstall(contentId)
                action == PushActionType.CONTENT -> {
                    PushMessageContent(message, affiliateId, reservationId, sound, contentId, contentType)
                }
                else -> PushMessageUnknown(data)
            }
        }
    }
}
