package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.Font;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.WeightCursor;

/**
 * A conditional format rule on a sheet: a type, a comparison operator, up to two formulas and the
 * font, border and pattern parts it applies to matching cells.
 */
public class ConditionalFormat extends SheetItem {

   public static final short
       eTypeNone = 0,
       eTypeCell = 1,
       eTypeFormula = 2,
       eTypeAboveAverage = 3,
       eTypeColorScale = 4,
       eTypeContainsBlanks = 5,
       eTypeContainsErrors = 6,
       eTypeContainsText = 7,
       eTypeDataBar = 8,
       eTypeDuplicateValues = 9,
       eTypeEndsWith = 10,
       eTypeIconSet = 11,
       eTypeNotContainsBlanks = 12,
       eTypeNotContainsErrors = 13,
       eTypeNotContainsText = 14,
   	   eTypeTimePeriod = 15,
   	   eTypeTop10 = 16,
   	   eTypeUniqueValues = 17;
   /**
    * Shares the value 5 with eTypeContainsBlanks, so the two cannot be told apart by value alone.
    */
   public static final short eTypeTopBottom = 5;
   
   /*
    * Comparison operator types
    */
   public static final short
      eOperatorNone = 0,
      eOperatorBetween = 1,
      eOperatorNotBetween = 2,
      eOperatorEqual = 3,
      eOperatorNotEqual = 4,
      eOperatorGreaterThan = 5,
      eOperatorLessThan = 6,
      eOperatorGreaterThanOrEqual = 7,
      eOperatorLessThanOrEqual = 8,
      eOperatorBeginWith = 9,
      eOperatorContainsText = 10,
      eOperatorEndsWith = 11,
      eOperatorNotContains = 12;

   /**
    * One of the eType constants; setType resets the operator and may create a color scale, data
    * bar or icon set rule.
    */
   private short type;
   /**
    * One of the eOperator constants; setOperator keeps it eOperatorNone unless type is eTypeCell.
    */
   private short operator;

   public boolean m_stopIfTrue = false;

   private String containText;
   public int m_priority;

   /**
    * Both containers are created in the constructor and never replaced, so code reads m_formula
    * without a null check on the container itself.
    */
   public CalcFormulaContainerImpl m_formula1; //Object containing formula
   public CalcFormulaContainerImpl m_formula2; //  "  "
   /**
    * Reused result holders for matchesCondition, created on first evaluation and not serialized.
    */
   transient CellValue value1, value2;

   // cached Class object of the Array element type
   static Class cachedClass;

   /**
    * Constructs a new Conditional format object.
    * @param sheet The sheet this object belongs to.
    */
   public ConditionalFormat(Sheet sheet) {
      super(sheet);
      m_formula1 = new CalcFormulaContainerImpl();
      m_formula2 = new CalcFormulaContainerImpl();
      // A new rule starts as a cell comparison between two values, matching what setType gives
      // eTypeCell.
      type = eTypeCell;
      operator = eOperatorBetween;
   }

   /**
    * @see SheetItem#getCellFormat
    */
   @Override
   public CellFormat getCellFormat() {
      Book book = getBook();
      // The lock is released after the try block, not in a finally, so an exception from
      // super.getCellFormat leaves it held.
      book.getLock();

      CellFormat formatToReturn = super.getCellFormat();
      try {
         // Marks the font and pattern properties this rule can carry as in use, so undefined
         // values in them are allowed rather than filled in.
         formatToReturn.setUndefinedAlwaysAllowed(true);
         
         // font properties
         formatToReturn.setUsed((short) 2, true);
         formatToReturn.setUsed((short) 3, true);
         formatToReturn.setUsed((short) 5, true);

         // Property 4 is underline and 6 is font color, the same indexes setCellFormat reads.
         formatToReturn.setUsed((short) 4, true);
         formatToReturn.setUsed((short) 6, true);

         // pattern properties
         formatToReturn.setUsed((short) 13, true);
         formatToReturn.setUsed((short) 14, true);
         formatToReturn.setUsed((short) 15, true);
      }
      catch (Throwable t) {}
      
      book.releaseLock();
      return formatToReturn;
   }

   /**
    * Returns the formula entry associated with this format.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    * @return The formula string (in English).
    */
   public String getFormula1(int baseRow, int baseCol) {
      //convert a formula to a string
      Book book = getBook();
      book.getLock();

      try{
         // A null formula gives null rather than an empty string; the English locale info is used,
         // unlike getFormula1Local.
         return m_formula1.m_formula == null? null :
            book.getCalcEngine().unparse(m_formula1.m_formula, book, null, baseRow, baseCol,
                                            book.getGroup().getBasicLocaleInfo(536870912)).toString();
      }
      finally {
         book.releaseLock();
      }
   }

   /**
    * Returns the formula entry associated with this format.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    * @return The formula string (in the locale's language).
    */
   public String getFormula1Local(int baseRow, int baseCol) {
      Book book = getBook();
      book.getLock();

      try {
         return m_formula1.m_formula == null? null :
            book.getCalcEngine().unparse(m_formula1.m_formula, book, null, baseRow, baseCol,
                                            book.getGroup().getBasicLocaleInfo()).toString();
      }
      finally {
         book.releaseLock();
      }
   }

   /**
    * Returns the second formula entry used when a comparison
    * operator of <code>eOperatorBetween</code> or <code>eOperatorNotBetween</code>
    * is specified.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    * @return The formula string (in English).
    */
   public String getFormula2(int baseRow, int baseCol) {
      //convert a formula to a string
      Book book = getBook();
      book.getLock();

      try {
         return m_formula2.m_formula == null? null :
            book.getCalcEngine().unparse(m_formula2.m_formula, book, null, baseRow, baseCol,
                                            book.getGroup().getBasicLocaleInfo(536870912)).toString();
      }
      finally {
         book.releaseLock();
      }
   }

   /**
    * Returns the second formula entry used when a comparison
    * operator of <code>eOperatorBetween</code> or <code>eOperatorNotBetween</code>
    * is specified.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    * @return The formula string in the locale's language.
    */
   public String getFormula2Local(int baseRow, int baseCol) {
      //convert a formula to a string
      Book book = getBook();
      book.getLock();

      try{
         return m_formula2.m_formula == null? null :
            book.getCalcEngine().unparse(m_formula2.m_formula, book, null, baseRow, baseCol,
                                            book.getGroup().getBasicLocaleInfo()).toString();
      }
      finally {
         book.releaseLock();
      }
   }

   /**
    * @return One of the following: <code>eType...</code>.
    */
   public short getType() {
      return type;
   }

   /**
    * Returns the comparison operator type. This is only used
    * when the format item type is <code>eTypeCell</code>.
    * @return One of the following: <code>eOperator...</code>.
    */
   public short getOperator() {
      return operator;
   }

   /**
    * Sets the format attributes from a CellFormat object.
    * @param format The format object to set attributes from.
    */
   public void setCellFormat(CellFormat format) throws CellException{
      // The lock is released only at the end, so an exception here leaves it held.
      Book book = getBook();
      book.getLock();

      // Converts the format's values to indexes first, so the color index getters below return
      // current values.
      format.values2Indexes();
      // All three groups start undefined; each is set again only if the source format uses it.
      setIsFontDefined(false);
      setIsBorderDefined(false);
      setIsPatternDefined(false);

      if (format.isFontUsed()){
         // Style counts as defined if either bold (2) or italic (3) is; each flag is then kept
         // only where its own property is defined.
         setIsFontStyleDefined(format.isDefineProp((short) 2) | format.isDefineProp((short) 3));
         if(isFontStyleDefined()){
            setIsFontItalic((format.isFontItalic() && format.isDefineProp((short) 3)));
            setIsFontBold  ((format.isFontBold() && format.isDefineProp((short) 2)));
         }

         setIsFontStrikeoutDefined(format.isDefineProp((short) 5));
         if(isFontStrikeoutDefined())
            setIsFontStrikeout(format.isFontStrikeout());

         setIsFontUnderlineDefined(format.isDefineProp((short) 4));
         if(isFontUnderlineDefined())
            setFontUnderline((short)(format.isFontUnderline()? 1 : 0));

         setIsFontColorDefined(format.isDefineProp((short) 6));
         if(isFontColorDefined())
            setFontColor(format.getFontColorIndex());

         // The font group is defined if any one of its parts is.
         setIsFontDefined(isFontStyleDefined() |
                          isFontStrikeoutDefined() |
                          isFontUnderlineDefined() |
                          isFontColorDefined() );
      }

      if (format.getBorderFormat().isUsed()) {
         setIsTopBorderDefined(format.getBorderFormat().isDefineProp(BorderSide.eBorderTop));
         setIsLeftBorderDefined(format.getBorderFormat().isDefineProp(BorderSide.eBorderLeft));
         setIsBottomBorderDefined(format.getBorderFormat().isDefineProp(BorderSide.eBorderBottom));
         setIsRightBorderDefined(format.getBorderFormat().isDefineProp(BorderSide.eBorderRight));
         setIsBorderDefined(isTopBorderDefined() || isLeftBorderDefined() || isBottomBorderDefined() || isRightBorderDefined());

         // Border styles and colors are copied for all sides even if only some are defined;
         // addToFormat uses only the sides marked defined.
         getBorder().set(
             format.border().getStyle(
                             BorderSide.eBorderLeft).getValue(),
             format.border().getStyle(BorderSide.eBorderTop).getValue(),
             format.border().getStyle(
                             BorderSide.eBorderRight).getValue(),
             format.border().getStyle(
                             BorderSide.eBorderBottom).getValue(),
             format.border().getStyle(BorderSide.eBorderDiagUp).getValue(),
             format.border().getColorIndex(
                             BorderSide.eBorderLeft),
             format.border().getColorIndex(BorderSide.eBorderTop),
             format.border().getColorIndex(
                             BorderSide.eBorderRight),
             format.border().getColorIndex(
                             BorderSide.eBorderBottom),
             format.border().getColorIndex(BorderSide.eBorderDiagUp),
             format.getBorderFormat().isDefineProp(BorderSide.eBorderDiagUp),
             format.getBorderFormat().isDefineProp(
                 BorderSide.eBorderDiagDown));
      }

      if (format.isBrushUsed()) {
         setIsFillPatternDefined(format.isDefineProp((short) 13));
         if(isFillPatternDefined())
            setFillPattern((byte)format.getPattern());

         setIsPatternFGDefined(format.isDefineProp((short) 14));
         if(isPatternFGDefined()){
            BorderColor color = format.getFG();
            // When the format has no color object, one is built from the palette index.
            if (color==null){
               color = new BorderColor((byte)format.getPatternFGIndex());
            }
            setFGColor(color);
         }
         setIsPatternBGDefined(format.isDefineProp((short) 15));
         if(isPatternBGDefined()){
            BorderColor color = format.getBG();
            if (color==null){
               color = new BorderColor((byte)format.getPatternBGIndex());
            }
            setBGColor(color);
         }
         setIsPatternDefined(isFillPatternDefined() || isPatternFGDefined() || isPatternBGDefined());
      }
      book.releaseLock();
   }

   /**
    * Parses a user entry that may be a formula (leading '='), a date or time, or a plain value; a
    * plain string that fails as a reference is retried as a quoted text literal. Null input gives
    * null.
    */
   protected Formula parseEntry(String formula, int baseRow, int baseCol) throws CellException{
      Book book = getBook();
      Formula retFormula = null;

      book.getLock();

      ThreadLocale group = null;
      LocaleSettings locale = null;
      WeightCursor cursor = null;
      boolean bIsFormula = false;

      try {
         if (formula == null) {
            // Released here and again at the end of the method, so a null entry releases the lock
            // twice.
            book.releaseLock();
            return null;
         }

         group = book.getGroup();
         locale = group.getBasicLocaleInfo();

         cursor = group.getStringParser(formula);

         // the unparsed formula only has one equals sign at the start of the
         // formula, so we need to check for this
         bIsFormula = cursor.clipChar((short) 61);

         // first get it as a date/time
         if (!bIsFormula &&
             group.tmpDateTime.stringToDateTime(group, cursor, null)) {
            // A text that looks like a date but cannot become a number is parsed again from the
            // start as an ordinary entry.
            if (com.mirafen.util.DateTimeValue.isValidDate(group.tmpDateTime.dateTimeToNumber())) {
               retFormula =
                  book.m_cache.getCalcEngine().numberToFormula(
                      group.tmpDateTime.m_nNumber);
            }
            else {
               cursor.restart();
            }
         }

         if (retFormula == null){
            retFormula = book.m_cache.getCalcEngine().parse(cursor,
                                                            book, null, baseRow, baseCol,
                                                            8192,
                                                            null, locale
                                                            );
         }

         group.release(cursor);
       }
       catch (ReferenceException rex) {
         // if we have an equals sign at the front
         if (bIsFormula) {
            // An explicit formula with a bad reference is an error for the caller.
            group.release(cursor);
            book.releaseLock();
            throw rex;
         }
         // we have a string which has failed the id search
         if (formula.length() > 0) {
            WeightCursor txCursor = cursor;
            // For example, an entry abc becomes "abc" and is stored as a text constant.
            txCursor.init("\"" + formula + "\"");
            retFormula = book.m_cache.getCalcEngine().parse(cursor,
                                                            book, null, baseRow, baseCol,
                                                            8192,
                                                            null, locale
                                                            );
         }
         // we have an empty string
         else {
            // An empty entry clears the formula rather than storing an empty string.
            retFormula = null;
         }

         group.release(cursor);
      }
      book.releaseLock();
      return retFormula;
   }

   /**
    * Allows you to define the first formula entry associated with this format.
    * @param formulaEntry The string representing the formula in English.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    */
   public void setEntry1(String formulaEntry, int baseRow, int baseCol) throws CellException{
      getBook().getLock();
      try {
         // Entries are parsed by parseEntry, so plain values and dates are accepted; setFormula1
         // needs a formula.
         m_formula1.m_formula = parseEntry(formulaEntry, baseRow, baseCol);
      }
      finally {
         getBook().releaseLock();
      }
   }

   /**
    * Allows you to define the second formula entry associated with this format.
    * @param formulaEntry The string representing the formula in English.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    */
   public void setEntry2(String formulaEntry, int baseRow, int baseCol) throws CellException{
      getBook().getLock();
      try {
         m_formula2.m_formula = parseEntry(formulaEntry, baseRow, baseCol);
      }
      finally {
         getBook().releaseLock();
      }
   }

   /**
    * Parses a formula string for this format.
    * @param formulaEntry The string representing the formula.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    * @param locale The locale information used for parsing
    */
   protected Formula parseFormula(String formulaEntry, int baseRow, int baseCol, LocaleSettings locale) throws CellException{
      Book book = getBook();
      book.getLock();
      try {
         // Flag 12288 differs from the 8192 used for entries; null input clears the formula.
         return formulaEntry == null ?
            null : book.m_cache.getCalcEngine().parse(formulaEntry,
                                      book, null, baseRow, baseCol, 12288, null, locale);
      }
      finally {
         book.releaseLock();
      }
   }

   /**
    * Allows you to define the first formula entry associated with this format.
    * @param formulaEntry The string representing the formula in English.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    */
   public void setFormula1(String formulaEntry, int baseRow, int baseCol) throws CellException {
      //enter a formula from a string
      Book book = getBook();
      book.getLock();
      try {
         // 536870912 selects the English locale info, as in getFormula1.
         m_formula1.m_formula = parseFormula(formulaEntry, baseRow, baseCol, book.getGroup().getBasicLocaleInfo(536870912));
      }
      finally {
         book.releaseLock();
      }
   }

   /**
    * Allows you to define the first formula entry associated with this format.
    * @param formulaEntry The string representing the formula in your locale's
    *                     language.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    */
   public void setFormula1Local(String formulaEntry, int baseRow, int baseCol) throws CellException {
      //enter a formula from a string
      Book book = getBook();
      book.getLock();
      try {
         m_formula1.m_formula = parseFormula(formulaEntry, baseRow, baseCol, book.getGroup().getBasicLocaleInfo());
      }
      finally {
         book.releaseLock();
      }
   }

   /**
    * Allows you to define the second formula entry associated with this
    * format. This formula is also used if a comparison operator of
    * <code>eOperatorBetween or eOperatorNotBetween</code> is specified.
    * @param formulaEntry The string representing the formula in English.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    */
   public void setFormula2(String formulaEntry, int baseRow, int baseCol) throws CellException {
      //enter a formula from a string
      Book book = getBook();
      book.getLock();
      try {
         m_formula2.m_formula = parseFormula(formulaEntry, baseRow, baseCol, book.getGroup().getBasicLocaleInfo(536870912));
      }
      finally {
         book.releaseLock();
      }
   }

   /*
    * Allows you to define the second formula entry associated with this
    * format. This formula is also used if a comparison operator of
    * <code>eOperatorBetween or eOperatorNotBetween</code> is specified.
    * @param formulaEntry The string representing the formula in your locale's
    *                     language.
    * @param baseRow The row to base the formula upon.
    * @param baseCol The column to base the formula upon.
    */
   public void setFormula2Local(String formulaEntry, int baseRow, int baseCol) throws CellException {
      //enter a formula from a string
      Book book = getBook();
      book.getLock();
      try {
         m_formula2.m_formula = parseFormula(formulaEntry, baseRow, baseCol, book.getGroup().getBasicLocaleInfo());
      }
      finally {
         book.releaseLock();
      }
   }

   /**
    * Sets the comparison operator. Allowed operator types:
    * <li>ConditionalFormat.eOperatorBetween </li>
    * <li>ConditionalFormat.eOperatorNotBetween</li>
    * <li>ConditionalFormat.eOperatorEqual</li>
    * <li>ConditionalFormat.eOperatorNotEqual</li>
    * <li>ConditionalFormat.eOperatorGreaterThan</li>
    * <li>ConditionalFormat.eOperatorLessThan</li>
    * <li>ConditionalFormat.eOperatorGreaterThanOrEqual</li>
    * <li>ConditionalFormat.eOperatorLessThanOrEqual</li>
    * <p>The operator can only be set if the format item's type is
    * <code>ConditionalFormat.eTypeCell</code>; otherwise it is reset to
    * <code>eOperatorNone</code>.
    * @param operator The operator to set.
    */
   public void setOperator(short operator) {
      // Setting the current operator again is a no-op; any other operator only sticks for
      // eTypeCell.
      if (operator != this.operator) {
         switch (type) {
            case eTypeCell:
               this.operator = operator;
               break;
            default:
               this.operator = eOperatorNone;
         }
      }
   }

   /**
    * Sets the comparison operator directly.
    * This operation is neither verified nor checked!
    */
   public void setOperatorDrectly(short operator) {
      // Skips the type check of setOperator, so the operator may not suit the type.
      this.operator = operator;
   }
   /**
    * Sets the format operation type, one of <code>eType...</code>.
    * <code>ConditionalFormat.eTypeCell</code> indicates a comparison to Cell values,
    * <code>ConditionalFormat.eTypeFormula</code> indicates that a formula is
    * evaluated for a Boolean return value.
    * @param type The format operation type. The compare operator can only be
    *             used when the operation type is set to
    * <code>ConditionalFormat.eTypeCell</code>.
    */
   public void setType(short type) {
      // Setting the same type again keeps the operator and any existing color scale, data bar or
      // icon set.
      if (type != this.type) {
         this.type = type;
         switch (this.type) {
            case eTypeCell:
               this.operator = eOperatorBetween;
               break;
            case eTypeFormula:
               this.operator = eOperatorNone;
               break;
            case eTypeColorScale:
               // A fresh object replaces any previous settings of this kind.
               colorScale = new BorderState();
               break;
            case eTypeDataBar:
            dataBar = new DataBarSettings();
               break;
            case eTypeIconSet:
            iconSet = new IconSetRule();
               break;
               default:
         }
      }
   }

   /**
    * Checks to see if the ConditionalFormat object has any use
    * @return true if the object serves no purpose
    */
   @Override
   public boolean isEmpty() {
      // Empty means no formula, or no font, border or pattern to apply; both are needed for the
      // rule to do anything.
      return !(( (m_formula1.m_formula != null) ||
                (m_formula2.m_formula != null)
                ) &&

               ((isFontDefined() |
                 isBorderDefined() |
          isPatternDefined())
         )
         );
   }

   @Override
   public CloneableNode newInstance(CopyContext c) {
      SheetCopyInfo context = SheetCopyInfo.getCopyInfo(c, null);
      // On undo or a copy between sheets the new rule belongs to the destination sheet.
      Sheet sheet = context.isUndo() || (context.isCopyBetweenSheets()) ?
         context.getDstSheet() : getSheet();

      ConditionalFormat format = new ConditionalFormat(sheet);
      return format;
   }

   /**
    * Copy's the contents of the passed in Format item into this one.
    * @param contents ConditionalFormat item to copy
    * @param c the copy context
    */
   @Override
   public void copy(BufferKey contents, CopyContext c) {
      super.copy(contents, c);

      ConditionalFormat bkf = (ConditionalFormat) contents;
      SheetCopyInfo context = SheetCopyInfo.getCopyInfo(c, null);

      type = bkf.type;
      operator = bkf.operator;
      m_stopIfTrue = bkf.m_stopIfTrue;
      containText = bkf.containText;

      m_priority = bkf.m_priority;

      // Formulas are cloned through the copy context so references can be adjusted for the target.
      m_formula1.m_formula = bkf.m_formula1.m_formula == null ? null :
         bkf.m_formula1.m_formula.clone(context);
      m_formula2.m_formula = bkf.m_formula2.m_formula == null ? null :
         bkf.m_formula2.m_formula.clone(context);

      // Color scale, icon set and data bar objects are shared with the source, not cloned.
      colorScale = bkf.colorScale;
      iconSet = bkf.iconSet == null ? null : bkf.iconSet;
      dataBar = bkf.dataBar == null ? null : bkf.dataBar;
   }

   @Override
   public boolean equals(BufferKey contents) {
      if (!(contents instanceof ConditionalFormat))
         return false;
      ConditionalFormat format = (ConditionalFormat) contents;

      // Formulas compare by identity, and any color scale, icon set or data bar makes two rules
      // unequal.
      return (type == format.type) && (operator == format.operator) &&
         (m_formula1.m_formula == format.m_formula1.m_formula) &&
         (m_formula2.m_formula == format.m_formula2.m_formula) &&
         (colorScale == null && format.colorScale==null) &&
         (iconSet == null && format.iconSet==null) &&
         (dataBar == null && format.dataBar==null) &&
         // now check our parent contents
         super.equals(format);
   }

   @Override
   public int compare(BufferKey contents) {
      // Gives no ordering: 0 when equal, otherwise always 1.
      return equals(contents)? 0 : 1;
   }

   /* package scope */ boolean matchesCondition(Cell cell, int row, int col) {
      // Returns whether this rule applies to a cell; without a calc engine the result is false.
      FormulaEvaluator calcEngine =
          getBook().m_cache.getCalcEngine();

      boolean bApply = false;

      if (calcEngine!=null){

         if (value1 == null){
            value1 = (CellValue)calcEngine.getValue();
         }

         //resolve the first comparison value
         if (m_formula1.m_formula != null){
            ((CalcResult)value1).copy(calcEngine.evaluate(m_formula1.m_formula, getSheet(),
                                                row, col, true));
         }

         switch(type){
            case eTypeCell:{
               if (cell == null)
                  break;
               else {
                  // Sign of c1: positive when the cell is above value1, negative when below.
                  int c1 = cell.compare(value1);

                  switch(operator){
                     case eOperatorBetween :
                     case eOperatorNotBetween:{

                        if (value2 == null){
                           value2 = (CellValue)calcEngine.getValue();
                        }

                        if (m_formula2.m_formula != null){
                           ((CalcResult)value2).copy(calcEngine.evaluate(m_formula2.m_formula, getSheet(),
                                                   row, col, true));
                        }
                        int c2 = cell.compare(value2);
                        // Bounds may come in either order: between 10 and 5 matches 7 just as
                        // between 5 and 10 does.
                        bApply = (c1>=0 && c2<=0) ||
                                 (c2>=0 && c1<=0);
                        if (operator == eOperatorNotBetween){
                           bApply = !bApply;

                        }
                     }
                     break;

                     case eOperatorEqual : bApply = c1==0; break;
                     case eOperatorNotEqual: bApply = c1!=0; break;
                     case eOperatorGreaterThan  : bApply = c1 > 0; break;
                     case eOperatorLessThan : bApply = c1 < 0; break;
                     case eOperatorGreaterThanOrEqual : bApply = c1 >= 0; break;
                     case eOperatorLessThanOrEqual : bApply = c1 <= 0; break;
                  }
               }
            }

            break;

            case eTypeFormula:{ //Conditional formatting formula
               // Formula rules use the first formula's result as a logical; other types never
               // match here.
               boolean b = value1.getLogical(getBook().getGroup());
               bApply = b;
            }
            break;
         }
      }
      return bApply;
   }

   /**
    * Adds the ConditionalFormatItem item to a given cell format
    * @param cs  CellFormat to add to
    */
   public void addToFormat(ExtendedFormat cs) {
      // Only parts marked defined overwrite the base cell format.
      if (isFontDefined()) {
         // we need to clone the font here, as otherwise, if part
         // of the same conditional format, they can end up sharing
         // the same instance of font
         cs.m_font = (Font)cs.m_font.clone(getSheet().m_book.getNullCopyInfo());
         if (isFontStyleDefined()) {
            cs.m_font.m_bBold = isFontBold();
            cs.m_font.m_bItalic = isFontItalic();
         }

         if (isFontStrikeoutDefined()) {
            cs.m_font.m_bStrikeout = isFontStrikeout();
         }

         if (isFontUnderlineDefined()) {
            cs.m_font.m_bUnderline = getFontUnderline() != 0;
         }

         if (isFontColorDefined()) {
            cs.m_font.setColor(new BorderColor(getFontColor()));
         }

         cs.m_bUseFont = true;
      }

      if (isBorderDefined()) {
         if (isTopBorderDefined()) {
            cs.m_border.m_nTopStyle = getBorder().m_nTopStyle;
            cs.m_border.m_nTopColor = getBorder().m_nTopColor;
         }

         if (isLeftBorderDefined()) {
            cs.m_border.m_nLeftStyle = getBorder().m_nLeftStyle;
            cs.m_border.m_nLeftColor = getBorder().m_nLeftColor;
         }

         if (isBottomBorderDefined()) {
            cs.m_border.m_nBottomStyle = getBorder().m_nBottomStyle;
            cs.m_border.m_nBottomColor = getBorder().m_nBottomColor;
         }

         if (isRightBorderDefined()) {
            cs.m_border.m_nRightStyle = getBorder().m_nRightStyle;
            cs.m_border.m_nRightColor = getBorder().m_nRightColor;
         }
         cs.m_bUseBorder = true;
      }

      // A defined pattern with fill pattern 0 adds nothing, so colors alone are not applied.
      if (isPatternDefined() && getFillPattern() != 0) { //if pattern undefined -- then nothing to draw
         if (isFillPatternDefined())
            cs.m_nFillPattern = getFillPattern();

         if (isPatternFGDefined())
            cs.m_nFGColor = getFGColor();

         if (isPatternBGDefined())
            cs.m_nBGColor = getBGColor();

         cs.m_bUsePattern = true;

      }
   }

   @Override
   public String toString() {
      return super.toString();
   }

   /**
    * Flags both formulas as in use, skipping ones not set.
    */
   public void setFormulasAsUsed() {
      if (m_formula1.m_formula != null){
         m_formula1.m_formula.setUsed();
      }

      if (m_formula2.m_formula != null){
         m_formula2.m_formula.setUsed();
      }
   }


   /* Privates */

   /**
    * Container holding one of the formulas of this conditional format.
    */
   public class CalcFormulaContainerImpl implements FormulaHolder {

      public Formula m_formula;

      public Formula getFormula() {
         return m_formula;
      }
      public Sheet getSheet() {
         return ConditionalFormat.this.getSheet();
      }

      /**
       * Returns the formula replaced, which may be null.
       */
      public Formula swapFormula(Formula f) {
         Formula old = m_formula;
         m_formula = f;
         return old;
      }

      /**
       * This container tracks no change count, so setLastChangeCount does nothing.
       */
      public boolean hasChangeCount() {
         return false;
      }

      public void setLastChangeCount(int value) {}

   }

   public static class Array extends com.mirafen.util.Array {
      @Override
      public CloneableNode newInstance(CopyContext context) {
         return new Array();
      }

      private ConditionalFormat formats[];

      @Override
      protected void setArray(Object[] array) {
         super.setArray(array);

         // Keeps a typed view of the backing array so get needs no cast.
         formats = (ConditionalFormat [])array;
      }

      /**
       * Gets array element located at index <code>index</code>.
       * @param index the index of the element.
       * @return Object
       */
      public ConditionalFormat get(int index) {
         return formats[index];
      }

      public Array() {
         // The element class is looked up once and cached in the static field.
         super(cachedClass != null? cachedClass: (cachedClass = classForName("com.mirafen.ss.ConditionalFormat")));
      }

   }
   static Class classForName(String cls) {
      try {
         return Class.forName(cls);
      }
      catch (ClassNotFoundException ex) {
         ex.printStackTrace();
      }
      // Null is returned if the class cannot be found, after printing the trace.
      return null;
   }


   /**
    * Only created by setType for its type, or shared in by copy; otherwise null.
    */
   private BorderState colorScale;
   private IconSetRule iconSet;
   private DataBarSettings dataBar;
   
   /**
    * Gets the BorderState for this conditional formatting
    * @return the {@link BorderState} for this conditional formatting
    */
   public BorderState getColorScale(){
	   return this.colorScale;
   }
   
   /**
    * Gets the IconSetRule for this conditional formatting
    * @return the {@link IconSetRule} for this conditional formatting
    */
   public IconSetRule getIconSet(){
	   return this.iconSet;
   }
   
   /**
    * Gets the DataBarSettings for this conditional formatting
    * @return the {@link DataBarSettings} for this conditional formatting
    */
   public DataBarSettings getDatabar(){
	   return this.dataBar;
   }
   
   /**
    * Set the string to compare with the cells when comparing containing text.
    * 
    * @param containText
    */
   public void setContainText(String containText){
	   this.containText = containText;
   }
   
   /**
    * Get the string used for comparisons when comparing containing text.
    * 
    * @return {@link String} object containing the string used to compare.
    */
   public String getContainText(){
	   return containText;
   }
   

}
