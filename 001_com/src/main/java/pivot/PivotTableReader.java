/*
 * Builds a pivot table in memory by reading one pivot table element from a DOM tree into a
 * PivotRangeImpl that the caller supplies. The PivotCacheReader resolves the cache id, converts
 * range references and supplies value formats. read first applies defaults and the root element's
 * attributes, and stops with null when cacheId names no cache. Otherwise it reads the optional
 * child elements in a fixed order, then registers the range. Each list element must carry a
 * non-negative count, and for most lists the built total is checked against it. Input that is
 * missing or out of range throws OwnerContext, and a count mismatch throws AssertionError.
 */
package pivot;

import com.mirafen.ss.DomHelper;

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
    /**
     * Supplies caches, range-reference conversion and value formats, and is handed to every
     * PivotFieldReader this class creates. It is set once in the constructor and never replaced.
     */
    private final PivotCacheReader workbook;
    
    
    /**
     * The Sheet argument is accepted but not stored. Only the workbook reader is kept, so every
     * sheet-related lookup in this class goes through it.
     */
    @SuppressWarnings("unused")
    public PivotTableReader(Sheet intentionallyUnused, PivotCacheReader workbook)
        {this.workbook = workbook;}

    /**
     * Fills pivotRange in place and returns that same object, or null when the cache check fails.
     * On the null path, defaults and root attributes have already been written into pivotRange,
     * but no child element is read and register is not called. Each child element is optional, and
     * a missing one leaves that part of the table empty. An exception thrown by any step stops the
     * read before register.
     */
    public PivotRangeImpl read(PivotRangeImpl pivotRange, Element e)
        throws CellException, IOException
    {
        // This is false only when a cacheId attribute is present and the workbook has no cache
        // with that id. A root element without cacheId counts as valid.
        boolean isCacheValid = readPivotTableAttributes(pivotRange, e);
        if (!isCacheValid)
            return null;

        // The order of these steps matters: pivotFields creates the fields that rowFields,
        // colFields, pageFields and dataFields refer to by index, dataFields the summaries that
        // the data field's cells of rowItems and colItems name, and rowItems and colItems look
        // up fields that rowFields and colFields have already added to their area.
        Element e1 = DomHelper.getChildNodeByTagName(
            e,"location");
            // The location is independent of the fields, so reading it first only fixes where the
            // table sits.
            if (e1 != null) 
                readLocation(pivotRange, e1);

        Element e2 = DomHelper.getChildNodeByTagName(
            e,"pivotFields");
            // This must come before rowFields, colFields, pageFields and dataFields. Each of those
            // rejects an index that is not below pivotRange.getItemCount(), which stays 0 until
            // the pivot fields are made.
            if (e2 != null) 
                readPivotFields(pivotRange, e2);

        Element e8 = DomHelper.getChildNodeByTagName(
            e,"dataFields");
            if (e8 != null) 
                readDataFields(pivotRange, e8);

        Element e3 = DomHelper.getChildNodeByTagName(
            e,"rowFields");
            // Row fields are added to the row area here, and readItems then uses that area's field
            // count as the bound for each x position.
            if (e3 != null)
                readFields(true, pivotRange, e3);

        Element e4 = DomHelper.getChildNodeByTagName(
            e,"rowItems");
            // This follows rowFields directly, so the row area's field list that each line item
            // element is paired with is complete.
            if (e4 != null) 
                readItems(true, pivotRange, e4);

        Element e5 = DomHelper.getChildNodeByTagName(
            e,"colFields");
            // This works the same way as the row pass but targets the column area.
            if (e5 != null) 
                readFields(false, pivotRange, e5);

        Element e6 = DomHelper.getChildNodeByTagName(
            e,"colItems");
            if (e6 != null)
                readItems(false, pivotRange, e6);

        Element e7 = DomHelper.getChildNodeByTagName(
            e,"pageFields");
            // Page fields look up pivot fields by fld index, so they can be read only after
            // pivotFields.
            if (e7 != null) 
                readPageFields(pivotRange, e7);

        Element e9 = DomHelper.getChildNodeByTagName(
            e,"pivotTableStyleInfo");
            // The style name from this element goes to a different setter from the root's
            // pivotTableStyle attribute, so both can end up set.
            if (e9 != null)
                readStyleInfo(pivotRange, e9);

        // This is reached only when every earlier step finished without throwing.
        pivotRange.register();

        return pivotRange;
    }

    /**
     * Only the name attribute is read. It is wrapped in a CharBuffer, and the element's other
     * attributes are ignored.
     */
    private void readStyleInfo(PivotRangeImpl pivotRange, Element e9)
        {
            if (DomHelper.hasAttribute(e9, "name"))
                pivotRange.setPivotRangeStyleBuffer(new CharBuffer(DomHelper.getAttribute(e9, "name")));
        }

    /**
     * Defaults are applied first, so every flag covered by setDefaults has a value even when its
     * attribute is absent. Each attribute that is present then overwrites its own value, and the
     * checks are independent of each other. Reading continues after an unknown cacheId, so all
     * later attributes are still stored before false is returned.
     */
    private boolean readPivotTableAttributes(PivotRangeImpl pivotRange, Element pivotTableNode)
        throws CellException, IOException
    {
        setDefaults(pivotRange);
    
        boolean returnValue = true;
        
        if (DomHelper.hasAttribute(pivotTableNode, "name"))
            pivotRange.setPivotName(DomHelper.getAttribute(pivotTableNode, "name"));
        // An unknown cache id makes the pivot table invalid
        if (DomHelper.hasAttribute(pivotTableNode, "cacheId"))
        {
            int cacheId       = DomHelper.getAttributeAsInt(pivotTableNode, "cacheId");
            // The cache is looked up by the numeric id. A null result marks the whole pivot table
            // invalid.
            Cache cache = workbook.getCache(cacheId);
            returnValue       = cache != null;
            // setCache is called only for a cache that was found, so an unknown id leaves the
            // range without a new cache.
            if (returnValue) pivotRange.setCache(cache);
        }
        if (DomHelper.hasAttribute(pivotTableNode, "dataOnRows"))
            pivotRange.setIsDataOnRows(DomHelper.getAttributeAsBoolean(pivotTableNode, "dataOnRows"));
        if (DomHelper.hasAttribute(pivotTableNode, "dataPosition"))
            pivotRange.setDataPosition(DomHelper.getAttributeAsInt(pivotTableNode, "dataPosition"));
        if (DomHelper.hasAttribute(pivotTableNode, "autoFormatId"))
            pivotRange.setAutoFormat((short)DomHelper.getAttributeAsInt(pivotTableNode, "autoFormatId"));
        if (DomHelper.hasAttribute(pivotTableNode, "applyNumberFormats"))
            pivotRange.setApplyNumberFormats(DomHelper.getAttributeAsBoolean(pivotTableNode, "applyNumberFormats"));
        if (DomHelper.hasAttribute(pivotTableNode, "applyBorderFormats"))
            pivotRange.setApplyBorderFormats(DomHelper.getAttributeAsBoolean(pivotTableNode, "applyBorderFormats"));
        if (DomHelper.hasAttribute(pivotTableNode, "applyFontFormats"))
            pivotRange.setApplyFontFormats(DomHelper.getAttributeAsBoolean(pivotTableNode, "applyFontFormats"));
        if (DomHelper.hasAttribute(pivotTableNode, "applyPatternFormats"))
            pivotRange.setApplyPatternFormats(DomHelper.getAttributeAsBoolean(pivotTableNode, "applyPatternFormats"));
        if (DomHelper.hasAttribute(pivotTableNode, "applyAlignmentFormats"))
            pivotRange.setApplyAlignmentFormats(DomHelper.getAttributeAsBoolean(pivotTableNode, "applyAlignmentFormats"));
        if (DomHelper.hasAttribute(pivotTableNode, "applyWidthHeightFormats"))
            pivotRange.setApplyWidthHeightFormats(DomHelper.getAttributeAsBoolean(pivotTableNode, "applyWidthHeightFormats"));
        if (DomHelper.hasAttribute(pivotTableNode, "dataCaption"))
            pivotRange.setDataCaption(DomHelper.getAttribute(pivotTableNode, "dataCaption"));
        if (DomHelper.hasAttribute(pivotTableNode, "grandTotalCaption"))
            pivotRange.setGrandTotalCaption(DomHelper.getAttribute(pivotTableNode, "grandTotalCaption"));
        if (DomHelper.hasAttribute(pivotTableNode, "errorCaption"))
            pivotRange.setErrorCaption(DomHelper.getAttribute(pivotTableNode, "errorCaption"));
        if (DomHelper.hasAttribute(pivotTableNode, "showError"))
            pivotRange.setUseErrorCaption(DomHelper.getAttributeAsBoolean(pivotTableNode, "showError"));
        if (DomHelper.hasAttribute(pivotTableNode, "missingCaption"))
            pivotRange.setMissingCaption(DomHelper.getAttribute(pivotTableNode, "missingCaption"));
        if (DomHelper.hasAttribute(pivotTableNode, "showMissing"))
            pivotRange.setUseMissingCaption(DomHelper.getAttributeAsBoolean(pivotTableNode, "showMissing"));
        if (DomHelper.hasAttribute(pivotTableNode, "pageStyle"))
            pivotRange.setPageStyle(DomHelper.getAttribute(pivotTableNode, "pageStyle"));
        if (DomHelper.hasAttribute(pivotTableNode, "pivotTableStyle"))
            pivotRange.setPivotRangeStyle(DomHelper.getAttribute(pivotTableNode, "pivotTableStyle"));
        if (DomHelper.hasAttribute(pivotTableNode, "vacatedStyle"))
            pivotRange.setVacatedStyle(DomHelper.getAttribute(pivotTableNode, "vacatedStyle"));
        if (DomHelper.hasAttribute(pivotTableNode, "tag"))
            pivotRange.setTag(DomHelper.getAttribute(pivotTableNode, "tag"));
        if (DomHelper.hasAttribute(pivotTableNode, "updatedVersion"))
            pivotRange.setUpdatedVersion(DomHelper.getAttributeAsInt(pivotTableNode, "updatedVersion"));
        if (DomHelper.hasAttribute(pivotTableNode, "minRefreshableVersion"))
            pivotRange.setMinRefreshableVersion(DomHelper.getAttributeAsInt(pivotTableNode, "minRefreshableVersion"));
        if (DomHelper.hasAttribute(pivotTableNode, "showItems"))
            pivotRange.setShowItems(DomHelper.getAttributeAsBoolean(pivotTableNode, "showItems"));
        if (DomHelper.hasAttribute(pivotTableNode, "disableFieldList"))
            pivotRange.setIsFieldListDisabled(DomHelper.getAttributeAsBoolean(pivotTableNode, "disableFieldList"));
        if (DomHelper.hasAttribute(pivotTableNode, "showMultipleLabel"))
            pivotRange.setWantShowMultipleLabel(DomHelper.getAttributeAsBoolean(pivotTableNode, "showMultipleLabel"));
        if (DomHelper.hasAttribute(pivotTableNode, "showDataDropDown"))
            pivotRange.setShowDataDropDown(DomHelper.getAttributeAsBoolean(pivotTableNode, "showDataDropDown"));
        if (DomHelper.hasAttribute(pivotTableNode, "showDrill"))
            pivotRange.setShowDrill(DomHelper.getAttributeAsBoolean(pivotTableNode, "showDrill"));
        if (DomHelper.hasAttribute(pivotTableNode, "printDrill"))
            pivotRange.setPrintDrill(DomHelper.getAttributeAsBoolean(pivotTableNode, "printDrill"));
        if (DomHelper.hasAttribute(pivotTableNode, "showMemberPropertyTips"))
            pivotRange.setShowMemberPropertyTips(DomHelper.getAttributeAsBoolean(pivotTableNode, "showMemberPropertyTips"));
        if (DomHelper.hasAttribute(pivotTableNode, "showDataTips"))
            pivotRange.setShowDataTips(DomHelper.getAttributeAsBoolean(pivotTableNode, "showDataTips"));
        // enableWizard is stored through setPivotRangeDefaultName, which setDefaults starts at
        // true.
        if (DomHelper.hasAttribute(pivotTableNode, "enableWizard"))
            pivotRange.setPivotRangeDefaultName(DomHelper.getAttributeAsBoolean(pivotTableNode, "enableWizard"));
        if (DomHelper.hasAttribute(pivotTableNode, "enableDrill"))
            pivotRange.setIsDrillingEnabled(DomHelper.getAttributeAsBoolean(pivotTableNode, "enableDrill"));
        if (DomHelper.hasAttribute(pivotTableNode, "enableFieldProperties"))
            pivotRange.setFieldPropertiesEnabled(DomHelper.getAttributeAsBoolean(pivotTableNode, "enableFieldProperties"));
        if (DomHelper.hasAttribute(pivotTableNode, "preserveFormatting"))
            pivotRange.setPreserveFormatting(DomHelper.getAttributeAsBoolean(pivotTableNode, "preserveFormatting"));
        if (DomHelper.hasAttribute(pivotTableNode, "useAutoFormatting"))
            pivotRange.setUseAutoFormatting(DomHelper.getAttributeAsBoolean(pivotTableNode, "useAutoFormatting"));
        // pageWrap is stored through setPageCapacity. setDefaults gives it no value, so it is left
        // untouched when the attribute is absent.
        if (DomHelper.hasAttribute(pivotTableNode, "pageWrap"))
            pivotRange.setPageCapacity(DomHelper.getAttributeAsInt(pivotTableNode, "pageWrap"));
        if (DomHelper.hasAttribute(pivotTableNode, "pageOverThenDown"))
            pivotRange.setPageOverThenDown(DomHelper.getAttributeAsBoolean(pivotTableNode, "pageOverThenDown"));
        if (DomHelper.hasAttribute(pivotTableNode, "subtotalHiddenItems"))
            pivotRange.setSubtotalHiddenItems(DomHelper.getAttributeAsBoolean(pivotTableNode, "subtotalHiddenItems"));
        if (DomHelper.hasAttribute(pivotTableNode, "rowGrandTotals"))
            pivotRange.setWantRowGrandTotals(DomHelper.getAttributeAsBoolean(pivotTableNode, "rowGrandTotals"));
        if (DomHelper.hasAttribute(pivotTableNode, "colGrandTotals"))
            pivotRange.setWantColumnGrandTotals(DomHelper.getAttributeAsBoolean(pivotTableNode, "colGrandTotals"));
        if (DomHelper.hasAttribute(pivotTableNode, "fieldPrintTitles"))
            pivotRange.setWantFieldPrintTitles(DomHelper.getAttributeAsBoolean(pivotTableNode, "fieldPrintTitles"));
        if (DomHelper.hasAttribute(pivotTableNode, "itemPrintTitles"))
            pivotRange.setWantItemPrintTitles(DomHelper.getAttributeAsBoolean(pivotTableNode, "itemPrintTitles"));
        if (DomHelper.hasAttribute(pivotTableNode, "mergeItem"))
            pivotRange.setWantMergedItems(DomHelper.getAttributeAsBoolean(pivotTableNode, "mergeItem"));
        if (DomHelper.hasAttribute(pivotTableNode, "showDropZones"))
            pivotRange.setShowDropZones(DomHelper.getAttributeAsBoolean(pivotTableNode, "showDropZones"));
        if (DomHelper.hasAttribute(pivotTableNode, "createdVersion"))
            pivotRange.setCreatedVersion(DomHelper.getAttributeAsInt(pivotTableNode, "createdVersion"));
        if (DomHelper.hasAttribute(pivotTableNode, "indent"))
            pivotRange.setIndentLevel(DomHelper.getAttributeAsInt(pivotTableNode, "indent"));
        if (DomHelper.hasAttribute(pivotTableNode, "showEmptyRow"))
            pivotRange.setShowEmptyRow(DomHelper.getAttributeAsBoolean(pivotTableNode, "showEmptyRow"));
        if (DomHelper.hasAttribute(pivotTableNode, "showEmptyCol"))
            pivotRange.setShowEmptyColumn(DomHelper.getAttributeAsBoolean(pivotTableNode, "showEmptyCol"));
        if (DomHelper.hasAttribute(pivotTableNode, "showHeaders"))
            pivotRange.setShowHeaders(DomHelper.getAttributeAsBoolean(pivotTableNode, "showHeaders"));
        if (DomHelper.hasAttribute(pivotTableNode, "compact"))
            pivotRange.setWantCompact(DomHelper.getAttributeAsBoolean(pivotTableNode, "compact"));
        if (DomHelper.hasAttribute(pivotTableNode, "outline"))
            pivotRange.setWantOutline(DomHelper.getAttributeAsBoolean(pivotTableNode, "outline"));
        if (DomHelper.hasAttribute(pivotTableNode, "outlineData"))
            pivotRange.setWantOutlineData(DomHelper.getAttributeAsBoolean(pivotTableNode, "outlineData"));
        if (DomHelper.hasAttribute(pivotTableNode, "compactData"))
            pivotRange.setWantCompactData(DomHelper.getAttributeAsBoolean(pivotTableNode, "compactData"));
        if (DomHelper.hasAttribute(pivotTableNode, "published"))
            pivotRange.setIsPublished(DomHelper.getAttributeAsBoolean(pivotTableNode, "published"));
        if (DomHelper.hasAttribute(pivotTableNode, "gridDropZones"))
            pivotRange.setWantInGridDropZones(DomHelper.getAttributeAsBoolean(pivotTableNode, "gridDropZones"));
        if (DomHelper.hasAttribute(pivotTableNode, "immersive"))
            pivotRange.setWantImmersiveUI(DomHelper.getAttributeAsBoolean(pivotTableNode, "immersive"));
        if (DomHelper.hasAttribute(pivotTableNode, "multipleFieldFilters"))
            pivotRange.setAllowMultipleFieldFilters(DomHelper.getAttributeAsBoolean(pivotTableNode, "multipleFieldFilters"));
        if (DomHelper.hasAttribute(pivotTableNode, "chartFormat"))
            pivotRange.setChartFormat(DomHelper.getAttributeAsInt(pivotTableNode, "chartFormat"));
        if (DomHelper.hasAttribute(pivotTableNode, "rowHeaderCaption"))
            pivotRange.setRowHeaderCaption(DomHelper.getAttribute(pivotTableNode, "rowHeaderCaption"));
        if (DomHelper.hasAttribute(pivotTableNode, "colHeaderCaption"))
            pivotRange.setColumnHeaderCaption(DomHelper.getAttribute(pivotTableNode, "colHeaderCaption"));
        if (DomHelper.hasAttribute(pivotTableNode, "fieldListSortAscending"))
            pivotRange.setIsFieldListSortAscending(DomHelper.getAttributeAsBoolean(pivotTableNode, "fieldListSortAscending"));
        if (DomHelper.hasAttribute(pivotTableNode, "customListSort"))
            pivotRange.setAllowCustomSorting(DomHelper.getAttributeAsBoolean(pivotTableNode, "customListSort"));
        
        return returnValue;
    }

    /**
     * Gives every boolean layout and display flag its value for an absent attribute, and sets the
     * indent level. Captions, styles, versions, dataPosition, autoFormatId, pageWrap, chartFormat
     * and the apply*Formats flags are not set here, so they keep whatever pivotRange already held
     * when their attribute is missing.
     */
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
        // This is the only non-boolean default set here. An indent attribute replaces it.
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
        // Without a ref attribute, setLocation is not called. With one, the reference text is
        // converted by the workbook reader, and its two corners are copied into a TArea in the
        // order row1, col1, row2, col2.
        if (DomHelper.hasAttribute(locationElement, "ref")) 
        {
            String ref        = DomHelper.getAttribute(locationElement, "ref");
            RangeRef rangeRef = workbook.formulaToRangeRef(ref);
            pivotRange.setLocation(new TArea(rangeRef.getRow1(), rangeRef.getCol1(), 
                                                    rangeRef.getRow2(), rangeRef.getCol2()));
        }
        if (DomHelper.hasAttribute(locationElement, "firstHeaderRow"))
            pivotRange.setFirstHeaderRow(DomHelper.getAttributeAsInt(locationElement, "firstHeaderRow"));
        // The firstDataRow value is passed to setHeaderColumn, and firstDataCol is passed to
        // setFirstDataColumnIndex.
        if (DomHelper.hasAttribute(locationElement, "firstDataRow"))
            pivotRange.setHeaderColumn(DomHelper.getAttributeAsInt(locationElement, "firstDataRow"));
        if (DomHelper.hasAttribute(locationElement, "firstDataCol"))
            pivotRange.setFirstDataColumnIndex(DomHelper.getAttributeAsInt(locationElement, "firstDataCol"));
        // The page counts are stored only when present. This method sets no default for them.
        if (DomHelper.hasAttribute(locationElement, "rowPageCount"))
            pivotRange.setRowPageCount(DomHelper.getAttributeAsInt(locationElement, "rowPageCount"));
        if (DomHelper.hasAttribute(locationElement, "colPageCount"))
            pivotRange.setColumnPageCount(DomHelper.getAttributeAsInt(locationElement, "colPageCount"));
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse Pivot Fields
    ////////////////////////////////////////////////////////////////////////
    private void readPivotFields(PivotRangeImpl pivotRange, Element pivotFieldsElement)
        throws CellException, IOException
{
    // count starts at -1, so a missing count attribute fails the check below and throws
    // OwnerContext. A count of 0 is allowed and then expects no pivotField children.
    int count = -1; 

    // Verify attribute
    if (DomHelper.hasAttribute(pivotFieldsElement, "count"))
        count = DomHelper.getAttributeAsInt(pivotFieldsElement, "count");
    if (count < 0) 
        throw new com.mirafen.util.OwnerContext();
                
    NodeList nodeList     = DomHelper.getChildNodesByTagName(pivotFieldsElement, "pivotField");
    // One reader is reused for every pivotField child. Each child fills a fresh field from
    // pivotRange.makeField().
    PivotFieldReader pivotFieldReader = new PivotFieldReader(workbook);

    // Children are read in document order, and the pivot table's later field indexes refer to that
    // order. The final check compares count with getItemCount(): count="3" with three children
    // passes only if the range then holds 3 fields.
    for (int a=0; a<nodeList.getLength(); a++) {
        Element attribute  = (Element)nodeList.item(a);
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
    )        throws com.mirafen.util.OwnerContext, IOException
        {
        // The flag selects either the row area or the column area, and both are filled through the
        // same RowGroup calls. After all field children are added, the area must hold exactly
        // count fields or an AssertionError is thrown.
        RowGroup pivotTable = (parseRows)
        ? pivotRange.getRowArea() 
        : pivotRange.getColumnArea();

        // Verify attribute
        int count = -1; 
        // The count attribute is required, and a negative value is rejected the same way as a
        // missing one.
        if (DomHelper.hasAttribute(element, "count"))
            count = DomHelper.getAttributeAsInt(element, "count");
        if (count < 0) 
            throw new com.mirafen.util.OwnerContext();
        
        // find children
        NodeList    nodeList = DomHelper.getChildNodesByTagName(element, "field");
        for (int ii=0; ii<nodeList.getLength(); ii++)
        {
            Element attribute = (Element)nodeList.item(ii);

            PivotField temp = null;
            // Verify attribute
            int field = 0;
            // A field element without x refers to pivot field 0.
            if (DomHelper.hasAttribute(attribute, "x"))
                field = DomHelper.getAttributeAsInt(attribute, "x");
            // The index -2 picks getDataField2 instead of a pivot field. Any other index must lie
            // in the range [0, getItemCount()). With four pivot fields, x=3 is accepted, and x=4
            // or x=-1 throws OwnerContext.
            if (field == -2)
            {
                // if row field is -2, it represents data
                temp = pivotRange.getDataField2();
            }
            else
            {
                if (field < 0 || field >= pivotRange.getItemCount())
                    throw new com.mirafen.util.OwnerContext();
                temp = pivotRange.getItem(field);
            }
            // Either lookup returning null is rejected before anything is added to the area.
            if (temp == null) 
                throw new com.mirafen.util.OwnerContext();
            
            // Ready to add the field. 
            pivotTable.add(temp);
        }

        // Done!
        if (count != pivotTable.getFieldCount2()) 
            throw new AssertionError();
        }

    ////////////////////////////////////////////////////////////////////////
    // Parse Row Items / Col Items - use the same function with flag.
    ////////////////////////////////////////////////////////////////////////
    private void readItems(
        boolean parseRows, // parseCols otherwise
        PivotRangeImpl pivotRange, 
        Element element
    )   throws com.mirafen.util.OwnerContext, IOException
{
     // Each i child becomes one LineItem in the chosen area. Its x children fill consecutive
     // positions starting at the r value. For example, in an area with 3 fields, r=1 with x
     // children v=2 and v=0 sets position 1 to 2 and position 2 to 0, each paired with that area's
     // field at the same position. With r=2 and two x children, the second x lands at position 3
     // and throws.
     RowGroup pivotTable = (parseRows)
        ? pivotRange.getRowArea() 
        : pivotRange.getColumnArea();

    // Verify attribute
    int count = -1; 
    // Only the presence and sign of count are checked here.
    if (DomHelper.hasAttribute(element, "count"))
        count = DomHelper.getAttributeAsInt(element, "count");
    if (count < 0) 
        throw new com.mirafen.util.OwnerContext();
    
    // For each LineItem; an item without a type is a data item
    short itemType = 0;
    // A new line item is made for each i element. The variable only carries the current one.
    LineItem lineItem = null;
    NodeList nodeList = DomHelper.getChildNodesByTagName(element, "i");
    for (int ii=0; ii<nodeList.getLength(); ii++)
    {
        Element attribute = (Element)nodeList.item(ii);
        
        // Verify attribute
        itemType = 0;
        // An unknown t value also maps to 0, the same code as "data".
        if (DomHelper.hasAttribute(attribute, "t"))
            itemType = parseItemType(DomHelper.getAttribute(attribute, "t"));

        // Initialise
        int repeatedItemsCount = 0; 
        int index = 0; 
        int currentCol = 0;

        // Verify attribute
        if (DomHelper.hasAttribute(attribute, "r"))
        {
            repeatedItemsCount = DomHelper.getAttributeAsInt(attribute, "r");
            // A negative r throws OwnerContext. An r of 0 or no r starts filling at position 0.
            if (repeatedItemsCount < 0)
                throw new com.mirafen.util.OwnerContext();
            // Positions below r are not set by this item's x children.
            currentCol = repeatedItemsCount;
        }
        // Without an i attribute, the data field index is 0.
        if (DomHelper.hasAttribute(attribute, "i"))
            index = DomHelper.getAttributeAsInt(attribute, "i");

        // Create the line item
        lineItem = pivotTable.makeLineItem(itemType);
        // r is stored as given, in addition to serving as the first position filled.
        lineItem.setRepeatedItemsCount(repeatedItemsCount);
        lineItem.setDataFieldIndex    (index);

        NodeList nodeList2 = DomHelper.getChildNodesByTagName(attribute, "x");
        for (int iii=0; iii<nodeList2.getLength(); iii++)
        {
            Element attribute2 = (Element)nodeList2.item(iii);
            
            // Verify attribute
            int v = 0;
            // An x element without v stores value 0.
            if (DomHelper.hasAttribute(attribute2, "v"))
                v = DomHelper.getAttributeAsInt(attribute2, "v");
            
            // The virtual index 1048832 is stored as -5.
            if (v == 1048832)
                v = -5;
            
            // Each position is checked against the area's current field count before it is set.
            // This is why the fields for this area must already have been added.
            if (currentCol < 0 || currentCol >= pivotTable.getFieldCount2())
                throw new com.mirafen.util.OwnerContext();
            lineItem.setElement(currentCol, v, pivotTable.getField2(currentCol));
            // The x children fill positions in document order with no gaps.
            currentCol++;
        }
    }
    
}

    ////////////////////////////////////////////////////////////////////////
    // Map attribute "t" to an integer.
    ////////////////////////////////////////////////////////////////////////
    private short parseItemType(String t) 
{
    // Matching ignores case, so "SUM" gives 2 and "stddevp" gives 10. Each keyword is compared as
    // a whole string, so "count" and "countA" never clash.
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

    // A null or unrecognised type gives 0, the same code as "data".
    return 0;
}

    ////////////////////////////////////////////////////////////////////////
    // Parse Page Fields
    ////////////////////////////////////////////////////////////////////////
    private void readPageFields(PivotRangeImpl pivotRange, Element pageFieldsElement) 
        throws com.mirafen.util.OwnerContext, IOException, FillException
    {
        // Every pageField child must name a pivot field through fld. That field is appended to the
        // page field list and then given the optional item, hier, name and cap values. The list
        // must end with exactly count fields, or an AssertionError is thrown.
        PivotPageFieldList pivotTable = pivotRange.getPageFields();

        // Verify attribute
        int count = -1; 
        // As in the other list readers, count is required and must not be negative.
        if (DomHelper.hasAttribute(pageFieldsElement, "count"))
            count = DomHelper.getAttributeAsInt(pageFieldsElement, "count");
        if (count < 0) 
            throw new com.mirafen.util.OwnerContext();
        
        // Verify children
        NodeList nodeList = DomHelper.getChildNodesByTagName(pageFieldsElement, "pageField");
        for (int ii=0; ii<nodeList.getLength(); ii++)
        {   
            Element attribute = (Element)nodeList.item(ii);
            
            // Verify fld attribute
            CachePivotField pivotField = null;
            // The -1 start values mean not given. Only values of 0 or more are passed on below.
            int itemIndex          = -1;
            int dataSourceIndex           = -1;
            String pageName        = null;
            String pageCaption          = null;

            if (DomHelper.hasAttribute(attribute, "fld")) {
                if (pivotField != null) 
                    throw new AssertionError();

                int fld = DomHelper.getAttributeAsInt(attribute, "fld");
                // fld must be a valid pivot field index. With five pivot fields, fld=5 throws
                // OwnerContext.
                if (fld < 0 || fld >= pivotRange.getItemCount())
                    throw new com.mirafen.util.OwnerContext();

                // If the returned field is not a CachePivotField, the cast throws
                // ClassCastException.
                pivotField = (CachePivotField)pivotRange.getField000(fld);

                // The field joins the page list before its other attributes are read. A page field
                // without fld adds nothing and is rejected below.
                pivotTable.add(pivotField);
            }
            if (DomHelper.hasAttribute(attribute, "item"))
                itemIndex = DomHelper.getAttributeAsInt(attribute, "item");
            if (DomHelper.hasAttribute(attribute, "hier"))
                dataSourceIndex = DomHelper.getAttributeAsInt(attribute, "hier");
            if (DomHelper.hasAttribute(attribute, "name"))
                pageName = DomHelper.getAttribute(attribute, "name");
            if (DomHelper.hasAttribute(attribute, "cap"))
                pageCaption = DomHelper.getAttribute(attribute, "cap");

            // We must have a field.
            if (pivotField == null) 
                throw new com.mirafen.util.OwnerContext();
            
            // A negative item in the document is treated the same as a missing one.
            if (0 <= itemIndex)
                pivotField.setPageItemIndex(itemIndex);

            // The hier value is stored as the page hierarchy index only when it is 0 or more.
            if (0 <= dataSourceIndex)
                pivotField.setPageHierarchyIndex(dataSourceIndex);

            // name and cap are applied only when present, so an empty attribute value is still
            // stored.
            if (pageName != null)
                pivotField.setPageName(pageName);

            if (pageCaption != null)
                pivotField.setPageCaption(pageCaption);
        }
        
        // Done!
        if (count != pivotTable.getFieldCount2()) 
            throw new AssertionError();
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse Data Fields
    ////////////////////////////////////////////////////////////////////////
    private void readDataFields(PivotRangeImpl pivotRange, Element dataFieldsElement)
            throws com.mirafen.util.OwnerContext, IOException
    {
        // Each dataField child adds one summary of a pivot field to the layout returned by
        // getPageArea. The child's optional attributes then set the subtotal, display mode, name,
        // base field, base item and value format. Several dataField children may summarize the
        // same pivot field.
        PivotLayout pivotTable = pivotRange.getPageArea();

        // Verify attribute
        int count = -1; 
        if (DomHelper.hasAttribute(dataFieldsElement, "count"))
            count = DomHelper.getAttributeAsInt(dataFieldsElement, "count");
        if (count < 0) 
            throw new com.mirafen.util.OwnerContext();
        
        // Verify children
        NodeList nodeList = DomHelper.getChildNodesByTagName(dataFieldsElement, "dataField");
        for (int ii=0; ii<nodeList.getLength(); ii++)
        {   
            Element attribute = (Element)nodeList.item(ii);
            
            // Verify fld attribute
            String name         = null;
            PivotSummary pivotSummary     = null;
            // The start values mean not given: -1 for baseField, and for baseItem the "no base
            // item" value handled below.
            int baseField    = -1;
            int baseItem     = 1048832;
            // The check below accepts 0, so when numFmtId is absent the value format is looked up
            // with id 0.
            int nullNumFmtId = 0;

            if (DomHelper.hasAttribute(attribute, "fld")) {
                if (pivotSummary != null) throw new AssertionError();
                int fld = DomHelper.getAttributeAsInt(attribute, "fld");
                // fld must be a valid pivot field index, the same rule as for page fields.
                if (fld < 0 || fld >= pivotRange.getItemCount())
                    throw new com.mirafen.util.OwnerContext();
                pivotSummary = pivotTable.addSummary(
                pivotRange.getItem(fld));
                // The cache field behind the summarized pivot field is flagged as in use by this
                // range.
                pivotSummary.getParentField().getCacheField().setUsedInPivotRangeXXXtodo(true);

            }
            if (DomHelper.hasAttribute(attribute, "name"))
                name = DomHelper.getAttribute(attribute, "name");

            // The subtotal keyword is turned into a short code by parseSubtotal. For example,
            // "average" gives 2.
            if (DomHelper.hasAttribute(attribute, "subtotal"))
                pivotSummary.setSubtotal(parseSubtotal(DomHelper.getAttribute(attribute, "subtotal")));

            // The showDataAs keyword is turned into a short code by parseShowDataAs. For example,
            // "percentOfTotal" gives 7.
            if (DomHelper.hasAttribute(attribute, "showDataAs"))
                pivotSummary.setShowDataAs(parseShowDataAs(DomHelper.getAttribute(attribute, "showDataAs")));

            if (DomHelper.hasAttribute(attribute, "baseField"))
                baseField = DomHelper.getAttributeAsInt(attribute, "baseField");
            if (DomHelper.hasAttribute(attribute, "baseItem"))
                baseItem = DomHelper.getAttributeAsInt(attribute, "baseItem");
            if (DomHelper.hasAttribute(attribute, "numFmtId"))
                nullNumFmtId = DomHelper.getAttributeAsInt(attribute, "numFmtId");

            // The summary is null here only when fld was absent.
            if (pivotSummary == null) 
                throw new com.mirafen.util.OwnerContext();
            
            if (name != null)
                pivotSummary.setName(new CharBuffer(name));

            // A negative baseField is treated the same as a missing one.
            if (0 <= baseField) {
                pivotSummary.setBaseField(baseField);
            }

            // 1048832 means no base item; 1048828 and 1048829 map to -1 and -2
            if (baseItem != 1048832) {
                // For example, 1048829 becomes -2 and 1048828 becomes -1. Any other value, such as
                // 3, is passed to setBaseItem unchanged.
                if (baseItem == 1048828)
                    baseItem = -1;
                else if (baseItem == 1048829)
                    baseItem = -2;

                pivotSummary.setBaseItem(baseItem);
            }

            if (0 <= nullNumFmtId) {
                // The format comes from the workbook reader's getWorkbookRW(). A negative numFmtId
                // skips this call.
                pivotSummary.setValueFormat(workbook.getWorkbookRW().getValueFormat(nullNumFmtId));
            }
            

            
        }
        
        // Done! One summary per dataField (several may summarize the same field).
        if (count != pivotTable.getSummaryCount()) 
            throw new AssertionError();
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse subtotal
    ////////////////////////////////////////////////////////////////////////
    private short parseSubtotal(String subtotal) 
    {
        // Matching ignores case. These codes differ from parseItemType's: "sum" gives 0 here but 2
        // there, and "count" gives 1 here but 8 there.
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

        // A null or unrecognised subtotal gives 0, the same code as "sum".
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////
    // Parse showDataAs
    ////////////////////////////////////////////////////////////////////////
    private short parseShowDataAs(String showDataAs)
    {
        // Matching ignores case, so "RunTotal" gives 4 and "percentofcol" gives 6.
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
        
    // A null or unrecognised value gives 0, the same code as "normal".
    return 0;
}
}
////////////////////////////////////////////////////////////////////////////
// End of PivotTableReader.java
////////////////////////////////////////////////////////////////////////////
