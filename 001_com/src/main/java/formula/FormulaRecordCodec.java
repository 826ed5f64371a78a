/*
 * Translates formulas between a stored byte stream of tokens and the in-memory token chain, and
 * reads and writes the link tables that those formulas refer to: supporting books, extern sheets,
 * external names, shared fields, groupings, virtual names and refs, and consolidation ranges.
 * While reading, readSupBook, the two readExternSheet methods and readExternName fill per-file
 * IndexedTables whose entries record, as legacy new indexes, where each item landed in
 * formulaFixer's shared tables; readFormula then resolves reference tokens through those tables.
 * While writing, setIndexesForWriting clears the used flags, visits every formula so the used
 * entries get marked, and numbers them. The write methods emit only entries whose new index is
 * defined, and prepareFormula encodes each formula into the postfix buffer. Calls must run in file
 * order, because currentLink, currentInfo and sheetBook are set by one read call and consumed by
 * the next.
 */
package formula;

import com.mirafen.ss.BiffWorkbookReader;
import com.mirafen.ss.BiffWriter;
import com.mirafen.ss.Book;
import com.mirafen.ss.ConsolidationRange;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.ExternalNameInfo;
import com.mirafen.ss.FormulaReader;
import com.mirafen.ss.FormulaRecordWriter;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.SpreadsheetResources;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharArrayView;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.IndexedTable;
import com.mirafen.util.OwnerContext;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.WeightCursor;

import java.io.File;
import java.io.IOException;
import formula.tokens.ErrorToken;

/**
 * Fields such as postfix, pos, extra, book, biff8, isType3, baseRow, baseCol and flags are
 * inherited rather than declared here, so reading and writing share one cursor and one byte
 * buffer; a codec handles one formula at a time.
 */
class FormulaRecordCodec
        extends TokenWriter
        implements FormulaReader, FormulaRecordWriter
{

    /**
     * Filled by readFormulas in stored order and indexed by getFormulaFromIndex; it stays null
     * until a positive formula count has been read.
     */
    public Formula m_formulas[];
    FormulaRefFixer formulaFixer;
    TokenList tokenList;
    FunctionRegistry functionRegistry;
    /**
     * On read, the offset where the token stream ends (start plus length); after prepareFormula,
     * the number of token bytes written, not counting the extra bytes appended after them.
     */
    int postfixSize;
    CellValue cellValue;
    /**
     * The link chosen by the most recent readSupBook or readExternSheet(Sheet, ...) call;
     * readExternName attaches every external name to it, so a name must follow the call that
     * selected its book.
     */
    BookLink currentLink;
    /**
     * The formulaFixer link that the last readSupBook entry was merged into, which can be an
     * existing equal link; names read in biff8 mode are numbered in its name table.
     */
    BookLink sheetBook;
    /**
     * Links in file order, so the supBookIndex passed to readExternSheet is a position in this
     * table.
     */
    IndexedTable supBooks;
    /**
     * Sheet references in file order; for biff8 data, name and 3-D reference tokens look their
     * index up here and then follow its legacy new index into the fixer's table.
     */
    IndexedTable externSheets;
    /**
     * External reference infos for the sheet being read, in call order; getExternRef maps the
     * 1-based indexes found in tokens onto this table.
     */
    IndexedTable externNameInfos;
    Sheet lastSheet;
    /**
     * Set by token 26 and cleared by token 27, so a following token 35 in non-biff8 data can
     * resolve its name against that book; readFormula resets it at the start of every formula.
     */
    ExternalSheetRef currentRef;
    ExternalNameInfo currentInfo;
    IndexedTable sharedFields;
    IndexedTable sharedGroupings;
    IndexedTable sharedVNames;
    IndexedTable sharedVRefs;
    /**
     * Number of used formulas in formulaFixer's pool, set only by setIndexesForWriting when
     * allTables is true; writeFormulas writes nothing while it is 0.
     */
    int definedNameCount;
    /**
     * End of the token stream plus its trailing data; readArrayConstant refuses any constant that
     * would read past it.
     */
    int formulaEnd;
    /**
     * postfixSize plus the length of any extra bytes that prepareFormula appended after the
     * tokens.
     */
    int totalSize;
    /**
     * Running counter from the per-sheet numbering pass: one slot for the self reference when
     * present, then each used link and each used sheet of those links; writeExternSheets writes it
     * as the entry count and writes nothing when it is 0.
     */
    int groupCount;
    /**
     * Shared input buffer for readFormulas; it starts at 384 bytes and is replaced only when an
     * entry's total length is larger, so it ends up the size of the largest entry.
     */
    byte formulaBytes[];
    /**
     * Written by prepareFormula in place of a formula that contains a token it must delete.
     */
    Token errorToken;
    /**
     * Static yet rebuilt by every constructor call, so all codecs share the value set up by the
     * most recently created one.
     */
    static CellValue errorValue;

    /**
     * A codec cannot be duplicated: both newInstance and copy throw UnsupportedOperationException
     * whenever they are called.
     */
    @Override
    public CloneableNode newInstance(CopyContext copycontext)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void copy(BufferKey bufferkey, CopyContext copycontext)
    {
        throw new UnsupportedOperationException();
    }

    public final int getAttributes()
    {
        return 0;
    }

    /**
     * The high bit of j asks for the shared form: with j = 0x8003 the formula at i goes through
     * tokenList.toShared, while j = 3 returns the stored formula itself. i must lie within
     * m_formulas.
     */
    public com.mirafen.ss.Formula getFormulaFromIndex(int i, int j)
    {
        Formula formula = m_formulas[i];
        if((j & 0x8000) != 0)
            formula = tokenList.toShared(formula);
        return formula;
    }

    /**
     * Returns whichever array postfix points at: the output of the last prepareFormula call, or
     * the caller's input array after readFormula.
     */
    public byte[] getPostfix()
    {
        return postfix;
    }

    public int getPostfixSize()
    {
        return postfixSize;
    }

    public int getTotalSize()
    {
        return totalSize;
    }

    public boolean hadUnsupportedFeature()
    {
        return unsupportedFeature;
    }

    /**
     * Encodes the formula's token chain, starting at m_firstToken, into postfix relative to row
     * and col. It returns 0 when nothing matched writeMask, 1 when a token matched without its
     * delete flags, and 2 when the output was replaced by the error token. The formula must have
     * at least one token, because the loop body runs before the null check. Token bytes occupy [0,
     * postfixSize) and extra bytes follow up to totalSize.
     */
    public int prepareFormula(com.mirafen.ss.Formula storedFormula, int row, int col, int formulaFlags, int writeMask)
    {
        int result = 0;
        // The base cell and flags go into inherited fields that hold for the whole encode.
        baseRow = row;
        baseCol = col;
        flags = formulaFlags;
        // The buffer is created once at 1024 bytes and reused afterwards; ensureCapacity grows it
        // before each token.
        if(postfix == null)
            postfix = new byte[1024];
        // Bytes left in extra by the previous formula would otherwise be appended after this one.
        if(extra != null)
            extra.length = 0;
        Formula formula = (Formula)storedFormula;
        pos = 0;
        // Always-calculate formulas get a leading volatile attribute (token 25, flag 1, an unused
        // data word), except for type 3 output.
        if(formula.isAlwaysCalc() && !isType3)
        {
            putWord(281);
            putWord(0);
        }
        Token token = formula.m_firstToken;
        do
        {
            // A token whose write flags match writeMask changes the result. If its delete flags
            // also match, everything written so far is discarded, the error token is written in
            // its place, and the result becomes 2. A match without delete gives 1.
            // A function past the file's function table (Excel 97 numbers them up to 0x16F) cannot be
            // written either, and is dropped like a feature with its delete flags.
            SheetFunction function = token instanceof FixedArgFuncToken ? ((FixedArgFuncToken)token).m_func : token instanceof VarFuncToken ? ((VarFuncToken)token).m_func : null;
            // The function number is checked only in biff8 mode and only when the output is not
            // type 3, so other file types write every function number.
            boolean beyondTable = biff8 && !isType3 && function != null && function.getFuncNum() > 0x16f;
            if(beyondTable || (writeMask & token.getWriteFlags()) != 0)
                if(beyondTable || (writeMask & token.getWriteDeleteFlags()) != 0)
                {
                    // The rest of the chain is then reached only through errorToken's own m_next,
                    // not through the original formula's tokens, and the bytes of earlier tokens
                    // are dropped by resetting pos and extra.
                    token = errorToken;
                    pos = 0;
                    if(extra != null)
                        extra.length = 0;
                    result = 2;
                } else
                {
                    result = 1;
                }
            // 256 bytes are reserved before each token, so a single token's encoding and its
            // parentheses are expected to fit in that.
            ensureCapacity(256);
            token.write(this);
            // Called with the token that follows, which is null after the last one.
            finishToken(token.m_next);
            // Writes one byte 21 for each level of parentheses; readFormula turns the same id back
            // into addParens. A token with getParens 2 gets two bytes.
            for(int parens = token.getParens(); parens > 0; parens--)
                putByte(21);

            token = token.m_next;
        } while(token != null);
        // With 10 token bytes and 6 extra bytes, postfixSize ends at 10 and totalSize at 16; the
        // extra bytes go right after the tokens, at pos.
        totalSize = postfixSize = pos;
        if(extra != null && extra.length > 0)
        {
            int extraLength = extra.length;
            ensureCapacity(extraLength);
            putBytes(extra.bytes, extraLength);
            totalSize += extraLength;
        }
        return result;
    }

    /**
     * Builds a NameEntry for currentLink. For an add-in link, the name is looked up as an add-in
     * function, and when one with externalId >= 0 is found its resource string becomes the name;
     * otherwise the raw string s is kept. Needs currentLink, and in non-biff8 mode currentInfo
     * too, from an earlier read call.
     */
    public void readExternName(String s, boolean isLocal, int i)
    {
        NameEntry entry = new NameEntry(formulaFixer);
        entry.isLocal = isLocal;
        if(currentLink.isAddIn)
        {
            SheetFunction sheetfunction = SheetFunction.findAddin(functionRegistry, s, formulaFixer.m_group);
            entry.addin = sheetfunction;
            entry.name = sheetfunction != null && sheetfunction.externalId >= 0 ? SpreadsheetResources.getResources(formulaFixer.m_group).getString(sheetfunction.externalId) :
                    s;
        } else
        {
            entry.name = s;
        }
        entry.sheetIndex = i;
        // biff8 names join the link's own list, and their position in sheetBook's table is
        // recorded as the new index. Older data instead appends the table index to currentInfo's
        // external name list, which token 35 and token 57 read by 0-based position.
        if(biff8)
        {
            currentLink.names.add(entry);
            entry.setLegacyNewIndex(sheetBook.names.makeNewIndex(entry));
        } else
        {
            currentInfo.newExtName();
            currentInfo.m_extNameIndex[currentInfo.m_nExtNames - 1] = (short)currentLink.names.makeNewIndex(entry);
        }
    }

    /**
     * Grows externSheets to count and stores a reference at index to the link read at
     * supBookIndex. A readSupBook call for that index must come first.
     */
    public void readExternSheet(int count, int index, int supBookIndex, int first, int last)
    {
        if(externSheets == null)
            externSheets = new IndexedTable(ExternalSheetRef.class);
        externSheets.setSize(count, true);
        BookLink link = (BookLink)supBooks.getObject(supBookIndex);
        // When the link lists sheets, first and last are file positions and get translated to the
        // fixer's sheet numbers; negative values pass through unchanged, and so do all values of a
        // link without sheets.
        if(link.supSheets.getSize() > 0)
        {
            if(first >= 0)
                first = link.getSupSheet(first).getLegacyNewIndex();
            if(last >= 0)
                last = link.getSupSheet(last).getLegacyNewIndex();
        }
        ExternalSheetRef ref = new ExternalSheetRef(link, first, last);
        externSheets.setObject(index, ref);
        // The file-local reference keeps, as its new index, the position of the matching reference
        // in formulaFixer's shared table, which creates it when missing; tokens follow that index.
        ref.setLegacyNewIndex(formulaFixer.findOrAddExternSheet(formulaFixer.getSupBook(link.getLegacyNewIndex()), first, last).getLegacyNewIndex());
    }

    /**
     * Uses the 1-based index of an external reference info from the current sheet's table and
     * looks up its sheet name in this book.
     */
    public Sheet getSheetFromOldIndex(int i)
    {
        ExternalNameInfo externalnameinfo = getExternRef(i);
        return book.findSheet(externalnameinfo.m_sheetName);
    }

    /**
     * Records one external reference for the sheet being read. The table is cleared whenever the
     * sheet differs from the previous call, so indexes are per sheet, and the call order fixes the
     * 1-based number getExternRef uses. A negative sheet index is stored as -2.
     */
    public void readExternSheet(Sheet sheet, int i, ExternalNameInfo externalnameinfo)
    {
        if(externNameInfos == null)
            externNameInfos = new IndexedTable(ExternalNameInfo.class);
        if(lastSheet != sheet)
            externNameInfos.clear();
        lastSheet = sheet;
        currentInfo = externalnameinfo;
        if(i < 0)
            i = -2;
        // Types 4 and 2 point at this book, so the given sheet index is kept as is.
        if(externalnameinfo.m_eType == 4 || externalnameinfo.m_eType == 2)
        {
            externalnameinfo.m_nSupBook = (currentLink = formulaFixer.findOrAddSupBook(book, false, null, book)).getLegacyNewIndex();
            externalnameinfo.m_nSupSheet = i;
        } else
        if(externalnameinfo.m_eType == 58)
        {
            // Type 58 selects the link with no book and the flag true; readExternName then checks
            // isAddIn on that link.
            externalnameinfo.m_nSupBook = (currentLink = formulaFixer.findOrAddSupBook(null, true, null, book)).getLegacyNewIndex();
            externalnameinfo.m_nSupSheet = i;
        } else
        {
            Book targetBook = book;
            Object obj = null;
            // An empty book name means this book. Otherwise findBook searches the open books, and
            // targetBook becomes null when none matches.
            if(externalnameinfo.m_bookName.length() == 0 || (targetBook = findBook(externalnameinfo.m_bookName)) != null)
            {
                targetBook.findSheet(externalnameinfo.m_sheetName);
            }
            externalnameinfo.m_nSupBook = (currentLink = formulaFixer.findOrAddSupBook(targetBook, false, externalnameinfo.m_bookName, book)).getLegacyNewIndex();
            // For this book the sheet index passed in is kept; for any other book the sheet is
            // located by name among the link's listed sheets.
            externalnameinfo.m_nSupSheet = targetBook == book ? i : currentLink.getSupSheetIndex(externalnameinfo.m_sheetName);
        }
        externNameInfos.add(externalnameinfo);
    }

    /** The open book of the calc engine's group with the given name, null if none. */
    private Book findBook(String name)
    {
        // The parser cursor is borrowed from the group and handed back right after the lookup.
        com.mirafen.util.WeightCursor cursor = formulaFixer.m_group.getStringParser(name);
        Book found = formulaFixer.bookCache.findBook(cursor);
        formulaFixer.m_group.release(cursor);
        return found;
    }

    /**
     * Decodes length bytes of tokens from data at start into a Formula built through tokenList;
     * array constants sit after the tokens, up to start plus totalLength. Flag 0x4000 marks an
     * array formula, 0x8000 a shared one, and 0x2000 changes how 3-D references are read. Any
     * Throwable, including the Errors from readArrayConstant, yields a formula holding only error
     * value 8.
     */
    public com.mirafen.ss.Formula readFormula(byte data[], int start, int length, int totalLength,
                                     Sheet sheet, int row, int col, int formulaFlags)
    {
        FormulaRefFixer fixer = formulaFixer;
        TokenList tokens = tokenList;
        // The codec's postfix field now refers to the caller's array, so a later getPostfix call
        // returns that array.
        postfix = data;
        pos = start;
        postfixSize = start + length;
        formulaEnd = start + totalLength;
        baseRow = row;
        baseCol = col;
        flags = formulaFlags;
        // array constants are stored after the token stream
        int arrayPos = postfixSize;
        boolean isArray = (formulaFlags & 0x4000) != 0;
        int arrayRow1 = 0;
        int arrayCol1 = 0;
        int arrayRow2 = 0;
        int arrayCol2 = 0;
        // A leading byte 1 makes this an array formula: the area after it is read as the array's
        // range and saved before the token loop reuses row1 through col2.
        if(peekByte(0) == 1)
        {
            skip(1);
            isArray = true;
            skip(readRef(0, true, false));
            arrayRow1 = row1;
            arrayCol1 = col1;
            arrayRow2 = row2;
            arrayCol2 = col2;
        }
        // The token list is reset for each formula, and external context left over from the
        // previous formula is cleared right after.
        tokens.startTokens(isArray);
        currentInfo = null;
        currentRef = null;
        try
        {
            while(pos < postfixSize)
            {
                short tokenId;
                // The switch runs on the mapped id, but the raw tokenId is passed on to the token
                // list so the token class bits survive.
                short mappedId = mapToken(tokenId = readToken());
                // Every handled token ends its case with continue; only the default branch for an
                // unknown id breaks out, which ends the loop and drops the remaining bytes.
                switch(mappedId)
                {
                    case 21:
                        tokens.addParens();
                        continue;

                    case 22:
                        tokens.addSimpleToken((short)22, getAttributes(), 1);
                        continue;

                    case 23:
                        readString(cellValue.makeEmptyText(16), false);
                        tokens.putTokenValue(cellValue, getAttributes());
                        continue;

                    case 25:
                    {
                        // Flag 0x10 adds a sum, and a nonzero flag byte without bit 8 adds an if
                        // for bit 2 or a choose for bit 4. Flag 0, any flag with bit 8, or a byte
                        // with none of 2 and 4 adds or does nothing as the branches show. For a
                        // choose with attrCount 3, the jump table of (3 + 1) * 2 = 8 bytes is
                        // skipped.
                        int attrFlags = readByte();
                        int attrCount = readWord();
                        if((attrFlags & 0x10) != 0)
                        {
                            tokens.addSum(1, getAttributes());
                            continue;
                        }
                        if(attrFlags != 0 && (attrFlags & 8) == 0)
                        {
                            if((attrFlags & 2) != 0)
                            {
                                tokens.addIf();
                                continue;
                            }
                            if((attrFlags & 4) != 0)
                            {
                                tokens.addChoose();
                                skip((attrCount + 1) * 2);
                            }
                            continue;
                        }
                        tokens.addSkip();
                        continue;
                    }

                    case 26:
                    {
                        // The extern index sits 6 bytes into the 10-byte body and selects both the
                        // external info and a sheet ref spanning just that sheet, for use by a
                        // following token 35.
                        int externIndex = peekShort(6);
                        currentInfo = getExternRef(externIndex);
                        currentRef = findExternSheet(externIndex, externIndex, externIndex);
                        skip(10);
                        continue;
                    }

                    case 27:
                        currentInfo = null;
                        currentRef = null;
                        skip(4);
                        continue;

                    // A single CellValue is overwritten for every constant token and handed to
                    // putTokenValue each time.
                    case 28:
                        cellValue.setExcelError(readByte());
                        tokens.putTokenValue(cellValue, getAttributes());
                        continue;

                    case 29:
                        cellValue.setValue(readByte() != 0);
                        tokens.putTokenValue(cellValue, getAttributes());
                        continue;

                    case 30:
                        cellValue.setValue(readWord());
                        tokens.putTokenValue(cellValue, getAttributes());
                        continue;

                    case 31:
                        cellValue.setValue(readDouble());
                        tokens.putTokenValue(cellValue, getAttributes());
                        continue;

                    case 32:
                    {
                        // The token body's 7 bytes carry no data here; the values come from
                        // arrayPos, which advances past each constant so the next array token
                        // reads the one after it.
                        skip(7);
                        CellValueArray values = new CellValueArray();
                        arrayPos = readArrayConstant(arrayPos, values);
                        tokens.putArray(values, false, tokenId, getAttributes());
                        continue;
                    }

                    case 33:
                        tokens.addFunction(readFunctionIndex(), tokenId, getAttributes());
                        continue;

                    case 34:
                    {
                        int argCount = readByte();
                        int funcIndex = readWord();
                        // When getFunc knows nothing of the number, a SheetFunction named #FUNC!
                        // is constructed for it and the reference is dropped; addFunctionVar then
                        // receives the number as read.
                        if(SheetFunction.getFunc(funcIndex) == null)
                            new SheetFunction("#FUNC!", -1, true, funcIndex, 0,
                                    30, (short)-1);
                        tokens.addFunctionVar(funcIndex, argCount, tokenId, getAttributes());
                        continue;
                    }

                    case 35:
                    {
                        ExternalNameToken externalnametoken = null;
                        // Name indexes are stored 1-based, so 1 becomes entry 0.
                        int nameIndex = peekWord(0) - 1;
                        // In non-biff8 data, a preceding token 26 that set currentRef turns this
                        // into an external name, resolved through currentInfo's list; the operand
                        // type comes from bits 0x60 of the raw id. In every other case a defined
                        // name of this book is used.
                        if(!biff8)
                        {
                            skip(14);
                            if(currentRef != null)
                            {
                                externalnametoken = new ExternalNameToken(currentRef, null,
                                        currentRef.book.getNameEntry(currentInfo.m_extNameIndex[nameIndex]),
                                        (short)57, getAttributes());
                                externalnametoken.setOperandType((short)(tokenId & 0x60));
                            }
                        } else
                        {
                            skip(4);
                        }
                        tokens.putToken(externalnametoken != null ? externalnametoken : new DefinedNameToken(book.makeDefinedName(nameIndex), tokenId, getAttributes()), 1);
                        continue;
                    }

                    // readRef returns the bytes it consumed and leaves the decoded row, column and
                    // relative flags in row1, col1 and the other inherited fields.
                    case 36:
                        skip(readRef(0, false, mappedId == 44));
                        tokens.putRef(row1, col1, row1Rel, col1Rel, tokenId, getAttributes());
                        continue;

                    case 37:
                        skip(readRef(0, true, mappedId == 45));
                        tokens.putArea(row1, col1, row2, col2, row1Rel, col1Rel, row2Rel, col2Rel, tokenId,
                                getAttributes());
                        continue;

                    // These tokens are stepped over by their fixed size and add nothing to the
                    // formula.
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                        skip(tokenSize(mappedId));
                        continue;

                    // These tokens become error value 4. biff8 data skips the table size; older
                    // data skips 3 bytes for 42, 6 for 43 and 20 for 61.
                    case 42:
                    case 43:
                    case 61:
                        skip(biff8 ? tokenSize(mappedId) : mappedId != 42 ? mappedId != 43 ? mappedId != 60 ? 20 : 17 : 6 : 3);
                        cellValue.setError((short)4);
                        tokens.putTokenValue(cellValue, getAttributes());
                        continue;

                    // Handled like case 36 and case 37, but the id handed to the token list is 8
                    // lower than the one read.
                    case 44:
                    {
                        short refId = (short)(tokenId - 8);
                        skip(readRef(0, false, mappedId == 44));
                        tokens.putRef(row1, col1, row1Rel, col1Rel, refId, getAttributes());
                        continue;
                    }

                    case 45:
                    {
                        short areaId = (short)(tokenId - 8);
                        skip(readRef(0, true, mappedId == 45));
                        tokens.putArea(row1, col1, row2, col2, row1Rel, col1Rel, row2Rel, col2Rel, areaId,
                                getAttributes());
                        continue;
                    }

                    case 46:
                    case 47:
                        skip(tokenSize(mappedId));
                        continue;

                    // External name reference. In non-biff8 data, the extern index is at offset 0
                    // and the name index at 10, out of 24 bytes. A positive extern index maps the
                    // name through that info's list and refers to the whole book with sheets -2 to
                    // -2; zero or negative uses this book.
                    case 57:
                    {
                        int externIndex = peekShort(0);
                        int nameIndex;
                        ExternalSheetRef externalsheetref;
                        if(!biff8)
                        {
                            nameIndex = peekWord(10) - 1;
                            skip(24);
                            if(externIndex > 0)
                            {
                                ExternalNameInfo externalnameinfo = getExternRef(externIndex);
                                BookLink link = fixer.getSupBook(externalnameinfo.m_nSupBook);
                                nameIndex = externalnameinfo.m_extNameIndex[nameIndex];
                                externalsheetref = fixer.findOrAddExternSheet(link, -2, -2);
                            } else
                            {
                                externalsheetref = findExternSheet(-1, -2, -2);
                            }
                        } else
                        {
                            // biff8 data keeps the name index at offset 2, out of 6 bytes. The
                            // file-local sheet ref gives the shared one, and for another book the
                            // name is renumbered to its index in the shared link.
                            nameIndex = peekWord(2) - 1;
                            skip(6);
                            ExternalSheetRef oldRef = (ExternalSheetRef)externSheets.getObject(externIndex);
                            if(oldRef.book.linkedBook != book)
                                nameIndex = oldRef.book.getNameEntry(nameIndex).getLegacyNewIndex();
                            externalsheetref = fixer.getExternSheet(oldRef.getLegacyNewIndex());
                        }
                        DefinedName definedname = null;
                        NameEntry entry = null;
                        // A name in this book becomes a DefinedName, and one in any other book
                        // becomes that link's NameEntry; the token receives exactly one of them
                        // and null for the other.
                        if(externalsheetref.book.linkedBook == book)
                            definedname = book.makeDefinedName(nameIndex);
                        else
                            entry = externalsheetref.book.getNameEntry(nameIndex);
                        tokens.putToken(new ExternalNameToken(externalsheetref, definedname, entry, tokenId, getAttributes()), 1);
                        continue;
                    }

                    case 58:
                    case 59:
                    case 60:
                    {
                        // 59 is the area form, and 58 and 60 take a single cell.
                        boolean isArea = mappedId == 59;
                        int externIndex = peekShort(0);
                        int headerSize = 2;
                        int refOffset = 2;
                        ExternalSheetRef externalsheetref;
                        // Non-biff8 tokens carry a 14-byte header with the extern index at 0 and
                        // first and last sheet at 10 and 12; the reference follows it.
                        if(!biff8)
                        {
                            externalsheetref = findExternSheet((short)externIndex, peekShort(10), peekShort(12));
                            refOffset = 14;
                            headerSize = 14;
                        } else
                        {
                            ExternalSheetRef oldRef;
                            // A biff8 index with no file-local entry falls back to sheet 0 of this
                            // book.
                            if(externSheets != null && (oldRef = (ExternalSheetRef)externSheets.getObject(externIndex)) != null)
                                externalsheetref = fixer.getExternSheet(oldRef.getLegacyNewIndex());
                            else
                                externalsheetref = fixer.findOrAddExternSheet(fixer.findOrAddSupBook(book, false, null, book), 0, 0);
                        }
                        // The third readRef argument is true only when flag 0x2000 is clear.
                        skip(headerSize + readRef(refOffset, isArea, (formulaFlags & 0x2000) == 0));
                        if(isArea)
                        {
                            tokens.putArea(externalsheetref, row1, col1, row2, col2, row1Rel, col1Rel, row2Rel, col2Rel, tokenId, getAttributes());
                            continue;
                        }
                        tokens.putRef(externalsheetref, row1, col1, row1Rel, col1Rel, tokenId, getAttributes());
                        continue;
                    }

                    case 2176:
                        tokens.addExtendedValue(readShort(), getAttributes());
                        continue;

                    case 2464:
                    {
                        int refIndex = readWord();
                        // An index outside the table of shared virtual refs gives null rather than
                        // an exception.
                        tokens.addVirtualRef(refIndex >= 0 && refIndex < sharedVRefs.getSize() ? (NamedRef)sharedVRefs.getObject(refIndex) : null,
                                tokenId, getAttributes());
                        continue;
                    }

                    // The word is consumed so that the tokens after it stay aligned; it adds
                    // nothing.
                    case 2688:
                        readWord();
                        continue;

                    default:
                    {
                        // Operators are matched by a linear walk of Operator.table against the raw
                        // id, not the mapped one.
                        Operator operator = Operator.table;
                        while(operator != null && operator.m_eOpToken != tokenId)
                            operator = operator.next;
                        if(operator != null)
                        {
                            tokens.putToken(operator, getAttributes());
                            continue;
                        }
                        // An unknown id restarts the token list, so the formula becomes the single
                        // error value 8 and loses every token decoded before it.
                        tokens.startTokens(isArray);
                        cellValue.setError((short)8);
                        tokens.putTokenValue(cellValue, 0);
                        break;
                    }
                }
                break;
            }
            // Shared marking happens before finishTokens, because the formula only exists after
            // that call.
            if((formulaFlags & 0x8000) != 0)
                tokens.markShared();
            Formula formula = (Formula)tokens.finishTokens();
            // When only flag 0x4000 marked the array and no leading range was read, the range
            // stays at 0,0 to 0,0.
            if(isArray)
                formula.setArrayRange(fixer, arrayRow1, arrayCol1, arrayRow2, arrayCol2);
            // Reading a formula that must always recalculate makes formulaFixer invalidate the
            // book's recalculation.
            if(formula.isAlwaysCalc())
                fixer.invalidateRecalc(book);
            return formula;
        }
        catch(Throwable throwable)
        {
            // A failure at any point discards the partial list and returns the same single-error
            // formula as an unknown token, with no array range and no shared mark.
            tokens.startTokens(false);
            cellValue.setError((short)8);
            tokens.putTokenValue(cellValue, 0);
            return tokens.finishTokens();
        }
    }

    /**
     * Reads an int count, then for each formula a word postfix length, a word total length and
     * that many bytes, the layout writeFormulas produces. Each formula is decoded with no sheet,
     * base cell 0,0 and flags 0. A count of 0 or less leaves m_formulas untouched.
     */
    public void readFormulas(BiffWorkbookReader biffworkbookreader)
            throws Exception
    {
        int i = biffworkbookreader.getInt();
        if(i > 0)
        {
            formulaBytes = new byte[384];
            m_formulas = new Formula[i];
            int j = 0;
            do
            {
                if(j >= i)
                    break;
                int postfixLength = biffworkbookreader.getWord();
                int totalLength = biffworkbookreader.getWord();
                // With entries of 200, 500 and 300 bytes, the buffer stays at 384 for the first
                // and grows to 500 for the second, which also serves the third.
                if(totalLength > formulaBytes.length)
                    formulaBytes = new byte[totalLength];
                biffworkbookreader.get(formulaBytes, 0, totalLength);
                m_formulas[j] = (Formula)readFormula(formulaBytes, 0, postfixLength, totalLength, null, 0, 0, 0);
                j++;
            } while(true);
        }
    }

    /**
     * The three shared-name readers share one pattern: wrap the string, append the object that the
     * fixer's table's makeNew returns, then invalidate that table. Append order defines the
     * indexes used by readSharedVRef and token 2464.
     */
    public void readSharedField(String s)
    {
        if(sharedFields == null)
            sharedFields = new IndexedTable(NameRef.class);
        NameRef fieldnode = new NameRef(new CharArrayView(formulaFixer.m_group, s));
        sharedFields.add(formulaFixer.fieldTable.makeNew(fieldnode));
        formulaFixer.invalidateSharedFields();
    }

    public void readSharedGrouping(String s)
    {
        if(sharedGroupings == null)
            sharedGroupings = new IndexedTable(NameRef.class);
        NameRef fieldnode = new NameRef(new CharArrayView(formulaFixer.m_group, s));
        sharedGroupings.add(formulaFixer.groupingTable.makeNew(fieldnode));
        formulaFixer.invalidateSharedGroupings();
    }

    public void readSharedVName(String s)
    {
        if(sharedVNames == null)
            sharedVNames = new IndexedTable(NameRef.class);
        NameRef fieldnode = new NameRef(new CharArrayView(formulaFixer.m_group, s));
        sharedVNames.add(formulaFixer.virtualNameTable.makeNew(fieldnode));
        formulaFixer.invalidateSharedVirtualNames();
    }

    /**
     * i and j index the groupings and virtual names read earlier, so those must come first; a
     * negative index stands for no grouping or no name and gives null.
     */
    public void readSharedVRef(int i, int j)
    {
        if(sharedVRefs == null)
            sharedVRefs = new IndexedTable(NamedRef.class);
        NameRef grouping = i >= 0 ? (NameRef)sharedGroupings.getObject(i) : null;
        NameRef name = j >= 0 ? (NameRef)sharedVNames.getObject(j) : null;
        NamedRef namedref = new NamedRef(grouping, name, formulaFixer);
        sharedVRefs.add(formulaFixer.virtualRefTable.makeNew(namedref));
    }

    /**
     * Adds one supporting book. An add-in gets no linked book; otherwise the link points to this
     * book or to an open book found by name. File sheets are first numbered 0 to n-1 in the order
     * given.
     */
    public void readSupBook(boolean selfBook, boolean addIn, String s, String sheetNames[])
    {
        if(supBooks == null)
            supBooks = new IndexedTable(BookLink.class);
        BookLink link = new BookLink(formulaFixer);
        link.isAddIn = addIn;
        link.setName(s);
        if(!addIn)
            link.linkedBook = selfBook ? book : findBook(s);
        int i = sheetNames != null ? sheetNames.length : 0;
        for(int j = 0; j < i; j++)
        {
            SupSheet supsheet = new SupSheet(formulaFixer, sheetNames[j]);
            link.supSheets.add(supsheet);
            supsheet.setLegacyNewIndex(j);
        }

        // The fixer's table may hand back an existing equal link, so sheetBook can differ from
        // link.
        int k = formulaFixer.supBookTable.makeNewIndex(link);
        link.setLegacyNewIndex(k);
        sheetBook = formulaFixer.getSupBook(k);
        sheetBook.addBook(book);
        // When merged into an existing link, each file sheet is renumbered by name. If the file
        // lists B then A and the shared link holds A at 0 and B at 1, file sheet 0 maps to 1.
        if(sheetBook != link)
        {
            for(int l = 0; l < i; l++)
            {
                SupSheet supsheet = link.getSupSheet(l);
                supsheet.setLegacyNewIndex(sheetBook.getSupSheetIndex(supsheet.name));
            }

        }
        // The new link becomes currentLink, so external names read next attach to it.
        supBooks.add(currentLink = link);
        formulaFixer.invalidateSupBooks();
    }

    /**
     * The 1-based new index of the sheet inside its book's link: a new index of 0 gives 1.
     */
    public int getExternSheetIndex(Sheet sheet)
    {
        int i = sheet.getSheetNumber();
        return formulaFixer.findSupBook(sheet.m_book).getSupSheet(i).getLegacyNewIndex() + 1;
    }

    /**
     * Marks and renumbers every table entry that formulas use. allTables numbers links, sheet refs
     * and names from 0 for the global tables. Otherwise one running counter covers the self
     * reference, the links and their sheets, as writeExternSheets expects. Any used shared field,
     * grouping, virtual name or ref sets unsupportedFeature unless the output is type 3 and
     * reportUnsupported is false.
     */
    public void setIndexesForWriting(Sheet sheet,
                                     boolean allTables)
    {
        FormulaRefFixer formularefixer = formulaFixer;
        boolean sheetNames = false;
        // Only for a book-level pass without a sheet: each defined name that has a sheet makes
        // getExternSheetRef run for every sheet of the book, so those references exist before the
        // formulas are visited.
        if(!allTables && sheet == null)
        {
            int i = book.getDefinedNameCount();
            label0:
            do
            {
                do
                {
                    if(i-- <= 0)
                        break label0;
                } while(book.getDefinedName(i).m_sheet == null);
                sheetNames = true;
                for(int l = 0; l < book.getSheetCount(); l++)
                    formularefixer.getExternSheetRef(book, l, l, book);

            } while(true);
        }
        formularefixer.checkEverything();
        formularefixer.selfReferenced = false;
        // Every used flag and new index is cleared before the visit, so only items reached by a
        // formula during this pass end up numbered.
        formularefixer.formulaPool.clearUsedFlags();
        formularefixer.supBookTable.setNewIndexToUnused();
        formularefixer.externSheetTable.setNewIndexToUnused();
        formularefixer.fieldTable.setNewIndexToUnused();
        formularefixer.groupingTable.setNewIndexToUnused();
        formularefixer.virtualNameTable.setNewIndexToUnused();
        formularefixer.virtualRefTable.setNewIndexToUnused();
        try
        {
            // An InterruptedException is ignored, so numbering carries on with whatever flags the
            // visit set before it stopped.
            book.visitAllFormulas(true, true, sheet, allTables, false, false, (short)1);
        }
        catch(InterruptedException interruptedexception) { }
        // The sheet refs created for sheet-scoped names are marked used even when no formula
        // referred to them.
        if(sheetNames)
        {
            for(int j = 0; j < book.getSheetCount(); j++)
                formularefixer.findExternSheet(formularefixer.findSupBook(book), j, j).setUsedIndexFlag();

        }
        if(allTables)
        {
            // A link counts as used when any of its sheet refs is used, so a book referred to only
            // through a sheet still gets a new index.
            for(int n = formularefixer.getExternSheetCount(); n-- > 0; )
            {
                ExternalSheetRef externalsheetref = formularefixer.getExternSheet(n);
                if(externalsheetref.isUsedIndexFlag())
                    externalsheetref.book.setUsedIndexFlag();
            }

            for(int n = formularefixer.getSupBookCount(); n-- > 0; )
            {
                BookLink link = formularefixer.getSupBook(n);
                if(link.isUsedIndexFlag())
                {
                    link.names.setNewUsedIndexes(0);
                    link.supSheets.setNewUsedIndexes(link.supSheets.getSize());
                }
            }

            // The count is taken now, after the visit, and writeFormulas uses it as the number of
            // formulas to write.
            definedNameCount = formularefixer.formulaPool.countUsed();
            formularefixer.supBookTable.setNewUsedIndexes(0);
            formularefixer.externSheetTable.setNewUsedIndexes(0);
        } else
        {
            // If selfReferenced holds, a link used with two used sheets takes 1, its sheets 2 and
            // 3, and groupCount ends at 4.
            groupCount = formularefixer.selfReferenced ? 1 : 0;
            for(int n = 0; n < formulaFixer.getSupBookCount(); n++)
            {
                BookLink link = formulaFixer.getSupBook(n);
                if(link.isUsedIndexFlag())
                    link.setLegacyNewIndex(groupCount++);
                for(int s = 0; s < link.getSupSheetCount(); s++)
                {
                    SupSheet supsheet = link.getSupSheet(s);
                    if(supsheet.isUsedIndexFlag())
                        supsheet.setLegacyNewIndex(groupCount++);
                }

                link.names.setNewUsedIndexes(0);
            }

        }
        // The four tables are numbered in every mode; the flag only accumulates and is never
        // cleared here.
        unsupportedFeature |= formularefixer.fieldTable.setNewUsedIndexes(0) > 0 && (reportUnsupported || !isType3);
        unsupportedFeature |= formularefixer.groupingTable.setNewUsedIndexes(0) > 0 && (reportUnsupported || !isType3);
        unsupportedFeature |= formularefixer.virtualNameTable.setNewUsedIndexes(0) > 0 && (reportUnsupported || !isType3);
        unsupportedFeature |= formularefixer.virtualRefTable.setNewUsedIndexes(0) > 0 && (reportUnsupported || !isType3);
    }

    /**
     * Numbers all tables for the book-wide write that writeFormulas and writeSupBooks rely on.
     */
    public void prepareAllTablesForWrite()
    {
        setIndexesForWriting(null, true);
    }

    /**
     * No per-sheet state needs setting up, so the body is empty.
     */
    public void startSheet(Sheet sheet)
    {
    }

    /**
     * The range must be a ConsolidationRef, the kind readConsolidationRange returns; any other
     * ConsolidationRange implementation fails the cast.
     */
    public void writeConsolidationRange(BiffWriter biffwriter, ConsolidationRange range)
            throws Exception
    {
        ((ConsolidationRef)range).write(biffwriter, range);
    }

    /**
     * Writes the per-sheet link list. It first renumbers for this sheet, then emits a count record
     * and, for each link and each used sheet and name, one record in link order, so the written
     * positions match the numbers setIndexesForWriting gave.
     */
    public void writeExternSheets(Sheet sheet, BiffWriter biffwriter)
            throws Exception
    {
        setIndexesForWriting(sheet, false);
        if(groupCount > 0)
        {
            CharBuffer charbuffer = new CharBuffer();
            WeightCursor weightcursor = book.getGroup().getStringParser();
            biffwriter.start(22);
            biffwriter.putShort((short)groupCount);
            biffwriter.write();
            // The self-reference record comes first, matching slot 0 of the counter when
            // selfReferenced is set.
            if(formulaFixer.selfReferenced)
            {
                biffwriter.start(23);
                biffwriter.put((byte)1);
                biffwriter.put((byte)4);
                biffwriter.write();
            }
            for(int i = 0; i < formulaFixer.getSupBookCount(); i++)
            {
                charbuffer.clear();
                BookLink link = formulaFixer.getSupBook(i);
                // The path and sheet names are encoded even for links without a defined index, but
                // a record starts only for defined ones.
                boolean external = link.linkedBook != book;
                boolean defined = link.isLegacyNewIndexDefined();
                if(defined)
                    biffwriter.start(23);
                if(link.isAddIn)
                {
                    if(defined)
                    {
                        biffwriter.put((byte)1);
                        biffwriter.put((byte)58);
                        biffwriter.write();
                    }
                } else
                if(external)
                {
                    // encode the book path with the control characters of an external reference
                    weightcursor.init(link.getName());
                    int k = 0;
                    char ch = weightcursor.getNextCharWithoutAdvance();
                    // With C:\dir\book.xls, and given that isPathSeparator treats the backslash as
                    // a separator, this emits \001 and C, then dir, \003 and book.xls. k ends just
                    // after \003, so the bracket lands before the file name, giving
                    // \001Cdir\003[book.xls].
                    if((ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z') && weightcursor.getCharFromOffset(1) == ':')
                    {
                        charbuffer.append('\001');
                        charbuffer.append(Character.toUpperCase(ch));
                        weightcursor.m_nNext += 2;
                        if(weightcursor.getNextCharWithoutAdvance() == '\\')
                            weightcursor.advance();
                        k = charbuffer.m_nLength;
                    } else
                    if(isPathSeparator(ch))
                    {
                        // A doubled separator at the start becomes \001 and @, and a single one
                        // becomes \002.
                        if(isPathSeparator(weightcursor.getCharFromOffset(1)))
                        {
                            charbuffer.append('\001');
                            charbuffer.append('@');
                            weightcursor.m_nNext += 2;
                        } else
                        {
                            charbuffer.append('\002');
                            weightcursor.advance();
                        }
                        k = charbuffer.m_nLength;
                    }
                    // k keeps following the last control character written, so the opening bracket
                    // always goes in front of the final path part.
                    do
                    {
                        char c;
                        if((c = weightcursor.getNextChar()) == 0)
                            break;
                        if(isPathSeparator(c))
                        {
                            charbuffer.append('\003');
                            k = charbuffer.m_nLength;
                            continue;
                        }
                        // A .. followed by a separator becomes \004, and a dot followed by a
                        // separator is dropped along with that separator.
                        if(c == '.' && weightcursor.getNextCharWithoutAdvance() == '.' && isPathSeparator(weightcursor.getCharFromOffset(1)))
                        {
                            charbuffer.append('\004');
                            weightcursor.m_nNext += 2;
                            k = charbuffer.m_nLength;
                            continue;
                        }
                        if(c == '.' && isPathSeparator(weightcursor.getNextCharWithoutAdvance()))
                            weightcursor.advance();
                        else
                            charbuffer.append(c);
                    } while(true);
                    charbuffer.insert('[', k);
                    charbuffer.append(']');
                    if(defined)
                    {
                        // The length byte is one more than the prepared string length, followed by
                        // the byte 1.
                        int j = biffwriter.prepareString(charbuffer, 254);
                        biffwriter.put((byte)(j + 1));
                        biffwriter.put((byte)1);
                        biffwriter.writeString();
                        biffwriter.write();
                    }
                } else
                if(defined)
                {
                    biffwriter.put((byte)1);
                    biffwriter.put((byte)4);
                    biffwriter.write();
                }
                // The encoded book prefix is kept and trimmed back after each sheet, so every
                // sheet record carries the bracketed book path followed by its own name.
                int l = charbuffer.m_nLength;
                for(int s = 0; s < link.getSupSheetCount(); s++)
                {
                    SupSheet supsheet = link.getSupSheet(s);
                    if(supsheet.isLegacyNewIndexDefined())
                    {
                        biffwriter.start(23);
                        // The sheet being written, in this book, gets the short 513 instead of its
                        // name.
                        if(!external && sheet != null && s == sheet.getSheetNumber())
                        {
                            biffwriter.putShort((short)513);
                        } else
                        {
                            charbuffer.append(supsheet.name);
                            int size = biffwriter.prepareString(charbuffer, 254) + (external ? 1 : 0);
                            biffwriter.put((byte)size);
                            biffwriter.put((byte)(external ? 1 : 3));
                            biffwriter.writeString();
                            charbuffer.m_nLength = l;
                        }
                        biffwriter.write();
                    }
                }

                // Names with a defined index become records 35, carrying the local flag and the
                // 1-based sheet index.
                for(int n = 0; n < link.getNameCount(); n++)
                {
                    NameEntry namenode = link.getNameEntry(n);
                    if(namenode.isLegacyNewIndexDefined())
                    {
                        biffwriter.start(35);
                        biffwriter.putShort((short)(namenode.isLocal ? 1 : 0));
                        biffwriter.putShort((short)(namenode.sheetIndex + 1));
                        biffwriter.putShort((short)0);
                        int size = biffwriter.prepareString(namenode.name, 255);
                        biffwriter.put((byte)size);
                        biffwriter.writeString();
                        // A name without formula bytes gets a fixed 2-byte formula holding bytes
                        // 28 and 23.
                        size = biffwriter.prepareFormula(namenode.formula, 0, 0, 0);
                        if(size > 0)
                        {
                            biffwriter.putShort((short)size);
                            biffwriter.writeFormula();
                        } else
                        {
                            biffwriter.putShort((short)2);
                            biffwriter.put((byte)28);
                            biffwriter.put((byte)23);
                        }
                        biffwriter.write();
                    }
                }

            }

            book.getGroup().release(weightcursor);
        }
    }

    /**
     * Writes one record: an int count, then for each numbered formula its postfix length, total
     * length and bytes, in hash bucket order. readFormulas reads exactly the count first, so
     * definedNameCount must equal the number of formulas with a defined index, which
     * setIndexesForWriting arranges.
     */
    public void writeFormulas(BiffWriter biffwriter)
            throws Exception
    {
        if(definedNameCount > 0)
        {
            biffwriter.start(63475);
            biffwriter.putInt(definedNameCount);
            int i = formulaFixer.formulaPool.bucketCount;
            Formula buckets[] = formulaFixer.formulaPool.buckets;
            for(int j = 0; j < i; j++)
            {
                for(Formula formula = buckets[j]; formula != null; formula = formula.m_next)
                {
                    if(formula.isLegacyNewIndexDefined())
                    {
                        // prepareFormula returns the postfix length and sets m_nTotalLen, which
                        // includes any extra bytes.
                        biffwriter.putShort((short)biffwriter.prepareFormula(formula, 0, 0, 0));
                        biffwriter.putShort((short)biffwriter.m_nTotalLen);
                        biffwriter.writeFormula();
                    }
                }
            }

            biffwriter.write();
        }
    }

    /**
     * Writes one record 430 per numbered link, with its names after it, then a single record 23
     * listing every numbered sheet ref. Expects setIndexesForWriting with allTables, so the
     * indexes match the order of writing.
     */
    public void writeSupBooks(BiffWriter biffwriter)
            throws Exception
    {
        WeightCursor weightcursor = book.getGroup().getStringParser();
        FormulaRefFixer formularefixer = formulaFixer;
        for(int i = 0; i < formularefixer.getSupBookCount(); i++)
        {
            BookLink link = formularefixer.getSupBook(i);
            if(link.isLegacyNewIndexDefined())
            {
                postfixSize = 0;
                biffwriter.start(430);
                // This book writes its sheet count and the bytes 1 and 4; an add-in writes 1 with
                // bytes 1 and 58; any other book writes its sheet count, its encoded path and its
                // sheet names.
                if(link.linkedBook == book)
                {
                    biffwriter.putShort((short)book.getSheetCount());
                    biffwriter.put((byte)1);
                    biffwriter.put((byte)4);
                } else
                if(link.isAddIn)
                {
                    biffwriter.putShort((short)1);
                    biffwriter.put((byte)1);
                    biffwriter.put((byte)58);
                } else
                {
                    // A URL is stored as \001, \005, a char holding the name length, and then the
                    // name unchanged.
                    boolean url = link.isURL();
                    CharBuffer nameBuffer = biffwriter.m_cb;
                    weightcursor.init(link.getName());
                    if(url)
                    {
                        nameBuffer.init('\001');
                        nameBuffer.append('\005');
                        nameBuffer.append((char)link.getName().length());
                        nameBuffer.append(link.getName());
                    } else
                    {
                        nameBuffer.init('\001');
                        do
                        {
                            if(weightcursor.atEnd())
                                break;
                            char ch = weightcursor.getNextCharWithoutAdvance();
                            // A doubled separator becomes \001 and @, one at offset 0 becomes
                            // \002, and any later one becomes \003.
                            if(isPathSeparator(ch))
                            {
                                if(weightcursor.getCharFromOffset(1) == ch)
                                {
                                    nameBuffer.append('\001');
                                    nameBuffer.append('@');
                                    weightcursor.advance();
                                } else
                                if(weightcursor.m_nNext == 0)
                                    nameBuffer.append('\002');
                                else
                                    nameBuffer.append('\003');
                                weightcursor.advance();
                                continue;
                            }
                            // .. followed by a separator becomes \004 only at the start or right
                            // after a separator or a colon, and all three characters are consumed.
                            if(ch == '.' && (weightcursor.m_nNext == 0 || isPathSeparator(weightcursor.getCharFromOffset(-1)) || weightcursor.getCharFromOffset(-1) == ':') && weightcursor.getCharFromOffset(1) == '.' && isPathSeparator(weightcursor.getCharFromOffset(2)))
                            {
                                nameBuffer.append('\004');
                                weightcursor.m_nNext += 3;
                                continue;
                            }
                            // With C:\a\b.xls, given that isPathSeparator accepts the backslash,
                            // the drive gives \001 and C, the colon and backslash are skipped (3
                            // characters), and the loop then adds a, \003 and b.xls.
                            if((ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z') && weightcursor.getCharFromOffset(1) == ':')
                            {
                                nameBuffer.append('\001');
                                nameBuffer.append(Character.toUpperCase(ch));
                                weightcursor.m_nNext += weightcursor.getCharFromOffset(2) != '\\' ? 2 : 3;
                            } else
                            {
                                nameBuffer.append(ch);
                                weightcursor.advance();
                            }
                        } while(true);
                    }
                    // Every sheet the link lists is written here, used or not, since sheet refs
                    // address them by position.
                    biffwriter.putShort((short)link.supSheets.getSize());
                    biffwriter.writeString(nameBuffer);
                    for(int j = 0; j < link.supSheets.getSize(); j++)
                        biffwriter.writeString(link.getSupSheet(j).name);

                }
                biffwriter.write();
                // Unlike writeExternSheets, these name records put a 4-byte zero after the local
                // flag instead of the sheet index.
                for(int k = 0; k < link.getNameCount(); k++)
                {
                    NameEntry namenode = link.getNameEntry(k);
                    if(namenode.isLegacyNewIndexDefined())
                    {
                        biffwriter.start(35);
                        String s = namenode.name;
                        biffwriter.putShort((short)BiffWriter.b2i(namenode.isLocal));
                        biffwriter.putInt(0);
                        int l = biffwriter.prepareString(s, 255);
                        biffwriter.put((byte)l);
                        biffwriter.writeString();
                        l = biffwriter.prepareFormula(namenode.formula, 0, 0, 0);
                        if(l > 0)
                        {
                            biffwriter.putShort((short)l);
                            biffwriter.writeFormula();
                        } else
                        if(link.isAddIn)
                        {
                            // An add-in name with no formula is written with a zero length, while
                            // other names get the fixed 2-byte formula.
                            biffwriter.putShort((short)0);
                        } else
                        {
                            biffwriter.putShort((short)2);
                            biffwriter.put((byte)28);
                            biffwriter.put((byte)23);
                        }
                        biffwriter.write();
                    }
                }

            }
        }

        // The defined refs are counted first because the count precedes the entries in the record.
        int definedCount = 0;
        int sheetRefCount;
        for(int n = sheetRefCount = formularefixer.getExternSheetCount(); n-- > 0; )
            if(formularefixer.getExternSheet(n).isLegacyNewIndexDefined())
                definedCount++;

        if(definedCount > 0)
        {
            biffwriter.start(23);
            biffwriter.putShort((short)definedCount);
            for(int n = 0; n < sheetRefCount; n++)
            {
                ExternalSheetRef externalsheetref = formularefixer.getExternSheet(n);
                if(externalsheetref.isLegacyNewIndexDefined())
                {
                    BookLink link = externalsheetref.book;
                    biffwriter.putShort((short)link.getLegacyNewIndex());
                    int sheetIndex = externalsheetref.firstSheet;
                    // Side 0 writes the first sheet and side 1 the last. Each is translated
                    // through the link's sheet numbering unless the link is this book or the value
                    // is negative.
                    for(int side = 0; side < 2; side++)
                    {
                        if(link.linkedBook != book && sheetIndex >= 0)
                            sheetIndex = link.getSupSheet(sheetIndex).getLegacyNewIndex();
                        biffwriter.putShort((short)sheetIndex);
                        sheetIndex = externalsheetref.lastSheet;
                    }

                }
            }
            biffwriter.write();
        }
        book.getGroup().release(weightcursor);
    }

    /**
     * The four shared-table writers share one pattern: walk the fixer's table in order and write a
     * record 63454 whose kind (1 to 4) tells the reader which table the entry belongs to, only for
     * entries numbered by setIndexesForWriting.
     */
    public void writeSharedFields(BiffWriter biffwriter)
            throws Exception
    {
        FormulaRefFixer formularefixer = formulaFixer;
        for(int i = 0; i < formularefixer.getFieldCount(); i++)
        {
            NameRef fieldnode = formularefixer.getField(i);
            if(fieldnode.isLegacyNewIndexDefined())
            {
                biffwriter.start(63454);
                putRecordKind(1);
                biffwriter.writeString(fieldnode.m_stName.toString());
                biffwriter.write();
            }
        }

    }

    public void writeSharedGroupings(BiffWriter biffwriter)
            throws Exception
    {
        FormulaRefFixer formularefixer = formulaFixer;
        for(int i = 0; i < formularefixer.getSharedGroupingCount(); i++)
        {
            NameRef fieldnode = formularefixer.getSharedGrouping(i);
            if(fieldnode.isLegacyNewIndexDefined())
            {
                biffwriter.start(63454);
                putRecordKind(2);
                biffwriter.writeString(fieldnode.m_stName.toString());
                biffwriter.write();
            }
        }

    }

    public void writeSharedVNames(BiffWriter biffwriter)
            throws Exception
    {
        FormulaRefFixer formularefixer = formulaFixer;
        for(int i = 0; i < formularefixer.getVirtualNameCount(); i++)
        {
            NameRef fieldnode = formularefixer.getVirtualName(i);
            if(fieldnode.isLegacyNewIndexDefined())
            {
                biffwriter.start(63454);
                putRecordKind(3);
                biffwriter.writeString(fieldnode.m_stName.toString());
                biffwriter.write();
            }
        }

    }

    public void writeSharedVRefs(BiffWriter biffwriter)
            throws Exception
    {
        FormulaRefFixer formularefixer = formulaFixer;
        for(int i = 0; i < formularefixer.getVirtualRefCount(); i++)
        {
            NamedRef namedref = formularefixer.getVirtualRef(i);
            if(namedref.isLegacyNewIndexDefined())
            {
                biffwriter.start(63454);
                putRecordKind(4);
                // A missing grouping or name is written as -1, the negative index readSharedVRef
                // turns back into null.
                biffwriter.putShort((short)(namedref.m_grouping != null ? namedref.m_grouping.getLegacyNewIndex() : -1));
                biffwriter.putShort((short)(namedref.m_name != null ? namedref.m_name.getLegacyNewIndex() : -1));
                biffwriter.write();
            }
        }

    }

    /**
     * type fixes the function list locale (types 1 to 3 use fixed values, others the UI locale),
     * whether biff8 encoding is used (types 2, 3 and 5), and the row and column limits. The token
     * builder is taken from formularefixer, so each codec holds its own.
     */
    FormulaRecordCodec(FormulaRefFixer formularefixer, Book book, short type, boolean reportUnsupported)
    {
        formulaFixer = formularefixer;
        tokenList = formularefixer.takeTokenBuilder();
        int i = formularefixer.m_group.getUILocale();
        switch(type)
        {
            case 1:
                i = 0x40000ce0;
                break;

            case 2:
                i = 0x40001940;
                break;

            case 3:
                i = 0x40001d40;
                break;
        }
        functionRegistry = FunctionRegistry.getFuncLists(formularefixer.m_group, i);
        this.book = book;
        fileType = type;
        // The non-short-circuit | makes sure isType3 is assigned on every call.
        biff8 = (type == 2) | (type == 5) | (isType3 = type == 3);
        this.reportUnsupported = reportUnsupported;
        cellValue = new CellValue();
        // Types 1 and 4 allow rows up to 16383 and columns up to 255 with offsets down to -8192
        // and -128. Types 2 and 5 allow rows up to 0xffff. Every other type, 3 included, keeps the
        // 0xfffff by 16383 limits with zero minimum offsets.
        maxRow = 0x000fffff;
        maxCol = 16383;
        minRowOffset = 0;
        minColOffset = 0;
        switch(type)
        {
            case 1:
            case 4:
                maxRow = 16383;
                maxCol = 255;
                minRowOffset = -8192;
                minColOffset = -128;
                break;

            case 2:
            case 5:
                maxRow = 0xffff;
                maxCol = 255;
                minRowOffset = -32768;
                minColOffset = -128;
                break;
        }
        // The shared error value is rebuilt here and wrapped in this codec's own error token.
        errorValue = new CellValue();
        errorValue.setError((short)7);
        errorToken = new ErrorToken(errorValue, 0);
    }

    /**
     * Decodes one array constant found at start into values and returns the offset just past it,
     * leaving pos where it was. Malformed data throws Error, which readFormula turns into the
     * error formula.
     */
    int readArrayConstant(int start, CellValueArray values)
    {
        int savedPos = pos;
        pos = start;
        int cols = readByte() + 1;
        int rows = readWord() + 1;
        // biff8 stores columns minus 1 and rows minus 1: bytes 2 and word 1 give a 3 by 2 array.
        // Older data stores the counts directly, with a column byte of 0 meaning 256.
        if(!biff8)
        {
            if(--cols == 0)
                cols = 256;
            rows--;
        }
        // Every value takes at least one byte, so rows times columns past formulaEnd can be
        // rejected before any allocation.
        if(rows <= 0 || cols <= 0 || pos + (rows * cols) > formulaEnd)
            throw new Error();
        values.setSize(rows, cols);
        for(int r = 0; r < rows; r++)
        {
            CellValue rowValues[] = values.getRow(r);
            for(int c = 0; c < cols; c++)
            {
                CellValue cellvalue = rowValues[c];
                // Type 1 is a double, 2 a string, and 4 and 16 a boolean or error byte padded by 7
                // bytes; any other type byte throws.
                switch((short)readByte())
                {
                    case 1:
                        cellvalue.setValue(readDouble());
                        break;

                    case 4:
                        cellvalue.setValue(readByte() != 0);
                        pos += 7;
                        break;

                    case 2:
                        readString(cellvalue.makeEmptyText(0), true);
                        break;

                    case 16:
                        cellvalue.setExcelError(readByte());
                        pos += 7;
                        break;

                    default:
                        throw new Error();
                }
            }

        }

        // A string or double that ran past formulaEnd is only caught by this final check.
        int end = pos;
        if(end > formulaEnd)
            throw new Error();
        else
        {
            pos = savedPos;
            return end;
        }
    }

    /**
     * The index is 1-based: 1 gives the first entry of the current sheet's table.
     */
    ExternalNameInfo getExternRef(int i)
    {
        return (ExternalNameInfo)externNameInfos.getObject(i - 1);
    }

    /**
     * With i negative, the reference covers this book's sheets j to k directly. Otherwise i's info
     * gives the link and the first sheet, and k's info gives the last. A reversed range is
     * swapped, so first 3 and last 1 become 1 to 3, and the shared table returns or creates the
     * entry.
     */
    ExternalSheetRef findExternSheet(int i, int j, int k)
    {
        BookLink link;
        int first;
        int last;
        if(i < 0)
        {
            link = formulaFixer.findOrAddSupBook(book, false, null, book);
            first = j;
            last = k;
        } else
        {
            ExternalNameInfo externalnameinfo = getExternRef(i);
            link = formulaFixer.getSupBook(externalnameinfo.m_nSupBook);
            first = externalnameinfo.m_nSupSheet;
            last = getExternRef(k).m_nSupSheet;
        }
        if(first > last)
        {
            int swap = first;
            first = last;
            last = swap;
        }
        return formulaFixer.findOrAddExternSheet(link, first, last);
    }

    public ConsolidationRange readConsolidationRange(BiffWorkbookReader biffworkbookreader, boolean sheetScope)
            throws OwnerContext, IOException
    {
        // byteColumns is fixed at 1, so both column bounds are read as single unsigned bytes.
        int byteColumns = 1;
        Object obj = null;
        ConsolidationRef range;
        // Record type 81 carries a cell range, 82 a string, and 437 a single character followed by
        // 3 skipped bytes; any other type returns null before anything else is read.
        switch(biffworkbookreader.getRecordType())
        {
            case 81:
            {
                int firstRow = biffworkbookreader.readRow();
                int lastRow = biffworkbookreader.readRow();
                int firstCol = byteColumns != 0 ? biffworkbookreader.get() & 0xff : biffworkbookreader.getShort() & 0xff;
                int lastCol = byteColumns != 0 ? biffworkbookreader.get() & 0xff : biffworkbookreader.getShort() & 0xff;
                range = new ConsolidationRef(formulaFixer, firstRow, firstCol, lastRow, lastCol, sheetScope);
                break;
            }

            case 82:
            {
                String s = biffworkbookreader.readString();
                range = new ConsolidationRef(formulaFixer, (short)1, s, sheetScope);
                break;
            }

            case 437:
            {
                String s = String.valueOf((char)(biffworkbookreader.get() & 0xff));
                biffworkbookreader.skip(3);
                range = new ConsolidationRef(formulaFixer, (short)2, s, sheetScope);
                break;
            }

            default:
                return null;
        }
        // A length-prefixed, encoded source path follows, which gets split into a book name and a
        // sheet name.
        short nameLength = biffworkbookreader.getShort();
        String s1 = "";
        if(nameLength > 0)
            s1 = biffworkbookreader.readString(nameLength);
        CharBuffer bookName = null;
        CharBuffer charbuffer = new CharBuffer();
        boolean inBrackets = false;
        int j = s1.length();
        if(j > 0)
        {
            int i = 0;
            // A leading char of 0 or 58 leaves both parts empty; 1 starts an encoded path; 2, 3
            // and 4 take the rest literally; any other char keeps the whole string.
            switch((short)s1.charAt(i++))
            {
                case 0:
                case 58:
                    break;

                case 1:
                    while(i < j)
                    {
                        char ch = s1.charAt(i++);
                        switch(ch)
                        {
                            // \001 followed by a letter becomes that drive with a colon and a
                            // backslash.
                            case '\001':
                                charbuffer.append(s1.charAt(i++));
                                charbuffer.append(':');
                                charbuffer.append('\\');
                                continue;

                            // These cases, and \004 after adding .., break out to append
                            // File.separatorChar unless the buffer already ends in a separator.
                            case '\002':
                            case '\003':
                                break;

                            case '\004':
                                charbuffer.append("..");
                                break;

                            // Characters 5 to 9 are dropped without output.
                            case '\005':
                            case '\006':
                            case '\007':
                            case '\b':
                            case '\t':
                                continue;

                            // The first [ opens the book name; a second one, or one after a book
                            // name is already closed, throws OwnerContext.
                            case '[':
                                if(!inBrackets && bookName == null)
                                {
                                    inBrackets = true;
                                    continue;
                                }
                                throw new OwnerContext();

                            // Text up to ] becomes the book name and the buffer restarts for the
                            // sheet name. Decoding \001\001Cdir\003[book.xls]Sheet1 gives C:\dir,
                            // a separator and book.xls as the book, and Sheet1 as the sheet.
                            case ']':
                                if(inBrackets)
                                {
                                    bookName = charbuffer;
                                    charbuffer = new CharBuffer();
                                    inBrackets = false;
                                }
                                continue;

                            default:
                                charbuffer.append(ch);
                                continue;
                        }
                        char last = charbuffer.getLastChar();
                        if(!isPathSeparator(last) && last != '[')
                            charbuffer.append(File.separatorChar);
                    }
                    // Without brackets the whole decoded path is the book name and there is no
                    // sheet name.
                    if(bookName == null)
                    {
                        bookName = charbuffer;
                        charbuffer = null;
                    }
                    break;

                case 2:
                case 3:
                case 4:
                    charbuffer.append(s1, i, j - i);
                    break;

                default:
                    charbuffer.append(s1, i - 1, j - (i - 1));
                    break;
            }
        }
        // An empty sheet part is passed as null, not as an empty string.
        if(charbuffer != null && charbuffer.length() == 0)
            charbuffer = null;
        range.finishRead(formulaFixer, book, biffworkbookreader.getSheet(), bookName != null ? bookName.toString() : null, charbuffer != null ? charbuffer.toString() : null);
        // The table's makeNew result is returned, which may be an existing equal range rather than
        // the one just built.
        return (ConsolidationRef)formulaFixer.consolidationTable.makeNew(range);
    }

    /**
     * Resolves every consolidation range read so far against the book with no sheet, walking the
     * table from its last entry down.
     */
    public void finishGlobals()
            throws OwnerContext
    {
        for(int i = formulaFixer.consolidationTable.getSize(); i-- > 0; )
            ((ConsolidationRef)formulaFixer.consolidationTable.getObject(i)).resolve(formulaFixer, book, null);

    }

    /**
     * Same walk as finishGlobals, but each range is resolved in the context of the given sheet.
     */
    public void finishSheet(Sheet sheet)
            throws OwnerContext
    {
        for(int i = formulaFixer.consolidationTable.getSize(); i-- > 0; )
            ((ConsolidationRef)formulaFixer.consolidationTable.getObject(i)).resolve(formulaFixer, book, sheet);

    }
}
