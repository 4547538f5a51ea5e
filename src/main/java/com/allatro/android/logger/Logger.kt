/*
 * Defines the logging interface and a default context decorator. Extending a context logger merges
 * the maps and asks its parent again. A chain such as withTag then withUserId therefore yields one
 * logger over the original parent with a single prefix, and upload requests pass down to that
 * parent.
 */
package com.allatro.android.logger

/**
 * The SDK's logger. A context (key/value pairs such as the reservation id) is carried by the
 * logger that [extendContext] returns and goes with every line it writes.
 */
interface Logger {
    fun debug(message: String)
    fun info(message: String)
    fun warning(message: String)
    fun error(message: String, throwable: Throwable? = null)

    /** A logger that writes through this one with the given entries added to its context. */
    fun extendContext(context: Map<String, String>): Logger = ContextLogger(this, context)

    /** Sends the lines kept so far to the log archive's cloud; a logger that keeps none ignores it. */
    fun forceLogUpload() {}
}

/** Prefixes each line with its context, e.g. `[reservation_id=r1] Token refreshed`. */
private class ContextLogger(
    private val parent: Logger,
    private val context: Map<String, String>
) : Logger {
    private val prefix = context.entries.joinToString(", ", "[", "] ") { "${it.key}=${it.value}" }

    override fun debug(message: String) = parent.debug(prefix + message)
    override fun info(message: String) = parent.info(prefix + message)
    override fun warning(message: String) = parent.warning(prefix + message)
    override fun error(message: String, throwable: Throwable?) = parent.error(prefix + message, throwable)
    /**
     * With parent P, withTag("A").withUserId("u") ends as P.extendContext({tag=A, user_id=u}); on
     * a duplicate key the newer value wins and keeps the key's first position.
     */
    override fun extendContext(context: Map<String, String>): Logger = parent.extendContext(this.context + context)
    override fun forceLogUpload() = parent.forceLogUpload()
}
