package com.braroza.io.fileio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads a text one line at a time from reader, so it can be walked without checked exceptions.
 */
public final class LineSource {

    public LineSource(BufferedReader reader) {
        this.reader = reader;
    }

    private final BufferedReader reader;

    /**
     * The next line without its end of line, or null at the end of the text.
     */
    public String nextLine() {
        try {
            return reader.readLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
