/*
 * Gson-serialized task states, where each subtype passes a fixed state name to the base class so
 * the stored JSON records which kind it is.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.google.gson.annotations.SerializedName

internal sealed class PersistedState(@SerializedName("state") protected val state: String) {

    object NotStarted : PersistedState(NOT_STARTED)

    data class Started(
        @SerializedName("startTime") val startTime: Long,
        @SerializedName("taskId") val taskId: String
    ) : PersistedState(STARTED)

    object Completed : PersistedState(COMPLETED)

    object Error : PersistedState(ERROR)

    companion object {
        const val NOT_STARTED = "NotStarted"
        const val STARTED = "Started"
        const val COMPLETED = "Completed"
        const val ERROR = "Error"
    }

    /**
     * Used by the object subtypes, so a separate instance of NotStarted, Completed or Error still
     * equals the singleton. Started, as a data class, generates its own equals and hashCode over
     * startTime and taskId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PersistedState

        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        return state.hashCode()
    }
}
