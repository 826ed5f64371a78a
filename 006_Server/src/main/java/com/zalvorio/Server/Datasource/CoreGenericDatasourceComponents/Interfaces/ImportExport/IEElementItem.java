package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Element item object class for import/export.
 */
public class IEElementItem extends ImportExport {
    private String element;
    private String elementItem;
    private String elementItemDescription;
    private String natAccountType;
    /**
     * -1 is written when no display order was set, so 0 stays a real position.
     */
    private int displayOrder = -1;
    private boolean disabled = false;

    @Override
    public int getRecordType() {
        // Record type 0 marks an element item row. The element item records all leave columns 1 to
        // 15 empty and start at column 16.
        return 0;
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[32];

        result[0] = getRecordType();
        result[16] = element;
        result[17] = elementItem;
        result[18] = elementItemDescription;
        result[19] = natAccountType;
        result[20] = displayOrder;
        result[21] = disabled;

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
        // After the type, 15 placeholders skip the cell and key columns, so the element starts at
        // column 16; 6 fields and 9 tabs then bring the row to 32 columns.
        return tabField(getRecordType()) + // Record type (property)
                getTabs(15) + // Place holder fields
                tabField(this.element) +
                tabField(this.elementItem) +
                tabField(this.elementItemDescription) +
                tabField(this.natAccountType) +
                tabField(this.displayOrder) +
                tabField(this.disabled) +
                getTabs(9) + // Place holder fields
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

    public String getElementItemDescription() {
        return elementItemDescription;
    }

    public void setElementItemDescription(String elementItemDescription) {
        this.elementItemDescription = elementItemDescription;
    }

    public String getNatAccountType() {
        return natAccountType;
    }

    public void setNatAccountType(String natAccountType) {
        this.natAccountType = natAccountType;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
