package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Element item tree relationship object class for import/export.
 */
public class IEElementItemTreeRelationship extends ImportExport {
    /**
     * The tree name and node id go in columns 24 and 25, between the relationship and security
     * columns.
     */
    private String element;
    private String elementItem;
    private String tree;
    private int nodeUniqueId;

    @Override
    public int getRecordType() {
        // Record type 2 marks a tree relationship row.
        return 2;
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[32];

        result[0] = getRecordType();
        result[16] = element;
        result[17] = elementItem;
        result[24] = tree;
        result[25] = nodeUniqueId;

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
        // 15 placeholders, 2 fields, 6 placeholders (columns 18 to 23), 2 fields and 5 tabs for
        // columns 26 to 30 give 31 tabs in all.
        return tabField(getRecordType()) + // Record type (property)
                getTabs(15) + // Place holder fields
                tabField(this.element) +
                tabField(this.elementItem) +
                getTabs(6) + // Place holder fields
                tabField(this.tree) +
                tabField(this.nodeUniqueId) +
                getTabs(5) + // Place holder fields
                "\n" // Final <cr>
                ;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getElementItem() {
        return elementItem;
    }

    public void setElementItem(String elementItem) {
        this.elementItem = elementItem;
    }

    public String getTree() {
        return tree;
    }

    public void setTree(String tree) {
        this.tree = tree;
    }

    public int getNodeUniqueId() {
        return nodeUniqueId;
    }

    public void setNodeUniqueId(int nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }
}
