/*
 * Builds a ViewDataCellFormatter for each kind of cell in a view table: drill-down, notes, row
 * title, line item description and data cells. Each static method creates a new formatter bound to
 * a row and starts from ViewControl defaults. It then layers settings from the view control, the
 * column, the element, the view level and view row definitions and, for data cells, the view
 * cell's conditional formatting. The methods share no state and need no call order. Within a
 * method the order of setter calls is a precedence order: a later step's setting for the same
 * property follows an earlier one's.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.ImageIcon;

/**
 * The purpose of this class is to control the formatting of cells in View tables on the screen
 */
public class ViewFormatFactory {

    /**
     * The boolean value carries the row's expansion state and the integer value its display level.
     * Rows of type 1 then get a drill-down icon instead of expand/collapse, chosen by whether line
     * items exist and whether a note with visible text exists for this row's key.
     */
    public static ViewDataCellFormatter formatDrillDownCell(Application pApplication, ViewControl pViewComp,
            ViewDataRow pRow, OperatingDataModel pDataModel, ViewData pViewData,
            Version pSelVersion, Year pSelYear) {

        ViewDataCellFormatter vdcf;

        vdcf = new ViewDataCellFormatter(pApplication, pRow);

        vdcf.setBooleanValue(pRow.isExpanded());
        vdcf.setIntegerValue(pRow.getDisplayLevelNo());

        Color cc = pViewComp.getLhsColor();
        vdcf.getFontAndColor().setBackgroundColor(cc);

        // The tooltip names the action a click would take, so an expanded row offers Collapse. For
        // row type 1 both this tooltip and the boolean value are overwritten below.
        if (pRow.isExpanded())
            vdcf.setTooltipText(pApplication.getLocalName("Collapse"));
        else
            vdcf.setTooltipText(pApplication.getLocalName("Expand"));

        if (pRow.getRowType() == 1) {

            boolean noteExists;
            noteExists = false;

            Version noteRowVersion;
            Year noteRowYear;

            noteRowVersion = pSelVersion;
            noteRowYear = pSelYear;

            // When the class outline's combo descriptions are not version-specific (or not
            // year-specific), the note match below compares keys against the user's general
            // version (or the general year) instead of the selected one.
            if ( (!pViewComp.getView().getClassOutline().isComboDescVersionSpecific()))
                noteRowVersion = Version.createGeneralVersion(pApplication
                        .getSessionManager().getUser());
            if ( (!pViewComp.getView().getClassOutline().isComboDescYearSpecific()))
                noteRowYear = Year.createGeneralYear();

            // Now check if notes exist for the current note row version and
            // year
            ArrayList<CellKey> cellNotes = pDataModel.getKeyNotes(pSelVersion);

            // The list is fetched with pSelVersion, and this loop then filters by noteRowVersion,
            // noteRowYear and the row's current key id.
            for (CellKey cellKey : cellNotes) {
                if (cellKey.getVersion().equals(noteRowVersion)
                        && cellKey.getYear().equals(noteRowYear)
                        && cellKey.getKeyId().equals(
                                pRow.getCurrentCellKey().getKeyId())) {
                    // The plain-text length of the HTML note is computed once and stored on the
                    // key, so later renders of the same key reuse it.
                    if (!cellKey.isPlainTextLengthSet()) {
                        int l = Application
                                .getPlainTextLengthForHTML(cellKey.getNote());
                        cellKey.setNotePlainTextLength(l);
                    }

                    // A matching note counts only if its plain-text length is positive. The first
                    // such key ends the search.
                    if (cellKey.getNotePlainTextLength() > 0) {
                        noteExists = true;
                        break;
                    }
                }
            }

            ImageIcon ii;
            ii = null;
            // Four icons cover the combinations of line items present or absent with a note
            // present or absent.
            if (!noteExists) {
                ii = pApplication.getImage(pRow.isLineItems() ? UIConstants.DRILL_DOWN_LI_EXIST : UIConstants.DRILL_DOWN_LI_NONE);
            } else {
                ii = pApplication.getImage(pRow.isLineItems() ? UIConstants.DRILL_DOWN_LI_EXIST_NOTE : UIConstants.DRILL_DOWN_LI_NONE_NOTE);
            }

            pApplication.getImageManager();
            // The icon is scaled through the static ImageManager.getScaledIcon with argument 80,
            // as the notes icon is.
            ii = ImageManager.getScaledIcon(ii, 80);

            // The same icon is used for the on and off states, so the cell looks the same whatever
            // its boolean value.
            vdcf.setOffIcon(ii);
            vdcf.setOnIcon(ii);

            vdcf.setBooleanValue(true);

            // Example: a row with 3 line item rows gets the localised "Drill down to line items"
            // followed by " (3)".
            vdcf.setTooltipText(pApplication
                    .getLocalName("Drill down to line items")
                    + " ("
                    + pRow.getLineItemRows().size() + ")");
        }

        return vdcf;
    }

    /**
     * Only rows of type 0 or 1 can show the note icon. Each failed check returns early, leaving
     * the formatter without icons but with its background and disabled flag already set.
     */
    public static ViewDataCellFormatter formatNotesCell(Application pApplication,
            ViewControl pViewComp, ViewDataRow pRow, ViewData pViewData,
            Version pSelVersion, Year pSelYear) {
        ViewDataCellFormatter vdcf;

        vdcf = new ViewDataCellFormatter(pApplication, pRow);

        vdcf.setBooleanValue(true);
        vdcf.setIntegerValue(0); // By default, note cell is not indented

        Color cc = pViewComp.getLhsColor();
        vdcf.getFontAndColor().setBackgroundColor(cc);

        if ( (pRow.getRowType() == 1)
                || (pRow.getRowType() == 0)) {
            // This is set before any early return, so item rows without notes are also shown
            // disabled.
            vdcf.setShowDisabled(true);

            ElementItem ei = pRow.getElementItem();

            // getItemNotes maps an element item to its notes. A null entry means the item has
            // none.
            ArrayList<ElementItemNote> notes = pViewData.getItemNotes().get(ei);
            if (notes == null) {
                // return blank dfc
                return vdcf;
            }

            Version noteRowVersion;
            Year noteRowYear;

            noteRowVersion = pSelVersion;
            noteRowYear = pSelYear;

            // The element decides whether item notes are kept per version and per year. Otherwise
            // the general version or year is looked up.
            if (! ei.getElement().isItemNoteVersionSpecific()) {
                noteRowVersion = Version.createGeneralVersion(pApplication
                        .getSessionManager().getUser());
            }
            if (! ei.getElement().isItemNoteYearSpecific()) {
                noteRowYear = Year.createGeneralYear();
            }

            // This probe has empty text and is used only for contains and indexOf. The lookup
            // relies on ElementItemNote.equals matching a stored note against this probe.
            ElementItemNote lookingFor = new ElementItemNote(ei, noteRowVersion,
                    noteRowYear, "");

            if (!notes.contains(lookingFor)) {
                return vdcf;
            }

            int i = notes.indexOf(lookingFor);
            if (i < 0)
                return vdcf;

            if (notes.get(i) == null) {
                return vdcf;
            }
            // A note whose text is only whitespace, or whose plain-text length is zero, gets no
            // icon.
            if (notes.get(i).getNote().trim().length() == 0) {
                return vdcf;
            }
            if (notes.get(i).getPlainTextLength() == 0) {
                return vdcf;
            }
            ImageIcon ii = pApplication.getImage(UIConstants.NOTE_EDIT);
            pApplication.getImageManager();
            ii = ImageManager.getScaledIcon(ii, 80);

            vdcf.setOffIcon(ii);
            vdcf.setOnIcon(ii);

        }

        return vdcf;
    }

    /**
     * Applies the title defaults and the view control override, then indentation widths, then bold
     * styling for summary-type rows, or else the view row's left-hand font and colour settings.
     */
    public static ViewDataCellFormatter formatRowTitleCell(Application pApplication,
            ViewControl pViewComp, ViewDataRow pRow, TreeMap<Element, Integer> pMaxItemWidths) {
        ViewDataCellFormatter vdcf;

        vdcf = new ViewDataCellFormatter(pApplication, pRow);

        vdcf.setFont(ViewControl.DEFAULT_FONT);
        vdcf.setBackgroundColor(ViewControl.DEFAULT_TITLE_COLOR);

        if (pViewComp.isOverrideStandardColorAndFonts()) {
            vdcf.setFont(pViewComp.getDefaultFont());
            vdcf.setBackgroundColor(pViewComp.getLhsColor());
        }

        int[] cw;

        cw = new int[2];

        switch (pRow.getRowType()) {
            case 0:
            case 1:

                // The indent is 6 per display level, so level 3 gives 18. The second width is the
                // element id column width when ids are shown, otherwise 0.
                cw[0] = pRow.getDisplayLevelNo() * 6;
                if (pViewComp.isShowElementId())
                    cw[1] = pViewComp.getElementIdColWidth();
                else
                    cw[1] = 0;

                vdcf.setCellWidths(cw);
                // A per-element maximum width from pMaxItemWidths overrides the default. Elements
                // absent from the map get no override.
                if (pMaxItemWidths.containsKey(pRow.getElementItem()
                        .getElement())) {
                    int mw = pMaxItemWidths.get(pRow.getElementItem()
                            .getElement()).intValue();
                    vdcf.setMaxItemWidthOverride(mw);
                }

                break;

            // Types 3 and 4 are indented but have no id column. Other row types get no cell widths
            // at all.
            case 3:
            case 4:
                cw[0] = pRow.getDisplayLevelNo() * 6;
                cw[1] = 0;
                vdcf.setCellWidths(cw);
                break;
        }

        // This switch is independent of the first one: row types 6 to 13 get the current font in
        // bold and alignment code 4.
        switch (pRow.getRowType()) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:

                Font f = vdcf.getFontAndColor().getFont();

                f = CommonUtilities.getBoldFont(f);

                vdcf.setFont(f);
                vdcf.setAlignment(4);

                pRow.getTitle();

                break;

            default:

                // Each of font, background and text colour is taken from the view row only when
                // that row flags it as non-standard. A missing level or row leaves the defaults in
                // place.
                ViewLevel vl = pViewComp.getView().getViewDefinition()
                        .getViewLevel(pRow.getLevelNo());
                ViewRow vr;

                vr = null;
                if (vl != null)
                    vr = vl.getViewRow(pRow.getLevelRowNo());

                if (vr != null) {
                    if (! vr.isLhsFontStd())
                        vdcf.setFont(vr.getLhsFontAndColor().getFont());

                    if (! vr.isLhsBgColorStd())
                        vdcf.setBackgroundColor(vr.getLhsFontAndColor()
                                .getBackgroundColor());

                    if (! vr.isLhsFontColorStd())
                        vdcf.setTextColor(vr.getLhsFontAndColor().getTextColor());
                }

                break;
        }

        return vdcf;
    }

    /**
     * Uses the same layering as the row title, but the background is white when pEditable is set.
     * The level and row come from the parent row, and a non-standard row background replaces white
     * even on editable cells.
     */
    public static ViewDataCellFormatter formatLineItemDescriptionCell(
            Application pApplication, ViewControl pViewComp, ViewDataRow pParentRow,
            boolean pEditable) {
        ViewDataCellFormatter vdcf;

        vdcf = new ViewDataCellFormatter(pApplication, pParentRow);

        vdcf.setFont(ViewControl.DEFAULT_FONT);
        vdcf.setBackgroundColor( (pEditable) ? Color.white
                                : ViewControl.DEFAULT_TITLE_COLOR);

        if (pViewComp.isOverrideStandardColorAndFonts()) {
            vdcf.setFont(pViewComp.getDefaultFont());
            vdcf.setBackgroundColor( (pEditable) ? Color.white
                                    : pViewComp.getLhsColor());
        }

        ViewLevel vl = pViewComp.getView().getViewDefinition().getViewLevel(pParentRow
                .getLevelNo());
        ViewRow vr;

        vr = null;
        if (vl != null)
            vr = vl.getViewRow(pParentRow.getLevelRowNo());

        if (vr != null) {
            if (! vr.isLhsFontStd())
                vdcf.setFont(vr.getLhsFontAndColor().getFont());

            if (! vr.isLhsBgColorStd())
                vdcf.setBackgroundColor(vr.getLhsFontAndColor().getBackgroundColor());

            if (! vr.isLhsFontColorStd())
                vdcf.setTextColor(vr.getLhsFontAndColor().getTextColor());
        }

        return vdcf;
    }

    /**
     * pRowForFormats drives every styling decision, while pRowForValues is bound to the formatter
     * and supplies the value tested by conditional formatting. The steps run in this order: font,
     * background, text colour, decimals, currency, display suppression, sign reversal, pivot row
     * overrides, view cell rules, final visibility and mask.
     */
    public static ViewDataCellFormatter formatDataCell(Application pApplication,
            View pView, ViewControl pViewComp, ViewColumn pViewColumn, ViewDataRow pRowForFormats,
            ViewDataRow pRowForValues, ViewDataCell pCell, boolean pEditable) {
        ViewDataCellFormatter vdcf = new ViewDataCellFormatter(pApplication,
                pRowForValues);

        int rt;

        rt = pRowForFormats.getRowType();

        vdcf.setViewDataCell(pCell);
        //=========================================================
        // Font
        vdcf.setFont(ViewControl.DEFAULT_FONT);

        // The column font replaces the default only when the column overrides standard formatting.
        // Rows of type 6 to 13 then bold whichever font is current.
        if (pViewColumn.isOverrideStandardFormatting())
            vdcf.setFont(pViewColumn.getFontAndColor().getFont());

        switch (rt) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                Font f = vdcf.getFontAndColor().getFont();
                f = CommonUtilities.getBoldFont(f);
                vdcf.setFont(f);
                break;

            default:
                break;
        }
        //=========================================================
        // Background color
        vdcf.setBackgroundColor(ViewControl.DEFAULT_NONUPDATEABLE_CELL_COLOR);

        // Precedence runs from the default, to the view control colour, to the column colour, to
        // white for editable cells. The pivot row step later changes the background only for
        // non-editable cells, while a met conditional format changes it in all cases.
        if (pViewComp.isOverrideStandardColorAndFonts())
            vdcf.setBackgroundColor(pViewComp.getNonUpdateableCellColor());

        if (pViewColumn.isOverrideStandardFormatting())
            vdcf.setBackgroundColor(pViewColumn.getFontAndColor()
                    .getBackgroundColor());

        // Override if editable
        if (pEditable) {
            vdcf.setBackgroundColor(Color.white);
        }
        //=========================================================
        // Text color
        vdcf.setTextColor(Color.black);

        if (pViewColumn.isOverrideStandardFormatting()) {
            if ( (! pEditable)
                    || (! pViewColumn.getFontAndColor().getTextColor().equals(Color.white)))
                vdcf.setTextColor(pViewColumn.getFontAndColor().getTextColor());
            // Editable cells have a white background, so white column text is not used there
        }

        // Row type 6 always gets both lines. Row type 1 may get them later from its pivot view
        // row.
        if (rt == 6) {
            vdcf.setUnderscore(true);
            vdcf.setOverscore(true);
        }

        int noDecs;
        noDecs = 0;

        // The decimal count rises through several layers: the class column (column type 0 only),
        // the column override, the element override (rows 0 and 1), and finally the pivot view
        // row. Example: class 2, column override 0 and a statistical natural-account element with
        // 3 gives 3.
        if (pViewColumn.getColumnType() == 0)
            noDecs = pViewColumn.getClassColumn().getNoDecimals();

        if (pViewColumn.isOverrideClassDecimals())
            noDecs = pViewColumn.getNoDecimals();

        if ( (rt == 1) || (rt == 0)) {
            ElementItem ei = pRowForFormats.getElementItem();
            Element e;

            e = ei.getElement();

            if (e.isOverrideDefaultDecimals()) {
                // A natural-account element picks its statistical or financial decimal count from
                // the item's account type. A non-natural-account element has its own count.
                if (e.isNaturalAccount()) {
                    if (ei.getNatAccountType().equals(
                            "Statistical"))
                        noDecs = e.getNoDecimalsStatistical();
                    else
                        noDecs = e.getNoDecimalsFinancial();
                } else
                    noDecs = e.getNoDecimalsNonNatAccount();
            }

        }

        vdcf.setNoDecimals(noDecs);

        // A currency symbol is applied only when the column displays one and it is non-blank.
        // Statistical natural-account items never get it, and first-line-only columns show it on
        // the top row alone.
        String symbol = pViewColumn.getCurrencySymbol();

        if ( (pViewColumn.isDisplayCurrencySymbol())
                && (symbol != null) && (symbol.trim().length() > 0)) {

            ElementItem ei = pRowForFormats.getElementItem();
            Element e;

            e = ei.getElement();

            // This if has no braces: the whole inner if/else below is its body.
            if (!e.isNaturalAccount()
                || ! ei.getNatAccountType().equals("Statistical"))
                if (!pViewColumn.isCurrencySymbolFirstLineOnly()) {
                    vdcf.setCurrencyIndicator(symbol);
                } else {
                    if (pRowForFormats.isTopRow()) {
                        vdcf.setCurrencyIndicator(symbol);
                    }
                }
        }

        ViewLevel vl = pView.getViewDefinition().getViewLevel(pRowForFormats
                .getLevelNo());

        if (pRowForFormats.isExpanded()
                && (pRowForFormats.getChildCount() > 0)
                && ! (pRowForFormats.getRowType() == 1)) {
            // Expanded parent rows with children are not displayed, except row type 1
            vdcf.setDoNotDisplay(true);
        } else {
            vdcf.setDoNotDisplay(false);
        }

        // Beyond the expanded-parent rule above, a type 0 row at level type 1 on a level with
        // summary type 1 is also hidden.
        if ( (rt == 0)
                && (pRowForFormats.getLevelType() == 1)
                && (vl.getSummaryType() == 1)) {
            vdcf.setDoNotDisplay(true);
        }

        // Reversal from the level applies only to row types 0, 1, 2 and 6.
        if (vl.isReverseDisplayedSign())
            switch (rt) {
                case 0:
                case 1:
                case 2:
                case 6:

                    vdcf.setReverseDisplayedSign(true);
            }

        ViewDataRow naRow = pRowForFormats.getNaturalAccountRow();
        ViewLevel naLevel = null;
        if (naRow != null)
            naLevel = pView.getViewDefinition().getViewLevel(naRow.getLevelNo());

        // The natural account row's level decides credit reversal. For row types 0 to 2, credit
        // items in numeric columns are reversed and shown in red, though the later pivot row and
        // conditional formatting steps can still replace that colour.
        if ( (naRow != null) && (naLevel != null) && naLevel.isReverseNatAcctCredits()) {
            ElementItem natAcct = naRow.getElementItem();
            switch (rt) {
                case 0:
                case 1:
                case 2:

                    if ( (natAcct != null) && natAcct.isNaturalAccountCredit()
                            && pViewColumn.isNumericColumn()) {
                        vdcf.setReverseDisplayedSign(true);
                        vdcf.setTextColor(Color.RED);
                    }

                    break;

                case 6:

                    // The natural account row itself is reversed unless all its siblings are debits
                    if (naRow.equals(pRowForFormats)
                            && ! naRow.allSiblingsNatAcctDebits()) {
                        // In this branch the row's own item is not examined; the second check
                        // covers every other type 6 row.
                        vdcf.setReverseDisplayedSign(true);
                        break;
                    }
                    if ( (natAcct != null) && natAcct.isNaturalAccountCredit()) {
                        vdcf.setReverseDisplayedSign(true);
                    }

                    break;
            }
        }

        // The pivot row's view row can override font, text colour and, for non-editable cells
        // only, the background. For view row types 0 and 1 it can also set decimals, currency and
        // sign, and type 1 adds underscore and overscore.
        ViewDataRow frow = pRowForFormats.getPivotRow();
        ViewLevel fviewLevel;

        fviewLevel = null;

        if (frow != null)
            fviewLevel = pView.getViewDefinition().getViewLevel(frow.getLevelNo());

        ViewRow viewRow;
        viewRow = null;
        if ( (frow != null) && (fviewLevel != null))
            viewRow = fviewLevel.getViewRow(frow.getLevelRowNo());

        if (viewRow != null) {
            if (! viewRow.isFontFromColumn())
                vdcf.setFont(viewRow.getFontAndColor().getFont());

            if ( (! viewRow.isBackgroundColorFromColumn()) && (! pEditable))
                vdcf.setBackgroundColor(viewRow.getFontAndColor()
                        .getBackgroundColor());

            if (! viewRow.isFontColorFromColumn())
                vdcf.setTextColor(viewRow.getFontAndColor().getTextColor());

            if ( (viewRow.getRowType() == 1)
                || (viewRow.getRowType() == 0)) {
                if (! viewRow.isNoDecimalsFromColumn())
                    vdcf.setNoDecimals(viewRow.getNoDecimals());

                if (! viewRow.isCurrSymbolFromColumn())
                    vdcf.setCurrencyIndicator(viewRow.getCurrencySymbol());

                // Sign reversal is only ever switched on here, never cleared.
                if (viewRow.isReverseDisplayedSign())
                    vdcf.setReverseDisplayedSign(true);

                if (viewRow.getRowType() == 1) {
                    if (viewRow.isUnderscore())
                        vdcf.setUnderscore(true);
                    if (viewRow.isOverscore())
                        vdcf.setOverscore(true);
                }
            }
        }

        // With no pivot view row, a single-row pivot level gets a ViewRow built with sequence
        // number 9999 so its view cell can still be looked up.
        ViewRow cviewRow = viewRow;
        if ( (cviewRow == null) && (vl != null) && vl.isPivot()
                && vl.isSingleRow()) {
            cviewRow = new ViewRow(vl);
            cviewRow.setSeqNo(9999);
        }

        if (cviewRow != null) {
            // Do not display locked boolean cells that are not set
            ViewCell vc = pView.getViewDefinition().getViewCell(cviewRow, pViewColumn);

            // A locked boolean cell is hidden when the cell or its data cell is null, or when its
            // trimmed text equals "N" in any case.
            if ( (vc != null) && vc.isLocked() && pViewColumn.isBooleanColumn()) {

                if (pCell == null
                    || pCell.getDataCell() == null
                    || pCell.getDataCell().getText().trim().equalsIgnoreCase("N")) {
                    vdcf.setDoNotDisplay(true);
                }

            }

            if ( (vc != null) && vc.isConditionalFormatting()) {
                // The tested value comes from pRowForValues at the column's sequence number.
                // Conditions 0 and 5 always match, 1 to 4 compare with equal, not equal, greater
                // and less, and 6 and any unlisted code never match. Example: value 150 with
                // condition 3 and cv 100 matches.
                double v = pRowForValues.getValueAt(pViewColumn.getSeqNo());

                boolean conditionMet;
                conditionMet = false;
                double cv = vc.getValue();
                switch (vc.getCondition()) {
                    case 0:
                        conditionMet = true;
                        break;
                    case 1:

                        if (cv == v)
                            conditionMet = true;
                        else
                            conditionMet = false;

                        break;

                    case 2:

                        if (v != cv)
                            conditionMet = true;
                        else
                            conditionMet = false;

                        break;

                    case 3:

                        if (v > cv)
                            conditionMet = true;
                        else
                            conditionMet = false;

                        break;

                    case 4:

                        if (v < cv)
                            conditionMet = true;
                        else
                            conditionMet = false;

                        break;

                    case 5:
                        conditionMet = true;
                        break;

                    case 6:
                        conditionMet = false;
                }

                // A met condition replaces font, text colour and background together, even on
                // editable cells, since nothing later changes them.
                if (conditionMet) {
                    FontAndColor fc = vc.getFontAndColor();

                    vdcf.setFont(fc.getFont());
                    vdcf.setTextColor(fc.getTextColor());
                    vdcf.setBackgroundColor(fc.getBackgroundColor());
                }

            }
        }
        // Non-numeric columns are hidden except on row types 1 and 2. Tree-rel and element-rel
        // columns are then forced visible, overriding every earlier suppression in this method.
        if ( (pRowForFormats.getRowType() != 1)
                && (pRowForFormats.getRowType() != 2)
                && ! pViewColumn.isNumericColumn())
            vdcf.setDoNotDisplay(true);

        if (pViewColumn.isTreeRelColumn() || pViewColumn.isElementRelColumn())
            vdcf.setDoNotDisplay(false);

        // Masked text columns take their mask from the class column.
        if (pViewColumn.isMaskedTextColumn()) {
            vdcf.setMask(pViewColumn.getClassColumn().getTextMask());
        }

        return vdcf;
    }
}
