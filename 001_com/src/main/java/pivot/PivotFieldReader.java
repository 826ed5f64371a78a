/*
 * Fills a CachePivotField from a pivotField XML element. readPivotField first resets the field's
 * flags to fixed defaults and overrides each one whose attribute is present. It then reads the
 * optional items child into field items and checks the optional autoSortScope child. Text enums
 * for axis, sort type and item type become small short codes, and unknown or null text maps to 0.
 * The same field object is changed in place and returned, so callers get back the instance they
 * passed in.
 */
package pivot;

import com.mirafen.ss.DomHelper;

import com.mirafen.CellException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.OwnerContext;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class reads a XSSF PivotField
 */
public class PivotFieldReader {
    /**
     * Set once by the constructor and never reassigned.
     */
    private final PivotCacheReader pivotContext;

    /**
     * @param context PivotCacheReader object.
     */
    public PivotFieldReader(PivotCacheReader context) {
        pivotContext = context;
    }

    /**
     * set defaults
     *
     * @param field the field
     */
    private void applyDefaults(CachePivotField field) {
        // Resets every flag and the item page count so a reused field cannot keep values from a
        // previous read. Name, axis, caption, unique member property, number format, sort type and
        // rank are not reset here, so on a reused field they keep earlier values unless the
        // element supplies them.
        field.setIsInDataArea(false);
        field.setShowDropDowns(true);
        field.setHasHiddenLevel(false);
        field.setWantCompact(true);
        field.setAllItemsAreExpanded(false);
        field.setWantOutline(true);
        field.setWantTopSubtotals(true);
        field.setAllowDragToRow(true);
        field.setAllowDragToColumn(true);
        field.setAllowMultipleItemsSelection(false);
        field.setAllowDragToPage(true);
        field.setAllowDragToData(true);
        field.setAllowDragOff(true);
        field.setWantAllItemsShown(true);
        field.setWantBlankRows(false);
        field.setIsServerField(false);
        field.setWantPageBreak(false);
        field.setDate(false);
        field.setWantTopAutoShow(true);
        field.setWantNewItemsHidden(false);
        field.setHasMeasureFilter(false);
        field.setWantNewItemsInFilter(false);
        // Ten items per page unless the element gives an itemPageCount attribute.
        field.setItemPageCount(10);
        field.setWantDataSourceOrder(false);
        field.setIsNonAutoSortDefault(false);
        field.setWantDefaultSubtotal(true);
        field.setWantSumSubtotal(false);
        field.setWantCountASubtotal(false);
        field.setWantAverageSubtotal(false);
        field.setWantMaxSubtotal(false);
        field.setWantMinSubtotal(false);
        field.setWantProductSubtotal(false);
        field.setWantCountSubtotal(false);
        field.setWantStdDevSubtotal(false);
        field.setWantStdDevPSubtotal(false);
        field.setWantVarSubtotal(false);
        field.setWantVarPSubtotal(false);
        field.setShowPropertyCell(false);
        field.setShowPropertyTip(false);
    }

    /**
     * read pivot field attributes
     *
     * @param field   the PivotField.
     * @param element XML Element.
     */
    private void readFieldAttributes(CachePivotField field, Element element) throws OwnerContext, IOException {
        // Defaults must come before the attribute checks; each check below runs only when its
        // attribute exists, so an absent attribute leaves the default in place.
        applyDefaults(field);

        // The name is wrapped in a CharBuffer, while the other text attributes are passed on as
        // plain strings.
        if (DomHelper.hasAttribute(element, "name"))
            field.setName(new CharBuffer(DomHelper.getAttribute(element, "name")));

        // The axis text becomes a short code through parseAxis, so an unrecognised value is stored
        // as 0, the same code as axisNone.
        if (DomHelper.hasAttribute(element, "axis"))
            field.setAxis(parseAxis(DomHelper.getAttribute(element, "axis")));

        if (DomHelper.hasAttribute(element, "dataField"))
            field.setIsInDataArea(DomHelper.getAttributeAsBoolean(element, "dataField"));

        if (DomHelper.hasAttribute(element, "subtotalCaption"))
            field.setSubtotalCaption(DomHelper.getAttribute(element, "subtotalCaption"));

        if (DomHelper.hasAttribute(element, "showDropDowns"))
            field.setShowDropDowns(DomHelper.getAttributeAsBoolean(element, "showDropDowns"));

        if (DomHelper.hasAttribute(element, "hiddenLevel"))
            field.setHasHiddenLevel(DomHelper.getAttributeAsBoolean(element, "hiddenLevel"));

        if (DomHelper.hasAttribute(element, "uniqueMemberProperty"))
            field.setUniqueMemberProperty(DomHelper.getAttribute(element, "uniqueMemberProperty"));

        if (DomHelper.hasAttribute(element, "compact"))
            field.setWantCompact(DomHelper.getAttributeAsBoolean(element, "compact"));

        if (DomHelper.hasAttribute(element, "allDrilled"))
            field.setAllItemsAreExpanded(DomHelper.getAttributeAsBoolean(element, "allDrilled"));

        // No default is applied for numFmtId, so it is set only when the attribute is present.
        if (DomHelper.hasAttribute(element, "numFmtId"))
            field.setNumFmtId(DomHelper.getAttributeAsInt(element, "numFmtId"));

        if (DomHelper.hasAttribute(element, "outline"))
            field.setWantOutline(DomHelper.getAttributeAsBoolean(element, "outline"));

        if (DomHelper.hasAttribute(element, "subtotalTop"))
            field.setWantTopSubtotals(DomHelper.getAttributeAsBoolean(element, "subtotalTop"));

        if (DomHelper.hasAttribute(element, "dragToRow"))
            field.setAllowDragToRow(DomHelper.getAttributeAsBoolean(element, "dragToRow"));

        if (DomHelper.hasAttribute(element, "dragToCol"))
            field.setAllowDragToColumn(DomHelper.getAttributeAsBoolean(element, "dragToCol"));

        if (DomHelper.hasAttribute(element, "multipleItemSelectionAllowed"))
            field.setAllowMultipleItemsSelection(DomHelper.getAttributeAsBoolean(element, "multipleItemSelectionAllowed"));

        if (DomHelper.hasAttribute(element, "dragToPage"))
            field.setAllowDragToPage(DomHelper.getAttributeAsBoolean(element, "dragToPage"));

        if (DomHelper.hasAttribute(element, "dragToData"))
            field.setAllowDragToData(DomHelper.getAttributeAsBoolean(element, "dragToData"));

        if (DomHelper.hasAttribute(element, "dragOff"))
            field.setAllowDragOff(DomHelper.getAttributeAsBoolean(element, "dragOff"));

        if (DomHelper.hasAttribute(element, "showAll"))
            field.setWantAllItemsShown(DomHelper.getAttributeAsBoolean(element, "showAll"));

        if (DomHelper.hasAttribute(element, "insertBlankRow"))
            field.setWantBlankRows(DomHelper.getAttributeAsBoolean(element, "insertBlankRow"));

        if (DomHelper.hasAttribute(element, "serverField"))
            field.setIsServerField(DomHelper.getAttributeAsBoolean(element, "serverField"));

        if (DomHelper.hasAttribute(element, "insertPageBreak"))
            field.setWantPageBreak(DomHelper.getAttributeAsBoolean(element, "insertPageBreak"));

        if (DomHelper.hasAttribute(element, "autoShow"))
            field.setDate(DomHelper.getAttributeAsBoolean(element, "autoShow"));

        if (DomHelper.hasAttribute(element, "topAutoShow"))
            field.setWantTopAutoShow(DomHelper.getAttributeAsBoolean(element, "topAutoShow"));

        if (DomHelper.hasAttribute(element, "hideNewItems"))
            field.setWantNewItemsHidden(DomHelper.getAttributeAsBoolean(element, "hideNewItems"));

        if (DomHelper.hasAttribute(element, "measureFilter"))
            field.setHasMeasureFilter(DomHelper.getAttributeAsBoolean(element, "measureFilter"));

        if (DomHelper.hasAttribute(element, "includeNewItemsInFilter"))
            field.setWantNewItemsInFilter(DomHelper.getAttributeAsBoolean(element, "includeNewItemsInFilter"));

        // Overrides the page count of 10 set by applyDefaults.
        if (DomHelper.hasAttribute(element, "itemPageCount"))
            field.setItemPageCount(DomHelper.getAttributeAsInt(element, "itemPageCount"));

        // The sort type is given as text here and mapped by parseSortType, unlike the integer read
        // in readAutoSortScope.
        if (DomHelper.hasAttribute(element, "sortType"))
            field.setSortType(parseSortType(DomHelper.getAttribute(element, "sortType")));

        if (DomHelper.hasAttribute(element, "dataSourceSort"))
            field.setWantDataSourceOrder(DomHelper.getAttributeAsBoolean(element, "dataSourceSort"));

        if (DomHelper.hasAttribute(element, "nonAutoSortDefault"))
            field.setIsNonAutoSortDefault(DomHelper.getAttributeAsBoolean(element, "nonAutoSortDefault"));

        // Read as an integer and stored as-is, with no default in applyDefaults.
        if (DomHelper.hasAttribute(element, "rankBy"))
            field.setAutoShowRankBy(DomHelper.getAttributeAsInt(element, "rankBy"));

        if (DomHelper.hasAttribute(element, "defaultSubtotal"))
            field.setWantDefaultSubtotal(DomHelper.getAttributeAsBoolean(element, "defaultSubtotal"));

        if (DomHelper.hasAttribute(element, "sumSubtotal"))
            field.setWantSumSubtotal(DomHelper.getAttributeAsBoolean(element, "sumSubtotal"));

        if (DomHelper.hasAttribute(element, "countASubtotal"))
            field.setWantCountASubtotal(DomHelper.getAttributeAsBoolean(element, "countASubtotal"));

        if (DomHelper.hasAttribute(element, "avgSubtotal"))
            field.setWantAverageSubtotal(DomHelper.getAttributeAsBoolean(element, "avgSubtotal"));

        if (DomHelper.hasAttribute(element, "maxSubtotal"))
            field.setWantMaxSubtotal(DomHelper.getAttributeAsBoolean(element, "maxSubtotal"));

        if (DomHelper.hasAttribute(element, "minSubtotal"))
            field.setWantMinSubtotal(DomHelper.getAttributeAsBoolean(element, "minSubtotal"));

        if (DomHelper.hasAttribute(element, "productSubtotal"))
            field.setWantProductSubtotal(DomHelper.getAttributeAsBoolean(element, "productSubtotal"));

        if (DomHelper.hasAttribute(element, "countSubtotal"))
            field.setWantCountSubtotal(DomHelper.getAttributeAsBoolean(element, "countSubtotal"));

        if (DomHelper.hasAttribute(element, "stdDevSubtotal"))
            field.setWantStdDevSubtotal(DomHelper.getAttributeAsBoolean(element, "stdDevSubtotal"));

        if (DomHelper.hasAttribute(element, "stdDevPSubtotal"))
            field.setWantStdDevPSubtotal(DomHelper.getAttributeAsBoolean(element, "stdDevPSubtotal"));

        if (DomHelper.hasAttribute(element, "varSubtotal"))
            field.setWantVarSubtotal(DomHelper.getAttributeAsBoolean(element, "varSubtotal"));

        if (DomHelper.hasAttribute(element, "varPSubtotal"))
            field.setWantVarPSubtotal(DomHelper.getAttributeAsBoolean(element, "varPSubtotal"));

        if (DomHelper.hasAttribute(element, "showPropCell"))
            field.setShowPropertyCell(DomHelper.getAttributeAsBoolean(element, "showPropCell"));

        if (DomHelper.hasAttribute(element, "showPropTip"))
            field.setShowPropertyTip(DomHelper.getAttributeAsBoolean(element, "showPropTip"));
    }

    /**
     * read a pivot field
     *
     * @param field   CachePivotField object.
     * @param element XML Element.
     * @return CachePivotField
     * @throws com.mirafen.CellException
     */
    protected CachePivotField readPivotField(CachePivotField field, Element element) throws CellException, IOException {
        // Attributes are read before children, so item reading sees a field whose flags are
        // already final. Each child is optional, and any exception from the item or sort-scope
        // readers propagates out without returning the field.
        readFieldAttributes(field, element);

        // Only the first child named items is used.
        Element childNode = DomHelper.getChildNodeByTagName(element, "items");

        if (childNode != null)
            readItems(field, childNode);

        // The same variable is reused to look up the autoSortScope child after items are done.
        childNode = DomHelper.getChildNodeByTagName(element, "autoSortScope");

        if (childNode != null)
            readAutoSortScope(field, childNode);

        return field;
    }

    /**
     * parse axis enum
     *
     * @param axis string
     * @return short
     */
    private short parseAxis(String axis) {
        // Comparison ignores case, so "AXISCOL" and "axisCol" both give 2. A null or unknown
        // string falls through to 0.
        short result = 0;

        if (axis != null) {
            if (axis.equalsIgnoreCase("axisNone"))
                result = 0;
            else if (axis.equalsIgnoreCase("axisRow"))
                result = 1;
            else if (axis.equalsIgnoreCase("axisCol"))
                result = 2;
            else if (axis.equalsIgnoreCase("axisPage"))
                result = 3;
            else if (axis.equalsIgnoreCase("axisValues"))
                result = 4;
        }

        return result;
    }

    /**
     * parse sortType
     *
     * @param sortType string
     * @return short
     */
    private short parseSortType(String sortType) {
        // Works like parseAxis: "Descending" gives 2, and null or any other text gives 0, the same
        // code as manual.
        short result = 0;

        if (sortType != null) {
            if (sortType.equalsIgnoreCase("manual"))
                result = 0;
            else if (sortType.equalsIgnoreCase("ascending"))
                result = 1;
            else if (sortType.equalsIgnoreCase("descending"))
                result = 2;
        }

        return result;
    }

    /**
     * read items
     *
     * @param field   PivotField object.
     * @param element XML Element.
     */
    private void readItems(CachePivotField field, Element element) throws OwnerContext, IOException, FillException {
        // Starts at -1 so that a missing count attribute, and any negative count, both reach the
        // throw below.
        int itemsSize = -1;

        if (DomHelper.hasAttribute(element, "count"))
            itemsSize = DomHelper.getAttributeAsInt(element, "count");

        if (itemsSize < 0)
            throw new OwnerContext();

        // Only item children are visited, in document order, and each becomes one field item.
        NodeList nodeList = DomHelper.getChildNodesByTagName(element, "item");

        for (int i = 0; i < nodeList.getLength(); i++) {
            Element child = (Element) nodeList.item(i);

            // Per-item defaults used when an attribute is absent: no caption, type 0, index -1,
            // and both sd and e true, while the other flags are false.
            String n = null;
            short t = 0;
            boolean h = false;
            boolean s = false;
            boolean sd = true;
            boolean f = false;
            boolean m = false;
            boolean c = false;
            int x = -1;
            boolean d = false;
            boolean e = true;

            if (DomHelper.hasAttribute(child, "n"))
                n = DomHelper.getAttribute(child, "n");

            // An absent or unrecognised t leaves the type at 0, the data type, which then requires
            // a non-negative x below.
            if (DomHelper.hasAttribute(child, "t")) {
                String tAttribute = DomHelper.getAttribute(child, "t");
                t = this.parsePivotItemType(tAttribute);
            }

            if (DomHelper.hasAttribute(child, "h"))
                h = DomHelper.getAttributeAsBoolean(child, "h");

            if (DomHelper.hasAttribute(child, "s"))
                s = DomHelper.getAttributeAsBoolean(child, "s");

            if (DomHelper.hasAttribute(child, "sd"))
                sd = DomHelper.getAttributeAsBoolean(child, "sd");

            if (DomHelper.hasAttribute(child, "f"))
                f = DomHelper.getAttributeAsBoolean(child, "f");

            if (DomHelper.hasAttribute(child, "m"))
                m = DomHelper.getAttributeAsBoolean(child, "m");

            if (DomHelper.hasAttribute(child, "c"))
                c = DomHelper.getAttributeAsBoolean(child, "c");

            // The index stays at -1 when x is absent, which is allowed only for non-data item
            // types.
            if (DomHelper.hasAttribute(child, "x"))
                x = DomHelper.getAttributeAsInt(child, "x");

            if (DomHelper.hasAttribute(child, "d"))
                d = DomHelper.getAttributeAsBoolean(child, "d");

            if (DomHelper.hasAttribute(child, "e"))
                e = DomHelper.getAttributeAsBoolean(child, "e");

            // a data item must refer to a cache index
            if ((t == 0) && (x < 0))
                throw new OwnerContext();

            // The item is created from its type and index first, and every flag is applied
            // afterwards. The caption is set only when n was given, so an item without n keeps
            // whatever caption makeItem gives it.
            SD item = field.makeItem(t, x);

            if (n != null)
                item.setUserCaption(n);

            // The remaining flags are always written, using either the parsed values or the
            // defaults above.
            item.setHiddenFlag(h);
            item.setIsString(s);
            item.setIsShowingDetail(sd);
            item.setIsCalculated(f);
            item.setMissing(m);
            item.setHasChildItems(c);
            item.setIsExpanded(d);
            item.setAllowsDrilling(e);
        }

        // After the loop, the declared count must equal the field's item size; for example, a
        // count of 3 with getItemsSize() returning 2 ends in an AssertionError.
        if (itemsSize != field.getItemsSize())
            throw new AssertionError();
    }

    /**
     * get pivotItemType integer
     *
     * @param aType type
     * @return pivotItemType short
     */
    private short parsePivotItemType(String aType) {
        // Case-insensitive lookup: "data" is 0, the subtotal kinds from "default" to "varP" are 1
        // to 12, "grand" is 13 and "blank" is 14. Null or any other text gives 0, so such items
        // are treated as data items.
        short pivotItemType = 0;

        if (aType != null) {
            if (aType.equalsIgnoreCase("data"))
                pivotItemType = 0;
            else if (aType.equalsIgnoreCase("default"))
                pivotItemType = 1;
            else if (aType.equalsIgnoreCase("sum"))
                pivotItemType = 2;
            else if (aType.equalsIgnoreCase("countA"))
                pivotItemType = 3;
            else if (aType.equalsIgnoreCase("avg"))
                pivotItemType = 4;
            else if (aType.equalsIgnoreCase("max"))
                pivotItemType = 5;
            else if (aType.equalsIgnoreCase("min"))
                pivotItemType = 6;
            else if (aType.equalsIgnoreCase("product"))
                pivotItemType = 7;
            else if (aType.equalsIgnoreCase("count"))
                pivotItemType = 8;
            else if (aType.equalsIgnoreCase("stdDev"))
                pivotItemType = 9;
            else if (aType.equalsIgnoreCase("stdDevP"))
                pivotItemType = 10;
            else if (aType.equalsIgnoreCase("var"))
                pivotItemType = 11;
            else if (aType.equalsIgnoreCase("varP"))
                pivotItemType = 12;
            else if (aType.equalsIgnoreCase("grand"))
                pivotItemType = 13;
            else if (aType.equalsIgnoreCase("blank"))
                pivotItemType = 14;
        }

        return pivotItemType;
    }

    /**
     * read autoSortScope
     *
     * @param field CachePivotField object.
     * @param e     XML Element.
     */
    private void readAutoSortScope(CachePivotField field, Element e) throws OwnerContext, IOException {
        // Here sortType is read as an integer attribute, not as the text parsed by parseSortType.
        // A missing attribute leaves it at 0.
        int sortType = 0;

        if (DomHelper.hasAttribute(e, "sortType"))
            sortType = DomHelper.getAttributeAsInt(e, "sortType");

        // A sortType of 0, including one that was never given, ends in an AssertionError.
        // Otherwise the method returns without changing the field.
        if (sortType == 0)
            throw new AssertionError();
    }
}
