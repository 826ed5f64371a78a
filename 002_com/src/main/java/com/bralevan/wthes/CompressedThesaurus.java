/*
 * Loads a thesaurus from a binary stream of typed, length-prefixed blocks and answers lookups
 * against it. The constructor calls open, which checks a leading magic number and then a license
 * key taken from ThesaurusSession option 1 before it reads any block; if the key check fails, the
 * thesaurus keeps an empty category array. Type 1 blocks fill categories, type 2 sets charSet and
 * type 3 fills keyWords. charSet must arrive before the string-bearing blocks, because it decides
 * whether each character takes one byte or two. Categories store int indexes into keyWords, so
 * both lookups resolve words through that shared array.
 */
package com.bralevan.wthes;

import com.bralevan.util.Search;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

public class CompressedThesaurus implements Thesaurus {

    /**
     * A value of 1 means one byte per character, widened to 0-255; any other value, including the
     * default 0, means two-byte chars read with readChar.
     */
    protected int charSet;

    /**
     * Construct a compressed thesaurus from an input stream.
     */

    public CompressedThesaurus(InputStream in) throws IOException, FileFormatException {
        // open consumes the whole stream; format errors surface here as FileFormatException, while
        // a rejected key does not throw and only leaves no categories.
        open(in);
    }

    /**
     * Scans every category and its synonym indexes linearly, comparing case-insensitively, so the
     * cost grows with the total number of synonym entries; results come back in category array
     * order.
     */
    public Enumeration categoryNames(String keyWord) {
        Vector results = new Vector();

        for (int i = 0; i < categories.length; i++) {
            CCategory c = categories[i];
            // Is the key word among this category's synonyms  ?
            //
            for (int j = 0; j < c.synonyms.length; j++) {
                if (keyWord.equalsIgnoreCase(keyWords[c.synonyms[j]])) {
                    // The break stops at the first matching synonym, so a category is listed at
                    // most once even if the word occurs in it twice.
                    results.addElement(c.name);
                    break;

                }
            }
        }
        return results.elements();
    }
    
    public Enumeration synonyms(String categoryName) {
        // Only name is set on the probe, which is enough because CCategory.compareTo looks at
        // nothing else.
        CCategory key = new CCategory();
        key.name = categoryName;

        // Binary search needs categories sorted by case-sensitive name, so a category file out of
        // that order can make existing names look absent.
        int index = Search.binary(categories, key);
        if (index >= 0) {
            Vector results = new Vector(categories[index].synonyms.length);
            for (int i = 0; i < categories[index].synonyms.length; i++) {
                results.addElement(keyWords[categories[index].synonyms[i]]);
            }
            return results.elements();
        } else {
            // An unknown name yields null rather than an empty enumeration;
            // ThesaurusSession.synonyms checks for this before iterating.
            return null;
        }
    }

    /**
     * Reads exactly len bytes in chunks of at most 8192, looping because read may return fewer
     * bytes than asked; for len 20000 the chunks could be 8192, 8192 and 3616. The initial buffer
     * is capped at 8192, so a huge declared size is not allocated before its bytes actually
     * arrive.
     */
    private byte[] readBlock(DataInputStream in, int len) throws IOException, FileFormatException {
        if (len < 0) {
            throw new FileFormatException(fileName + ": bad block size " + len);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] chunk = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                // End of stream before len bytes is an EOFException, not a short block.
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Block layout: an int count, then per category a zero-terminated name, a zero-terminated
     * antonym category name, an int synonym count and that many int indexes into keyWords. Parsing
     * runs over an in-memory copy, so available() is exactly the bytes left in this block.
     */
    protected void loadCategories(DataInputStream in, int len) throws IOException, FileFormatException {

        // Read all of the categories into a byte-array in memory.
        //
        byte[] catBuffer = readBlock(in, len);
        in = new DataInputStream(new ByteArrayInputStream(catBuffer));

        try {
            int numCategories = in.readInt();
            // Every category takes more than one byte, so a count above the bytes left cannot be
            // valid and is rejected before the array is allocated.
            if (numCategories < 0 || numCategories > in.available()) {
                throw new FileFormatException(fileName + ": bad category count " + numCategories);
            }
            categories = new CCategory[numCategories];

            for (int i = 0; i < numCategories; i++) {
                byte b;
                StringBuffer cname = new StringBuffer();
                StringBuffer ac = new StringBuffer();
                if (charSet == 1) {
                    while ((b = in.readByte()) != 0) {
                        // Masking with 0x00ff keeps bytes 128-255 from sign-extending into
                        // negative chars.
                        cname.append((char)(b & 0x00ff));
                    }
                    while ((b = in.readByte()) != 0) {
                        ac.append((char)(b & 0x00ff));
                    }
                } else {
                    char ch;
                    while ((ch = in.readChar()) != 0) {
                        cname.append(ch);
                    }
                    while ((ch = in.readChar()) != 0) {
                        ac.append(ch);
                    }
                }

                int numSyns = in.readInt();
                // Each index is a 4-byte int, so at most available()/4 of them can remain; for 40
                // bytes left, 11 would be rejected.
                if (numSyns < 0 || numSyns > in.available() / 4) {
                    throw new FileFormatException(fileName + ": bad synonym count in category #" + i);
                }
                int[] syns = new int[numSyns];
                for (int j = 0; j < numSyns; j++) {
                    syns[j] = in.readInt();
                }

                categories[i] = new CCategory();
                categories[i].name = cname.toString();
                categories[i].antonymCategoryName = ac.toString();
                categories[i].synonyms = syns;
            }
        } catch (java.io.EOFException e) {
            // Any read past the end of the block, such as a name missing its zero terminator, is
            // reported as a format error.
            throw new FileFormatException(fileName + ": Unexpected EOF");
        }

    }

    /**
     * Block layout: a suffix table, then front-coded key words. Each word keeps a prefix of the
     * previous word, adds new characters, and ends with a table suffix.
     */
    protected void loadKeyWords(DataInputStream in, int len) throws IOException, FileFormatException {
        byte[] kwBuf = readBlock(in, len);
        in = new DataInputStream(new ByteArrayInputStream(kwBuf));

        // Allocate and fill the array of suffixes.
        //
        int numSuffixes = in.readInt();
        // Each suffix takes at least one byte, which bounds the count by the bytes left.
        if (numSuffixes < 0 || numSuffixes > in.available()) {
            throw new FileFormatException(fileName + ": bad suffix count " + numSuffixes);
        }
        String[] suffixes = new String[numSuffixes];
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < numSuffixes; i++) {
            buffer.setLength(0);
            if (charSet == 1) {
                // In one-byte mode the suffix length is a plain signed byte, unlike the masked
                // key-word lengths below.
                byte len2 = in.readByte();
                for (int j = 0; j < len2; j++) {
                    buffer.append((char)(in.readByte() & 0x00ff));
                }
            } else {
                char len2 = in.readChar();
                for (int j = 0; j < len2; j++) {
                    buffer.append(in.readChar());
                }
            }
            suffixes[i] = buffer.toString();
        }

        // Read the key words and their related word string indices.
        //
        int numKeywords = in.readInt();
        // Same bound as for suffixes: each key word needs at least one byte.
        if (numKeywords < 0 || numKeywords > in.available()) {
            throw new FileFormatException(fileName + ": bad key word count " + numKeywords);
        }
        keyWords = new String[numKeywords];
        StringBuffer keyBuffer = new StringBuffer();
        for (int i = 0; i < numKeywords; i++) {

            int keyLen, prefLen, suffixIndex;

            if (charSet == 1) {
                keyLen = (int)(in.readByte()) & 0xff;
            } else {
                keyLen = (int)(in.readChar());
            }

            if (charSet == 1) {
                prefLen = (int)(in.readByte()) & 0xff;
            } else {
                prefLen = (int)(in.readChar());
            }

            keyBuffer.setLength(prefLen);
            // The loop runs keyLen-2 times, so keyLen counts two units besides the new characters;
            // keyLen 0 or 1 adds nothing.
            for (int j = 1; j < keyLen - 1; j++) {
                if (charSet == 1) {
                    keyBuffer.append((char)(in.readByte() & 0x00ff));
                } else {
                    keyBuffer.append(in.readChar());
                }
            }

            if (charSet == 1) {
                suffixIndex = in.readByte() & 0xff;
            } else {
                suffixIndex = (int)(in.readChar());
            }

            // suffixIndex is masked or read as a char, so it is never negative and only the upper
            // bound needs checking.
            if (suffixIndex >= suffixes.length) {
                throw new FileFormatException(fileName +
                                                        ": bad suffix in key word #" + i);
            }
            keyBuffer.append(suffixes[suffixIndex]);
            keyWords[i] = keyBuffer.toString();

            // Read the related strings.
            //
            int numSyns = in.readInt();
            // The related-string indexes are read and discarded only to move the stream past them.
            for (int j = 0; j < numSyns; j++) {
                in.readInt();

            }
        }
    }

    /**
     * Order matters: the magic number first, then the key check, then the block loop. The stream
     * is closed on a magic mismatch, on the loop's format errors and after a normal finish.
     */
    protected void open(InputStream is) throws IOException, FileFormatException {

        fileName = "(Stream)";
        DataInputStream in = new DataInputStream(is);

        // Verify the magic number that identifies files in this format.
        //
        try {
            int magic = in.readInt();
            // The magic number is read as a big-endian int, as DataInputStream always reads.
            if (magic != 591877) {
                in.close();
                throw new FileFormatException(fileName + ": expected magic number " + 591877 + "; read " + magic);
            }
        } catch (java.io.EOFException e) {
            in.close();
            throw new FileFormatException(fileName + "No magic");
        }

        try {
        int keyTest = -1479411111;
        int serverTest = 143;
        int indTest = 144;
        int tpTest = 32;
        int teTest = 199;
        int timeTest = 16;
        int expTest = 99;
        int matchTest = 162;
        try {

            // Option 1 is set through LicenseKey.setKey; if it was never set, getOption returns 0.
            // The low byte of the key selects which of the two check forms below applies.
            int key = ThesaurusSession.getOption(new Integer(1));

            if ((key & 0xff) == (keyTest & 0xff)) {
                // The key is XORed with keyTest, then the low 32 bits are reversed so that bit 0
                // lands in bit 31. Only those 32 bits are read, so sign extension into the long
                // does not matter.
                long ly = (key ^ keyTest);
                long rev = 0;
                for (int i = 0; i < 32; i++) {
                    rev |= (((ly >> i) & 0x01) << (31 - i));
                }
                // The reversed value is split in decimal. The quotient by 10000 must be one of two
                // accepted values, and the remainder must lie in the range tied to that value.
                int server = (int)(rev / 10000);
                if ((server != serverTest) && (server != indTest)) {
                    throw new Exception();
                }
                int verf = (int)(rev % 10000);

                if (server == serverTest) {
                    if (verf < tpTest || verf > teTest) {
                        throw new Exception();
                    }
                }
                if (server == indTest) {
                    if (verf < timeTest || verf > expTest) {
                        throw new Exception();
                    }
                }
            } else if ((key & 0xff) == matchTest) {
                // Bits 8-12 give a 5-bit count; bits 13-24 give a day offset added to the calendar
                // base to make the expiry date.
                int xdays = (key & 0x1F00) >> 8;
                int ndays = (key & 0x1FFE000) >> 13;

                // Check the expiration date.
                //
                Date today = new Date();
                Date base = new GregorianCalendar(2000, 0, 1).getTime();
                Date xdate = new Date(base.getTime() + (ndays * 24 * 60 * 60 * 1000L));
                long timeNow = System.currentTimeMillis();
                long lastCheck = ThesaurusSession.getOption(new Integer(2)) * 1000L;

                // Counts the set bits in key bits 13-30; the count must equal the 5-bit field, or
                // the key is rejected. Bit 31 is masked off, so the right shifts never bring in
                // ones.
                int cCheck = key & 0x7FFFE000;
                int checksum = 0;

                for (int i = 0; i < 32; i++) {
                    checksum = checksum + (cCheck & 0x01);
                    cCheck = cCheck >> 1;
                }

                if (checksum != xdays) {
                    throw new Exception();
                }
                // Past expiry, the notice prints at most once per 15 minutes; option 2 holds the
                // last print time in seconds. The key is rejected either way.
                if (today.after(xdate)) {
                    // If 15 minutes has gone by, display the message
                    //
                    if (timeNow > (lastCheck + (1000 * 60 * 15))) {
                        final String[] info = { 
                            "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
                            "\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00d0\u00c5\u00d2\u00c9\u00cf\u00c4\u00a0\u00c5\u00d8\u00d0\u00c9\u00d2\u00c5\u00c4",
                            "\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d4\u00e8\u00e5\u00f3\u00e1\u00f5\u00f2\u00f5\u00f3\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
                            "\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
                            "\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d7\u00d4\u00e8\u00e5\u00f3\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00ae",
                            "\u00d9\u00ef\u00f5\u00f2\u00a0\u00b3\u00b0\u00ad\u00e4\u00e1\u00f9\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00ec\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5\u00a0\u00e8\u00e1\u00f3\u00a0\u00ee\u00ef\u00f7\u00a0\u00e5\u00f8\u00f0\u00e9\u00f2\u00e5\u00e4\u00ae",
                            "\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
                            "\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f4\u00e8\u00e5\u00f3\u00e4\u00e2\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
                            "\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
                            "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa"};
                        for (int i = 0; i < info.length; i++) {
                            for (int j = 0; j < info[i].length(); j++) {
                                // Each char has its high bit cleared with & 127 before it is
                                // printed.
                                System.out.print((char)(info[i].charAt(j) & 127));
                            }
                            System.out.println();
                        }
                        ThesaurusSession.setOption(new Integer(2), new Integer((int)(timeNow / 1000)));
                    }
                    throw new Exception();
                }
                // If 15 minutes has gone by, display the message
                // 
                if (timeNow > (lastCheck + (1000 * 60 * 15))) {
                    final String[] odd = { 
                        "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
                        "\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d4\u00e8\u00e5\u00f3\u00e1\u00f5\u00f2\u00f5\u00f3\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
                        "\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
                        "\u00c6\u00cf\u00d2\u00a0\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00cf\u00ce\u00cc\u00d9\u00a0\u00ad\u00a0\u00ce\u00cf\u00d4\u00a0\u00c6\u00cf\u00d2\u00a0\u00d0\u00d2\u00cf\u00c4\u00d5\u00c3\u00d4\u00c9\u00cf\u00ce\u00a0\u00d5\u00d3\u00c5",
                        "\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d7\u00d4\u00e8\u00e5\u00f3\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00a1",
                        "\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
                        "\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f4\u00e8\u00e5\u00f3\u00e4\u00e2\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
                        "\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
                        "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa"};
                    for (int i = 0; i < odd.length; i++) {
                        for (int j = 0; j < odd[i].length(); j++) {
                            System.out.print((char)(odd[i].charAt(j) & 127));
                        }
                        System.out.println();
                    }
                    ThesaurusSession.setOption(new Integer(2), new Integer((int)(timeNow / 1000)));
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            // Any rejection inside the check, including one thrown by an unexpected key layout,
            // busy-waits one second and then becomes UnsupportedException.
            long msStart = System.currentTimeMillis();
            while (System.currentTimeMillis() < (msStart + 1000)) {
                ;
            }

            throw new UnsupportedException();
        }

        if (in == null) {
            throw new UnsupportedException();
        }

        // Load the categories and keywords from the rest of the file.
        //
        boolean done = false;
        // Each block is an int type and an int size. End of stream exactly at a type boundary ends
        // loading normally; end of stream between type and size is a format error.
        while (!done) {
            int typeNumber, size;
            try {
                typeNumber = in.readInt();
            } catch (java.io.EOFException e) {
                done = true;
                continue;
            }
            try {
                size = in.readInt();
            } catch (java.io.EOFException e) {
                in.close();
                throw new FileFormatException(fileName + " Unexpected EOF");
            }
            switch (typeNumber) {
                case 1:
                    loadCategories(in, size);
                    break;
                case 2:
                    // Reads only four bytes and ignores size, so a charSet block must have size 4
                    // for the blocks after it to stay aligned.
                    charSet = in.readInt();
                    break;
                case 3:
                    loadKeyWords(in, size);
                    break;
                default:
                    // Unknown block types are skipped by their declared size.
                    in.skipBytes(size);
            }
        }
        in.close();
        }
        catch (UnsupportedException e) {
            // A rejected key leaves an empty category array, so categoryNames returns nothing and
            // synonyms finds no category; keyWords is left untouched.
            categories = new CCategory[0];
        }
    }

    /**
     * Indexed by the values in CCategory.synonyms; null until a type 3 block is loaded.
     */
    protected String[] keyWords;
    protected CCategory[] categories;
    /**
     * Set to "(Stream)" in open and used only as the prefix of error messages.
     */
    protected String fileName;

    /**
     * Compared by case-sensitive name only; synonyms depends on this order for its binary search.
     */
    class CCategory implements com.bralevan.util.Comparable {
        String name;
        String antonymCategoryName;
        /**
         * Indexes into keyWords; they are not checked against its length when loaded.
         */
        int[] synonyms;

        public int compareTo(com.bralevan.util.Comparable c) {
            CCategory cc = (CCategory)c;
            return name.compareTo(cc.name);
        }
    }
;
}
