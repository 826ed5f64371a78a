package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Element item relationship object class for import/export.
 */
public class IEElementItemRelationship extends ImportExport {
    /**
     * The related pair goes in columns 22 and 23, after the element item columns 18 to 21, which
     * stay empty here.
     */
    private String element;
    private String elementItem;
    private String relatedElement;
    private String relatedElementItem;

    @Override
    public int getRecordType() {
        // Record type 1 marks an element item relationship row.
        return 1;
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[32];

        result[0] = getRecordType();
        result[16] = element;
        result[17] = elementItem;
        result[22] = relatedElement;
        result[23] = relatedElementItem;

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
        // The 4 placeholder tabs after the element item cover columns 18 to 21, and the 7 trailing
        // tabs cover 24 to 31. A null field throws.
        return tabField(getRecordType()) + // Record type (property)
                getTabs(15) + // Place holder fields
                tabField(this.element) +
                tabField(this.elementItem) +
                getTabs(4) + // Place holder fields
                tabField(this.relatedElement) +
                tabField(this.relatedElementItem) +
                getTabs(7) + // Place holder fields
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

    public String getRelatedElement() {
        return relatedElement;
    }

    public void setRelatedElement(String relatedElement) {
        this.relatedElement = relatedElement;
    }

    public String getRelatedElementItem() {
        return relatedElementItem;
    }

    public void setRelatedElementItem(String relatedElementItem) {
        this.relatedElementItem = relatedElementItem;
    }
}
