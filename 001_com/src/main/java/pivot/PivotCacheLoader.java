/*
 * Loads one pivot cache by reading the stream named after the cache index from the "_SX_DB_CUR"
 * storage and replaying its records into a new cache on the book. readRecords reads one record at
 * a time and calls advanceState before dispatching on the record type. Each reader method checks
 * the shared numeric state, feeds currentField and may set the next state. Per-field counters are
 * compared with totals from each field record until streamDepth reaches fieldCount. From then on,
 * item records belong to data rows and currentField rotates through the fields in itemIndexes, so
 * records must arrive in stream order.
 */
package pivot;

import app.io.CompoundStorage;
import app.io.RandomAccessStream;
import app.io.ReferenceCounted;

import com.mirafen.paint.EmptyValue;
import com.mirafen.ss.BiffWorkbookReader;
import com.mirafen.ss.Formula;
import com.mirafen.ss.FormulaReader;
import com.mirafen.ss.StreamRecordReader;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.OwnerContext;

import java.io.IOException;

/**
 * State values used by the readers: 22 before and during the header, 23 after a formula field
 * record, 25 after a field with isFindFlag set, 26 while a grouping range is read, 20 or 24 after
 * other field records, and 21 once a 0x00C8 row record has been read.
 */
class PivotCacheLoader extends PivotStreamParser implements ReferenceCounted {

    /**
     * Supplies the root storage and the formula reader; releaseReader compares the current reader
     * with it.
     */
    private BiffWorkbookReader book;
    /**
     * Refreshed from the workbook on every getCalcReader call.
     */
    private FormulaReader formulaReader;
    /**
     * Set by each field record, and during data rows by advanceState, which sets it to null once
     * itemIndex reaches indexCount.
     */
    private CacheField currentField;
    /**
     * Names of the formula being read by readNamedItem; readNameDetails updates its last element.
     */
    private Name.Array names;
    private CalcFormulas.Field calcField;
    /**
     * Starts at -1 so the first field record makes it 0. While fields are defined it is the latest
     * field's ordinal; during data rows it is the next position in itemIndexes.
     */
    private int itemIndex;
    /**
     * Per field ordinal: 0 when the field's value is not packed into a 0x00C8 record, 1 for a
     * one-byte index, 2 for a two-byte index.
     */
    private int[] itemKinds;
    /**
     * Ordinals of the non-indexed fields in field order; their values follow a 0x00C8 record as
     * separate item records.
     */
    private int[] itemIndexes;
    private int indexCount;
    /**
     * Counts items in states 20 and 21, the position within a grouping range in state 26, and
     * formula records in state 23.
     */
    private int stepCount;
    /**
     * Counts items in states 24 and 25; advanceState compares it with groupIndex.
     */
    private int entryCount;
    private int cacheIndex;
    private int itemLimit;
    /**
     * Record count from the header; sizes each field's storage and is passed to updateCopyFlag at
     * the end record.
     */
    private int objectIndex;
    /**
     * -1 until the header is read, so isActive stays false before then.
     */
    private int fieldCount = -1;
    /**
     * Number of fields found complete by advanceState.
     */
    private int streamDepth;
    /**
     * Both hold -1 when no field totals are pending; a field record loads them and a match in
     * advanceState clears them again.
     */
    private int itemPosition = -1;
    private int groupIndex = -1;
    private EmptyValue pendingName = new EmptyValue();

    /**
     * Starts in state 22 with no field read. The stream name is the cache index written in hex
     * with width 4. If reading fails, the partly loaded cache is removed from the book before the
     * corrupt-file error is thrown.
     */
    PivotCacheLoader(PivotReader data, int cache) throws Exception {
        book = data.getWorkbookReader();
        setCache(data.getBook().makePivotCache());
        cacheIndex = cache;
        setState((short) 22);
        itemIndex = -1;
        CompoundStorage stor = book.getRootStorage().openStorage("_SX_DB_CUR", 16);
        CharBuffer stream_name = new CharBuffer();
        stream_name.appendHex(cacheIndex, 4);
        try {
            RandomAccessStream str = stor.openStream(stream_name.toString(), 16);
            readRecords(new StreamRecordReader(book, str));
            str.release();
        } catch (Exception e) {
            data.getBook().removePivotCache(getCache());
            StreamRecordReader.throwCorruptFile(e);
        }
        stor.release();
    }

    /**
     * True once the number of completed fields equals the field count from the header, after which
     * item records are routed through the itemIndexes rotation.
     */
    private boolean isActive() {
        return streamDepth == fieldCount;
    }

    /**
     * During data rows, wraps the rotation back to the first non-indexed field once all indexCount
     * of them have been used.
     */
    private void resetIndexIfDone() {
        if (isActive() && itemIndex >= indexCount) {
            itemIndex = 0;
        }
    }

    /**
     * When active, moves currentField to the next non-indexed field. Otherwise it tests whether
     * the current field is complete. In state 20 both counters must equal the field's totals, e.g.
     * groupIndex 3 and itemPosition 5 match after three state-24 items and five state-20 items. In
     * state 23 one formula record is enough. A match clears the totals so it fires once per field
     * and raises streamDepth; reaching fieldCount starts the rotation at position 0.
     */
    private void advanceState() {
        if (isActive()) {
            currentField = (itemIndex >= indexCount) ? null : getCache().getCalculatedItem(itemIndexes[itemIndex++]);
        } else {
            boolean match = false;
            switch (getState()) {
                case 20:
                    match = (entryCount == groupIndex && stepCount == itemPosition);
                    break;
                case 23:
                    match = (stepCount == 1);
                    break;
            }
            if (match) {
                itemPosition = -1;
                groupIndex = -1;
                ++streamDepth;
                if (isActive()) {
                    itemIndex = 0;
                    currentField = (itemIndex >= indexCount) ? null : getCache().getCalculatedItem(itemIndexes[itemIndex++]);
                }
            }
        }
    }

    /**
     * Reads until the 0x000A end record, and any unlisted record type is treated as a corrupt
     * file. finishLoading runs only after the end record. Every exception, including the
     * corrupt-file ones, is rethrown wrapped in OwnerContext.
     */
    void readRecords(RecordReader pf) throws Exception {
        setReader(pf);
        boolean more = true;
        try {
            while (more) {
                getReader().readRecord();
                // Runs after readRecord and before dispatch, so the counters left by the previous
                // record decide whether the field is complete.
                advanceState();
                int type = getReader().getRecordType();
                switch (type) {
                    case 0x00C6:
                        readCacheHeader(cacheIndex);
                        break;
                    case 0x00C7:
                        readFieldRecord();
                        break;
                    case 0x00C8:
                        beginItems();
                        break;
                    case 0x00C9:
                        readNumber();
                        break;
                    case 0x00CA:
                        readBoolItem();
                        break;
                    case 0x00CB:
                        readErrorItem();
                        break;
                    case 0x00CC:
                        readIntegerItem();
                        break;
                    case 0x00CD:
                        readStringItem();
                        break;
                    case 0x00CE:
                        readIntegerItems();
                        break;
                    case 0x00CF:
                        readBlank();
                        break;
                    case 0x00D8:
                        readItemSettings();
                        break;
                    case 0x00D9:
                        readRecordIndexes();
                        break;
                    case 0x00F9:
                        readNamedItem();
                        break;
                    case 0x000A:
                        more = false;
                        getCache().updateCopyFlag(objectIndex);
                        break;
                    case 0x01BB:
                        skipRecord();
                        break;
                    case 0x0122:
                        readSharedEntry();
                        break;
                    default:
                        StreamRecordReader.throwCorruptFile();
                        break;
                }
            }
            getCache().finishLoading();
        } catch (Exception e) {
            throw new OwnerContext(e);
        }
        getReader().releaseStream();
    }

    /**
     * Valid only in state 22 and only when the stored index equals the requested cache. Reads the
     * record count, six option bits, the stored row count, the item count and the field count that
     * isActive compares with. The item count sizes itemKinds and itemIndexes, so a negative one is
     * rejected first.
     */
    void readCacheHeader(int cache) throws OwnerContext, IOException {
        objectIndex = getReader().getInt();
        getCache().setRecordCount(objectIndex);
        if (cache != getReader().getShort() || getState() != 22) {
            StreamRecordReader.throwCorruptFile();
        }
        int flags = getReader().readExcelWordOrSXInt();
        getCache().setBorrowed((flags & 1) != 0);
        getCache().setInvalid((flags & 2) != 0);
        getCache().setRefreshOnLoad((flags & 4) != 0);
        getCache().setCompact((flags & 8) != 0);
        getCache().setBackgroundQuery((flags & 16) != 0);
        getCache().setEnableRefresh((flags & 32) != 0);
        short recordCount = getReader().getShort();
        getCache().setStoredRows(recordCount);
        short cacheCount = getReader().getShort();
        if (cacheCount < 0) {
            StreamRecordReader.throwCorruptFile();
        }
        getCache().setItemCount(cacheCount);
        itemLimit = cacheCount;
        fieldCount = getReader().getShort();
        getCache().preAllocateItems(fieldCount);
        // Two bytes the loader does not use.
        getReader().getShort();
        int count = getReader().getWord();

        // the stored source type code is mapped to an ordinal
        int type = 0;
        // Codes other than 1, 2, 4 and 32768 fall through with ordinal 0, the same as code 1.
        switch (count) {
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 32768:
                type = 3;
                break;
            case 4:
                type = 2;
                break;
        }
        getCache().setSourceType((short) type);
        getCache().setUserName(new CharBuffer(getReader().readString(getReader().getWord())));
        itemKinds = new int[cacheCount];
        itemIndexes = new int[cacheCount];
    }

    /**
     * Allowed only in state 22: stores the double as the refreshed date value and discards the
     * four bytes after it.
     */
    void readSharedEntry() throws OwnerContext, IOException {
        if (getState() != 22)
        {
            StreamRecordReader.throwCorruptFile();
        }
        double number = getReader().getDouble();
        getCache().setRefreshedDateValue(number);
        getReader().getInt();
    }

    /**
     * Defines the next field, whose ordinal is itemIndex after the increment. It loads groupIndex
     * and itemPosition as that field's totals and clears both counters at the end, so they count
     * only this field's items.
     */
    void readFieldRecord() throws OwnerContext, IOException {
        if (getState() != 22 && getState() != 20 && getState() != 23) {
            StreamRecordReader.throwCorruptFile();
        }
        ++itemIndex;
        int flags = getReader().readExcelWordOrSXInt();
        short itemIdx = getReader().getShort();
        short parentID = getReader().getShort();
        getReader().readExcelShortOrSXInt();
        groupIndex = getReader().readExcelShortOrSXInt();
        getReader().readExcelShortOrSXInt();
        itemPosition = getReader().readExcelShortOrSXInt();
        int nameLen = getReader().getWord();

        // Bit 0x8000 marks a formula field, which takes state 23 and gets no group setup.
        boolean isData = (flags & 0x8000) != 0;
        currentField = getCache().addCalculatedItem(isData);
        currentField.setAllAtoms((flags & 0x1) != 0);
        currentField.setSomeUnhashed((flags & 0x2) != 0);
        currentField.setUsed((flags & 0x4) != 0);
        currentField.setGrouped((flags & 0x8) != 0);
        currentField.setGroupedBase((flags & 0x10) != 0);
        currentField.setFinishReadFlag((flags & 0x20) != 0);
        currentField.setSpareFlag1((flags & 0x40) != 0);
        currentField.setGetFlag((flags & 0x80) != 0);
        // Bits 0x100 and 0x400 are stored inverted: a clear bit sets the flag.
        currentField.setNoMinMax((flags & 0x100) == 0);
        currentField.setShortItems((flags & 0x200) != 0);
        currentField.setBasicLocaleFlag((flags & 0x400) == 0);
        currentField.setContainsDate((flags & 0x800) != 0);
        currentField.setSpareFlag2((flags & 0x1000) != 0);
        currentField.setFormulaField(isData);
        currentField.setGroupName(new CharBuffer(getReader().readString(nameLen)));
        // Next state is 23 for a formula field, 25 when isFindFlag is set, and otherwise 20 below
        // the item count or 24 beyond it; e.g. with item count 4, ordinal 4 goes to 24.
        short next;
        if (isData) {
            next = 0x0017;
        } else {
            next = currentField.isFindFlag() ? (short) 0x0019 : (short) (itemIndex < getCache().getItemCount() ? 20 : 24);
        }
        setState(next);
        // Only fields below the item count take part in data rows. The checks keep the writes into
        // itemKinds and itemIndexes within their sizes.
        if (itemIndex < getCache().getItemCount()) {
            if (itemKinds == null || itemIndex >= itemKinds.length || indexCount >= itemIndexes.length) {
                StreamRecordReader.throwCorruptFile();
            }
            currentField.preAllocateItems(itemPosition);
            // Indexed fields get their value from the 0x00C8 row record, two bytes wide when
            // usesWideIndexes is set; the others join the rotation.
            if (currentField.isIndexed()) {
                itemKinds[itemIndex] = currentField.usesWideIndexes() ? 2 : 1;
            } else {
                itemIndexes[indexCount++] = itemIndex;
            }
            currentField.preAllocate(objectIndex);
        }
        // Non-formula fields are set up as groups of the field looked up by parentID, using
        // itemIdx and groupIndex.
        if (!isData) {
            CacheField field = getCache().getCalculatedItem(parentID);
            currentField.setupGroup(itemIdx, field, groupIndex);
        }
        stepCount = 0;
        entryCount = 0;
    }

    /**
     * Record 0x01BB: its two-byte body is consumed and discarded.
     */
    void skipRecord() throws OwnerContext, IOException {
        getReader().getShort();
    }

    /**
     * In states 24, 20 and 21 the value is an item of currentField, counted in entryCount or
     * stepCount for advanceState; isActive tells the field whether it is a row value. In state 26
     * the values fill the range in order, and the third one returns to state 20 with stepCount
     * cleared so item counting starts from zero.
     */
    void readNumber() throws OwnerContext, IOException {
        double number = getReader().getDouble();
        resetIndexIfDone();
        switch (getState()) {
            case 24:
                currentField.addNumber(number, isActive());
                ++entryCount;
                break;
            case 20:
            case 21:
                currentField.addNumber(number, isActive());
                ++stepCount;
                break;
            case 26:
                // start, end and step of a numeric grouping
                switch (stepCount++) {
                    case 0:
                        currentField.setInitialValue(number);
                        break;
                    case 1:
                        currentField.setFinalValue(number);
                        break;
                    case 2:
                        currentField.setIncrement(number);
                        setState((short) 20);
                        stepCount = 0;
                        break;
                }
                break;
            default:
                StreamRecordReader.throwCorruptFile();
                break;
        }
        return;
    }

    /**
     * Reads a packed date as two shorts and four single-byte parts and counts it as readNumber
     * does. In state 26 only two dates are accepted as start and end, and a third one is corrupt.
     * The step must then come from readIntegerItem or readNumber.
     */
    void readIntegerItems() throws OwnerContext, IOException {
        short low = getReader().getShort();
        short highs = getReader().getShort();
        int high2 = getReader().get();
        int high3 = getReader().get();
        int high4 = getReader().get();
        int high5 = getReader().get();
        resetIndexIfDone();
        switch (getState()) {
            case 24:
                currentField.addDate(low, highs, high2, high3, high4, high5, isActive());
                ++entryCount;
                break;
            case 20:
            case 21:
                currentField.addDate(low, highs, high2, high3, high4, high5, isActive());
                ++stepCount;
                break;
            case 26:
                int steps = stepCount++;
                switch (steps) {
                    case 0:
                        currentField.setInitialDate(low, highs, high2, high3, high4, high5);
                        break;
                    case 1:
                        currentField.setFinalDate(low, highs, high2, high3, high4, high5);
                        break;
                    case 2:
                        StreamRecordReader.throwCorruptFile();
                        break;
                }
                break;
            default:
                StreamRecordReader.throwCorruptFile();
                break;
        }
        return;
    }

    /**
     * State 25 adds the string with position -1 and not in range. State 24 keeps it as a normal
     * item when there is no base field or the base field already holds the same string, and
     * otherwise passes it to addCombined with null and 0. States 20 and 21 add it as an item
     * counted in stepCount.
     */
    void readStringItem() throws OwnerContext, IOException {
        // a new buffer for each string: the items and their lookup tables keep the one they are given
        pendingName = (EmptyValue) getReader().readString(new EmptyValue(), getReader().getWord());
        resetIndexIfDone();
        switch (getState()) {
            case 25:
                int itemPos = -1;
                boolean inRange = false;
                currentField.addString(pendingName, itemPos, inRange);
                ++entryCount;
                break;
            case 24:
                CacheField field = currentField.getBaseField();
                inRange = field == null || field.findItem((Object) pendingName) != null;
                if (inRange) {
                    currentField.addStringItem(pendingName, false);
                } else {
                    currentField.addCombined(pendingName, null, 0);
                }
                ++entryCount;
                break;
            case 20:
            case 21:
                currentField.addStringItem(pendingName, isActive());
                ++stepCount;
                break;
            default:
                StreamRecordReader.throwCorruptFile();
                break;
        }
        return;
    }

    /**
     * A blank has no body; it is counted like the other items and rejected in any state but 24, 20
     * and 21.
     */
    void readBlank() throws OwnerContext, IOException {
        resetIndexIfDone();
        switch (getState()) {
            case 24:
                currentField.addBlank(isActive());
                ++entryCount;
                break;
            case 20:
            case 21:
                currentField.addBlank(isActive());
                ++stepCount;
                break;
            default:
                StreamRecordReader.throwCorruptFile();
                break;
        }
        return;
    }

    /**
     * Any non-zero value is true, e.g. 0x0001 and 0xFFFF both add true.
     */
    void readBoolItem() throws OwnerContext, IOException {
        short bool_val = getReader().getShort();
        resetIndexIfDone();
        switch (getState()) {
            case 24:
                currentField.addBoolean(bool_val != 0, isActive());
                ++entryCount;
                break;
            case 20:
            case 21:
                currentField.addBoolean(bool_val != 0, isActive());
                ++stepCount;
                break;
            default:
                StreamRecordReader.throwCorruptFile();
                break;
        }
        return;
    }

    /**
     * The error code is passed on unmapped, with the same state checks and counting as the other
     * item readers.
     */
    void readErrorItem() throws OwnerContext, IOException {
        short errorCode = getReader().getShort();
        resetIndexIfDone();
        switch (getState()) {
            case 24:
                currentField.addError(errorCode, true, isActive());
                ++entryCount;
                break;
            case 20:
            case 21:
                currentField.addError(errorCode, true, isActive());
                ++stepCount;
                break;
            default:
                StreamRecordReader.throwCorruptFile();
                break;
        }
        return;
    }

    /**
     * Accepted only as the third value of a grouping range: the two-byte step is widened to a
     * double, and the state returns to 20 with stepCount cleared, as in readNumber.
     */
    void readIntegerItem() throws OwnerContext, IOException {
        if (getState() != 26 || stepCount != 2) {
            StreamRecordReader.throwCorruptFile();
        }
        currentField.setIncrement((double) getReader().getShort());
        setState((short) 20);
        stepCount = 0;
        return;
    }

    /**
     * Starts a data row after the items of a field or after a formula field. For each field with a
     * nonzero itemKinds entry, in ordinal order, it reads one byte or two and records that index
     * on the field. Resetting itemIndex makes advanceState give the following item records to the
     * first non-indexed field.
     */
    void beginItems() throws OwnerContext, IOException {
        if ((getState() != 20 && getState() != 21 && getState() != 23)) {
            StreamRecordReader.throwCorruptFile();
        }
        setState((short) 21);
        for (int i = 0; i < itemLimit; ++i) {
            if (itemKinds[i] <= 0) {
                continue;
            }
            int index = itemKinds[i] == 1 ? getReader().get() : (int) getReader().getShort();
            getCache().getCalculatedItem(i).addRecordAt(index);
        }
        itemIndex = 0;
        return;
    }

    /**
     * Valid only in state 25; switches to state 26, where the next values fill the grouping range.
     * Bits 0 and 1 mark a default start and end, and for a SeriesFill bits 2 to 4 give the base
     * record type. For example, flags 0x0D give a default start, a stored end and (0x0D & 28) >> 2
     * = 3.
     */
    void readItemSettings() throws OwnerContext, IOException {
        if (getState() != 25) {
            StreamRecordReader.throwCorruptFile();
        }
        setState((short) 26);
        stepCount = 0;
        int flags = getReader().readExcelWordOrSXInt();
        PivotCache item = currentField.getGroupItem();
        if (item != null && item instanceof AutoFillBase) {
            AutoFillBase p = (AutoFillBase) item;
            p.setUseDefaultInitialValue((flags & 1) != 0);
            p.setUseDefaultFinalValue((flags & 2) != 0);
            if (p instanceof SeriesFill) {
                SeriesFill d = (SeriesFill) p;
                d.setBaseRecordType((flags & 28) >> 2);
            }
        }
        return;
    }

    /**
     * Valid only in state 24. Reads one index per base item of the field's group, a count taken
     * from getNumBaseItems, into the text group. It then returns to state 20 so advanceState can
     * check the totals.
     */
    void readRecordIndexes() throws OwnerContext, IOException {
        if (getState() != 24) {
            StreamRecordReader.throwCorruptFile();
        }
        setState((short) 20);
        int size = currentField.getGroupItem().getNumBaseItems();
        int[] indexes = new int[size];
        for (int i = 0; i < size; ++i) {
            indexes[i] = getReader().readExcelShortOrSXInt();
        }
        ((TextGroup) currentField.getGroupItem()).setDiscreteItems(indexes);
        return;
    }

    /**
     * In state 22 the formula belongs to a calculated item that is completed by the 0x00F0 format
     * rule that follows. In state 23 it becomes a calculated field appended at the end of the
     * field list and linked back to currentField. Raising stepCount completes a formula field,
     * since state 23 matches in advanceState at stepCount 1.
     */
    void readNamedItem() throws Exception {
        if (getState() != 22 && getState() != 23) {
            StreamRecordReader.throwCorruptFile();
        }
        CalcFormulas.Item item = null;
        short formulaSize = getReader().getShort();
        short nameCount = getReader().getShort();
        // The formula bytes start at the current read position, and the same size is passed as
        // both lengths.
        int offset = getReader().position();
        Formula f = parseFormula(offset, formulaSize, formulaSize, 0);
        // A fresh list for each formula, passed to the item or field built below before
        // readNameEntry fills it.
        names = new Name.Array();
        if (getState() == 22) {
            item = new CalcFormulas.Item(f, names);
        } else {
            calcField = new CalcFormulas.Field((PivotTableField) currentField, f, names);
            getCache().setFieldAt(calcField, getCache().getFieldListSize());
            ((PivotTableField) currentField).setTableField(calcField);
        }
        for (int i = 0; i < nameCount; ++i) {
            nextRecord(0x00f6);
            readNameEntry();
        }
        if (getState() == 22) {
            nextRecord(0x00f0);
            FormatRule rule = readFormatRule();
            rule.setData(item);
            getCache().addItem(rule);
        }
        stepCount++;
        return;
    }

    /**
     * Returns null when nBsiz is zero or negative or when the workbook has no formula reader.
     * Otherwise nBsiz must be at least nAsiz and the bytes must end within the record buffer; e.g.
     * offset 6 with size 10 needs a limit of at least 16.
     */
    final Formula parseFormula(int offset, int nAsiz, int nBsiz, int extRefLen) throws Exception {
        FormulaReader reader;
        Formula fmla = null;

        if (nBsiz > 0) {
            if (nBsiz < nAsiz || offset + nBsiz > getReader().limit()) {
                StreamRecordReader.throwCorruptFile();
            }

            reader = getCalcReader();
            if (reader != null) {
                fmla = reader.readFormula(
                        getReader().getBuffer(),
                        offset,
                        nAsiz,
                        nBsiz,
                        null,
                        0,
                        0,
                        extRefLen);
            }
        }
        return fmla;
    }

    public final FormulaReader getCalcReader() {
        formulaReader = book.getCalcReader();
        return formulaReader;
    }

    /**
     * Adds one name to names. In state 23 it refers only to a field index. In state 22 four bytes
     * are skipped and a count of 0x00F8 detail records follows, which readNameDetails applies to
     * this name, so the name has to be added before that loop.
     */
    void readNameEntry() throws Exception {
        if (getState() != 22 && getState() != 23) {
            StreamRecordReader.throwCorruptFile();
        }
        Name name = new Name();
        int flags = getReader().readExcelWordOrSXInt();
        name.setNameError((flags & 2) != 0);
        if (getState() == 23) {
            name.setFieldIndex(getReader().getShort());
            name.setHasItem(false);
            names.add(name);
        } else {
            names.add(name);
            getReader().skip(4);
            int cce = getReader().getWord();
            for (int i = 0; i < cce; ++i) {
                nextRecord(0x00f8);
                readNameDetails();
            }
        }
    }
    
    /**
     * Works on the name added last, so it belongs inside readNameEntry's loop in state 22. It
     * marks the name as referring to an item, reads the field and item indexes, skips two bytes
     * and reads two flag bits.
     */
    void readNameDetails() throws Exception {
        if (getState() != 22) {
            StreamRecordReader.throwCorruptFile();
        }
        Name name = names.get(names.getSize() - 1);
        name.setHasItem(true);
        name.setFieldIndex(getReader().getShort());
        name.setItemIndex(getReader().readExcelShortOrSXInt());
        getReader().skip(2);
        int flags = getReader().readExcelWordOrSXInt();
        name.setFormulaItem((flags & 8) != 0);
        name.setSpareFlag((flags & 16) != 0);
    }

    /**
     * Only a separate stream reader is released; the workbook reader itself is not released here.
     */
    void releaseReader() throws Exception {
        if (getReader() != book) {
            getReader().releaseStream();
        }
    }
}
