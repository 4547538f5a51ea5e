/*
 * Carries the app install id, which the parser takes from content_id.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

data class PushMessageAppInstall(val appInstallId: String?) : PushMessageData {

}
