/*
 * Carries one cell key (ids, level and item numbers, display sequence, description and note) as a
 * type-7 import/export record. toArray fills indices 0–6 and 13–15 of a 32-slot array and leaves
 * the rest null. toString writes the same values at the same column positions of a tab-separated
 * line.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Cell key object class for import/export. Contains <strong>only</strong> cell keys.
 */
public class IECellKey extends ImportExport {
    private String versionId;
    private String classId;
    private String year;
    private String keyId;
    private int levelNo;
    private int itemNo;
    private int displaySeq;
    private String description;
    private String note;

    @Override
    public int getRecordType() {
        // Code 7 in column 0 marks the line as a key record.
        return 7;
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[32];

        result[0] = getRecordType();
        result[1] = versionId;
        result[2] = classId;
        result[3] = year;
        result[4] = keyId;
        result[5] = levelNo;
        result[6] = itemNo;
        // Indices 7 to 12 are skipped here; IECell uses them for column number, amount, date,
        // text, blob and note.
        result[13] = displaySeq;
        result[14] = description;
        result[15] = note;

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
        // Only description and note are escaped through checkString, which turns a tab into "<t>"
        // and null into empty. The ids reach tabField unchanged, and it calls toString on them, so
        // they must be set.
        String descriptionStr = checkString(description);
        String noteStr = checkString(note);

        // Seven tabbed fields, six placeholder tabs, three more fields and 15 tabs make 31 tabs.
        // Columns 13–15 carry displaySeq, description and note, and columns 16–31 end up empty.
        return tabField(getRecordType()) + // Record type
                tabField(this.versionId) +
                tabField(this.classId) +
                tabField(this.year) +
                tabField(this.keyId) +
                tabField(this.levelNo) +
                tabField(this.itemNo) +
                getTabs(6) + // Place holder fields
                tabField(this.displaySeq) +
                tabField(descriptionStr) +
                tabField(noteStr) +
                getTabs(15) + // Place holder fields
                "\n" // Final <cr>
                ;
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

    public int getDisplaySeq() {
        return displaySeq;
    }

    public void setDisplaySeq(int displaySeq) {
        this.displaySeq = displaySeq;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
