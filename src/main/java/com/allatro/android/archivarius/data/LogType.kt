/*
 * Selects the log kind; it is sent lowercased, as regular or crash, when an upload URL is
 * requested.
 */
package com.allatro.android.archivarius.data

/** Kind of log an upload URL is asked for. */
enum class LogType {
    REGULAR,
    CRASH
}
