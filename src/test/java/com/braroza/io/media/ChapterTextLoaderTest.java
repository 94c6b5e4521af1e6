package com.braroza.io.media;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChapterTextLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ChapterTextLoader load(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        ChapterTextLoader loader = new ChapterTextLoader(file.getPath(), "UTF-8") {};
        loader.load();
        return loader;
    }

    @Test
    public void splitsAtChineseAndEnglishHeadings() throws Exception {
        ChapterTextLoader loader = load("书名\n\n  第一章 开始 \n甲\n\n乙\nChapter 2 End\nlast\n");
        assertEquals(Arrays.asList("", "第一章 开始", "Chapter 2 End"), loader.index());
        assertEquals("书名\n", loader.content(0));
        assertEquals("甲\n\n乙", loader.content(1));
        assertEquals("last", loader.content("Chapter 2 End"));
    }

    @Test
    public void theLastChapterLosesItsTrailingNewlineToo() throws Exception {
        ChapterTextLoader loader = load("intro\nChapter 1\nx\n");
        assertEquals(Arrays.asList("", "Chapter 1"), loader.index());
        assertEquals("intro", loader.content(0));
        assertEquals("x", loader.content(1));
    }
}
