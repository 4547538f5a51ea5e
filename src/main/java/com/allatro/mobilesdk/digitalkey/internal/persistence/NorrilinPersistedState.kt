/*
 * Sealed state of a match task, serialized by Gson with a "state" string tag, plus startTime and
 * taskId for Started. Equality and hash are based on the class and the tag, so the singleton
 * objects also compare equal to instances built by deserialization.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.google.gson.annotations.SerializedName

/**
 * Schema: {
 *      "state": String,
 *      "startTime": Long, //null if not Started
 *      "taskId": String, // null if not Started
 * }
 */
sealed class NorrilinPersistedState constructor(@SerializedName("state") protected val state: String) {
    //Intentionally "empty" objects.
    object NotStarted : NorrilinPersistedState(NOT_STARTED)
    /**
     * As a data class it generates its own equals, so two Started values must also match startTime
     * and taskId.
     */
    data class Started(
        @SerializedName("startTime") val startTime: Long,
        @SerializedName("taskId") val taskId: String
    ) : NorrilinPersistedState(STARTED)
    object Completed : NorrilinPersistedState(COMPLETED)
    object Error : NorrilinPersistedState(ERROR)

    companion object {
         const val NOT_STARTED = "NotStarted"
         const val STARTED = "Started"
         const val COMPLETED = "Completed"
         const val ERROR = "Error"
    }

    override fun equals(other: Any?): Boolean {
        return other != null &&
                this.javaClass == other.javaClass &&
                (other as NorrilinPersistedState).state == (this.state)
    }

    override fun hashCode(): Int {
        return state.hashCode()
    }
}
