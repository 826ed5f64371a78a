/*
 * Flattens one cell's values (ids, level, item and column numbers, amount, date, text, blob and
 * note) into a type-8 import/export record. toArray places them at indices 1–12 of a 32-slot
 * array. toString writes the same columns as one tab-separated line, but leaves the blob column
 * empty. dateToString gives both forms the same date text.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds a cell data record. Includes all character and numeric data (not key nodes).
 */
public class IECell extends ImportExport {
    private String versionId;
    private String classId;
    private String year;
    private String keyId;
    private int levelNo;
    private int itemNo;
    private int columnNo;
    /**
     * An unset amount exports as "0.0" through Double.toString. Values of 10^7 or more use
     * exponent form, so 12345678.0 becomes "1.2345678E7".
     */
    private double amount = 0D;
    private Date date;
    private String text;
    private byte[] blob;
    private String note;

    public IECell() {
    }

    @Override
    public int getRecordType() {
        return 8;
    }

    @Override
    public Object[] toArray() {
        // Indices 13 to 31 stay null because other record kinds use them.
        Object[] result = new Object[32];

        result[0] = getRecordType();
        result[1] = versionId;
        result[2] = classId;
        result[3] = year;
        result[4] = keyId;
        result[5] = levelNo;
        result[6] = itemNo;
        result[7] = columnNo;
        result[8] = amount;
        result[9] = dateToString(date);
        result[10] = text;
        // The raw bytes appear in the array form only.
        result[11] = blob;
        result[12] = note;

        return result;
    }

    /**
     * Generate the string for this record, intended to be stored in a TSV file.
     * This method should return a string terminated with a '\n'.
     * <p>
     * Column sizes and order must exactly match those specified in the typedef.
     */
    @Override
    public String toString() {
        // Only text and note are escaped through checkString, which turns a tab into "<t>" and
        // null into empty. tabField calls toString on everything else, so versionId, classId, year
        // and keyId must be non-null here.
        String dateStr = dateToString(date);
        String textStr = checkString(text);
        String noteStr = checkString(note);

        // Eleven tabbed fields, one placeholder for the blob, the note and 18 more tabs add up to
        // 31 tabs. The line therefore has 32 columns like the array, and the last one is empty.
        return tabField(getRecordType()) + // Record type
                tabField(this.versionId) +
                tabField(this.classId) +
                tabField(this.year) +
                tabField(this.keyId) +
                tabField(this.levelNo) +
                tabField(this.itemNo) +
                tabField(this.columnNo) +
                tabField(this.amount) +
                tabField(dateStr) +
                tabField(textStr) +
                getTabs(1) + // Place holder
                tabField(noteStr) +
                getTabs(18) + // Place holder fields
                "\n" // Final <cr>
                ;
    }

    private String dateToString(Date date) {
        // A null date gives an empty column in both forms.
        if (date == null) return "";

        // A new formatter is built on each call, using medium date and time style in Locale.US and
        // the JVM default time zone.
        SimpleDateFormat dateFormat = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,
                SimpleDateFormat.MEDIUM, Locale.US);
        return dateFormat.format(date);

    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public int getLevelNo() {
        return levelNo;
    }

    public void setLevelNo(int levelNo) {
        this.levelNo = levelNo;
    }

    public int getItemNo() {
        return itemNo;
    }

    public void setItemNo(int itemNo) {
        this.itemNo = itemNo;
    }

    public int getColumnNo() {
        return columnNo;
    }

    public void setColumnNo(int columnNo) {
        this.columnNo = columnNo;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getBlob() {
        return blob;
    }

    /**
     * Stores the caller's array itself, so later changes to it show in getBlob and toArray.
     */
    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    public String getNote() {
        return note;
    }


    public void setNote(String note) {
        this.note = note;
    }
}
