/*
 * Declares a pivot table's settings as getter and setter pairs: its name, the strings shown for
 * error and empty cells and whether they appear, the page wrap count, drill-down, formatting,
 * printing, layout and grand-total switches.
 */
package pivot;

import com.mirafen.CellException;

public interface PivotTableOptions {

    public boolean alwaysDisplayItems();

    public boolean displayErrorString();

    public boolean displayNullString();

    public String getErrorString();

    public String getName();

    public String getNullString();

    public int getPageWrapCount();

    public boolean isDrillDownEnabled();

    public boolean preserveFormatting();

    public boolean repeatLabelsWhenPrinting();

    public void setAlwaysDisplayItems(boolean value);

    public void setDisplayErrorString(boolean value);

    public void setDisplayNullString(boolean value);

    public void setErrorString(String value);

    /**
     * Only this setter and setPageWrapCount declare checked exceptions, so callers of these two
     * must handle the pivot exceptions and CellException that each lists.
     */
    public void setName(String name) throws PivotException,
    PivotNameException, CellException;

    public void setNullString(String value);

    /**
     * Declares PageWrapException for the item count it receives, in addition to CellException.
     */
    public void setPageWrapCount(int itemCount) throws PageWrapException, CellException;

    public void setDrillDownEnabled(boolean value);

    public void setPreserveFormatting(boolean value);

    public void setRepeatLabelsWhenPrinting(boolean value);

    public void setSubtotalHiddenPageItems(boolean value);

    public void setUseAcrossPageLayout(boolean value);

    public void setUseAutoFormat(boolean value);

    public void setWantColumnGrandTotal(boolean value);

    public void setWantMergedLabels(boolean value);

    public void setWantPrintedTitles(boolean value);

    public void setWantRowGrandTotal(boolean value);

    public boolean subtotalHiddenPageItems();

    public boolean useAcrossPageLayout();

    public boolean useAutoFormat();

    public boolean wantColumnGrandTotal();

    public boolean wantMergedLabels();

    public boolean wantPrintedTitles();

    public boolean wantRowGrandTotal();
}
