/*
 * Holds a note tied to a version and a year, storing its text as deflated UTF-8 bytes and
 * inflating it again on every read. The constructor stores text through setNoteCompressed, while
 * setNote stores plain text and clears the compressed flag so getNote returns that text directly.
 * Equality and ordering look only at version and year: notes sort by version, then by year.
 * mergeHTML depends on that order to join several notes into one HTML page with a header before
 * each. The changed flag and the plain-text length override are state that callers set and read.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Common;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;

public class VersionYearNote implements Serializable, XMLConvert, Comparable {

    private static final long   serialVersionUID = 50000L;

    private Version             version;
    private Year                year;
    private String              note;
    /**
     * Deflated form of the note; it is read only while compressed is true, so after setNote the
     * bytes stay but are ignored.
     */
    private byte[]              compressedNote   = null;
    private boolean             compressed       = false;
    private boolean             changed          = false;

    private int                 plainTextLength    = 0;
    private boolean             plainTextLengthSet = false;

    public VersionYearNote(Version version, Year year, String note) {
        this.version = version;
        this.year = year;
        setNoteCompressed(note);
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public Year getYear() {
        return year;
    }

    public void setYear(Year year) {
        this.year = year;
    }

    public String getNote() {
        // The stored bytes are inflated on each call in 4096-byte chunks until read returns a
        // negative count, then decoded as UTF-8; if inflation throws, the note field is returned,
        // which setNoteCompressed has set to "".
        if (compressed && compressedNote != null)
            try {

                Inflater inf = new Inflater();
                ByteArrayInputStream bais = new ByteArrayInputStream(compressedNote);
                InflaterInputStream inp = new InflaterInputStream(bais, inf);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buff = new byte[4096];
                int cnt;
                while ((cnt = inp.read(buff, 0, buff.length)) >= 0)
                    baos.write(buff, 0, cnt);

                String txt = new String(baos.toByteArray(), "UTF-8");
                baos.close();
                // The Inflater was passed to the InflaterInputStream by the caller, so it is ended
                // here explicitly to release it.
                inf.end();
                return txt;

            } catch (Exception e) {
                return note;
            }

        return note;
    }

    public void setNote(String note) {
        compressed = false;
        this.note = note;
    }

    public void setNoteCompressed(String text){

        // Null, empty or whitespace-only text is stored uncompressed as "", so getNote returns ""
        // rather than null for such input.
        if (text == null || text.trim().length() == 0) {
            setNote("");
            return;

        }

        try {

            byte[] input = text.getBytes("UTF-8");

            // finish() must come before the loop, otherwise finished() would never turn true once
            // the input has been consumed.
            Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);
            compressor.setInput(input);
            compressor.finish();

            // The input length is only the starting capacity; each deflate call emits up to 4096
            // bytes until all input is compressed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
            byte[] buf = new byte[4096];
            while (!compressor.finished()) {
                int count = compressor.deflate(buf);
                bos.write(buf, 0, count);
            }

            bos.close();
            compressor.end();
            compressedNote = bos.toByteArray();
            // Only the compressed copy keeps the text from here on.
            note = "";
            compressed = true;

        } catch (Exception ex) {
            // If UTF-8 encoding or deflation throws, the text is kept uncompressed instead.
            setNote(text);
        }

    }


    @Override
    public boolean equals(Object o) {

        // Note text is ignored; a note whose version or year is null is not equal to any note,
        // including itself.
        if (!(o instanceof VersionYearNote))
            return false;

        VersionYearNote in = (VersionYearNote) o;

        if (getVersion() == null || in.getVersion() == null)
            return false;

        if (getYear() == null || in.getYear() == null)
            return false;

        if (!getVersion().equals(in.getVersion()))
            return false;

        if (!getYear().equals(in.getYear()))
            return false;

        return true;

    }

    @Override
    public int compareTo(Object o) {

        // A non-note argument, or a null version or year on either side, returns -1 whichever side
        // calls, so such notes have no consistent order.
        if (!(o instanceof VersionYearNote))
            return -1;

        VersionYearNote in = (VersionYearNote) o;

        if (getVersion() == null || in.getVersion() == null)
            return -1;

        if (getYear() == null || in.getYear() == null)
            return -1;

        int c = getVersion().compareTo(in.getVersion());
        if (c != 0)
            return c;

        // years are ordered descending within a version
        return in.getYear().compareTo(getYear());

    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public boolean edit(){
        return true;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int getPlainTextLength(){

        // An explicit length, once set, is reported; otherwise the note text, inflated when
        // compressed, is measured.
        if (note == null)
            return 0;

        // A null note yields 0 even when an explicit length has been set.
        if (plainTextLengthSet)
            return plainTextLength;

        return getNote().trim().length();
    }

    /**
     * No method clears plainTextLengthSet, so once this is called the override always wins over
     * measuring.
     */
    public void setPlainTextLength(int plainTextLength) {
        this.plainTextLength = plainTextLength;
        this.plainTextLengthSet = true;
    }

    /**
     * A single non-blank note is returned exactly as stored, without HTML wrapping; a single blank
     * note falls through and yields the translated "No notes". With more than one note, a bold
     * Year/Version header goes before each non-blank note, and "<-->" in either value is shown as
     * the translated "-All-". The Swing document is then serialized and its comments stripped.
     */
    public static String mergeHTML(MessageTranslator translator, List<VersionYearNote> notes) throws Exception {

        if (notes.size() == 1) {
            VersionYearNote note = notes.get(0);
            if (note.getNote() != null && note.getNote().trim().length() > 0)
                return note.getNote();
        }

        HTMLDocument doc = new HTMLDocument();
        HTMLEditorKit kit = new HTMLEditorKit();

        boolean isValid = false;

        // Sorts the caller's list in place, so the caller sees the new order.
        Collections.sort(notes);

        for (VersionYearNote note:notes) {

            if (note.getNote() == null || note.getNote().trim().length() == 0)
                continue;

            if (notes.size() > 1) {

                String year = note.getYear().getYear();
                if (year.equals("<-->"))
                    year = translator.getLocalName("-All-");

                String version = note.getVersion().getVersionId();
                if (version.equals("<-->"))
                    version = translator.getLocalName("-All-");

                String header = translator.getLocalName("Year") + " : " + year + "  " +
                                translator.getLocalName("Version") + " : " + version;

                // isValid is false only before the first note is written, so the leading rule
                // separates notes and never appears above the first one.
                String headerHTML = "<html>" + (isValid ? "<hr>" : "") + "<b>" + header + "</b><hr></html>";
                kit.insertHTML(doc, doc.getLength(), headerHTML, 0, 0, HTML.Tag.HTML);

            }

            String html = "<html>" + note.getNote().trim() + "</html>";
            kit.insertHTML(doc, doc.getLength(), html, 0, 0, HTML.Tag.HTML);

            // An empty paragraph after each note keeps consecutive notes apart.
            kit.insertHTML(doc, doc.getLength(), "<html><p></p></html>", 0, 0, HTML.Tag.HTML);

            isValid = true;

        }

        if (!isValid)
            return "<html>" + translator.getLocalName("No notes") + "</html>";


        StringWriter sw = new StringWriter();
        new HTMLWriter(sw, doc).write();

        return removeComments(sw.toString());

    }

    /**
     * Each pass deletes from the first "<!--" through the first "-->" inclusive, for at most 25
     * passes; it stops early when either marker is missing or the first "-->" comes before the
     * first "<!--". Example: "a<!--x-->b" becomes "ab".
     */
    private static String removeComments(String html) {

        StringBuilder sb = new StringBuilder(html);

        for (int i = 0; i < 25; i++) {
            int s = sb.indexOf("<!--");
            int e = sb.indexOf("-->");
            if (e < 0 || s < 0 || e <= s)
                break;
            sb.delete(s, e + 3);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return getVersion() + " " + getYear() + " " + getNote();
    }

    public boolean isNoteValid(){

        String xnote = getNote();
        // Valid means the text is non-blank and CommonUtilities reports a positive plain-text
        // length for it as HTML.
        return (xnote != null) && (xnote.trim().length() > 0) && (CommonUtilities.getPlainTextLengthForHTML(xnote) > 0);

    }


}
