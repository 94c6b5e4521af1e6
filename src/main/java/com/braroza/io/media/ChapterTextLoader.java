/*
 * Splits a text file into chapters. load reads every line in the given charset and treats a line
 * matching any of three heading patterns as a title. It stores the text between headings, encoded,
 * as that title's body. indexList and contentList pair by position, and both content methods
 * decode one body by position or by title. load must run before index or content, and each call
 * appends to the same lists.
 */
package com.braroza.io.media;

import com.braroza.io.fileio.LineSource;
import com.braroza.io.sequence.LineSplitter;
import com.braroza.io.util.NullChecks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class ChapterTextLoader {

    public ChapterTextLoader(final String path, final String charset) {
        NullChecks.checkNotNullParameter(path, "path");
        NullChecks.checkNotNullParameter(charset, "charset");
        this.indexList = new ArrayList<>();
        this.contentList = new ArrayList<>();
        this.path = path;
        this.charset = charset;
    }

    private final String path;
    private final String charset;
    /**
     * Trimmed heading lines in file order; after load, entry 0 is an empty title for the text
     * before the first heading.
     */
    private final List<String> indexList;
    /**
     * Bodies as returned by NullChecks.encodeContent; entry i is the body under indexList entry i.
     */
    private final List<String> contentList;

    final public String content(int i) throws IOException {
        // An index outside the list throws IndexOutOfBoundsException from List.get.
        return NullChecks.decodeContent(this.contentList.get(i));
    }

    final public String content(String index) throws IOException {
        NullChecks.checkNotNullParameter(index, "index");
        // An unknown title makes indexOf return -1 and get throw; with duplicate titles the first
        // one wins.
        return NullChecks.decodeContent(this.contentList.get(this.indexList.indexOf(index)));
    }

    final public List<String> index() {
        return this.indexList;
    }

    final public void load() throws IOException {
        File file = new File(this.path);
        Charset charset = Charset.forName(this.charset);
        NullChecks.checkNotNullValue(charset, "forName(...)");
        List<String> lineSequence = new ArrayList<>();

        BufferedReader reader = new BufferedReader(new InputStreamReader((new FileInputStream(file)), charset));
        Throwable readerError = null;
        try {
            // All lines are gathered in memory and the reader closed before any heading detection
            // runs.
            Iterator<String> lineIterator = new LineSplitter(new LineSource(reader)).iterator();
            while (lineIterator.hasNext()) {
                String line = lineIterator.next();
                NullChecks.checkNotNullParameter(line, "it");
                lineSequence.add(line);
            }
        }
        catch (Throwable e) {
            readerError = e;
            throw e;
        }
        finally {
            // Closes the reader on both paths, handing closeFinally the error being thrown, if
            // any.
            NullChecks.closeFinally(reader, readerError);
        }

        String content = "";
        for (String line : lineSequence) {
            Pattern numberedPattern = Pattern.compile("^\\s*[第卷][0123456789一二三四五六七八九十零〇两百千万壹贰叁肆伍陆柒捌玖拾佰仟]*[章节篇回集话部卷].*");
            NullChecks.checkNotNullValue(numberedPattern, "compile(...)");
            Pattern sectionPattern = Pattern.compile("^\\s*(?:序章|序言|卷首语|扉页|楔子|正文(?!完|结)|终章|后记|尾声|番外|第?\\s{0,4}[\\d〇零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]+?\\s{0,4}(?:章|节(?!课)|卷|集(?![合和])|部(?![分赛游])|篇(?!张)))");
            NullChecks.checkNotNullValue(sectionPattern, "compile(...)");
            Pattern labelPattern = Pattern.compile("^\\s*(?:[Cc]hapter|[Ss]ection|[Pp]art|ＰＡＲＴ|[Nn][oO]\\.|[Ee]pisode|(?:内容|文章)?简介|文案|前言|序章|楔子|正文(?!完|结)|终章|后记|尾声|番外)\\s{0,4}\\d{1,4}");
            NullChecks.checkNotNullValue(labelPattern, "compile(...)");
            NullChecks.checkNotNullParameter(line, "input");
            // A line is a heading if any pattern finds a match at its start. The third one also
            // covers labels such as Chapter, Section, Part, No. or Episode followed by up to four
            // spaces and one to four digits, e.g. "Chapter 12".
            boolean isChapter = numberedPattern.matcher(line).find() || sectionPattern.matcher(line).find() || labelPattern.matcher(line).find();
            if (isChapter) {
                // The loop moves startIndex past leading whitespace or space characters, then
                // endIndex back past trailing ones. E.g. "  Chapter 1 " (12 chars) ends with start
                // 2 and end 10, giving "Chapter 1".
                int startIndex = 0;
                int endIndex = line.length() - 1;
                boolean startFound = false;

                // trim leading and trailing whitespace and space characters
                while (startIndex <= endIndex) {
                    int index = !startFound ? startIndex : endIndex;
                    char c = line.charAt(index);
                    boolean match = Character.isWhitespace(c) || Character.isSpaceChar(c);
                    if (!startFound) {
                        if (!match) {
                            startFound = true;
                        }
                        else {
                            ++startIndex;
                        }
                    }
                    else {
                        if (!match) {
                            break;
                        }
                        --endIndex;
                    }
                }
                this.indexList.add(line.subSequence(startIndex, endIndex + 1).toString());
                NullChecks.checkNotNullParameter(content, "<this>");
                // Drops the newline added after the body's last line, so lines a and b are stored
                // as "a\nb".
                if (content.endsWith("\n")) {
                    content = content.substring(0, content.length() - 1);
                    NullChecks.checkNotNullValue(content, "substring(...)");
                }
                this.contentList.add(NullChecks.encodeContent(content));
                // The heading line itself goes into no body; the next body starts empty.
                content = "";
                continue;
            }
            content = (content + line) + "\n";
        }
        // Text after the last heading, or the whole file if there is none, becomes the last entry,
        // its one trailing newline dropped as from every body.
        this.contentList.add(NullChecks.encodeContent(content.endsWith("\n") ? content.substring(0, content.length() - 1) : content));
        // contentList always has one more entry than indexList here, because each heading closes
        // the body before it and the tail adds one more. The empty title inserted at 0 pairs with
        // the text before the first heading, which is empty when the file starts with one.
        if (this.indexList.size() < this.contentList.size()) {
            this.indexList.add(0, "");
        }
    }
}
