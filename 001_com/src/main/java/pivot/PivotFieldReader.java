package pivot;

import xml.XmlAttributeReader;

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
     * Kept from the constructor; no method here reads it.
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
    private void applyDefaults(PivotField2 field) {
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
        field.setWantAutoShow(false);
        field.setWantTopAutoShow(true);
        field.setWantNewItemsHidden(false);
        field.setHasMeasureFilter(false);
        field.setWantNewItemsInFilter(false);
        // Ten items per page is used when itemPageCount is absent.
        field.setItemPageCount(10);
        field.setWantDataSourceOrder(false);
        field.setIsNonAutoSortDefault(false);
        // Only the default subtotal starts enabled; every specific subtotal function starts
        // disabled until its attribute turns it on.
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
    private void readFieldAttributes(PivotField2 field, Element element) throws OwnerContext, IOException {
        // Defaults are applied before any attribute is read, so each attribute absent from the
        // element keeps its default value and a present one overrides it.
        applyDefaults(field);

        if (XmlAttributeReader.hasAttribute(element, "name"))
            field.setName(new CharBuffer(XmlAttributeReader.getAttribute(element, "name")));

        if (XmlAttributeReader.hasAttribute(element, "axis"))
            field.setAxis(parseAxis(XmlAttributeReader.getAttribute(element, "axis")));

        if (XmlAttributeReader.hasAttribute(element, "dataField"))
            field.setIsInDataArea(XmlAttributeReader.getAttributeAsBoolean(element, "dataField"));

        if (XmlAttributeReader.hasAttribute(element, "subtotalCaption"))
            field.setSubtotalCaption(XmlAttributeReader.getAttribute(element, "subtotalCaption"));

        if (XmlAttributeReader.hasAttribute(element, "showDropDowns"))
            field.setShowDropDowns(XmlAttributeReader.getAttributeAsBoolean(element, "showDropDowns"));

        if (XmlAttributeReader.hasAttribute(element, "hiddenLevel"))
            field.setHasHiddenLevel(XmlAttributeReader.getAttributeAsBoolean(element, "hiddenLevel"));

        if (XmlAttributeReader.hasAttribute(element, "uniqueMemberProperty"))
            field.setUniqueMemberProperty(XmlAttributeReader.getAttribute(element, "uniqueMemberProperty"));

        if (XmlAttributeReader.hasAttribute(element, "compact"))
            field.setWantCompact(XmlAttributeReader.getAttributeAsBoolean(element, "compact"));

        if (XmlAttributeReader.hasAttribute(element, "allDrilled"))
            field.setAllItemsAreExpanded(XmlAttributeReader.getAttributeAsBoolean(element, "allDrilled"));

        // numFmtId, rankBy, subtotalCaption and uniqueMemberProperty have no default in
        // applyDefaults, so when absent they keep whatever value the field already had.
        if (XmlAttributeReader.hasAttribute(element, "numFmtId"))
            field.setNumFmtId(XmlAttributeReader.getAttributeAsInt(element, "numFmtId"));

        if (XmlAttributeReader.hasAttribute(element, "outline"))
            field.setWantOutline(XmlAttributeReader.getAttributeAsBoolean(element, "outline"));

        if (XmlAttributeReader.hasAttribute(element, "subtotalTop"))
            field.setWantTopSubtotals(XmlAttributeReader.getAttributeAsBoolean(element, "subtotalTop"));

        if (XmlAttributeReader.hasAttribute(element, "dragToRow"))
            field.setAllowDragToRow(XmlAttributeReader.getAttributeAsBoolean(element, "dragToRow"));

        if (XmlAttributeReader.hasAttribute(element, "dragToCol"))
            field.setAllowDragToColumn(XmlAttributeReader.getAttributeAsBoolean(element, "dragToCol"));

        if (XmlAttributeReader.hasAttribute(element, "multipleItemSelectionAllowed"))
            field.setAllowMultipleItemsSelection(XmlAttributeReader.getAttributeAsBoolean(element, "multipleItemSelectionAllowed"));

        if (XmlAttributeReader.hasAttribute(element, "dragToPage"))
            field.setAllowDragToPage(XmlAttributeReader.getAttributeAsBoolean(element, "dragToPage"));

        if (XmlAttributeReader.hasAttribute(element, "dragToData"))
            field.setAllowDragToData(XmlAttributeReader.getAttributeAsBoolean(element, "dragToData"));

        if (XmlAttributeReader.hasAttribute(element, "dragOff"))
            field.setAllowDragOff(XmlAttributeReader.getAttributeAsBoolean(element, "dragOff"));

        if (XmlAttributeReader.hasAttribute(element, "showAll"))
            field.setWantAllItemsShown(XmlAttributeReader.getAttributeAsBoolean(element, "showAll"));

        if (XmlAttributeReader.hasAttribute(element, "insertBlankRow"))
            field.setWantBlankRows(XmlAttributeReader.getAttributeAsBoolean(element, "insertBlankRow"));

        if (XmlAttributeReader.hasAttribute(element, "serverField"))
            field.setIsServerField(XmlAttributeReader.getAttributeAsBoolean(element, "serverField"));

        if (XmlAttributeReader.hasAttribute(element, "insertPageBreak"))
            field.setWantPageBreak(XmlAttributeReader.getAttributeAsBoolean(element, "insertPageBreak"));

        if (XmlAttributeReader.hasAttribute(element, "autoShow"))
            field.setWantAutoShow(XmlAttributeReader.getAttributeAsBoolean(element, "autoShow"));

        if (XmlAttributeReader.hasAttribute(element, "topAutoShow"))
            field.setWantTopAutoShow(XmlAttributeReader.getAttributeAsBoolean(element, "topAutoShow"));

        if (XmlAttributeReader.hasAttribute(element, "hideNewItems"))
            field.setWantNewItemsHidden(XmlAttributeReader.getAttributeAsBoolean(element, "hideNewItems"));

        if (XmlAttributeReader.hasAttribute(element, "measureFilter"))
            field.setHasMeasureFilter(XmlAttributeReader.getAttributeAsBoolean(element, "measureFilter"));

        if (XmlAttributeReader.hasAttribute(element, "includeNewItemsInFilter"))
            field.setWantNewItemsInFilter(XmlAttributeReader.getAttributeAsBoolean(element, "includeNewItemsInFilter"));

        if (XmlAttributeReader.hasAttribute(element, "itemPageCount"))
            field.setItemPageCount(XmlAttributeReader.getAttributeAsInt(element, "itemPageCount"));

        if (XmlAttributeReader.hasAttribute(element, "sortType"))
            field.setSortType(parseSortType(XmlAttributeReader.getAttribute(element, "sortType")));

        if (XmlAttributeReader.hasAttribute(element, "dataSourceSort"))
            field.setWantDataSourceOrder(XmlAttributeReader.getAttributeAsBoolean(element, "dataSourceSort"));

        if (XmlAttributeReader.hasAttribute(element, "nonAutoSortDefault"))
            field.setIsNonAutoSortDefault(XmlAttributeReader.getAttributeAsBoolean(element, "nonAutoSortDefault"));

        if (XmlAttributeReader.hasAttribute(element, "rankBy"))
            field.setAutoShowRankBy(XmlAttributeReader.getAttributeAsInt(element, "rankBy"));

        if (XmlAttributeReader.hasAttribute(element, "defaultSubtotal"))
            field.setWantDefaultSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "defaultSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "sumSubtotal"))
            field.setWantSumSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "sumSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "countASubtotal"))
            field.setWantCountASubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "countASubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "avgSubtotal"))
            field.setWantAverageSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "avgSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "maxSubtotal"))
            field.setWantMaxSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "maxSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "minSubtotal"))
            field.setWantMinSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "minSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "productSubtotal"))
            field.setWantProductSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "productSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "countSubtotal"))
            field.setWantCountSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "countSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "stdDevSubtotal"))
            field.setWantStdDevSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "stdDevSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "stdDevPSubtotal"))
            field.setWantStdDevPSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "stdDevPSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "varSubtotal"))
            field.setWantVarSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "varSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "varPSubtotal"))
            field.setWantVarPSubtotal(XmlAttributeReader.getAttributeAsBoolean(element, "varPSubtotal"));

        if (XmlAttributeReader.hasAttribute(element, "showPropCell"))
            field.setShowPropertyCell(XmlAttributeReader.getAttributeAsBoolean(element, "showPropCell"));

        if (XmlAttributeReader.hasAttribute(element, "showPropTip"))
            field.setShowPropertyTip(XmlAttributeReader.getAttributeAsBoolean(element, "showPropTip"));
    }

    /**
     * read a pivot field
     *
     * @param field   PivotField2 object.
     * @param element XML Element.
     * @return PivotField2
     * @throws com.mirafen.CellException
     */
    protected PivotField2 readPivotField(PivotField2 field, Element element) throws CellException, IOException {
        // Attributes are read before child elements, so the defaults and attribute values are in
        // place when items and autoSortScope are processed.
        readFieldAttributes(field, element);

        Element childNode = XmlAttributeReader.getChildNodeByTagName(element, "items");

        // Both child elements are optional; a field without them keeps no items and no sort scope
        // from this call.
        if (childNode != null)
            readItems(field, childNode);

        childNode = XmlAttributeReader.getChildNodeByTagName(element, "autoSortScope");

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
        // Matching is case-insensitive, and a null or unrecognised value falls back to 0, the same
        // code as axisNone.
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
        // Unrecognised or null values map to 0, the code for manual, so an invalid sort type is
        // read as manual order.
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
    private void readItems(PivotField2 field, Element element) throws OwnerContext, IOException, FillException {
        // The -1 start value marks the count as absent so the check below can tell it apart from a
        // declared count of zero.
        int itemsSize = -1;

        if (XmlAttributeReader.hasAttribute(element, "count"))
            itemsSize = XmlAttributeReader.getAttributeAsInt(element, "count");

        // A missing count attribute leaves itemsSize at -1, so an items element without count is
        // rejected here just like a negative count.
        if (itemsSize < 0)
            throw new OwnerContext();

        NodeList nodeList = XmlAttributeReader.getChildNodesByTagName(element, "item");

        for (int i = 0; i < nodeList.getLength(); i++) {
            Element child = (Element) nodeList.item(i);

            String n = null;
            short t = 0;
            boolean h = false;
            boolean s = false;
            // Per-item defaults used when an attribute is absent: sd and e start true, x starts at
            // -1 meaning no cache index, and every other flag starts false.
            boolean sd = true;
            boolean f = false;
            boolean m = false;
            boolean c = false;
            int x = -1;
            boolean d = false;
            boolean e = true;

            if (XmlAttributeReader.hasAttribute(child, "n"))
                n = XmlAttributeReader.getAttribute(child, "n");

            if (XmlAttributeReader.hasAttribute(child, "t")) {
                String tAttribute = XmlAttributeReader.getAttribute(child, "t");
                t = this.parsePivotItemType(tAttribute);
            }

            if (XmlAttributeReader.hasAttribute(child, "h"))
                h = XmlAttributeReader.getAttributeAsBoolean(child, "h");

            if (XmlAttributeReader.hasAttribute(child, "s"))
                s = XmlAttributeReader.getAttributeAsBoolean(child, "s");

            if (XmlAttributeReader.hasAttribute(child, "sd"))
                sd = XmlAttributeReader.getAttributeAsBoolean(child, "sd");

            if (XmlAttributeReader.hasAttribute(child, "f"))
                f = XmlAttributeReader.getAttributeAsBoolean(child, "f");

            if (XmlAttributeReader.hasAttribute(child, "m"))
                m = XmlAttributeReader.getAttributeAsBoolean(child, "m");

            if (XmlAttributeReader.hasAttribute(child, "c"))
                c = XmlAttributeReader.getAttributeAsBoolean(child, "c");

            if (XmlAttributeReader.hasAttribute(child, "x"))
                x = XmlAttributeReader.getAttributeAsInt(child, "x");

            if (XmlAttributeReader.hasAttribute(child, "d"))
                d = XmlAttributeReader.getAttributeAsBoolean(child, "d");

            if (XmlAttributeReader.hasAttribute(child, "e"))
                e = XmlAttributeReader.getAttributeAsBoolean(child, "e");

            // a data item must refer to a cache index
            if ((t == 0) && (x < 0))
                throw new OwnerContext();

            // The item is created from type and index first; the remaining flags are applied
            // afterwards, so makeItem sees only t and x.
            PivotItem item = field.makeItem(t, x);

            if (n != null)
                item.setUserCaption(n);

            item.setHiddenFlag(h);
            item.setIsString(s);
            item.setIsShowingDetail(sd);
            item.setIsCalculated(f);
            item.setSummaryFlag(m);
            item.setHasChildItems(c);
            item.setIsExpanded(d);
            item.setAllowsDrilling(e);
        }

        // The number of items the field holds after the loop must equal the declared count; a
        // mismatch, including items that were already on the field before this call, raises an
        // AssertionError rather than a checked exception.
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
        // Returns 0, the data type, for null or unrecognised names; names match
        // case-insensitively, e.g. "SUM" and "sum" both give 2.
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
     * @param field PivotField2 object.
     * @param e     XML Element.
     */
    private void readAutoSortScope(PivotField2 field, Element e) throws OwnerContext, IOException {
        // Here sortType is read as an integer, unlike the field's sortType attribute, which is
        // parsed from a name by parseSortType.
        int sortType = 0;

        if (XmlAttributeReader.hasAttribute(e, "sortType"))
            sortType = XmlAttributeReader.getAttributeAsInt(e, "sortType");

        // A sortType of 0, whether written or absent, raises an AssertionError; any other value is
        // read and then not stored on the field.
        if (sortType == 0)
            throw new AssertionError();
    }
}
