package com.braroza.io.sequence;

import com.braroza.io.fileio.LineSource;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The lines of a source as a sequence. Each line is read only when the iterator reaches it.
 */
public final class LineSplitter implements Iterable<String> {

    public LineSplitter(LineSource source) {
        this.source = source;
    }

    private final LineSource source;

    @Override
    public Iterator<String> iterator() {
        return new Iterator<String>() {
            private String next;
            private boolean done;

            @Override
            public boolean hasNext() {
                if (next == null && !done) {
                    next = source.nextLine();
                    done = next == null;
                }
                return next != null;
            }

            @Override
            public String next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                String line = next;
                next = null;
                return line;
            }
        };
    }
}
