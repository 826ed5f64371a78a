package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Abstract data store struct for import/export.
 */
public abstract class ImportExport {

    /*
     * Get the record type. Dependent on the record type, each derived class must
     * correctly implement toString() and toArray().
     */
    public abstract int getRecordType();

    /**
     * Generate the string for this record, intended to be stored in a TSV file.
     * This method should return a string terminated with a '\n'.
     * <p>
     * Column sizes and order must exactly match those specified in the typedef.
     */
    @Override
    public abstract String toString();

    /**
     * Generate a TSV record type dependent array of values. The array size is
     * fixed at 32 columns, with only appropriate columns being
     * filled. The remaining columns are 'null'.
     *
     * @return TSV dependent array data
     */
    public abstract Object[] toArray();


    /**
     * Returns a TSV string with tab characters replaced. This limits the actual
     * tab characters, which break the TSV fields, to a specific individual group.
     * This string can be reversed using <b>uncheckString</b>.
     *
     * @param in
     * @return checked string
     */
    public String checkString(String in) {
        String out = in;

        // A null string becomes empty instead of the text "null".
        if (out != null)
            out = out.replaceAll("\t", "<t>");
        else out = "";

        return out;
    }

    /**
     * Returns a string for this TSV string field, with special tab characters
     * being replaced. This group of characters were originally created by
     * <b>checkString</b>.
     *
     * @param in
     * @return unchecked string
     */
    public static String uncheckString(String in) {
        String out = in;

        // Unlike checkString, this keeps null as null.
        if (out != null) out = out.replaceAll("<t>", "\t");

        return out;
    }

    /**
     * Return a string containing the specified number of tab characters.
     *
     * @param tabNo
     * @return string with tabNo tabs
     */
    public String getTabs(int tabNo) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < tabNo; i++) {
            sb.append("\t");
        }

        return sb.toString();
    }

    /**
     * Get a string for the specified object. The output string contains a
     * terminate TAB character.
     *
     * @param o
     * @return created string
     */
    public String tabField(Object o) {
        // Throws NullPointerException on null, so callers pass strings through checkString first
        // when they may be null.
        return o.toString() + "\t";
    }
}
