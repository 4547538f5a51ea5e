package com.brivono.fs.trframework;

/**
 * The sink of {@link TrLogger}, which writes nothing to it.
 */
final class LogWriter {
}
