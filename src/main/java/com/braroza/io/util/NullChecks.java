package com.braroza.io.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Checks and helpers that every class of the library shares.
 */
public final class NullChecks {

    private NullChecks() {
    }

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw sanitizeStackTrace(new NullPointerException("Parameter " + paramName + " is null"));
        }
    }

    /**
     * Throws NullPointerException naming the expression when value is null.
     */
    public static void checkNotNullValue(Object value, String expression) {
        if (value == null) {
            throw sanitizeStackTrace(new NullPointerException(expression + " must not be null"));
        }
    }

    /**
     * Drops this class's own frames from the stack trace, so it starts at the caller.
     */
    public static <T extends Throwable> T sanitizeStackTrace(T throwable) {
        List<StackTraceElement> kept = new ArrayList<>();
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (!element.getClassName().equals(NullChecks.class.getName())) {
                kept.add(element);
            }
        }
        throwable.setStackTrace(kept.toArray(new StackTraceElement[0]));
        return throwable;
    }

    /**
     * Closes closeable. Where a cause is already on its way out, a failure to close is added to it
     * as suppressed instead of replacing it.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }

    /**
     * The stored form of chapter text: GZIP-compressed UTF-8, held as Base64.
     */
    public static String encodeContent(String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Reverses encodeContent. Input that is not in that form throws IOException.
     */
    public static String decodeContent(String stored) throws IOException {
        byte[] compressed;
        try {
            compressed = Base64.getDecoder().decode(stored);
        } catch (IllegalArgumentException e) {
            throw new IOException("Stored content is not Base64", e);
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[8192];
            for (int read = gzip.read(buffer); read >= 0; read = gzip.read(buffer)) {
                text.write(buffer, 0, read);
            }
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }
}
