package pivot;

import xml.XmlAttributeReader;

import com.mirafen.CellException;
import com.mirafen.RangeRef;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.util.CharBuffer;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

////////////////////////////////////////////////////////////////////////////
public class PivotTableReader  
{
    private final PivotCacheReader workbook;
    
    
    /**
     * The sheet argument is not stored; only the cache reader is kept for cache lookups, ref
     * parsing and value formats.
     */
    @SuppressWarnings("unused")
    public PivotTableReader(Sheet intentionallyUnused, PivotCacheReader workbook)
        {this.workbook = workbook;}

    public PivotRangeImpl read(PivotRangeImpl pivotRange, Element e)
        throws CellException, IOException
    {
        // Attribute defaults are applied before the cache check, so a range rejected for an
        // unknown cache id has still had its defaults and attributes set on the object passed in.
        boolean isCacheValid = readPivotTableAttributes(pivotRange, e);
        // A cacheId the workbook does not know makes the whole table unreadable; null is returned
        // and none of the child elements are read.
        if (!isCacheValid)
            return null;

        // The order of these steps matters: pivotFields creates the fields that rowFields,
        // colFields, pageFields and dataFields refer to by index, and rowItems and colItems look
        // up fields that rowFields and colFields have already added to their area.
        Element e1 = XmlAttributeReader.getChildNodeByTagName(
            e,"location");
            if (e1 != null) 
                readLocation(pivotRange, e1);

        Element e2 = XmlAttributeReader.getChildNodeByTagName(
            e,"pivotFields");
            if (e2 != null) 
                readPivotFields(pivotRange, e2);

        Element e3 = XmlAttributeReader.getChildNodeByTagName(
            e,"rowFields");
            if (e3 != null)
                readFields(true, pivotRange, e3);

        Element e4 = XmlAttributeReader.getChildNodeByTagName(
            e,"rowItems");
            if (e4 != null) 
                readItems(true, pivotRange, e4);

        Element e5 = XmlAttributeReader.getChildNodeByTagName(
            e,"colFields");
            if (e5 != null) 
                readFields(false, pivotRange, e5);

        Element e6 = XmlAttributeReader.getChildNodeByTagName(
            e,"colItems");
            if (e6 != null)
                readItems(false, pivotRange, e6);

        Element e7 = XmlAttributeReader.getChildNodeByTagName(
            e,"pageFields");
            if (e7 != null) 
                readPageFields(pivotRange, e7);

        Element e8 = XmlAttributeReader.getChildNodeByTagName(
            e,"dataFields");
            if (e8 != null) 
                readDataFields(pivotRange, e8);

        Element e9 = XmlAttributeReader.getChildNodeByTagName(
            e,"pivotTableStyleInfo");
            if (e9 != null)
                readStyleInfo(pivotRange, e9);

        // Registration happens only after every child element has been read, so a range that fails
        // part way through by throwing is never registered.
        pivotRange.register();

        return pivotRange;
    }

    private void readStyleInfo(PivotRangeImpl pivotRange, Element e9)
        {
            // The style name is stored only when the name attribute is present; otherwise the
            // range keeps whatever buffer it had.
            if (XmlAttributeReader.hasAttribute(e9, "name"))
                pivotRange.setPivotRangeStyleBuffer(new CharBuffer(XmlAttributeReader.getAttribute(e9, "name")));
        }

    private boolean readPivotTableAttributes(PivotRangeImpl pivotRange, Element pivotTableNode)
        throws CellException, IOException
    {
        // Defaults go first so each attribute present in the element can override its value; an
        // attribute that is absent leaves the default in place.
        setDefaults(pivotRange);
    
        boolean returnValue = true;
        
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "name"))
            pivotRange.setPivotName(XmlAttributeReader.getAttribute(pivotTableNode, "name"));
        // An unknown cache id makes the pivot table invalid
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "cacheId"))
        {
            int cacheId       = XmlAttributeReader.getAttributeAsInt(pivotTableNode, "cacheId");
            PivotCache2 cache = workbook.getCache(cacheId);
            // With no cacheId attribute the table stays valid and no cache is set on the range.
            returnValue       = cache != null;
            if (returnValue) pivotRange.setCache(cache);
        }
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "dataOnRows"))
            pivotRange.setIsDataOnRows(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "dataOnRows"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "dataPosition"))
            pivotRange.setDataPosition(XmlAttributeReader.getAttributeAsInt(pivotTableNode, "dataPosition"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "autoFormatId"))
            pivotRange.setAutoFormat((short)XmlAttributeReader.getAttributeAsInt(pivotTableNode, "autoFormatId"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "applyNumberFormats"))
            pivotRange.setApplyNumberFormats(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "applyNumberFormats"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "applyBorderFormats"))
            pivotRange.setApplyBorderFormats(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "applyBorderFormats"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "applyFontFormats"))
            pivotRange.setApplyFontFormats(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "applyFontFormats"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "applyPatternFormats"))
            pivotRange.setApplyPatternFormats(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "applyPatternFormats"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "applyAlignmentFormats"))
            pivotRange.setApplyAlignmentFormats(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "applyAlignmentFormats"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "applyWidthHeightFormats"))
            pivotRange.setApplyWidthHeightFormats(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "applyWidthHeightFormats"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "dataCaption"))
            pivotRange.setDataCaption(XmlAttributeReader.getAttribute(pivotTableNode, "dataCaption"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "grandTotalCaption"))
            pivotRange.setGrandTotalCaption(XmlAttributeReader.getAttribute(pivotTableNode, "grandTotalCaption"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "errorCaption"))
            pivotRange.setErrorCaption(XmlAttributeReader.getAttribute(pivotTableNode, "errorCaption"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showError"))
            pivotRange.setUseErrorCaption(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showError"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "missingCaption"))
            pivotRange.setMissingCaption(XmlAttributeReader.getAttribute(pivotTableNode, "missingCaption"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showMissing"))
            pivotRange.setUseMissingCaption(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showMissing"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "pageStyle"))
            pivotRange.setPageStyle(XmlAttributeReader.getAttribute(pivotTableNode, "pageStyle"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "pivotTableStyle"))
            pivotRange.setPivotRangeStyle(XmlAttributeReader.getAttribute(pivotTableNode, "pivotTableStyle"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "vacatedStyle"))
            pivotRange.setVacatedStyle(XmlAttributeReader.getAttribute(pivotTableNode, "vacatedStyle"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "tag"))
            pivotRange.setTag(XmlAttributeReader.getAttribute(pivotTableNode, "tag"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "updatedVersion"))
            pivotRange.setUpdatedVersion(XmlAttributeReader.getAttributeAsInt(pivotTableNode, "updatedVersion"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "minRefreshableVersion"))
            pivotRange.setMinRefreshableVersion(XmlAttributeReader.getAttributeAsInt(pivotTableNode, "minRefreshableVersion"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showItems"))
            pivotRange.setShowItems(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showItems"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "disableFieldList"))
            pivotRange.setIsFieldListDisabled(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "disableFieldList"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showMultipleLabel"))
            pivotRange.setWantShowMultipleLabel(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showMultipleLabel"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showDataDropDown"))
            pivotRange.setShowDataDropDown(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showDataDropDown"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showDrill"))
            pivotRange.setShowDrill(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showDrill"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "printDrill"))
            pivotRange.setPrintDrill(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "printDrill"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showMemberPropertyTips"))
            pivotRange.setShowMemberPropertyTips(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showMemberPropertyTips"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showDataTips"))
            pivotRange.setShowDataTips(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showDataTips"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "enableWizard"))
            pivotRange.setPivotRangeDefaultName(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "enableWizard"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "enableDrill"))
            pivotRange.setIsDrillingEnabled(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "enableDrill"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "enableFieldProperties"))
            pivotRange.setFieldPropertiesEnabled(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "enableFieldProperties"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "preserveFormatting"))
            pivotRange.setPreserveFormatting(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "preserveFormatting"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "useAutoFormatting"))
            pivotRange.setUseAutoFormatting(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "useAutoFormatting"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "pageWrap"))
            pivotRange.setPageCapacity(XmlAttributeReader.getAttributeAsInt(pivotTableNode, "pageWrap"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "pageOverThenDown"))
            pivotRange.setPageOverThenDown(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "pageOverThenDown"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "subtotalHiddenItems"))
            pivotRange.setSubtotalHiddenItems(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "subtotalHiddenItems"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "rowGrandTotals"))
            pivotRange.setWantRowGrandTotals(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "rowGrandTotals"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "colGrandTotals"))
            pivotRange.setWantColumnGrandTotals(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "colGrandTotals"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "fieldPrintTitles"))
            pivotRange.setWantFieldPrintTitles(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "fieldPrintTitles"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "itemPrintTitles"))
            pivotRange.setWantItemPrintTitles(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "itemPrintTitles"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "mergeItem"))
            pivotRange.setWantMergedItems(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "mergeItem"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showDropZones"))
            pivotRange.setShowDropZones(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showDropZones"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "createdVersion"))
            pivotRange.setCreatedVersion(XmlAttributeReader.getAttributeAsInt(pivotTableNode, "createdVersion"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "indent"))
            pivotRange.setIndentLevel(XmlAttributeReader.getAttributeAsInt(pivotTableNode, "indent"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showEmptyRow"))
            pivotRange.setShowEmptyRow(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showEmptyRow"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showEmptyCol"))
            pivotRange.setShowEmptyColumn(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showEmptyCol"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "showHeaders"))
            pivotRange.setShowHeaders(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "showHeaders"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "compact"))
            pivotRange.setWantCompact(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "compact"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "outline"))
            pivotRange.setWantOutline(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "outline"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "outlineData"))
            pivotRange.setWantOutlineData(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "outlineData"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "compactData"))
            pivotRange.setWantCompactData(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "compactData"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "published"))
            pivotRange.setIsPublished(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "published"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "gridDropZones"))
            pivotRange.setWantInGridDropZones(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "gridDropZones"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "immersive"))
            pivotRange.setWantImmersiveUI(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "immersive"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "multipleFieldFilters"))
            pivotRange.setAllowMultipleFieldFilters(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "multipleFieldFilters"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "chartFormat"))
            pivotRange.setChartFormat(XmlAttributeReader.getAttributeAsInt(pivotTableNode, "chartFormat"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "rowHeaderCaption"))
            pivotRange.setRowHeaderCaption(XmlAttributeReader.getAttribute(pivotTableNode, "rowHeaderCaption"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "colHeaderCaption"))
            pivotRange.setColumnHeaderCaption(XmlAttributeReader.getAttribute(pivotTableNode, "colHeaderCaption"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "fieldListSortAscending"))
            pivotRange.setIsFieldListSortAscending(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "fieldListSortAscending"));
        if (XmlAttributeReader.hasAttribute(pivotTableNode, "customListSort"))
            pivotRange.setAllowCustomSorting(XmlAttributeReader.getAttributeAsBoolean(pivotTableNode, "customListSort"));
        
        return returnValue;
    }

    private void setDefaults(PivotRangeImpl pivotRange)
    {
        pivotRange.setIsDataOnRows                  (false);
        pivotRange.setUseErrorCaption                (false);
        pivotRange.setUseMissingCaption              (true);
        pivotRange.setShowItems                     (true);
        pivotRange.setIsFieldListDisabled          (false);
        pivotRange.setWantShowMultipleLabel    (true);
        pivotRange.setShowDataDropDown          (true);
        pivotRange.setShowDrill                     (true);
        pivotRange.setPrintDrill                    (false);
        pivotRange.setShowMemberPropertyTips (true);
        pivotRange.setShowDataTips              (true);
        pivotRange.setPivotRangeDefaultName     (true);
        pivotRange.setIsDrillingEnabled              (true);
        pivotRange.setFieldPropertiesEnabled (true);
        pivotRange.setPreserveFormatting        (true);
        pivotRange.setUseAutoFormatting             (false);
        pivotRange.setPageOverThenDown               (false);
        pivotRange.setSubtotalHiddenItems        (false);
        pivotRange.setWantRowGrandTotals           (true);
        pivotRange.setWantColumnGrandTotals        (true);
        pivotRange.setWantFieldPrintTitles         (false);
        pivotRange.setWantItemPrintTitles           (false);
        pivotRange.setWantMergedItems                       (false);
        pivotRange.setShowDropZones                 (true);
        pivotRange.setIndentLevel                         (1);
        pivotRange.setShowEmptyRow                   (false);
        pivotRange.setShowEmptyColumn                 (false);
        pivotRange.setShowHeaders                       (true);
        pivotRange.setWantCompact                            (true);
        pivotRange.setWantOutline                           (false);
        pivotRange.setWantOutlineData                   (false);
        pivotRange.setWantCompactData                     (true);
        pivotRange.setIsPublished                           (false);
        pivotRange.setWantInGridDropZones                   (false);
        pivotRange.setWantImmersiveUI                      (true);
        pivotRange.setAllowMultipleFieldFilters         (true);
        pivotRange.setIsFieldListSortAscending   (false);
        pivotRange.setAllowCustomSorting               (true);
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse Location
    ////////////////////////////////////////////////////////////////////////
    private void readLocation(PivotRangeImpl pivotRange, Element locationElement) 
        throws CellException, IOException
    {
        if (XmlAttributeReader.hasAttribute(locationElement, "ref")) 
        {
            String ref        = XmlAttributeReader.getAttribute(locationElement, "ref");
            // The ref text is turned into a range by the cache reader, and its two corners become
            // the location area.
            RangeRef rangeRef = workbook.formulaToRangeRef(ref);
            pivotRange.setLocation(new TArea(rangeRef.getRow1(), rangeRef.getCol1(), 
                                                    rangeRef.getRow2(), rangeRef.getCol2()));
        }
        if (XmlAttributeReader.hasAttribute(locationElement, "firstHeaderRow"))
            pivotRange.setFirstHeaderRow(XmlAttributeReader.getAttributeAsInt(locationElement, "firstHeaderRow"));
        if (XmlAttributeReader.hasAttribute(locationElement, "firstDataRow"))
            pivotRange.setHeaderColumn(XmlAttributeReader.getAttributeAsInt(locationElement, "firstDataRow"));
        if (XmlAttributeReader.hasAttribute(locationElement, "firstDataCol"))
            pivotRange.setFirstDataColumnIndex(XmlAttributeReader.getAttributeAsInt(locationElement, "firstDataCol"));
        if (XmlAttributeReader.hasAttribute(locationElement, "rowPageCount"))
            pivotRange.setRowPageCount(XmlAttributeReader.getAttributeAsInt(locationElement, "rowPageCount"));
        if (XmlAttributeReader.hasAttribute(locationElement, "colPageCount"))
            pivotRange.setColumnPageCount(XmlAttributeReader.getAttributeAsInt(locationElement, "colPageCount"));
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse Pivot Fields
    ////////////////////////////////////////////////////////////////////////
    private void readPivotFields(PivotRangeImpl pivotRange, Element pivotFieldsElement)
        throws CellException, IOException
{
    // Starting at -1 makes a missing count attribute fail the same check as a negative one.
    int count = -1; 

    // Verify attribute
    if (XmlAttributeReader.hasAttribute(pivotFieldsElement, "count"))
        count = XmlAttributeReader.getAttributeAsInt(pivotFieldsElement, "count");
    // A count is required, and it must match the number of fields once all children are read; a
    // mismatch raises an AssertionError rather than the parse exception.
    if (count < 0) 
        throw new com.mirafen.util.OC();
                
    NodeList nodeList     = XmlAttributeReader.getChildNodesByTagName(pivotFieldsElement, "pivotField");
    PivotFieldReader pivotFieldReader = new PivotFieldReader(workbook);

    for (int a=0; a<nodeList.getLength(); a++) {
        Element attribute  = (Element)nodeList.item(a);
        // makeField adds a new field to the range for each pivotField child, so the range's item
        // count grows by one per child and must end equal to count.
        pivotFieldReader.readPivotField(pivotRange.makeField(), attribute);
    }
    
    // Done!
    if (count != pivotRange.getItemCount()) throw new AssertionError();
}

    ////////////////////////////////////////////////////////////////////////
    // Parse Row Fields / Col Fields - use the same function with flag.
    ////////////////////////////////////////////////////////////////////////
    private void readFields(
        boolean         parseRows     , // parseCols otherwise
          PivotRangeImpl          pivotRange, 
        Element            element
    )        throws com.mirafen.util.OC, IOException
        {
        PivotTable pivotTable = (parseRows)
        ? pivotRange.getRowArea() 
        : pivotRange.getColumnArea();

        // Verify attribute
        int count = -1; 
        if (XmlAttributeReader.hasAttribute(element, "count"))
            count = XmlAttributeReader.getAttributeAsInt(element, "count");
        // A missing or negative count is rejected before any field is added to the area.
        if (count < 0) 
            throw new com.mirafen.util.OC();
        
        // find children
        NodeList    nodeList = XmlAttributeReader.getChildNodesByTagName(element, "field");
        for (int ii=0; ii<nodeList.getLength(); ii++)
        {
            Element attribute = (Element)nodeList.item(ii);

            PivotField temp = null;
            // Verify attribute
            int field = 0;
            // An x attribute that is absent leaves field at 0, which points to the first pivot
            // field.
            if (XmlAttributeReader.hasAttribute(attribute, "x"))
                field = XmlAttributeReader.getAttributeAsInt(attribute, "x");
            // The value -2 is not an index into the pivot fields; it stands for the data field,
            // which is taken from the range rather than from the field list.
            if (field == -2)
            {
                // if row field is -2, it represents data
                temp = pivotRange.getDataField2();
            }
            else
            {
                // Every other x value must index a pivot field that readPivotFields has already
                // created, which is why pivotFields has to be read before rowFields and colFields.
                if (field < 0 || field >= pivotRange.getItemCount())
                    throw new com.mirafen.util.OC();
                temp = pivotRange.getItem(field);
            }
            // Either lookup may return null, for example when the range has no data field for -2;
            // that is treated as a parse error.
            if (temp == null) 
                throw new com.mirafen.util.OC();
            
            // Ready to add the field. 
            pivotTable.add(temp);
        }

        // Done!
        if (count != pivotTable.getCount()) 
            throw new AssertionError();
        }

    ////////////////////////////////////////////////////////////////////////
    // Parse Row Items / Col Items - use the same function with flag.
    ////////////////////////////////////////////////////////////////////////
    private void readItems(
        boolean parseRows, // parseCols otherwise
        PivotRangeImpl pivotRange, 
        Element element
    )   throws com.mirafen.util.OC, IOException
{
     PivotTable pivotTable = (parseRows)
        ? pivotRange.getRowArea() 
        : pivotRange.getColumnArea();

    // Verify attribute
    int count = -1; 
    if (XmlAttributeReader.hasAttribute(element, "count"))
        count = XmlAttributeReader.getAttributeAsInt(element, "count");
    if (count < 0) 
        throw new com.mirafen.util.OC();
    
    // For each LineItem; the item type carries over to following items
    short itemType = 0;
    LineItem lineItem = null;
    NodeList nodeList = XmlAttributeReader.getChildNodesByTagName(element, "i");
    for (int ii=0; ii<nodeList.getLength(); ii++)
    {
        Element attribute = (Element)nodeList.item(ii);
        
        // Verify attribute
        if (XmlAttributeReader.hasAttribute(attribute, "t"))
            itemType = parseItemType(XmlAttributeReader.getAttribute(attribute, "t"));

        // Initialise
        int repeatedItemsCount = 0; 
        int index = 0; 
        int currentCol = 0;

        // Verify attribute
        if (XmlAttributeReader.hasAttribute(attribute, "r"))
        {
            repeatedItemsCount = XmlAttributeReader.getAttributeAsInt(attribute, "r");
            // A negative r would make the starting slot negative and is rejected here rather than
            // by the bounds check below.
            if (repeatedItemsCount < 0)
                throw new com.mirafen.util.OC();
            // The first r slots of the line carry over from the previous line item, so explicit
            // values begin at slot r rather than at 0.
            currentCol = repeatedItemsCount;
        }
        // An absent i attribute leaves the data field index at 0.
        if (XmlAttributeReader.hasAttribute(attribute, "i"))
            index = XmlAttributeReader.getAttributeAsInt(attribute, "i");

        // Create the line item
        lineItem = pivotTable.makeLineItem(itemType);
        lineItem.setRepeatedItemsCount(repeatedItemsCount);
        lineItem.setDataFieldIndex    (index);

        NodeList nodeList2 = XmlAttributeReader.getChildNodesByTagName(attribute, "x");
        for (int iii=0; iii<nodeList2.getLength(); iii++)
        {
            Element attribute2 = (Element)nodeList2.item(iii);
            
            // Verify attribute
            int v = 0;
            // An x element without v records 0 for its slot.
            if (XmlAttributeReader.hasAttribute(attribute2, "v"))
                v = XmlAttributeReader.getAttributeAsInt(attribute2, "v");
            
            // The virtual index 1048832 is stored as -5.
            if (v == 1048832)
                v = -5;
            
            // Each x child fills the next column slot after the r repeated slots, so a line item
            // with r=2 and three x children writes slots 2, 3 and 4; a slot at or past the number
            // of fields already added to this area is rejected.
            if (currentCol < 0 || currentCol >= pivotTable.getCount())
                throw new com.mirafen.util.OC();
            // The slot index is also used to fetch the field for that slot, so slot positions
            // match the order in which the area's fields were added.
            lineItem.setElement(currentCol, v, pivotTable.getFieldAt(currentCol));
            currentCol++;
        }
    }
    
}

    ////////////////////////////////////////////////////////////////////////
    // Map attribute "t" to an integer.
    ////////////////////////////////////////////////////////////////////////
    private short parseItemType(String t) 
{
    // Names are compared case-insensitively, and a null, unknown or unlisted type gives 0, the
    // same code as "data".
    if (t != null) {
        if (t.equalsIgnoreCase("data"))
            return 0;

        if (t.equalsIgnoreCase("default"))
            return 1;

        if (t.equalsIgnoreCase("sum"))
            return 2;

        if (t.equalsIgnoreCase("countA"))
            return 3;

        if (t.equalsIgnoreCase("avg"))
            return 4;

        if (t.equalsIgnoreCase("max"))
            return 5;

        if (t.equalsIgnoreCase("min"))
            return 6;

        if (t.equalsIgnoreCase("product"))
            return 7;

        if (t.equalsIgnoreCase("count"))
            return 8;

        if (t.equalsIgnoreCase("stdDev"))
            return 9;

        if (t.equalsIgnoreCase("stdDevP"))
            return 10;

        if (t.equalsIgnoreCase("var"))
            return 11;

        if (t.equalsIgnoreCase("varP"))
            return 12;

        if (t.equalsIgnoreCase("grand"))
            return 13;

        if (t.equalsIgnoreCase("blank"))
            return 14;
    }

    // Falling through here means an unrecognised type is stored as 0 rather than being reported.
    return 0;
}

    ////////////////////////////////////////////////////////////////////////
    // Parse Page Fields
    ////////////////////////////////////////////////////////////////////////
    private void readPageFields(PivotRangeImpl pivotRange, Element pageFieldsElement) 
        throws com.mirafen.util.OC, IOException, FillException
    {
        PivotPageFieldList pivotTable = pivotRange.getPageArea();

        // Verify attribute
        int count = -1; 
        if (XmlAttributeReader.hasAttribute(pageFieldsElement, "count"))
            count = XmlAttributeReader.getAttributeAsInt(pageFieldsElement, "count");
        if (count < 0) 
            throw new com.mirafen.util.OC();
        
        // Verify children
        NodeList nodeList = XmlAttributeReader.getChildNodesByTagName(pageFieldsElement, "pageField");
        for (int ii=0; ii<nodeList.getLength(); ii++)
        {   
            Element attribute = (Element)nodeList.item(ii);
            
            // Verify fld attribute
            PivotField2 pivotField = null;
            int itemIndex          = -1;
            int dataSourceIndex           = -1;
            String pageName        = null;
            String pageCaption          = null;

            // The null check on pivotField cannot fail on entry, because it is set to null just
            // above and only assigned inside this block.
            if (XmlAttributeReader.hasAttribute(attribute, "fld")) {
                if (pivotField != null) 
                    throw new AssertionError();

                int fld = XmlAttributeReader.getAttributeAsInt(attribute, "fld");
                // fld must index a pivot field already created from pivotFields.
                if (fld < 0 || fld >= pivotRange.getItemCount())
                    throw new com.mirafen.util.OC();

                pivotField = (PivotField2)pivotRange.getField000(fld);

                // The field is added to the page area as soon as fld is read, before the other
                // attributes are checked.
                pivotTable.add(pivotField);
            }
            if (XmlAttributeReader.hasAttribute(attribute, "item"))
                itemIndex = XmlAttributeReader.getAttributeAsInt(attribute, "item");
            if (XmlAttributeReader.hasAttribute(attribute, "hier"))
                dataSourceIndex = XmlAttributeReader.getAttributeAsInt(attribute, "hier");
            if (XmlAttributeReader.hasAttribute(attribute, "name"))
                pageName = XmlAttributeReader.getAttribute(attribute, "name");
            if (XmlAttributeReader.hasAttribute(attribute, "cap"))
                pageCaption = XmlAttributeReader.getAttribute(attribute, "cap");

            // We must have a field.
            if (pivotField == null) 
                throw new com.mirafen.util.OC();
            
            // Negative values, including the -1 used when the attribute is absent, leave the item
            // index unset; an explicit negative value in the file is ignored the same way.
            if (0 <= itemIndex)
                pivotField.setPageItemIndex(itemIndex);

            // As with the item index, -1 marks an absent hier attribute and nothing is set.
            if (0 <= dataSourceIndex)
                pivotField.setPageHierarchyIndex(dataSourceIndex);

            if (pageName != null)
                pivotField.setPageName(pageName);

            if (pageCaption != null)
                pivotField.setPageCaption(pageCaption);
        }
        
        // Done!
        if (count != pivotTable.getCount()) 
            throw new AssertionError();
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse Data Fields
    ////////////////////////////////////////////////////////////////////////
    private void readDataFields(PivotRangeImpl pivotRange, Element dataFieldsElement)
            throws com.mirafen.util.OC, IOException
    {
        PivotLayout pivotTable = pivotRange.getDataArea();

        // Verify attribute
        int count = -1; 
        if (XmlAttributeReader.hasAttribute(dataFieldsElement, "count"))
            count = XmlAttributeReader.getAttributeAsInt(dataFieldsElement, "count");
        if (count < 0) 
            throw new com.mirafen.util.OC();
        
        // Verify children
        NodeList nodeList = XmlAttributeReader.getChildNodesByTagName(dataFieldsElement, "dataField");
        for (int ii=0; ii<nodeList.getLength(); ii++)
        {   
            Element attribute = (Element)nodeList.item(ii);
            
            // Verify fld attribute
            String name         = null;
            PivotSummary pivotSummary     = null;
            int baseField    = -1;
            // This starting value is the marker for no base item, so a dataField without baseItem
            // skips the setBaseItem call below.
            int baseItem     = 1048832;
            int nullNumFmtId = 0;

            if (XmlAttributeReader.hasAttribute(attribute, "fld")) {
                if (pivotSummary != null) throw new AssertionError();
                int fld = XmlAttributeReader.getAttributeAsInt(attribute, "fld");
                // fld must index a pivot field already created from pivotFields.
                if (fld < 0 || fld >= pivotRange.getItemCount())
                    throw new com.mirafen.util.OC();
                pivotSummary = pivotTable.addSummary(
                pivotRange.getItem(fld));
                // The parent field of each summary is flagged as used by this range when its
                // summary is created.
                pivotSummary.getParentField().getCalcEngine2().setUsedInPivotRangeXXXtodo(true);

            }
            if (XmlAttributeReader.hasAttribute(attribute, "name"))
                name = XmlAttributeReader.getAttribute(attribute, "name");

            // The subtotal and showDataAs setters run on pivotSummary, so they rely on fld
            // appearing in the same element and having created the summary first.
            if (XmlAttributeReader.hasAttribute(attribute, "subtotal"))
                pivotSummary.setSubtotal(parseSubtotal(XmlAttributeReader.getAttribute(attribute, "subtotal")));

            if (XmlAttributeReader.hasAttribute(attribute, "showDataAs"))
                pivotSummary.setShowDataAs(parseShowDataAs(XmlAttributeReader.getAttribute(attribute, "showDataAs")));

            if (XmlAttributeReader.hasAttribute(attribute, "baseField"))
                baseField = XmlAttributeReader.getAttributeAsInt(attribute, "baseField");
            if (XmlAttributeReader.hasAttribute(attribute, "baseItem"))
                baseItem = XmlAttributeReader.getAttributeAsInt(attribute, "baseItem");
            if (XmlAttributeReader.hasAttribute(attribute, "numFmtId"))
                nullNumFmtId = XmlAttributeReader.getAttributeAsInt(attribute, "numFmtId");

            // A dataField without fld produces no summary and is rejected.
            if (pivotSummary == null) 
                throw new com.mirafen.util.OC();
            
            if (name != null)
                pivotSummary.setName(new CharBuffer(name));

            // -1 means no baseField attribute; baseField is stored only when it is zero or more.
            if (0 <= baseField) {
                pivotSummary.setBaseField(baseField);
            }

            // 1048832 means no base item; 1048828 and 1048829 map to -1 and -2
            if (baseItem != 1048832) {
                // Only these two values are translated; any other baseItem is stored as written.
                if (baseItem == 1048828)
                    baseItem = -1;
                else if (baseItem == 1048829)
                    baseItem = -2;

                pivotSummary.setBaseItem(baseItem);
            }

            // nullNumFmtId starts at 0, so a dataField without numFmtId is still given the
            // workbook's value format 0; only a negative numFmtId skips the call.
            if (0 <= nullNumFmtId) {
                pivotSummary.setValueFormat(workbook.getWorkbookRW().getValueFormat(nullNumFmtId));
            }
            

            
        }
        
        // Done!
        if (count != pivotTable.getCount()) 
            throw new AssertionError();
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse subtotal
    ////////////////////////////////////////////////////////////////////////
    private short parseSubtotal(String subtotal) 
    {
        // Matching is case-insensitive, and null or an unknown name gives 0, the same code as
        // "sum".
        if (subtotal != null) {
            if (subtotal.equalsIgnoreCase("sum"))
                return 0;

            if (subtotal.equalsIgnoreCase("count"))
                return 1;

            if (subtotal.equalsIgnoreCase("average"))
                return 2;

            if (subtotal.equalsIgnoreCase("max"))
                return 3;

            if (subtotal.equalsIgnoreCase("min"))
                return 4;

            if (subtotal.equalsIgnoreCase("product"))
                return 5;

            if (subtotal.equalsIgnoreCase("countNums"))
                return 6;

            if (subtotal.equalsIgnoreCase("stdDev"))
                return 7;

            if (subtotal.equalsIgnoreCase("stdDevp"))
                return 8;

            if (subtotal.equalsIgnoreCase("var"))
                return 9;

            if (subtotal.equalsIgnoreCase("varp"))
                return 10;
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse showDataAs
    ////////////////////////////////////////////////////////////////////////
    private short parseShowDataAs(String showDataAs)
    {
        // Matching is case-insensitive, and null or an unknown name gives 0, the same code as
        // "normal".
        if (showDataAs != null) {
            if (showDataAs.equalsIgnoreCase("normal"))
                return 0;

            if (showDataAs.equalsIgnoreCase("difference"))
                return 1;

            if (showDataAs.equalsIgnoreCase("percent"))
                return 2;

            if (showDataAs.equalsIgnoreCase("percentDiff"))
                return 3;

            if (showDataAs.equalsIgnoreCase("runTotal"))
                return 4;

            if (showDataAs.equalsIgnoreCase("percentOfRow"))
                return 5;

            if (showDataAs.equalsIgnoreCase("percentOfCol"))
                return 6;

            if (showDataAs.equalsIgnoreCase("percentOfTotal"))
                return 7;

            if (showDataAs.equalsIgnoreCase("index"))
                return 8;
        }
        
    return 0;
}
}
////////////////////////////////////////////////////////////////////////////
// End of PivotTableReader.java
////////////////////////////////////////////////////////////////////////////
