/*
 * Keeps the whole raw payload map when no known message shape matches.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

data class PushMessageUnknown(val data: Map<String, String>) : PushMessageData {

}
