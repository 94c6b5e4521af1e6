/*
 * Collects the bytes that 7-Zip-JBinding writes during extraction into one byte array held in
 * buffer. Each write allocates an array of the old length plus the chunk length and appends the
 * chunk at the end.
 */
package com.braroza.io.media;

import com.braroza.io.util.NullChecks;

import java.util.Arrays;

import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.SevenZipException;

final public class ByteArrayOutBuffer implements ISequentialOutStream {
    /**
     * Must hold a byte[], possibly empty, before the first write; write casts it and rejects null.
     */
    public Object buffer;

    @Override
    public int write(byte[] data) throws SevenZipException {
        NullChecks.checkNotNullParameter(data, "data");
        // An empty chunk goes to the SevenZipException at the end. A non-empty one returns its
        // full length as consumed; e.g. a 10-byte buffer and a 4-byte chunk give 14 bytes, with
        // the chunk at 10 to 13.
        if (data.length != 0) {
            byte[] buffer = (byte[]) this.buffer;
            NullChecks.checkNotNullParameter(buffer, "<this>");
            int oldLength = buffer.length;
            int dataLength = data.length;
            byte[] copy = Arrays.copyOf(buffer, oldLength + dataLength);
            System.arraycopy(data, 0, copy, oldLength, dataLength);
            if (copy == null) {
                NullPointerException nullPointerException =
                        new NullPointerException();
                NullChecks.sanitizeStackTrace(nullPointerException);
                throw nullPointerException;
            }
            this.buffer = copy;
            return data.length;
        }
        throw new SevenZipException("null data");
    }
}
