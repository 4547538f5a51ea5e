/*
 * Formats a level, a message and any throwable into one archive line. Also offers a Logger
 * decorator that mirrors each call to the host logger and to the archive, carrying its own context
 * map.
 */
package com.allatro.android.logger

import com.allatro.android.archivarius.Archivarius

/**
 * Writes log lines into the log archive. [wrap] gives a logger that writes each line both to the
 * host's logger and to the archive, and whose [Logger.forceLogUpload] uploads the archive.
 */
class LogWriter(private val archivarius: Archivarius) {

    fun write(level: String, message: String, throwable: Throwable? = null) {
        // Example: write("E", "boom", IOException("disk")) appends E boom | java.io.IOException:
        // disk, which Archivarius then prefixes with the current millis.
        archivarius.append("$level $message" + (throwable?.let { " | ${it.javaClass.name}: ${it.message}" } ?: ""))
    }

    fun wrap(logger: Logger): Logger = ArchivingLogger(logger, emptyMap())

    private inner class ArchivingLogger(
        private val host: Logger,
        private val context: Map<String, String>
    ) : Logger {
        // An empty context gives no prefix; {tag=Auth, user_id=u1} gives [tag=Auth, user_id=u1]
        // followed by a space, and the host and the archive both get that prefix.
        private val prefix = if (context.isEmpty()) "" else
            context.entries.joinToString(", ", "[", "] ") { "${it.key}=${it.value}" }

        override fun debug(message: String) {
            host.debug(prefix + message)
            write("D", prefix + message)
        }

        override fun info(message: String) {
            host.info(prefix + message)
            write("I", prefix + message)
        }

        override fun warning(message: String) {
            host.warning(prefix + message)
            write("W", prefix + message)
        }

        override fun error(message: String, throwable: Throwable?) {
            host.error(prefix + message, throwable)
            write("E", prefix + message, throwable)
        }

        // Merges the maps instead of nesting loggers, so the result still archives; a repeated key
        // takes the new value.
        override fun extendContext(context: Map<String, String>): Logger = ArchivingLogger(host, this.context + context)

        // Overrides the interface's no-op, so an upload request reaches the archive.
        override fun forceLogUpload() = archivarius.upload()
    }
}
