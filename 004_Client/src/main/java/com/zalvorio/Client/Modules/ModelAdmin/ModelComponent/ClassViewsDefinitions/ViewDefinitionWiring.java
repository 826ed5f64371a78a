/*
 * Binds editor controls to one ViewDefinition through integer ids. Each control reads its value
 * with getObject and writes it back with updateObject. Each id is routed to the view-wide control
 * settings, the view selection, or whichever column, level, row or cell the definition currently
 * holds as selected. setViewDefinition must run first, because it installs the definition and
 * builds the cached rollup tree list that one column id reads. Writes pass the inherited editable,
 * process-change and delayed-update gates, and a write that gets past them can flag the view as
 * dirty. Reads use fresh detached objects when nothing is selected, so controls show defaults.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions;

import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViews.ViewsSubComponent;
import com.zalvorio.Client.Modules.UIShared.ClassVersionColumnSelector.ClassVersionColumn;
import com.zalvorio.Client.Modules.UIShared.ElementRelSelector.ElementRel;
import com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree.ElementTreeLevel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/*
 * ViewDefinitionWiring.java
 * This wires all the standard view additem controls
 */
public class ViewDefinitionWiring extends AbstractWiredDataModel{

    /**
     * The definition being edited. While it is null, updateObject drops every write and getObject
     * returns null for every id.
     */
    private ViewDefinition viewDefinition = null;
    /**
     * The owner passed to the constructor. updateObject uses it to reach the views table model
     * when flagging the view dirty, and getObject uses its application to build the LocalId
     * returned for a cell condition.
     */
    private ViewsSubComponent viewsSubComponent;
    /**
     * Distinct period rollup trees taken from the class columns of the view's class outline. It is
     * rebuilt on each setViewDefinition call. getObject matches the comparative rollup tree
     * against this list so that the instance it returns is the one held here.
     */
    private Vector<Tree> rollupTrees;
    
    /** Creates a new instance of ViewDefinitionWiring */
    public ViewDefinitionWiring(ViewsSubComponent viewsSubComponent) {
        // Only stores the owner. No definition is attached yet, so both getObject and updateObject
        // stay inert until setViewDefinition is called.
        this.viewsSubComponent = viewsSubComponent;
    }

    /**
     * Ids 101 to 116 address the view-wide settings on getViewControl(). Each id is both the write
     * key in updateObject and the read key in getObject, so a new id needs a case in both
     * switches, or it falls to the default branch that prints a warning.
     */
    private static final int VC_ALLOW_BALANCE_EDITS = 101;
    private static final int VC_ALLOW_LINE_EDITS = 102;
    private static final int VC_SUMMARIZED = 103;
    private static final int VC_ADDINS = 104;
    private static final int VC_OVERRIDE_STD_COLORS_AND_FONTS = 105;
    private static final int VC_LHS_COLOR = 106;
    private static final int VC_NON_UPDATABLE_CELL_COLOR = 107;
    private static final int VC_DEFAULT_FONT = 108;
    private static final int VC_SHOW_GRID = 109;
    private static final int VC_OVERRIDE_STD_WIDTHS = 110;
    private static final int VC_SHOW_ELEMENT_ID = 111;
    private static final int VC_ELEMENT_DESC_COL_WIDTH = 112;
    private static final int VC_STD_COL_WIDTH = 113;
    private static final int VC_BALANCE_OPTION = 114;
    private static final int VC_USE_FOR_REPORTING = 115;
    private static final int VC_ALLOW_ROW_DELETE_FOR_LOCKED_COLS = 116;
    
    /**
     * Ids 201 to 215 address getViewSelection(). V_ELEMENT_RANGE is read-only through this class:
     * updateObject ignores it, while getObject returns the selection's element ranges for the
     * editor to change directly.
     */
    private static final int V_SELECTION_TYPE = 201;
    private static final int V_TREE_ELEMENT = 202;
    private static final int V_TREE = 203;
    private static final int V_SHOW_ONLY_VIEWABLE_NODES = 204;
    private static final int V_SHOW_ONE_LEVEL_ONLY = 205;
    private static final int V_SHOW_TREE_LEVEL_ONLY = 206;
    private static final int V_ALLOW_SELECTIONS_BELOW_LEVEL_ONLY = 207;
    private static final int V_ALLOW_SELECTION_BELOW_LEVEL = 208;
    private static final int V_SHOW_ONLY_NODES = 209;
    private static final int V_INITIAL_EXPAND_STATE = 210;
    private static final int V_ELEMENT = 211;
    private static final int V_LIMIT_ELEMENT_RANGE = 212;
    private static final int V_ELEMENT_RANGE = 213;
    private static final int V_BASE_ELEMENT = 214;
    private static final int V_RELATED_ELEMENT = 215;
    
    /**
     * Ids 301 to 380 address the column the definition reports as current. updateObject drops
     * writes when no column is current, and getObject reads from a new ViewColumn instead. The
     * numbering has gaps such as 303, 304 and 313, and those values have no case in either switch.
     */
    private static final int VC_PIVOT = 301;
    private static final int VC_COLUMN_TYPE = 302;
    private static final int VC_DISPLAY_CURRENCY_SYMBOL = 305;
    private static final int VC_CURRENCY_SYMBOL = 306;
    private static final int VC_CURRENCY_SYMBOL_FIRST_LINE_ONLY = 307;
    private static final int VC_OVERRIDE_CLASS_DECIMALS = 308;
    private static final int VC_NO_DECIMALS = 309;
    private static final int VC_ALLOW_VERTICAL_CELL_EXPANSION_TEXT = 310;
    private static final int VC_OVERRIDE_STANDARD_FORMATTING = 311;
    private static final int VC_FONT_AND_COLOR = 312;
    private static final int VC_COLUMN_WIDTH = 315;
    private static final int VC_COLUMN_HIDE_FOR_BALANCE = 316;
    private static final int VC_COLUMN_HIDE_FOR_LINE = 317;
    private static final int VC_CFWD_TOTALS_FROM_LINE_TO_BALANCE = 318;
    private static final int VC_UPDATEABLE_LINE_ITEM = 319;
    private static final int VC_UPDATEABLE_BALANCE = 320;
    private static final int VC_CLASS_COLUMN = 321;
    private static final int VC_FORMULA = 322;
    private static final int VC_COMPARATIVE_TYPE = 323;
    private static final int VC_COMP_CLASS_COLUMN = 324;
    private static final int VC_COMP_ROLLUP_TREE = 325;
    private static final int VC_COMP_ROLLUP_TREE_NODE = 326;
    private static final int VC_COMP_SAME_VERSION = 327;
    private static final int VC_COMP_VERSION = 328;
    private static final int VC_COMP_SAME_YEAR = 329;
    private static final int VC_COMP_YEAR = 330;
    private static final int VC_COMP_YEAR_OFFSET = 331;
    private static final int VC_LOOKUP_TYPE = 335;
    private static final int VC_LOOKUP_ELEMENT = 336;
    private static final int VC_LOOKUP_CLASS = 337;
    private static final int VC_LOOKUP_SAME_VERSION = 338;
    private static final int VC_LOOKUP_SAME_YEAR = 340;
    private static final int VC_LOOKUP_YEAR = 341;
    private static final int VC_LOOKUP_YEAR_OFFSET = 342;
    private static final int VC_LOOKUP_REVERSE_NATACCT_CREDITS = 343;
    private static final int VC_COL_DESCRIPTION_1 = 350;
    private static final int VC_COL_DESCRIPTION_2 = 351;
    private static final int VC_COL_DESCRIPTION_3 = 352;
    private static final int VC_TREE_ELEMENT_RELATIONSHIP = 360;
    private static final int VC_ELEMENT_RELATED_RELATIONSHIP = 370;
    private static final int VC_ROLLUP_AMTS = 371;
    private static final int VC_ELEMENT_REL_DISPLAY_OPT = 380;
    
    /**
     * Ids 400 to 408 address the current view level, under the same rule as columns: no current
     * level means writes are dropped and reads come from a new ViewLevel built on the definition's
     * view.
     */
    private static final int VL_PIVOT = 400;
    private static final int VL_SUMMARY_TYPE = 401;
    private static final int VL_HIDDEN = 402;
    private static final int VL_SHOW_LINE_ITEMS = 403;
    private static final int VL_SINGLE_ROW = 404;
    private static final int VL_LIMIT_ELEMENT_RANGE = 405;
    private static final int VL_ELEMENT_RANGE = 406;
    private static final int VL_REVERSE_DISPLAYED_SIGN = 407; //reverse signage of amts from element tree
    private static final int VL_REVERSE_NAT_ACCT_CREDITS_DEBITS = 408;
    
    /**
     * Ids 500 to 525 address the current view row. VC_COLUMN_FORMULA sits in this range despite
     * its prefix, and both switches handle it as the row's override of the column formula.
     */
    private static final int VR_PIVOT = 500;
    private static final int VC_COLUMN_FORMULA = 501;
    private static final int VR_FORMULA = 502;
    private static final int VR_LIMIT_DATA = 503;
    private static final int VR_CLASS_ELEMENT = 504;
    private static final int VR_FONT_FROM_COLUMN = 510;
    private static final int VR_FONT_COLOR_FROM_COLUMN = 511;
    private static final int VR_BACKGROUND_COLOR_FROM_COLUMN = 512;
    private static final int VR_FONT_AND_COLOR = 513;
    private static final int VR_NO_DECIMALS_FROM_COLUMN = 514;
    private static final int VR_NO_DECIMALS = 515;
    private static final int VR_CURRENCY_SYMBOL_FROM_COLUMN = 516;
    private static final int VR_CURRENCY_SYMBOL = 517;
    private static final int VR_REVERSE_DISPLAYED_SIGN = 518;
    private static final int VR_UNDERSCORE = 519;
    private static final int VR_OVERSCORE = 520;
    private static final int VR_LHS_FONT_STD = 521;
    private static final int VR_LHS_FONT_COLOR_STD = 522;
    private static final int VR_LHS_BG_COLOR_STD = 523;
    private static final int VR_LHS_FONT_AND_COLOR_STD = 524;
    private static final int VR_DEPENDENT_ROWS = 525;
    
    /**
     * Ids 700 to 707 address the current view cell. VCL_PIVOT is never written, and reading it
     * returns the whole definition.
     */
    private static final int VCL_PIVOT = 700;
    private static final int VCL_IGNORE_ROW_COLUMN_CALCULATIONS = 701;
    private static final int VCL_ROW_CALCS_TAKE_PRECEDENCE = 702;
    private static final int VCL_CONDITIONAL_FORMATTING = 703;
    private static final int VCL_CONDITION = 704;
    private static final int VCL_VALUE = 705;
    private static final int VCL_FONT_AND_COLOR = 706;
    private static final int VCL_LOCKED = 707;
    
    /**
     * Applies one control's new value to the definition. Three gates apply first: no definition,
     * not editable, or change processing switched off. If any gate fails, the write is dropped.
     * While updates are delayed, the value is queued and nothing else happens. Otherwise the value
     * is coerced into int, boolean and String forms, and the switch picks the setter for the id.
     * Last, the view may be flagged dirty.
     */
    @Override
    public void updateObject(int id, Object newObject){
        // These gates return before the dirty-flag step at the end, so a dropped write never marks
        // the view as changed.
        if (getViewDefinition() == null) return;
        if (!isEditable()) return;
        if (!isProcessChange()) return;

        // A queued value is not applied here, and the model stays unchanged. getObject reads back
        // some queued values (lookup class, element relationship) so that the control keeps
        // showing its pending choice.
        if (isDelayUpdates()) {
            addDelayedUpdate(id, newObject);
            return;
        }

        // Each id uses only the form that matches its setter. A missing or wrong-typed value
        // leaves the defaults, so null sent to a boolean id writes false, to an int id writes 0,
        // and to a String id writes an empty string. Ids that check instanceof skip the write
        // instead.
        int iNewObject = 0;
        boolean bNewObject = false;
        String sNewObject = "";

        if (newObject != null) {
            if (newObject instanceof Number){
                // The value is truncated, not rounded: a Double of 12.7 becomes 12. A Long outside
                // the int range wraps as Java narrowing does.
                iNewObject = ((Number)newObject).intValue();
            }
            // A value counts as true only if it is a Boolean. For example, the String "true" sent
            // to a boolean id still writes false, because the string goes only into sNewObject.
            if (newObject instanceof Boolean) bNewObject = (Boolean)newObject;
            if (newObject instanceof String) sNewObject = newObject.toString();
        }

        // Cases are grouped by the object they write: the view control, the view selection, the
        // current column, level, row and cell. Object-typed ids check instanceof before casting,
        // so a mismatched value changes nothing.
        switch (id) {
        case VC_ALLOW_BALANCE_EDITS:
            getViewDefinition().getViewControl().setAllowBalanceEdits(bNewObject);
            break;
        case VC_ALLOW_LINE_EDITS:
            getViewDefinition().getViewControl().setAllowLineItemEdits(bNewObject);
            break;
        case VC_SUMMARIZED:
            getViewDefinition().getViewControl().setSummarized(bNewObject);
            break;
        case VC_ADDINS: {
                // The value must be an AddInRelationship pairing an add-in with a flag saying
                // whether it belongs to the view.
                if (!(newObject instanceof AddInRelationship)) break;
                AddInRelationship ar = (AddInRelationship)newObject;
                // Vector.remove drops the first equal entry, if there is one, before the optional
                // re-add. Sending the same add-in as related twice therefore leaves one copy at
                // the end of the list, and sending it as unrelated removes it.
                getViewDefinition().getViewControl().getAddIns().remove(ar.getAddIn());
                if (ar.isRelated()) {
                    getViewDefinition().getViewControl().getAddIns().addElement(ar.getAddIn());
                }                
            }
            break;
        case VC_OVERRIDE_STD_COLORS_AND_FONTS:
            getViewDefinition().getViewControl().setOverrideStandardColorAndFonts(bNewObject);
            break;
        case VC_LHS_COLOR:
            // Colours and the default font keep their old value when the control sends null or a
            // non-matching type, unlike the boolean and int ids in this group.
            if (!(newObject instanceof Color)) break;
            getViewDefinition().getViewControl().setLhsColor((Color)newObject);
            break;
        case VC_NON_UPDATABLE_CELL_COLOR:
            if (!(newObject instanceof Color)) break;
            getViewDefinition().getViewControl().setNonUpdateableCellColor((Color)newObject);
            break;
        case VC_DEFAULT_FONT:
            if (!(newObject instanceof Font)) break;
            getViewDefinition().getViewControl().setDefaultFont((Font)newObject);
            break;
        case VC_SHOW_GRID:
            getViewDefinition().getViewControl().setShowGrid(bNewObject);
            break;
        case VC_OVERRIDE_STD_WIDTHS:
            getViewDefinition().getViewControl().setOverrideStandardWidths(bNewObject);
            break;
        case VC_SHOW_ELEMENT_ID:
            getViewDefinition().getViewControl().setShowElementId(bNewObject);
            break;
        case VC_ELEMENT_DESC_COL_WIDTH:
            // Widths, the balance option and the selection type store the truncated int as given.
            // No range is checked here.
            getViewDefinition().getViewControl().setElementDescColWidth(iNewObject);
            break;
        case VC_STD_COL_WIDTH:
            getViewDefinition().getViewControl().setStdColWidth(iNewObject);
            break;
        case VC_BALANCE_OPTION:
            getViewDefinition().getViewControl().setBalanceOption(iNewObject);
            break;
        case VC_USE_FOR_REPORTING:
            getViewDefinition().getViewControl().setUseForReporting(bNewObject);
            break;
        case VC_ALLOW_ROW_DELETE_FOR_LOCKED_COLS:
            getViewDefinition().getViewControl().setAllowRowDeleteForLockedColumns(bNewObject);
            break;
            
        case V_SELECTION_TYPE:
            getViewDefinition().getViewSelection().setSelectionType(iNewObject);
            break;
        case V_BASE_ELEMENT:
            // The element, tree and tree-level ids in the selection group accept only values of
            // the matching type. A null from a cleared control leaves the previous choice in
            // place.
            if (!(newObject instanceof Element)) break;
            getViewDefinition().getViewSelection().setBaseElement((Element)newObject);
            break;
        case V_RELATED_ELEMENT:
            if (!(newObject instanceof Element)) break;
            getViewDefinition().getViewSelection().setRelatedElement((Element)newObject);
            break;
        case V_TREE_ELEMENT:
            if (!(newObject instanceof Element)) break;
            getViewDefinition().getViewSelection().setTreeElement((Element)newObject);
            break;
        case V_TREE:
            if (!(newObject instanceof Tree)) break;
            getViewDefinition().getViewSelection().setTree((Tree)newObject);
            break;
        case V_SHOW_ONLY_VIEWABLE_NODES:
            getViewDefinition().getViewSelection().setShowOnlyViewableNodes(bNewObject);
            break;
        case V_SHOW_ONE_LEVEL_ONLY:
            getViewDefinition().getViewSelection().setShowOneLevelOnly(bNewObject);
            break;
        case V_SHOW_TREE_LEVEL_ONLY:
            if (!(newObject instanceof TreeLevel)) break;
            getViewDefinition().getViewSelection().setShowTreeLevelOnly((TreeLevel)newObject);
            break;
        case V_ALLOW_SELECTIONS_BELOW_LEVEL_ONLY:
            getViewDefinition().getViewSelection().setAllowSelectionsBelowLevelOnly(bNewObject);
            break;
        case V_ALLOW_SELECTION_BELOW_LEVEL:
            if (!(newObject instanceof TreeLevel)) break;
            getViewDefinition().getViewSelection().setAllowSelectionBelowLevel((TreeLevel)newObject);
            break;
        case V_SHOW_ONLY_NODES:
            getViewDefinition().getViewSelection().setShowOnlyNodes(bNewObject);
            break;
        case V_INITIAL_EXPAND_STATE:
            getViewDefinition().getViewSelection().setInitialExpandState(iNewObject);
            break;
        case V_ELEMENT:
            if (!(newObject instanceof Element)) break;
            getViewDefinition().getViewSelection().setElement((Element)newObject);
            break;            
        case V_LIMIT_ELEMENT_RANGE:
            getViewDefinition().getViewSelection().setLimitElementRange(bNewObject);
            break;            
        // Element ranges are changed by the editor on the list returned from getObject, so this id
        // has nothing to write.
        case V_ELEMENT_RANGE:
            //UI editor only
            break;
        // The column pivot id is read-only. getObject returns the definition's column list for it,
        // and a write does nothing whether or not a column is current.
        case VC_PIVOT:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            break;
        case VC_COLUMN_TYPE:
            // Every column id starts with this check. Without a current column the write is
            // dropped, and it is not applied to the placeholder column getObject builds.
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setColumnType(iNewObject);
            break;
        case VC_DISPLAY_CURRENCY_SYMBOL:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setDisplayCurrencySymbol(bNewObject);
            break;
        case VC_CURRENCY_SYMBOL:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            // A non-String or null value stores an empty string, which clears the symbol rather
            // than leaving it unchanged.
            getViewDefinition().getCurrentViewColumn().setCurrencySymbol(sNewObject);
            break;
        case VC_CURRENCY_SYMBOL_FIRST_LINE_ONLY:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setCurrencySymbolFirstLineOnly(bNewObject);
            break;
        case VC_OVERRIDE_CLASS_DECIMALS:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setOverrideClassDecimals(bNewObject);
            break;
        case VC_NO_DECIMALS:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setNoDecimals(iNewObject);
            break;
        case VC_ALLOW_VERTICAL_CELL_EXPANSION_TEXT:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setAllowVerticalCellExpansionText(bNewObject);
            break;
        case VC_OVERRIDE_STANDARD_FORMATTING:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setOverrideStandardFormatting(bNewObject);
            break;
        case VC_FONT_AND_COLOR:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof FontAndColor)) break;
            getViewDefinition().getCurrentViewColumn().setFontAndColor((FontAndColor)newObject);
            break;
        case VC_COLUMN_WIDTH:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setColumnWidth(iNewObject);
            break;
        case VC_COLUMN_HIDE_FOR_BALANCE:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setColumnHideForBalance(bNewObject);
            break;
        case VC_COLUMN_HIDE_FOR_LINE:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setColumnHideForLine(bNewObject);
            break;
        case VC_CFWD_TOTALS_FROM_LINE_TO_BALANCE:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setCfwdTotalsFromLineToBalance(bNewObject);
            break;
        case VC_UPDATEABLE_LINE_ITEM:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setUpdateableLineItem(bNewObject);
            break;
        case VC_UPDATEABLE_BALANCE:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setUpdateableBalance(bNewObject);
            break;
        case VC_CLASS_COLUMN:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof ClassColumn)) break;
            getViewDefinition().getCurrentViewColumn().setClassColumn((ClassColumn)newObject);
            break;
        case VC_FORMULA:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            // Stored as given. Any parsing or checking of the formula text is outside this class,
            // and null clears it to an empty string.
            getViewDefinition().getCurrentViewColumn().setFormula(sNewObject);
            break;
        case VC_COMPARATIVE_TYPE:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setComparativeType(iNewObject);
            break;
        case VC_COMP_CLASS_COLUMN:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof ClassColumn)) break;
            getViewDefinition().getCurrentViewColumn().setCompClassColumn((ClassColumn)newObject);
            break;
        case VC_COMP_ROLLUP_TREE:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof Tree)) break;
            getViewDefinition().getCurrentViewColumn().setCompRollupTree((Tree)newObject);
            break;
        case VC_COMP_ROLLUP_TREE_NODE:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            // Clearing the control, by sending null, stores a node on an unnamed Tree with id -1.
            // That keeps the column's node non-null for the equals check in getObject's
            // comparative rollup tree case.
            if (newObject == null) {
                getViewDefinition().getCurrentViewColumn().setCompRollupTreeNode(new TreeNode(new Tree(""), -1));
            }
            // After the null branch this check also fails, because null is not a TreeNode, so the
            // placeholder stays and the case ends.
            if (!(newObject instanceof TreeNode)) break;
            getViewDefinition().getCurrentViewColumn().setCompRollupTreeNode((TreeNode)newObject);
            break;
        case VC_COMP_SAME_VERSION:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setCompSameVersion(bNewObject);
            // Toggling same-version changes what the comparative version control should show, so
            // the wired model is asked to refresh that id right after the flag is stored.
            updateWiredModel(VC_COMP_VERSION);
            break;
        case VC_COMP_VERSION:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof Version)) break;
            getViewDefinition().getCurrentViewColumn().setCompVersion((Version)newObject);
            break;
        case VC_COMP_SAME_YEAR:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setCompSameYear(bNewObject);
            // Same pattern as the version flag: the comparative year control is refreshed every
            // time same-year changes, whichever way it is set.
            updateWiredModel(VC_COMP_YEAR);
            break;
        case VC_COMP_YEAR:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof Year)) break;
            getViewDefinition().getCurrentViewColumn().setCompYear((Year)newObject);
            break;
        case VC_COMP_YEAR_OFFSET:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setCompYearOffset(iNewObject);
            break;
        case VC_LOOKUP_TYPE:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setLookupType(iNewObject);
            break;
        case VC_LOOKUP_ELEMENT:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof Element)) break;
            getViewDefinition().getCurrentViewColumn().setLookupElement((Element)newObject);
            break;
        case VC_LOOKUP_CLASS: {
                //ClassOutline, Version, classColumn
                if (getViewDefinition().getCurrentViewColumn() == null) break;
                // The selector hands back one ClassVersionColumn. Its class outline, version and
                // class column are stored as three separate lookup fields, and getObject
                // reassembles them into a new object.
                if (!(newObject instanceof ClassVersionColumn)) break;
                ClassVersionColumn cvc = (ClassVersionColumn)newObject;
                getViewDefinition().getCurrentViewColumn().setLookupClass(cvc.getClassOutline());
                getViewDefinition().getCurrentViewColumn().setLookupVersion(cvc.getVersion());
                getViewDefinition().getCurrentViewColumn().setLookupClassColumn(cvc.getClassColumn());
            }
            break;
        case VC_LOOKUP_SAME_VERSION:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setLookupSameVersion(bNewObject);
            break;
        case VC_LOOKUP_SAME_YEAR:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setLookupSameYear(bNewObject);
            // The lookup year control is refreshed only when same-year is switched off, which is
            // when that control applies. Switching it on stores the flag without a refresh.
            if (!bNewObject) updateWiredModel(VC_LOOKUP_YEAR);
            break;
        case VC_LOOKUP_YEAR:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof Year)) break;
            getViewDefinition().getCurrentViewColumn().setLookupYear((Year)newObject);
            break;
        case VC_LOOKUP_YEAR_OFFSET:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setLookupYearOffset(iNewObject);
            break;
        case VC_LOOKUP_REVERSE_NATACCT_CREDITS:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setLookupReverseNACredits(bNewObject);
            break;
            
            
        case VC_COL_DESCRIPTION_1:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            // The three description ids map to descriptor indexes 0, 1 and 2. The column is
            // assumed to hold at least three descriptors.
            getViewDefinition().getCurrentViewColumn().getColumnDescriptor(0).setDescription(sNewObject);
            break;
        case VC_COL_DESCRIPTION_2:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().getColumnDescriptor(1).setDescription(sNewObject);
            break;
        case VC_COL_DESCRIPTION_3:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().getColumnDescriptor(2).setDescription(sNewObject);
            break;
        case VC_TREE_ELEMENT_RELATIONSHIP: //where tree element = baseElement and related element an element.
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            if (!(newObject instanceof ElementTreeLevel)) break;
            // This case has no braces, so etl is scoped to the whole switch body. It unpacks the
            // selector's element, tree and tree level into three column fields.
            ElementTreeLevel etl = (ElementTreeLevel)newObject;
            getViewDefinition().getCurrentViewColumn().setTreeElementRelationship(etl.getElement());
            getViewDefinition().getCurrentViewColumn().setRelationshipTree(etl.getTree());
            getViewDefinition().getCurrentViewColumn().setRelationshipTreeLevel(etl.getTreeLevel());
            // A negative level number marks the relationship as using the lowest level. For
            // example, levelNo -1 sets lowestLevel true, while 0 or 3 sets it false. The level
            // itself is stored either way.
            if (etl.getTreeLevel().getLevelNo() < 0) {
                getViewDefinition().getCurrentViewColumn().setLowestLevel(true);
            } else {
                getViewDefinition().getCurrentViewColumn().setLowestLevel(false);
            }
            
            break;
        case VC_ELEMENT_RELATED_RELATIONSHIP: {
                if (getViewDefinition().getCurrentViewColumn() == null) break;
                if (!(newObject instanceof ElementRel)) break;
                // The pair from the element-relationship selector is split into the column's base
                // and related element. getObject rebuilds an ElementRel from the same two fields.
                ElementRel er = (ElementRel)newObject;
                getViewDefinition().getCurrentViewColumn().setBaseElement(er.getBaseElement());
                getViewDefinition().getCurrentViewColumn().setRelatedElement(er.getRelatedElement());
            }
            break;
        case VC_ROLLUP_AMTS: {
                if (getViewDefinition().getCurrentViewColumn() == null) break;
                getViewDefinition().getCurrentViewColumn().setRollupColumnAmts(bNewObject);
            }
            break;
        case VC_ELEMENT_REL_DISPLAY_OPT:
            if (getViewDefinition().getCurrentViewColumn() == null) break;
            getViewDefinition().getCurrentViewColumn().setRelationshipDisplayOption(iNewObject);
        case VL_PIVOT:
            // The level pivot id is read-only. getObject returns the definition's level list for
            // it, so the write path has nothing to store.
            if (getViewDefinition().getCurrentViewLevel() == null) break;
            break;
        case VL_SUMMARY_TYPE:
            if (getViewDefinition().getCurrentViewLevel() == null) break;
            getViewDefinition().getCurrentViewLevel().setSummaryType(iNewObject);
            break;
        case VL_HIDDEN:
            if (getViewDefinition().getCurrentViewLevel() == null) break;
            getViewDefinition().getCurrentViewLevel().setHidden(bNewObject);
            break;
        case VL_SHOW_LINE_ITEMS:
            if (getViewDefinition().getCurrentViewLevel() == null) break;
            getViewDefinition().getCurrentViewLevel().setShowLineItems(bNewObject);
            break;
        case VL_SINGLE_ROW:
            if (getViewDefinition().getCurrentViewLevel() == null) break;
            getViewDefinition().getCurrentViewLevel().setSingleRow(bNewObject);
            break;
        case VL_LIMIT_ELEMENT_RANGE:
            if (getViewDefinition().getCurrentViewLevel() == null) break;
            getViewDefinition().getCurrentViewLevel().setLimitElementRange(bNewObject);
            break;
        case VL_ELEMENT_RANGE:
            //UI editor only
            break;
        case VL_REVERSE_DISPLAYED_SIGN:
            if (getViewDefinition().getCurrentViewLevel() == null) break;
            getViewDefinition().getCurrentViewLevel().setReverseDisplayedSign(bNewObject);
            break;
        case VL_REVERSE_NAT_ACCT_CREDITS_DEBITS:
            if (getViewDefinition().getCurrentViewLevel() == null) break;
            getViewDefinition().getCurrentViewLevel().setReverseNatAcctCredits(bNewObject);
            break;
        // Reading the row pivot returns the current (or placeholder) level, and writing it does
        // nothing.
        case VR_PIVOT:
            break;
        case VC_COLUMN_FORMULA:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            // Despite its prefix, this id writes the current row's override-column-formula flag,
            // not a column field.
            getViewDefinition().getCurrentViewRow().setOverrideColFormula(bNewObject);
            break;
        case VR_FORMULA:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setFormula(sNewObject);
            break;
        case VR_LIMIT_DATA:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setLimitData(bNewObject);
            break;
        case VR_CLASS_ELEMENT:
            //UI editor only
            break;
        case VR_FONT_FROM_COLUMN:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setFontFromColumn(bNewObject);
            break;
        case VR_FONT_COLOR_FROM_COLUMN:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setFontColorFromColumn(bNewObject);
            break;
        case VR_BACKGROUND_COLOR_FROM_COLUMN:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setBackgroundColorFromColumn(bNewObject);
            break;
        case VR_FONT_AND_COLOR:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            if (!(newObject instanceof FontAndColor)) break;
            getViewDefinition().getCurrentViewRow().setFontAndColor((FontAndColor)newObject);
            break;
        case VR_NO_DECIMALS_FROM_COLUMN:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setNoDecimalsFromColumn(bNewObject);
            break;
        case VR_NO_DECIMALS:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setNoDecimals(iNewObject);
            break;
        case VR_CURRENCY_SYMBOL_FROM_COLUMN:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setCurrSymbolFromColumn(bNewObject);
            break;
        case VR_CURRENCY_SYMBOL:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setCurrencySymbol(sNewObject);
            break;
        case VR_REVERSE_DISPLAYED_SIGN:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setReverseDisplayedSign(bNewObject);
            break;
        case VR_UNDERSCORE:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setUnderscore(bNewObject);
            break;
        case VR_OVERSCORE:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setOverscore(bNewObject);
            break;
        case VR_LHS_FONT_STD:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setLhsFontStd(bNewObject);
            break;
        case VR_LHS_FONT_COLOR_STD:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setLhsFontColorStd(bNewObject);
            break;
        case VR_LHS_BG_COLOR_STD:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            getViewDefinition().getCurrentViewRow().setLhsBgColorStd(bNewObject);
            break;
        case VR_LHS_FONT_AND_COLOR_STD:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            if (!(newObject instanceof FontAndColor)) break;
            getViewDefinition().getCurrentViewRow().setLhsFontAndColor((FontAndColor)newObject);
            break;
        case VR_DEPENDENT_ROWS:
            if (getViewDefinition().getCurrentViewRow() == null) break;
            if (!(newObject instanceof List)) break;
            // The incoming list is copied, so the row does not share the control's list. The raw
            // cast means element types are not checked when the list is copied.
            List<ViewRow> viewRows = new ArrayList<ViewRow>();
            viewRows.addAll((List)newObject);
            getViewDefinition().getCurrentViewRow().setDependentRows(viewRows);
            break;
        case VCL_PIVOT:
            break;
        case VCL_IGNORE_ROW_COLUMN_CALCULATIONS:
            if (getViewDefinition().getCurrentViewCell() == null) break;
            getViewDefinition().getCurrentViewCell().setIgnoreCalculations(bNewObject);
            break;
        case VCL_ROW_CALCS_TAKE_PRECEDENCE:
            if (getViewDefinition().getCurrentViewCell() == null) break;
            getViewDefinition().getCurrentViewCell().setRowCalcsTakePrecedence(bNewObject);
            break;
        case VCL_CONDITIONAL_FORMATTING:
            if (getViewDefinition().getCurrentViewCell() == null) break;
            getViewDefinition().getCurrentViewCell().setConditionalFormatting(bNewObject);
            break;
        case VCL_CONDITION:
            if (getViewDefinition().getCurrentViewCell() == null) break;
            if (!(newObject instanceof LocalId)) break;
            // Only the numeric id inside the LocalId is stored. getObject wraps that id in a new
            // LocalId again when it is read.
            getViewDefinition().getCurrentViewCell().setCondition(((LocalId)newObject).getId());
            break;
        case VCL_VALUE:
            if (getViewDefinition().getCurrentViewCell() == null) break;
            if (!(newObject instanceof Number)) break;
            // Any Number is accepted and widened to double, so an Integer 5 is stored as 5.0. A
            // null or non-number leaves the value unchanged.
            getViewDefinition().getCurrentViewCell().setValue(((Number)newObject).doubleValue());
            break;
        case VCL_FONT_AND_COLOR: {
                if (getViewDefinition().getCurrentViewCell() == null) break;
                if (!(newObject instanceof FontAndColor)) break;
                FontAndColor fc = (FontAndColor)newObject;
                getViewDefinition().getCurrentViewCell().setFontAndColor(fc);
            }
            break;
        case VCL_LOCKED:
            if (getViewDefinition().getCurrentViewCell() == null) break;
            getViewDefinition().getCurrentViewCell().setLocked(bNewObject);
            break;
        // Id 9999 is accepted and ignored without the warning the default branch prints.
        case 9999:
            break;
        default:
            // Unknown ids only print a console message. Control then reaches the dirty-flag step
            // below like any other id.
            System.out.println(id + " CHECK VIEW DEFINITION WIRING FOR UNHANDLED OBJECT ID");
            break;
                
        }

        // need to flag viewdefinition as dirty
        if (isRegisterChange() && getViewDefinition().getView() != null) {
            // This runs after the switch whatever the case did, including cases that skipped the
            // write because of a type mismatch or a missing selection. The table model entry and
            // the view's changed flag are both set, provided change registration is on and the
            // definition has a view.
            getViewsSubComponent().getViewsTableModel().setDirty(viewDefinition.getView());
            getViewDefinition().getView().setChanged(true);
        }

    }

    /**
     * Returns the current value for one control id, boxed by autoboxing for primitives. It returns
     * null when there is no definition, for unknown ids, and when any getter throws. Several ids
     * report derived values that depend on where the current level sits in the definition, not
     * only the raw stored field.
     */
    @Override
    public Object getObject(int id) {
    
        if (getViewDefinition() == null) return null;

        // Placeholder objects are built in dependency order. The row placeholder hangs off the
        // level, real or new, and the cell placeholder off that row and column. Reads then never
        // need null checks, and these objects are not attached to the definition by this code.
        ViewColumn viewColumn = getViewDefinition().getCurrentViewColumn();
        if (viewColumn == null) viewColumn = new ViewColumn(getViewDefinition().getView());
        ViewLevel viewLevel = getViewDefinition().getCurrentViewLevel();
        if (viewLevel == null) viewLevel = new ViewLevel(getViewDefinition().getView());
        ViewRow viewRow = getViewDefinition().getCurrentViewRow();
        if (viewRow == null) viewRow = new ViewRow(viewLevel);
        ViewCell viewCell = getViewDefinition().getCurrentViewCell();
        if (viewCell == null) viewCell = new ViewCell(viewRow, viewColumn);
        
        // Any exception from a getter is printed and turned into a null return, so a control bound
        // to a failing id shows no value instead of breaking the editor.
        try {

            switch (id) {
            case VC_ALLOW_BALANCE_EDITS:
                return getViewDefinition().getViewControl().isAllowBalanceEdits();
            case VC_ALLOW_LINE_EDITS:
                return getViewDefinition().getViewControl().isAllowLineItemEdits();
            case VC_SUMMARIZED:
                return getViewDefinition().getViewControl().isSummarized();
            case VC_ADDINS:
                return getViewDefinition().getViewControl().getAddIns();
            case VC_OVERRIDE_STD_COLORS_AND_FONTS:
                return getViewDefinition().getViewControl().isOverrideStandardColorAndFonts();
            case VC_LHS_COLOR:
                return getViewDefinition().getViewControl().getLhsColor();
            case VC_NON_UPDATABLE_CELL_COLOR:
                return getViewDefinition().getViewControl().getNonUpdateableCellColor();
            case VC_DEFAULT_FONT:
                return getViewDefinition().getViewControl().getDefaultFont();
            case VC_SHOW_GRID:
                return getViewDefinition().getViewControl().isShowGrid();
            case VC_OVERRIDE_STD_WIDTHS:
                return getViewDefinition().getViewControl().isOverrideStandardWidths();
            case VC_SHOW_ELEMENT_ID:
                return getViewDefinition().getViewControl().isShowElementId();
            case VC_ELEMENT_DESC_COL_WIDTH:
                return getViewDefinition().getViewControl().getElementDescColWidth();
            case VC_STD_COL_WIDTH:
                return getViewDefinition().getViewControl().getStdColWidth();
            case VC_BALANCE_OPTION:
                return getViewDefinition().getViewControl().getBalanceOption();
            case VC_USE_FOR_REPORTING:
                // Reported as on when either the view's own flag or its used-by-reports flag is
                // set. The control can therefore show checked even though updateObject has stored
                // false.
                return (getViewDefinition().getViewControl().isUseForReporting() || getViewDefinition().getViewControl().isUsedByReports());
            case VC_ALLOW_ROW_DELETE_FOR_LOCKED_COLS:
                return getViewDefinition().getViewControl().isAllowRowDeleteForLockedColumns();
                
            case V_SELECTION_TYPE:
                return getViewDefinition().getViewSelection().getSelectionType();
            case V_BASE_ELEMENT:
                return getViewDefinition().getViewSelection().getBaseElement();
            case V_RELATED_ELEMENT:
                return getViewDefinition().getViewSelection().getRelatedElement();
            case V_TREE_ELEMENT:
                return getViewDefinition().getViewSelection().getTreeElement();
            case V_TREE:
                return getViewDefinition().getViewSelection().getTree();
            case V_SHOW_ONLY_VIEWABLE_NODES:
                return getViewDefinition().getViewSelection().isShowOnlyViewableNodes();
            case V_SHOW_ONE_LEVEL_ONLY:
                return getViewDefinition().getViewSelection().isShowOneLevelOnly();
            case V_SHOW_TREE_LEVEL_ONLY:
                return getViewDefinition().getViewSelection().getShowTreeLevelOnly();
            case V_ALLOW_SELECTIONS_BELOW_LEVEL_ONLY:
                return getViewDefinition().getViewSelection().isAllowSelectionsBelowLevelOnly();
            case V_ALLOW_SELECTION_BELOW_LEVEL:
                return getViewDefinition().getViewSelection().getAllowSelectionBelowLevel();
            case V_SHOW_ONLY_NODES:
                return getViewDefinition().getViewSelection().isShowOnlyNodes();
            case V_INITIAL_EXPAND_STATE:
                return getViewDefinition().getViewSelection().getInitialExpandState();
            case V_ELEMENT:
                return getViewDefinition().getViewSelection().getElement();
            case V_LIMIT_ELEMENT_RANGE:
                return getViewDefinition().getViewSelection().isLimitElementRange();
            case V_ELEMENT_RANGE:
                // Returns the selection's range collection itself, which the editor changes
                // directly. That is why updateObject ignores this id.
                return getViewDefinition().getViewSelection().getElementRanges();
                
            case VC_PIVOT:
                // The pivot ids return whole collections, the definition's columns here and its
                // levels for VL_PIVOT, for controls that choose the current item.
                return getViewDefinition().getViewColumns();
            case VC_COLUMN_TYPE:
                return viewColumn.getColumnType();
            case VC_DISPLAY_CURRENCY_SYMBOL:
                return viewColumn.isDisplayCurrencySymbol();
            case VC_CURRENCY_SYMBOL:
                return viewColumn.getCurrencySymbol();
            case VC_CURRENCY_SYMBOL_FIRST_LINE_ONLY:
                return viewColumn.isCurrencySymbolFirstLineOnly();
            case VC_OVERRIDE_CLASS_DECIMALS:
                return viewColumn.isOverrideClassDecimals();
            case VC_NO_DECIMALS:
                return viewColumn.getNoDecimals();
            case VC_ALLOW_VERTICAL_CELL_EXPANSION_TEXT:
                return viewColumn.isAllowVerticalCellExpansionText();
            case VC_OVERRIDE_STANDARD_FORMATTING:
                return viewColumn.isOverrideStandardFormatting();
            case VC_FONT_AND_COLOR:
                return viewColumn.getFontAndColor();
            case VC_COLUMN_WIDTH:
                return viewColumn.getColumnWidth();
            case VC_COLUMN_HIDE_FOR_BALANCE:
                return viewColumn.isColumnHideForBalance();
            case VC_COLUMN_HIDE_FOR_LINE:
                return viewColumn.isColumnHideForLine();
            case VC_CFWD_TOTALS_FROM_LINE_TO_BALANCE:
                return viewColumn.isCfwdTotalsFromLineToBalance();
            case VC_UPDATEABLE_LINE_ITEM:
                return viewColumn.isUpdateableLineItem();
            case VC_UPDATEABLE_BALANCE:
                return viewColumn.isUpdateableBalance();
            case VC_CLASS_COLUMN:
                return viewColumn.getClassColumn();
            case VC_FORMULA:
                return viewColumn.getFormula();
            case VC_COMPARATIVE_TYPE:
                return viewColumn.getComparativeType();
            case VC_COMP_CLASS_COLUMN:
                return viewColumn.getCompClassColumn();
            case VC_COMP_ROLLUP_TREE: {
                    // When the column still holds the placeholder node and rollup trees exist,
                    // this read defaults the comparative tree to the first tree in the list and
                    // stores it on the column before returning it. This happens even on the
                    // placeholder column when none is selected.
                    if (viewColumn.getCompRollupTreeNode().equals(TreeNode.placeHolderTreeNode) && rollupTrees.size() > 0) {
                        viewColumn.setCompRollupTree(rollupTrees.get(0));
                        return rollupTrees.get(0);
                    }
                    // Looking the tree up in the list by equals returns the list's own instance,
                    // matching an entry in a control filled from rollupTrees. A tree not in the
                    // list is returned as stored on the column.
                    int index = rollupTrees.indexOf(viewColumn.getCompRollupTree());
                    if (index >= 0) return rollupTrees.get(index);
                    return viewColumn.getCompRollupTree();
                }
            case VC_COMP_ROLLUP_TREE_NODE:
                return viewColumn.getCompRollupTreeNode();
            case VC_COMP_SAME_VERSION:
                return viewColumn.isCompSameVersion();
            case VC_COMP_VERSION:
                return viewColumn.getCompVersion();
            case VC_COMP_SAME_YEAR:
                return viewColumn.isCompSameYear();
            case VC_COMP_YEAR:
                return viewColumn.getCompYear();
            case VC_COMP_YEAR_OFFSET:
                return viewColumn.getCompYearOffset();
                
            case VC_LOOKUP_TYPE:
                return viewColumn.getLookupType();
            case VC_LOOKUP_ELEMENT:
                return viewColumn.getLookupElement();
            case VC_LOOKUP_CLASS:{
                    // While updates are delayed, the pending selector value is returned so that
                    // the control keeps showing the user's choice until the queue is applied.
                    if (isDelayUpdates() && getObjectFromDelayedUpdates(VC_LOOKUP_CLASS) != null) return getObjectFromDelayedUpdates(VC_LOOKUP_CLASS);
                    // Rebuilt on each read from the three lookup fields updateObject stored
                    // separately, so the returned object is a fresh instance every time.
                    ClassVersionColumn cvc = new ClassVersionColumn(viewColumn.getLookupClass(), viewColumn.getLookupVersion(), viewColumn.getLookupClassColumn());
                    return cvc;
            }
            case VC_LOOKUP_SAME_VERSION:
                return viewColumn.isLookupSameVersion();
            case VC_LOOKUP_SAME_YEAR:
                return viewColumn.isLookupSameYear();
            case VC_LOOKUP_YEAR:
                return viewColumn.getLookupYear();
            case VC_LOOKUP_YEAR_OFFSET:
                return viewColumn.getLookupYearOffset();
            case VC_LOOKUP_REVERSE_NATACCT_CREDITS:
                return viewColumn.isLookupReverseNACredits();
                
            case VC_COL_DESCRIPTION_1:
                return viewColumn.getColumnDescriptor(0).getDescription();
            case VC_COL_DESCRIPTION_2:
                return viewColumn.getColumnDescriptor(1).getDescription();
            case VC_COL_DESCRIPTION_3:
                return viewColumn.getColumnDescriptor(2).getDescription();
            case VC_TREE_ELEMENT_RELATIONSHIP: {
                    // Rebuilt from the three relationship fields. lowestLevel is not copied back;
                    // updateObject derives it from the tree level number on each write.
                    ElementTreeLevel etl = new ElementTreeLevel();
                    etl.setElement(viewColumn.getTreeElementRelationship());
                    etl.setTree(viewColumn.getRelationshipTree());
                    etl.setTreeLevel(viewColumn.getRelationshipTreeLevel());
                    return etl;
            }
            case VC_ELEMENT_RELATED_RELATIONSHIP: {
                    // Same delayed-update rule as the lookup class: a queued ElementRel wins over
                    // the stored base and related elements.
                    if (isDelayUpdates() && getObjectFromDelayedUpdates(VC_ELEMENT_RELATED_RELATIONSHIP) != null) return getObjectFromDelayedUpdates(VC_ELEMENT_RELATED_RELATIONSHIP);
                    ElementRel er = new ElementRel();
                    er.setBaseElement(viewColumn.getBaseElement());
                    er.setRelatedElement(viewColumn.getRelatedElement());
                    return er;
            }
            case VC_ROLLUP_AMTS:
                return viewColumn.isRollupColumnAmts();
            case VC_ELEMENT_REL_DISPLAY_OPT:
                return viewColumn.getRelationshipDisplayOption();
                
            case VL_PIVOT:
                return getViewDefinition().getViewLevels();
            case VL_SUMMARY_TYPE: 
                // Levels at or below the pivot always report 0, whatever is stored. Above the
                // pivot, a stored 0 is shown as 4 and any other value as stored. For example,
                // stored 0 returns 4 and stored 2 returns 2.
                if (getViewDefinition().isPivotOrBelow(viewLevel)) return 0;
                if (viewLevel.getSummaryType() == 0) return 4;
                return viewLevel.getSummaryType();
            case VL_HIDDEN:
                // These three flags only report their stored value when the level qualifies: it
                // can be hidden, it is the lowest level, or it is the pivot level. Otherwise they
                // read false, without changing what is stored.
                if (!getViewDefinition().canHideLevel(viewLevel)) return false;
                return viewLevel.isHidden();
            case VL_SHOW_LINE_ITEMS:
                if (!getViewDefinition().isLowestLevel(viewLevel)) return false;
                return viewLevel.isShowLineItems();
            case VL_SINGLE_ROW:
                if (!viewLevel.isPivot()) return false;
                return viewLevel.isSingleRow();
            case VL_LIMIT_ELEMENT_RANGE:
                return viewLevel.isLimitElementRange();
            case VL_ELEMENT_RANGE:
                return viewLevel.getElementRanges();
            case VL_REVERSE_DISPLAYED_SIGN:
                return viewLevel.isReverseDisplayedSign();
            case VL_REVERSE_NAT_ACCT_CREDITS_DEBITS:
                return viewLevel.isReverseNatAcctCredits();
            case VR_PIVOT:
                // The row pivot returns the current level, or the placeholder level when none is
                // selected.
                return viewLevel;
            case VC_COLUMN_FORMULA:
                return viewRow.isOverrideColFormula();
            case VR_FORMULA:
                return viewRow.getFormula();
            case VR_LIMIT_DATA:
                return viewRow.isLimitData();
            case VR_CLASS_ELEMENT:
                return viewRow.getRanges();
            case VR_FONT_FROM_COLUMN:
                return viewRow.isFontFromColumn();
            case VR_FONT_COLOR_FROM_COLUMN:
                return viewRow.isFontColorFromColumn();
            case VR_BACKGROUND_COLOR_FROM_COLUMN:
                return viewRow.isBackgroundColorFromColumn();
            case VR_FONT_AND_COLOR:
                return viewRow.getFontAndColor();
            case VR_NO_DECIMALS_FROM_COLUMN:
                return viewRow.isNoDecimalsFromColumn();
            case VR_NO_DECIMALS:
                return viewRow.getNoDecimals();
            case VR_CURRENCY_SYMBOL_FROM_COLUMN:
                return viewRow.isCurrSymbolFromColumn();
            case VR_CURRENCY_SYMBOL:
                return viewRow.getCurrencySymbol();
            case VR_REVERSE_DISPLAYED_SIGN:
                return viewRow.isReverseDisplayedSign();
            case VR_UNDERSCORE:
                return viewRow.isUnderscore();
            case VR_OVERSCORE:
                return viewRow.isOverscore();
            case VR_LHS_FONT_STD:
                return viewRow.isLhsFontStd();
            case VR_LHS_FONT_COLOR_STD:
                return viewRow.isLhsFontColorStd();
            case VR_LHS_BG_COLOR_STD:
                return viewRow.isLhsBgColorStd();
            case VR_LHS_FONT_AND_COLOR_STD:
                return viewRow.getLhsFontAndColor();
            case VR_DEPENDENT_ROWS:
                return viewRow.getDependentRows();
            case VCL_PIVOT:
                // The cell pivot returns the whole definition, which the cell controls use to
                // reach rows and columns.
                return getViewDefinition();
            case VCL_IGNORE_ROW_COLUMN_CALCULATIONS:
                return viewCell.isIgnoreCalculations();
            case VCL_ROW_CALCS_TAKE_PRECEDENCE:
                return viewCell.isRowCalcsTakePrecedence();
            case VCL_CONDITIONAL_FORMATTING:
                return viewCell.isConditionalFormatting();
            case VCL_CONDITION:
                // A new LocalId is built on every read from the stored condition id, the owner's
                // application and an empty string. Callers get a new instance each time.
                return new LocalId(viewsSubComponent.getApplication(), viewCell.getCondition(), "");
            case VCL_VALUE:
                return viewCell.getValue();
            case VCL_FONT_AND_COLOR:
                return viewCell.getFontAndColor();
            case VCL_LOCKED:
                return viewCell.isLocked();

            default:
                // Unknown ids print a warning and leave the switch, which falls through to the
                // null return below.
                System.out.println(id + " CHECK VIEW DEFINITION WIRING FOR UNHANDLED OBJECT ID");
                break;
                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public ViewDefinition getViewDefinition() {
        return viewDefinition;
    }

    /**
     * Installs the definition and rebuilds the rollup tree cache. The definition must be non-null
     * with a view and a class outline, since getRollupTreeList dereferences both before returning.
     */
    public void setViewDefinition(ViewDefinition viewDefinition) {
        this.viewDefinition = viewDefinition;
        // The field is assigned first because getRollupTreeList reads the definition through
        // getViewDefinition(). Reversing these lines would build the list from the previous
        // definition.
        rollupTrees = getRollupTreeList();
    }

    public ViewsSubComponent getViewsSubComponent(){
        return viewsSubComponent;
    }
    

    /**
     * Walks the class columns of the definition's class outline in order and collects each
     * distinct tree behind a column's period rollup node, keeping first-seen order. For example,
     * columns A and B on tree T1, C on T2, and D with node id -1 give [T1, T2].
     */
    public Vector<Tree> getRollupTreeList() {
        ClassOutline co = getViewDefinition().getView().getClassOutline();
        Vector<Tree> rollupTreesList = new Vector<Tree>();
        for (ClassColumn cc : co.getClassColumns()) {
            TreeNode tn = cc.getPeriodRollupTreeNode();
            // A column counts only when its node and tree exist, the tree id is not blank after
            // trimming, and the node id is zero or more. That excludes placeholder nodes such as
            // the id -1 node updateObject stores when the control is cleared.
            if (tn != null && tn.getTree() != null && tn.getTree().getTreeId().trim().length() != 0 && tn.getNodeUniqueId() >= 0) {
                Tree tree = tn.getTree();
                // Duplicates are detected with Vector.contains, which uses equals. Two columns
                // sharing a tree add it once, at the position of the first such column.
                if (rollupTreesList.contains(tree)) continue;
                rollupTreesList.addElement(tree);
            }
        }
        // A new Vector is returned on every call. setViewDefinition stores it in rollupTrees, and
        // getObject's comparative rollup tree case indexes into it.
        return rollupTreesList;
    }        
}
