/*
 * GZIP packing and unpacking of byte arrays. Null input gives null, and any I/O error is logged
 * and also gives null, so callers never handle exceptions.
 */
package com.brivono.fs.trframework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of the bodies exchanged with the server; null when the data can't be (un)packed.
 */
final class Compression {
    static byte[] compress(final byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is closed before toByteArray because closing writes the GZIP trailer that
            // a reader needs.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            return out.toByteArray();
        } catch (IOException e) {
            TrLogger.logInfoError(Compression.class, "compress", e);
            return null;
        }
    }

    static byte[] decompress(final byte[] data) {
        if (data == null) {
            return null;
        }
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            // Reads until read reports the end of the stream, appending each chunk. Data that is
            // not GZIP fails in the stream constructor and ends as null.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            TrLogger.logInfoError(Compression.class, "decompress", e);
            return null;
        }
    }
}
