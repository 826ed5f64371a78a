/*
 * Grants a role security levels on one element item and emits them as a type-3 import/export
 * record. toArray puts the element and item at indices 16–17, the role id at 26 and the five
 * integer levels at 27–31 of a 32-slot array. toString writes the same layout as one tab-separated
 * line.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

/**
 * Element item role security object class for import/export.
 */
public class IEElementItemRoleSecurity extends ImportExport {
    private String element;
    private String elementItem;
    private String roleId;
    /**
     * The five levels default to 0 when never set, and are exported as 0.
     */
    private int secLevelDef;
    private int secLevelData;
    private int secLevelNote;
    private int secLevelOther1;
    private int secLevelOther2;

    @Override
    public int getRecordType() {
        return 3;
    }

    @Override
    public Object[] toArray() {
        Object[] result = new Object[32];

        result[0] = getRecordType();
        result[16] = element;
        result[17] = elementItem;
        // Column 26 is the same one IEElementItemUserSecurity uses for the user id; only the
        // record type in column 0 tells the two apart.
        result[26] = roleId;
        result[27] = secLevelDef;
        result[28] = secLevelData;
        result[29] = secLevelNote;
        result[30] = secLevelOther1;
        result[31] = secLevelOther2;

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
        // Tabs add up as 1 + 15 + 2 + 8 + 5 = 31 before the last level. secLevelOther2 therefore
        // lands in column 31 and is appended bare, with no trailing tab, ahead of the newline. No
        // string here passes through checkString, and tabField calls toString on each value. So
        // element, elementItem and roleId must be non-null and free of tabs.
        return tabField(getRecordType()) + // Record type (property)
                getTabs(15) + // Place holder fields
                tabField(this.element) +
                tabField(this.elementItem) +
                getTabs(8) + // Place holder fields
                tabField(this.roleId) +
                tabField(this.secLevelDef) +
                tabField(this.secLevelData) +
                tabField(this.secLevelNote) +
                tabField(this.secLevelOther1) +
                this.secLevelOther2 +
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

    public int getSecLevelDef() {
        return secLevelDef;
    }

    public void setSecLevelDef(int secLevelDef) {
        this.secLevelDef = secLevelDef;
    }

    public int getSecLevelData() {
        return secLevelData;
    }

    public void setSecLevelData(int secLevelData) {
        this.secLevelData = secLevelData;
    }

    public int getSecLevelNote() {
        return secLevelNote;
    }

    public void setSecLevelNote(int secLevelNote) {
        this.secLevelNote = secLevelNote;
    }

    public int getSecLevelOther1() {
        return secLevelOther1;
    }

    public void setSecLevelOther1(int secLevelOther1) {
        this.secLevelOther1 = secLevelOther1;
    }

    public int getSecLevelOther2() {
        return secLevelOther2;
    }

    public void setSecLevelOther2(int secLevelOther2) {
        this.secLevelOther2 = secLevelOther2;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
