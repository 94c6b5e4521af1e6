package com.braroza.io.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ByteArrayOutBufferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void collectsAnExtractedItem() throws Exception {
        byte[] data = new byte[300_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + i / 7);
        }
        File zip = folder.newFile("items.zip");
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zip))) {
            output.putNextEntry(new ZipEntry("item.bin"));
            output.write(data);
        }
        ByteArrayOutBuffer buffer = new ByteArrayOutBuffer();
        buffer.buffer = new byte[0];
        try (RandomAccessFile file = new RandomAccessFile(zip, "r");
             IInArchive archive = SevenZip.openInArchive(null, new RandomAccessFileInStream(file))) {
            assertEquals(ExtractOperationResult.OK, archive.extractSlow(0, buffer));
        }
        assertArrayEquals(data, (byte[]) buffer.buffer);
        assertThrows(SevenZipException.class, () -> buffer.write(new byte[0]));
    }
}
