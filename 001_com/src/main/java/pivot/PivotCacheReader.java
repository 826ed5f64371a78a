/*
 * Builds a pivot Cache from a cache-definition XML element and keeps a table of caches registered
 * by integer index. read copies the root attributes into the Cache, then reads the cacheSource,
 * cacheFields and calculatedItems children in that order. When the root has a relationship id, it
 * then parses the linked records part with PivotCacheRecordsReader. Field reading goes down
 * through readSharedItems and readFieldGroup into readItems, readDiscreteItems, readRangePr and
 * readGroupItems, which all write into the same CacheField. The Book given at construction is
 * shared by defined-name lookup, formula evaluation and number-format lookup.
 */
package pivot;

import ooxml.PartSource;
import ooxml.Relationships;
import com.mirafen.ss.DomHelper;

import com.mirafen.CellException;
import com.mirafen.RangeRef;
import com.mirafen.ss.Book;
import com.mirafen.ss.ReferenceException;
import com.mirafen.ss.CalcResult;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.WorkbookImporter;
import com.mirafen.util.OwnerContext;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads pivot cache definition XML.
 */
public class PivotCacheReader {

    /**
     * Raw map from String.valueOf(index) to Cache, so the int 3 and the key "3" name the same
     * entry; add, removeCache and getCache all build the key the same way.
     */
    private final Map cacheMap;
    /**
     * Workbook that supplies sheet 0 for evaluation, defined names, locale info and value formats
     * to every read step.
     */
    private final Book book;

    public PivotCacheReader(
            Book book) {
        cacheMap = new HashMap();
        this.book = book;
    }

    public Book getWorkbookRW() {
        return book;
    }

    /**
     * Registers a cache under an index; each index may be registered only once.
     */
    public void add(
            int index,
            Cache cache) {
        // A second add with the same index, for example two calls with 2, fails with
        // AssertionError rather than replacing the first cache.
        if (cacheMap.containsKey(String.valueOf(index)))
            throw new AssertionError();
        cacheMap.put(String.valueOf(index), cache);
    }

    /**
     * Removing an index that was never added, or was already removed, fails with AssertionError,
     * so add and removeCache must be paired.
     */
    public void removeCache(
            int index) {
        if (cacheMap.containsKey(String.valueOf(index))) {
            cacheMap.remove(String.valueOf(index));
        } else {
            throw new AssertionError();
        }
    }

    /**
     * Returns null for an index that has no registered cache, since a missing key in the map gives
     * null.
     */
    Cache getCache(
            int index) {
        return (Cache) cacheMap.get(String.valueOf(index));
    }

    /**
     * Returns the filled cache, or null when the element is null or the cache source could not be
     * read. The cache argument is mutated in place and is the same object returned.
     */
    public Cache read(
            Cache cache,
            Element element,
            Relationships rels,
            PartSource partSrc,
            String cachePartName) throws Exception {
        if (element == null)
            return null;
        //
        // Read the cache...
        //
        String id = null, refreshedBy = null;
        // Defaults used when an attribute is absent: data saved and refresh enabled, with versions
        // 0. A NaN date and a record count of -1 mark refreshedDate and recordCount as not yet
        // seen.
        boolean saveData = true, enableRefresh = true;
        double refreshedDate = Double.NaN;
        int createdVersion = 0, refreshedVersion = 0, minRefreshableVersion = 0, recordCount = -1;

        // The relationship id is resolved through rels to a target, which is joined to
        // "xl/pivotCache/" and later fetched as a part with a leading "/".
        if (DomHelper.hasAttributeNS(element, "id", "http://schemas.openxmlformats.org/officeDocument/2006/relationships"))
            id = WorkbookImporter.CombinePath(
                    "xl/pivotCache/",
                    rels.getTarget(DomHelper.getAttributeNS(element, "id", "http://schemas.openxmlformats.org/officeDocument/2006/relationships")));
        if (DomHelper.hasAttribute(element, "saveData"))
            saveData = DomHelper.getAttributeAsBoolean(
                    element,
                    "saveData");
        if (DomHelper.hasAttribute(element, "enableRefresh"))
            enableRefresh = DomHelper.getAttributeAsBoolean(
                    element,
                    "enableRefresh");
        if (DomHelper.hasAttribute(element, "refreshedBy"))
            refreshedBy = DomHelper.getAttribute(element, "refreshedBy");
        if (DomHelper.hasAttribute(element, "refreshedDate"))
            refreshedDate = DomHelper.getAttributeAsDouble(element, "refreshedDate");
        if (DomHelper.hasAttribute(element, "createdVersion"))
            createdVersion = DomHelper.getAttributeAsInt(element, "createdVersion");
        if (DomHelper.hasAttribute(element, "refreshedVersion"))
            refreshedVersion = DomHelper.getAttributeAsInt(
                    element,
                    "refreshedVersion");
        if (DomHelper.hasAttribute(element, "minRefreshableVersion"))
            minRefreshableVersion = DomHelper.getAttributeAsInt(
                    element,
                    "minRefreshableVersion");
        if (DomHelper.hasAttribute(element, "recordCount"))
            recordCount = DomHelper.getAttributeAsInt(
                    element,
                    "recordCount");
        //
        // A cache that was not refreshed or parsed correctly cannot be initialized
        //
        if (refreshedBy == null || Double.isNaN(refreshedDate) || recordCount < 0) {
            // This check runs before any setter, so a rejected element leaves the cache untouched.
            // For example, a definition without refreshedDate keeps the NaN default and is
            // rejected.
            throw new OwnerContext();
        }
        //
        // Read the cache attributes into the cache...
        //
        cache.setBorrowed(saveData);
        cache.setEnableRefresh(enableRefresh);
        cache.setRefreshedBy(refreshedBy);
        cache.setRefreshedDate(refreshedDate);
        cache.setCreatedVersion(createdVersion);
        cache.setRefreshedVersion(refreshedVersion);
        cache.setMinRefreshableVersion(minRefreshableVersion);
        cache.setRecordCount(recordCount);
        //
        // Iterate through the children of PivotCacheDefinition...
        //
        boolean success = true;

        //
        // Read CacheSource...
        //
        Element timeElem = DomHelper.getChildNodeByTagName(element, "cacheSource");
        if (timeElem != null) {
            // A false result does not stop the method here: fields and calculated items are still
            // read into the cache before the null return below.
            success = readCacheSource(
                    cache,
                    timeElem);
        }

        //
        // Read CacheFields...
        //
        timeElem = DomHelper.getChildNodeByTagName(element, "cacheFields");
        if (timeElem != null)
            readCacheFields(
                    cache,
                    timeElem);
        //
        // Read CalculatedItems...
        //
        timeElem = DomHelper.getChildNodeByTagName(element, "calculatedItems");
        // Any calculatedItems child goes through parseCalculatedField, which throws OwnerContext,
        // so read ends with that exception.
        if (timeElem != null)
            parseCalculatedField(
                    cache,
                    timeElem);
        // Returning here skips both the records part and releaseItems, so a cache with an
        // unreadable source never has its items released by this method.
        if (!success)
            return null;
        //
        // Read and add PivotCacheRecords
        //
        if (id != null) {
            PivotCacheRecordsReader pcrr = new PivotCacheRecordsReader(this);
            // The records part name is "/" plus the combined path, such as "/xl/pivotCache/"
            // followed by the relationship target.
            Document recDoc = DomHelper.parseXML(partSrc.GetPart("/" + id));
            pcrr.read(
                    cache,
                    recDoc.getDocumentElement());
        }
        // Runs after records are read, so the records reader can still use the items built while
        // reading the fields.
        cache.releaseItems();
        return cache;
    }

    /**
     * Returns false only for an unknown source type, or for a worksheetSource that has neither a
     * name nor both ref and sheet. A missing worksheetSource element still returns true, with no
     * source set.
     */
    private boolean readCacheSource(
            Cache cache,
            Element timeElem) throws CellException, IOException {
        if (cache == null)
            throw new AssertionError();
        // Generic vars
        String prop, parsedSheet = null;
        TArea rng = null;

        // A missing type attribute is treated like "worksheet" and falls through to the
        // worksheetSource handling.
        if (DomHelper.hasAttribute(timeElem, "type")) {
            prop = DomHelper.getAttribute(timeElem, "type");
            if (!prop.equalsIgnoreCase("worksheet")) {
                if (prop.equalsIgnoreCase("external")) {
                    // For an external source, only the connection id is recorded. The sheet source
                    // is a fixed placeholder area on the workbook's first sheet, so no
                    // worksheetSource is read.
                    cache.setConnectionID(DomHelper.getAttribute(
                            timeElem,
                            "connectionId"));
                    // Default the source to the first sheet
                    cache.setSheetSource(cache.getWorkbook().getSheet(0).getName(), new TArea(0, 1, 0, 1));
                    return true;
                } else {
                    return false;
                }
            }
        }
        //
        // Based on type also read specific sub-types
        //
        Element typeElem = DomHelper.getChildNodeByTagName(timeElem, "worksheetSource");
        if (typeElem != null) {
            if (DomHelper.hasAttribute(typeElem, "ref")) {
                prop = DomHelper.getAttribute(typeElem, "ref");
                // The ref text is evaluated as a formula against sheet 0 to get its corners. An
                // unparseable ref throws from formulaToRangeRef instead of returning false.
                RangeRef rf = formulaToRangeRef(prop);
                rng = new TArea(
                        rf.getRow1(),
                        rf.getCol1(),
                        rf.getRow2(),
                        rf.getCol2());
            }
            if (DomHelper.hasAttribute(typeElem, "sheet")) {
                parsedSheet = DomHelper.getAttribute(typeElem, "sheet");
            }
            // If we have a defined name...
            if (DomHelper.hasAttribute(typeElem, "name")) {
                prop = DomHelper.getAttribute(typeElem, "name");
                // The name's formula is rendered at row 0, column 0 with the group's locale info.
                // Only its text up to the first "!" is taken as the sheet name.
                String formula = book.findDefinedName(prop).getFormula(
                        book,
                        0,
                        0,
                        book.getGroup().getBasicLocaleInfo());
                if (formula != null) {
                    int excPos = formula.indexOf("!");
                    // Only a sheet-qualified formula sets the source
                    if (excPos != -1) {
                        parsedSheet = formula.substring(
                                0,
                                excPos);
                        RangeRef rf = formulaToRangeRef(formula);
                        // Set from named range sheet source...
                        cache.setSheetSource(
                                parsedSheet,
                                new TArea(
                                        rf.getRow1(),
                                        rf.getCol1(),
                                        rf.getRow2(),
                                        rf.getCol2()));
                    }
                }
                // Returns true even when the name's formula was null or had no "!", in which case
                // no sheet source is set.
                return true;
            } else if (rng != null && parsedSheet != null) {
                // Set from manually created sheet source...
                try {
                    // The source is set only when both ref and sheet are present. A failure from
                    // the workbook is rethrown as OwnerContext.
                    cache.setSheetSource(parsedSheet, rng);
                } catch (CellException exc) {
                    throw new OwnerContext();
                }
            } else {
                // Having only one of ref and sheet counts as a failed source read, and read then
                // returns null.
                return false;
            }
        }
        return true;
    }

    /**
     * Evaluates a formula against the first sheet and returns the range it refers to.
     */
    public RangeRef formulaToRangeRef(
            String formula) throws CellException {
        // Evaluation always uses the first sheet at row 0, column 0, so an unqualified reference
        // resolves on that sheet.
        Book wb = this.book;
        Sheet sheet = wb.getSheet(0);
        CalcResult cr = wb.m_cache.getCalcEngine().evaluate(
                formula,
                sheet,
                0,
                0,
                false,
                wb.getGroup().getBasicLocaleInfo(536870912));
        // A formula the engine cannot evaluate raises ReferenceException.
        if (cr == null)
            throw new com.mirafen.ss.ReferenceException(com.mirafen.ss.ReferenceException.eBadFormula);
        RangeRef rf = cr.getRangeRef();
        // A formula that evaluates to a value rather than a reference has no RangeRef, and this
        // case raises a CellException instead of returning null.
        if (rf == null)
            throw new com.mirafen.CellException((short) 7);
        return rf;
    }

    /**
     * Calculated items are not supported; the field index check always rejects them.
     */
    private void parseCalculatedField(
            Cache cache,
            Element timeElem) throws OwnerContext, IOException {
        // A null cache is an AssertionError here, not an OwnerContext.
        if (cache == null)
            throw new AssertionError();
        //
        // Validate field index...
        //
        int index = -1;
        if (index < 0)
            throw new OwnerContext();
        //
        // Set formula
        //
        String formula = "";
        if (DomHelper.hasAttribute(timeElem, "formula"))
            formula = DomHelper.getAttribute(timeElem, "formula");
        try {
            cache.setFormula(formula);
        } catch (com.mirafen.CellException cExc) {
            throw new OwnerContext(cExc);
        }
    }

    /**
     * Reads every cacheField child in document order, making one CacheField per child, giving it a
     * value format and reading its shared items and field group. The count attribute is required
     * but is not compared with the number of children.
     */
    private void readCacheFields(
            Cache cache,
            Element timeElem) throws OwnerContext, IOException {
        // Generic vars
        String name = null, formula = null;
        // name and numFmtId are declared outside the loop. Each field sees whatever the previous
        // field left in them unless it supplies its own attribute; formula and dbFld start afresh
        // for every field.
        int numFmtId = -1, count = -1, index = 0, indexStart = -1;
        boolean dbFld = true; // Db field state used when we have no parent.
        //
        // Read count
        //
        if (DomHelper.hasAttribute(timeElem, "count"))
            count = DomHelper.getAttributeAsInt(
                    timeElem,
                    "count");
        // A missing or negative count rejects the whole cacheFields element before any field is
        // made.
        if (count < 0)
            throw new OwnerContext();
        //
        // Iterate to form fields...
        //
        Element fieldNode;
        NodeList nodes = DomHelper.getChildNodesByTagName(
                timeElem,
                "cacheField");
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                fieldNode = (Element) nodes.item(i);
                // Reset here so a field without the databaseField attribute counts as a database
                // field and as having no formula, whatever the previous field had.
                dbFld = true;
                formula = null;
                if (DomHelper.hasAttribute(fieldNode, "name"))
                    name = DomHelper.getAttribute(fieldNode, "name");
                if (DomHelper.hasAttribute(fieldNode, "numFmtId"))
                    numFmtId = DomHelper.getAttributeAsInt(
                            fieldNode,
                            "numFmtId");
                if (DomHelper.hasAttribute(fieldNode, "databaseField")) {
                    dbFld = DomHelper.getAttributeAsBoolean(
                            fieldNode,
                            "databaseField");
                    // The item count is set only until the first field that carries databaseField.
                    // For example, with fields A, B and C where only C has the attribute, A sets
                    // it to 1, B to 2, and C fixes indexStart at 2 and sets 2 again.
                    if (indexStart < 0) {
                        indexStart = index;
                        cache.setItemCount(indexStart);
                    }
                }
                if (DomHelper.hasAttribute(fieldNode, "formula")) {
                    formula = DomHelper.getAttribute(fieldNode, "formula");
                }
                // The first field must supply both name and numFmtId. Later fields may omit them
                // and reuse the previous field's values.
                if (name == null || numFmtId < 0)
                    throw new OwnerContext();
                // Once indexStart is set, index stops growing, so later fields leave the item
                // count unchanged.
                if (indexStart < 0) { // Not yet known for non-calcField call...
                    index++;
                    cache.setItemCount(index);
                }
                //
                // Construct field per-type
                //
                CacheField field = cache.makeField(
                        name,
                        formula != null);
                if (field.isFormulaField()) {
                    try {
                        field.setFormula(formula);
                    } catch (ReferenceException rExc) {
                        throw new OwnerContext(rExc);
                    }
                }
                // numFmtId is looked up in the book's formats for every field, including one that
                // reuses the previous field's id.
                field.setValueFormat(book.getValueFormat(numFmtId));
                Element childNode = DomHelper.getChildNodeByTagName(
                        fieldNode,
                        "sharedItems");
                if (childNode != null) {
                    readSharedItems(
                            field,
                            childNode);
                }
                childNode = DomHelper.getChildNodeByTagName(
                        fieldNode,
                        "fieldGroup");
                // dbFld is passed on so readFieldGroup can check it against the group's base
                // attribute.
                if (childNode != null) {
                    readFieldGroup(
                            cache,
                            field,
                            childNode,
                            dbFld);
                }
            }
        }
    }

    /**
     * Sets the type flags to defaults, overrides each one present as an attribute, then reads the
     * items when count is positive. The count is checked against the field's item count at the
     * end.
     */
    private void readSharedItems(
            CacheField field,
            Element timeElem) throws OwnerContext, IOException {
        // Generic vars
        int count = 0;
        //
        // Set attributes
        //
        // Note: string and nonDate default to "true", the other flags end up "false"
        field.setContainsMixedTypes(true);
        field.setNonDate(true);
        field.setContainsDate(false);
        field.setHasString(true);
        field.setHasBlank(false);
        field.setContainsMixedTypes(false);
        field.setHasNumber(false);
        field.setHasInteger(false);
        // Now set from parsed values...
        if (DomHelper.hasAttribute(timeElem, "containsSemiMixedTypes"))
            field.setSemiMixed(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "containsSemiMixedTypes"));
        if (DomHelper.hasAttribute(timeElem, "containsNonDate"))
            field.setNonDate(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "containsNonDate"));
        if (DomHelper.hasAttribute(timeElem, "containsDate"))
            field.setContainsDate(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "containsDate"));
        if (DomHelper.hasAttribute(timeElem, "containsString"))
            field.setHasString(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "containsString"));
        if (DomHelper.hasAttribute(timeElem, "containsBlank"))
            field.setHasBlank(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "containsBlank"));
        if (DomHelper.hasAttribute(timeElem, "containsMixedTypes"))
            field.setContainsMixedTypes(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "containsMixedTypes"));
        if (DomHelper.hasAttribute(timeElem, "containsNumber"))
            field.setHasNumber(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "containsNumber"));
        if (DomHelper.hasAttribute(timeElem, "containsInteger"))
            field.setHasInteger(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "containsInteger"));
        if (DomHelper.hasAttribute(timeElem, "minDate"))
            field.setMinDate(DomHelper.getAttributeAsDate(
                    timeElem,
                    "minDate"));
        if (DomHelper.hasAttribute(timeElem, "maxDate"))
            field.setMaxDate(DomHelper.getAttributeAsDate(
                    timeElem,
                    "maxDate"));
        if (DomHelper.hasAttribute(timeElem, "minValue"))
            field.setMinValue(DomHelper.getAttributeAsDouble(
                    timeElem,
                    "minValue"));
        if (DomHelper.hasAttribute(timeElem, "maxValue"))
            field.setMaxValue(DomHelper.getAttributeAsDouble(
                    timeElem,
                    "maxValue"));
        // A missing count stays 0, so no items are read, and the check below then expects the
        // field to hold 0 items.
        if (DomHelper.hasAttribute(timeElem, "count"))
            count = DomHelper.getAttributeAsInt(
                    timeElem,
                    "count");
        if (count > 0)
            readItems(
                    field,
                    timeElem);
        //
        // Check count
        //
        if (field.getItemCount() != count)
            throw new AssertionError();
    }

    /**
     * Adds items grouped by tag in the fixed order n, s, d, b, m, e, not in document order. A list
     * written as n, s, n therefore adds both numbers before the string. Shared items and group
     * items both use this method.
     */
    private void readItems(
            CacheField field,
            Element timeElem) throws OwnerContext, IOException {
        Element item;
        NodeList nodes;
        // Generic vars
        String prop;
        double num;
        nodes = DomHelper.getChildNodesByTagName(
                timeElem,
                "n");
        if (nodes != null) {
            for (int j = 0; j < nodes.getLength(); j++) {
                item = (Element) nodes.item(j);
                if (item != null) {
                    num = Double.NaN;
                    if (DomHelper.hasAttribute(item, "v"))
                        num = DomHelper.getAttributeAsDouble(
                                item,
                                "v");
                    // An n element without v keeps the NaN default and is rejected.
                    if (Double.isNaN(num))
                        throw new OwnerContext();
                    field.makeNumber(num);
                }
            }
        }
        nodes = DomHelper.getChildNodesByTagName(
                timeElem,
                "s");
        if (nodes != null) {
            for (int j = 0; j < nodes.getLength(); j++) {
                item = (Element) nodes.item(j);
                if (item != null) {
                    boolean isFormula = false;
                    prop = null;
                    if (DomHelper.hasAttribute(item, "v"))
                        prop = DomHelper.getAttribute(item, "v");
                    if (DomHelper.hasAttribute(item, "f"))
                        isFormula = DomHelper.getAttributeAsBoolean(item, "f");
                    if (prop == null)
                        throw new OwnerContext();
                    // f="1" on an s element makes a calculated item from the text in v instead of
                    // a plain string.
                    if (isFormula)
                        field.makeCalculated(prop);
                    else
                        field.makeString(prop);
                }
            }
        }
        nodes = DomHelper.getChildNodesByTagName(
                timeElem,
                "d");
        if (nodes != null) {
            for (int j = 0; j < nodes.getLength(); j++) {
                item = (Element) nodes.item(j);
                if (item != null) {
                    Calendar date = null;
                    if (DomHelper.hasAttribute(item, "v"))
                        date = DomHelper.getAttributeAsDate(
                                item,
                                "v");
                    // A d element whose v is missing, or gives no Calendar, is rejected.
                    if (date == null)
                        throw new OwnerContext();
                    field.makeDate(date);
                }
            }
        }
        nodes = DomHelper.getChildNodesByTagName(
                timeElem,
                "b");
        if (nodes != null) {
            for (int j = 0; j < nodes.getLength(); j++) {
                item = (Element) nodes.item(j);
                if (item != null) {
                    boolean curState = false;
                    int index = 0;
                    // Read without a presence check, so the v attribute's value goes straight to
                    // getAttributeAsBoolean.
                    curState = DomHelper.getAttributeAsBoolean(
                            item,
                            "v");
                    field.makeBoolean(curState);
                }
            }
        }
        nodes = DomHelper.getChildNodesByTagName(
                timeElem,
                "m");
        if (nodes != null) {
            for (int j = 0; j < nodes.getLength(); j++) {
                item = (Element) nodes.item(j);
                // Note: No value on blank
                if (item != null)
                    field.makeBlank();
            }
        }
        nodes = DomHelper.getChildNodesByTagName(
                timeElem,
                "e");
        if (nodes != null) {
            for (int j = 0; j < nodes.getLength(); j++) {
                item = (Element) nodes.item(j);
                if (item != null) {
                    prop = DomHelper.getAttribute(
                            item,
                            "v");
                    if (prop == null)
                        throw new OwnerContext();
                    // The error text such as "#REF!" is turned into its numeric code before the
                    // item is made.
                    field.makeError(getSheetErrorValue(prop));
                }
            }
        }
        //
        // Fix positional and item identity mapping now that all items have been constructed...
        //
        field.resetIdentity();
        field.refreshFlags();
    }

    /**
     * Translates an error name to its error code
     */
    public short getSheetErrorValue(
            String error) {
        // Error names are matched ignoring case, once "#", "/", "!" and "?" are dropped, and give
        // the cell error codes 1 to 7. For example, "#DIV/0!" gives 2 and "#N/A" gives 7. An
        // unknown name or null gives 1, the same code as "NULL".
        if (error != null) {
            error = error.replace("#", "").replace("/", "").replace("!", "").replace("?", "");
            if (error.equalsIgnoreCase("NULL"))
                return 1;
            else if (error.equalsIgnoreCase("DIV0"))
                return 2;
            else if (error.equalsIgnoreCase("VALUE"))
                return 3;
            else if (error.equalsIgnoreCase("REF"))
                return 4;
            else if (error.equalsIgnoreCase("NAME"))
                return 5;
            else if (error.equalsIgnoreCase("NUM"))
                return 6;
            else if (error.equalsIgnoreCase("NA"))
                return 7;
        }
        return 1;
    }

    /**
     * Reads field group items.
     */
    private void readFieldGroup(
            Cache cache,
            CacheField field,
            Element timeElem,
            boolean dbFld) throws OwnerContext, IOException {
        // Reads par and base, picks the field whose types decide text versus date or number
        // grouping, then reads discretePr, rangePr and groupItems in that order.
        if (field == null)
            throw new AssertionError();
        // Generic vars
        int par = -1, base = -1;
        CacheField baseFld;
        if (DomHelper.hasAttribute(timeElem, "par"))
            par = DomHelper.getAttributeAsInt(
                    timeElem,
                    "par");
        if (DomHelper.hasAttribute(timeElem, "base"))
            base = DomHelper.getAttributeAsInt(
                    timeElem,
                    "base");
        //
        // isDbField is based on when there is no base field, ie. base field resets to self.
        //
        boolean isDbField = (base < 0 || base == field.getIndex());
        //
        // Sanity assertion: must agree with the field's databaseField attribute
        //
        if (isDbField != dbFld)
            throw new AssertionError();
        // When base names another field, that field is fetched with getCalculatedItem(base) and
        // its date and number flags set the grouping kind.
        baseFld = isDbField ? field : cache.getCalculatedItem(base);
        //
        // Determine if field is date or number
        //
        field.setIsTextGroup(!baseFld.containsDate() && !baseFld.containsNumber());
        // Any par of 0 or more sets the flag, and a missing par stays -1 and clears it.
        field.setEqualsFlag(par >= 0);
        // makeGroup receives the raw par and base, including the -1 defaults when they are absent.
        field.makeGroup(
                par,
                base);
        //
        // DiscretePr is used for discrete text values
        //
        Element child = DomHelper.getChildNodeByTagName(
                timeElem,
                "discretePr");
        if (child != null) {
            // Sanity check
            if (!field.isTextGroup())
                throw new AssertionError();
            readDiscreteItems(
                    field,
                    child);
        }
        //
        // RangePr is used for dates and numbers
        //
        child = DomHelper.getChildNodeByTagName(
                timeElem,
                "rangePr");
        if (child != null) {
            // Sanity check
            if (field.isTextGroup())
                throw new AssertionError();
            readRangePr(
                    field,
                    child);
        }
        //
        // Read items in group...
        //
        child = DomHelper.getChildNodeByTagName(
                timeElem,
                "groupItems");
        if (child != null)
            readGroupItems(
                    field,
                    child);
    }

    /**
     * Builds from 'x' list
     */
    private void readDiscreteItems(
            CacheField field,
            Element timeElem) throws OwnerContext, IOException {
        // Generic vars
        int count = -1;
        int index = -1;
        //
        // Read count
        //
        if (DomHelper.hasAttribute(timeElem, "count"))
            count = DomHelper.getAttributeAsInt(
                    timeElem,
                    "count");
        //
        // Read items
        //
        NodeList nodes = DomHelper.getChildNodesByTagName(
                timeElem,
                "x");
        // A missing count stays -1 and fails here. count="2" with three x children also fails,
        // before the array is sized.
        if (count < 0 || count != nodes.getLength())
            throw new OwnerContext();
        int x[] = new int[count];
        int indexPos = 0;
        for (int j = 0; j < nodes.getLength(); j++) {
            Element item = (Element) nodes.item(j);
            if (item != null) {
                index = -1;
                if (DomHelper.hasAttribute(item, "v"))
                    index = DomHelper.getAttributeAsInt(
                            item,
                            "v");
                if (index < 0)
                    throw new OwnerContext();
                x[indexPos] = index; // Fill index array
                indexPos++; // Increment position;
            }
        }
        field.setDiscreteItems(x);
    }

    /**
     * Reads the 'rangePr' element of a field group.
     */
    private void readRangePr(
            CacheField field,
            Element timeElem) throws OwnerContext, IOException {
        // Defaults applied before the attributes are read: automatic start and end, and an
        // interval of 1.
        field.setWantAutoStart(true);
        field.setWantAutoEnd(true);
        field.setGroupInterval(1);
        // Generic vars
        short groupBy;
        // Handle attributes...
        if (DomHelper.hasAttribute(timeElem, "autoStart"))
            field.setWantAutoStart(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "autoStart"));
        if (DomHelper.hasAttribute(timeElem, "autoEnd"))
            field.setWantAutoEnd(DomHelper.getAttributeAsBoolean(
                    timeElem,
                    "autoEnd"));
        if (DomHelper.hasAttribute(timeElem, "groupBy")) {
            groupBy = parseGroupBy(DomHelper.getAttribute(
                    timeElem,
                    "groupBy"));
            // A groupBy of "range" maps to 7 in parseGroupBy and is rejected here, so only the
            // time units from seconds to years reach setGroupBy.
            if (groupBy == 7) {
                throw new AssertionError("GroupBy is using 'range'!!! How did we produce this type of grouping in Excel?  --jd");
            } else {
                // Set if supported
                field.setGroupBy(groupBy);
            }
        }
        if (DomHelper.hasAttribute(timeElem, "startDate"))
            field.setStartDate(DomHelper.getAttributeAsDate(
                    timeElem,
                    "startDate"));
        if (DomHelper.hasAttribute(timeElem, "endDate"))
            field.setEndDate(DomHelper.getAttributeAsDate(
                    timeElem,
                    "endDate"));
        if (DomHelper.hasAttribute(timeElem, "startNum"))
            field.setStartNum(DomHelper.getAttributeAsDouble(
                    timeElem,
                    "startNum"));
        if (DomHelper.hasAttribute(timeElem, "endNum"))
            field.setEndNum(DomHelper.getAttributeAsDouble(
                    timeElem,
                    "endNum"));
        // groupInterval is read as a double, so a value such as 0.5 is kept as written.
        if (DomHelper.hasAttribute(timeElem, "groupInterval"))
            field.setGroupInterval(DomHelper.getAttributeAsDouble(
                    timeElem,
                    "groupInterval"));
    }

    /**
     * Parse groupBy attribute from rangePr
     */
    private short parseGroupBy(
            String interval) {
        // Names are matched ignoring case, so "Quarters" gives 5. Null and unknown names give 0,
        // the same code as "seconds".
        if (interval != null) {
            if (interval.equalsIgnoreCase("seconds"))
                return 0;
            else if (interval.equalsIgnoreCase("minutes"))
                return 1;
            else if (interval.equalsIgnoreCase("hours"))
                return 2;
            else if (interval.equalsIgnoreCase("days"))
                return 3;
            else if (interval.equalsIgnoreCase("months"))
                return 4;
            else if (interval.equalsIgnoreCase("quarters"))
                return 5;
            else if (interval.equalsIgnoreCase("years"))
                return 6;
            else if (interval.equalsIgnoreCase("range"))
                return 7;
        }
        return 0;
    }

    /**
     * Reads field group items '<groupItems... <s>..' or '<groupItems..<d..'
     */
    private void readGroupItems(
            CacheField field,
            Element timeElem) throws OwnerContext, IOException {
        // Generic vars
        int count = -1;
        // A missing count stays -1, and the check below then fails for any field, since neither
        // count can be negative.
        if (DomHelper.hasAttribute(timeElem, "count"))
            count = DomHelper.getAttributeAsInt(
                    timeElem,
                    "count");
        //
        // Read items
        //
        readItems(
                field,
                timeElem);
        //
        // Validate count after...
        //
        if (!field.isTextGroup() && field.getGroupLabelCount() != count)
            throw new AssertionError();
        if (field.isTextGroup() && field.getItemCount() != count)
            throw new AssertionError();
    }
}
