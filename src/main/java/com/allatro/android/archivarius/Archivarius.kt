/*
 * Appends timestamped lines to a current file. On upload, a background thread renames that file to
 * a timestamped log and then sends every log except the current one, in name order. append and
 * rotate share the instance lock, so a rename never splits a line that is being written, and the
 * next append starts a fresh current file.
 */
package com.allatro.android.archivarius

import android.content.Context
import com.allatro.android.archivarius.data.LogType
import com.allatro.android.archivarius.uploaders.CloudLogUploader
import java.io.File
import java.util.concurrent.Executors

/**
 * Keeps log lines in a file under the app's files and, on [upload], hands the lines kept so far to
 * the cloud uploader as one named log; a log whose upload fails is kept and tried again next time.
 * Without an uploader, lines are only kept.
 */
class Archivarius(
    context: Context,
    private val uploader: CloudLogUploader?,
    private val logType: LogType = LogType.REGULAR
) {
    private val dir = File(context.filesDir, "archivarius")
    private val current = File(dir, CURRENT)
    /**
     * A single daemon thread runs uploads one after another in submit order, and it never keeps
     * the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "archivarius").apply { isDaemon = true } }

    @Synchronized
    fun append(line: String) {
        dir.mkdirs()
        current.appendText("${System.currentTimeMillis()} $line\n")
    }

    fun upload() {
        val uploader = uploader ?: return
        executor.execute {
            rotate()
            // Names of the form log-<millis>.txt sort in time order while the millis have equal
            // digit counts. listFiles gives null if the directory is missing, and orEmpty turns
            // that into no work.
            dir.listFiles { file -> file.name != CURRENT }.orEmpty().sortedBy { it.name }.forEach { log ->
                try {
                    uploader.upload(log, logType)
                    // A log is deleted only after upload returns without throwing.
                    log.delete()
                } catch (e: Exception) {
                    // kept for the next upload
                }
            }
        }
    }

    @Synchronized
    private fun rotate() {
        if (current.exists() && current.length() > 0) {
            current.renameTo(File(dir, "log-${System.currentTimeMillis()}.txt"))
        }
    }

    private companion object {
        const val CURRENT = "current.txt"
    }
}
