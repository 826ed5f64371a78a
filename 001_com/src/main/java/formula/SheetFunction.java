/*
 * Builds a process-wide registry of spreadsheet function descriptors: the static initializer
 * constructs one descriptor per built-in function, and every public constructor registers its
 * object in the number-indexed m_funcs array and in a first-letter-ordered linked list, bumping
 * registeredCount. Each descriptor packs its argument metadata into bit fields, two bits per
 * argument type in argTypes and need-reference, aggregate and special flags in argFlags. The
 * setters write these fields during static setup, and the getters read them back while formulas
 * are parsed, written and evaluated. Lookups go by number through getFunc, or by collation weights
 * through findAddin, where loadAddin loads a named class and refreshes a registry whose revision
 * lags registeredCount. The evaluate overloads treat the evaluator's value array as a stack, and
 * unparse rebuilds call text from per-argument buffers.
 */
package formula;

import com.mirafen.BaseOperator;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharArrayView;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CollationWeightTable;
import com.mirafen.util.CopyContext;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.ThreadLocale;

/**
 * Class to associate an integer number with every function, as
 * when written in a binary file.
 */
public class SheetFunction extends OperandInfo {

  /**
   * Returns the descriptor registered under funcNum, or null when funcNum is at or past the array
   * length or the slot is empty; a negative number throws from the array access. A found entry
   * with a nonzero evalMode is passed to rejectWithError with no value array, which only clears
   * its evalMode. The slot is then read again, so the caller gets whatever m_funcs holds after
   * that call, and a second fetch of the same entry skips the rejection.
   */
  public static SheetFunction getFunc(int funcNum) {
    SheetFunction func = null;
    if (funcNum < m_funcs.length) {
      func = m_funcs[funcNum];
      // return function if we don't have a valid version
      if (func != null && func.evalMode != 0) {
        func.rejectWithError(null, 0);
        func = m_funcs[funcNum];
      }
    }
    return func;
  }
  /**
   * An empty name returns null without any lookup. Otherwise an entry already in the registry
   * wins, and only a miss falls through to loadAddin, which may load a class and search again.
   */
  public static SheetFunction getAddin(FunctionRegistry registry, String addinName, ThreadLocale threadLocale) {
    SheetFunction func = null;
    if (addinName.length() > 0 && (func = findAddin(registry, addinName, threadLocale)) == null)
      func = loadAddin(registry, addinName, threadLocale);
    return func;
  }
  /**
   * Find an add in function
   */
  public static SheetFunction findAddin(FunctionRegistry registry, String addinName, ThreadLocale threadLocale) {
    SheetFunction func = null;
    int len = addinName.length();
    // The weight table is fetched for the thread's locale even when the name is empty. The first
    // character's parse weight is compared with each registered name's first weight, which relies
    // on m_addInNames being ordered by that weight.
    CollationWeightTable collationTab = CollationWeightTable.getWeightTable(threadLocale);
    if (len > 0) {
      short getShort = collationTab.getParseWeight(addinName.charAt(0));
      int i = 0;
      // The labeled block leaves i at the first registered name whose first weight is not below
      // the search weight. If none qualifies, i ends at the array length and the scan below does
      // nothing. Example: first weights 3, 5, 5, 9 and a search weight of 5 leave i at 1.
      find:
      {
        for(; i < registry.m_addInNames.length; i++) {
          if (getShort <= registry.m_addInNames[i].m_weights[0])
            break find;
        }
        break find;
      }
      // Scans only the run of entries that share the search weight and stops at the first entry
      // that differs. Entries of another length are skipped, and the first entry whose remaining
      // weights all match is returned. Continuing the example, entries 1 and 2 are checked and
      // entry 3, with weight 9, ends the scan.
      for(; i < registry.m_addInNames.length; i++) {
        if (getShort != registry.m_addInNames[i].m_weights[0])          // quick check of first char
          break;
        CharArrayView name = registry.m_addInNames[i];
        int L = name.m_weights.length;
        if (len != L)
          continue;
        look:
        {
          // Starts at j = 1 because the first weight was already checked. Matching uses collation
          // weights rather than chars, so characters with equal parse weights count as equal.
          for(int j = 1; j != len; j++) {
            if (collationTab.getParseWeight(addinName.charAt(j)) != name.m_weights[j])
              break look;
          }
          // m_addInFuncs is read at the same index as m_addInNames, so the two arrays must stay
          // parallel for a match to return the right function.
          func = registry.m_addInFuncs[i];
          break;
        }
      }
    }
    return func;
  }

  /**
   * Get an add in function. Load it if necessary.
   */
  public static SheetFunction loadAddin(FunctionRegistry registry, String callerName, ThreadLocale threadLocale) {
    // Makes at most two attempts: first the full name, then the name with its last dot-separated
    // segment removed. Example: "pkg.Cls.fn" is tried as a class name, then "pkg.Cls". With no dot
    // at all, the second attempt is skipped and null is returned.
    SheetFunction func = null;
    // try to parse name assuming class file is the name
    for(int re_try = 0; re_try < 2; re_try++) {
      // On the retry, callerName itself is shortened, so both the class load and the registry
      // search below use the trimmed name.
      if (re_try != 0) {
        int pos = callerName.lastIndexOf('.');
        if (pos < 0)
          break;
        callerName = callerName.substring(0, pos);
      }
      Class<?> fc = null;
      try {
        // When no class is found, fc stays null. The registry search below still runs, and the
        // later newInstance call then throws into the catch, which ends this attempt.
        fc = Class.forName(callerName);
      }
      catch(ClassNotFoundException e) {
      }
      // registeredCount rises with every registered descriptor, so a registry revision below it
      // means descriptors were added since the registry was last built. The registry is refreshed
      // before it is searched.
      if (registry.revision < registeredCount)
        registry.refresh(threadLocale, false, true);
      if ((func = findAddin(registry, callerName, threadLocale)) != null)
        return func;
      // Instantiating the class can run code that constructs and registers new descriptors, which
      // raises registeredCount. The check that follows refreshes the registry so the second search
      // can see them.
      try {
        fc.newInstance();
        if (registry.revision < registeredCount)
          registry.refresh(threadLocale, false, true);
        if ((func = findAddin(registry, callerName, threadLocale)) != null)
          return func;
      }
      catch(Throwable e) {
        // function doesn't exist
      }
    }
    // function doesn't exist
    return func;
  }

  /**
   * Any copy request through the cloning framework fails here with UnsupportedOperationException,
   * so new descriptors come only from the constructors below.
   */
  @Override
  final public CloneableNode newInstance(CopyContext context) {
    // copying and loading SheetFunctions isn't supported
    throw new UnsupportedOperationException();
  }

  /**
   * Copying is not supported.
   *
   * @param fromTok
   *          token to copy on
   * @param context
   *          context of copy
   */
  @Override
  final public void copy(BufferKey fromTok, CopyContext context) {
    // copying and loading SheetFunctions isn't supported
    throw new UnsupportedOperationException();
  }
  /**
   * Execute function. Provide an array of values and the start location of
   * the values to pull from
   */
  public void evaluate(FormulaEvaluator eval, CalcValue vals[], int nVal) {
    // rejectWithError stores error code 8 in vals[nVal], the slot that also receives the result,
    // and clears evalMode. The delegate at m_funcs[m_eFuncNum] runs only when that call returns
    // true.
    if (rejectWithError(vals, nVal))
      m_funcs[m_eFuncNum].evaluate(eval, vals, nVal);
  }
  /**
   * Execute function. Provide an array of values and the start location of
   * the values to pull from
   */
  public void evaluate(FormulaEvaluator eval, CalcValue vals[], int nVal, int numArgs) {
    // Same flow as the three-argument form, with numArgs passed through for functions whose
    // argument count varies from call to call.
    if (rejectWithError(vals, nVal))
      m_funcs[m_eFuncNum].evaluate(eval, vals, nVal, numArgs);
  }
  /**
   * Execute function. Grab the Values it needs from the values array
   * (the second argument is how many values it expects to find on the stack)
   */
  public void evaluate(FormulaEvaluator eval, int numArgs) {
    // The evaluator's top value records its own index in m_nVal, and the first of numArgs
    // arguments sits numArgs - 1 slots below it. Example: a top index of 7 with 3 arguments gives
    // nVal 5, so the arguments occupy slots 5, 6 and 7.
    int nVal = eval.m_val.m_nVal - (numArgs - 1);
    // After the call, the value in the first argument's slot becomes the new top. That pops all
    // the arguments and leaves one result in their place.
    evaluate(eval, eval.m_vals, nVal, numArgs);
    // this acts like pushing the values on a stack
    eval.m_val = eval.m_vals[nVal];
  }

  /**
   * Execute function. Grab the Values it needs from the values array
   * (evaluate expects an exact number of arguments, and that details
   * about the function to be encoded in the object itself)
   */
  public void evaluate(FormulaEvaluator eval) {
    // Uses m_nMinArgs as the argument count, so this overload fits functions with a fixed count.
    // For a one-argument function such as COS, nVal equals the top index and the result overwrites
    // the argument in place.
    int nVal = eval.m_val.m_nVal - (m_nMinArgs - 1);
    evaluate(eval, eval.m_vals, nVal);
    // this acts like pushing the values on a stack
    eval.m_val = eval.m_vals[nVal];
  }

  /**
   * isExtended records which delegating constructor was used: the minimum/maximum form passes
   * true, and the fixed-count form passes false.
   */
  public SheetFunction(String funcName, int externalId, boolean isExtended, int funcNum, int minArgs, int maxArgs, short syntaxGroup) {
    initialize(funcName, externalId, isExtended, funcNum, minArgs, maxArgs, syntaxGroup);
  }

  /**
   * Builds a new descriptor from the one already registered at funcNum, so that slot must hold an
   * entry or reading base throws. Because initialize registers the new object, it takes over
   * m_funcs[funcNum] from the base (unless funcNum is 255 with a name other than "*"). It is also
   * linked into the ordered list beside the base, which stays in the list.
   */
  public SheetFunction(short funcNum) {
    // create sheet function of funcNum
    SheetFunction base = m_funcs[funcNum];
    // initialize resets argTypes, returnType and the argument flags to their defaults. The
    // assignments that follow therefore overwrite those defaults with the base's values and have
    // to come after this call.
    initialize(new String(base.name), base.externalId, base.isExtended, funcNum, base.m_nMinArgs, base.maxArgs, base.syntaxGroup);
    // copy required information from base
    this.m_bAlwaysCalc = base.m_bAlwaysCalc;
    this.refsAlways = base.refsAlways;
    // isOriginal is false only for descriptors built here; every other construction path keeps the
    // field's default of true.
    this.isOriginal = false;
    this.extraFlags = base.extraFlags;
    this.argTypes = base.argTypes;
    this.argFlags = base.argFlags;
    this.returnType = base.returnType;
  }

  /**
   * Variable-count form with isExtended set to true, as used by WEEKDAY (1 to 2 arguments) or SUM
   * (1 to 30).
   */
  public SheetFunction(String funcName, int externalId, int funcNum, int minArgs, int maxArgs, short syntaxGroup) {
    this(funcName, externalId, true, funcNum, minArgs, maxArgs, syntaxGroup);
  }

  // fixed number of arguments
  public SheetFunction(String funcName, int externalId, int funcNum, int numArgs, short syntaxGroup) {
    // Fixed-count form: the minimum and maximum are both numArgs, and isExtended is false.
    this(funcName, externalId, false, funcNum, numArgs, numArgs, syntaxGroup);
  }
  /**
   * Initialize a function
   */
  private void initialize(String localName, int argExternalId, boolean isAddIn, int eFuncNum, int argmin, int argmax, short arggroup) {
    // set up names
    this.localName = BaseOperator.translateToLocale(localName).toCharArray();
    // name keeps the text as passed and decides the list position through name[0], so the name
    // must be non-empty. It is also the name unparse writes when localName is not used.
    this.name = localName.toCharArray();
    // set external id
    this.externalId = argExternalId;
    this.isExtended = isAddIn;
    // set return type to value by default
    this.returnType = 64;
    // set function number
    this.m_eFuncNum = (short) eFuncNum;
    // set min/max number of arguments
    this.m_nMinArgs = (byte) argmin;
    // Both limits are narrowed to byte; values above 127 would wrap, while the registered maxima
    // here reach 30.
    this.maxArgs = (byte) argmax;
    this.syntaxGroup = arggroup;
    // set argument types
    SheetFunction.this.setAllValueArgs();
    SheetFunction pfNext;
    SheetFunction pfNextPrev = null;
    // Entries numbered 255 go to the special list and stay out of m_funcs. The one exception is
    // the "*" operator entry, which goes to the normal list and occupies m_funcs[255].
    boolean isSpecial = eFuncNum == 255 && !localName.equals("*");
    // Everything inside the lock on lists is serialized across registering threads: both list
    // heads, the m_funcs array and its replacement, and registeredCount.
    synchronized(lists) {
      // The walk advances past each entry whose first character is smaller than the new one, so
      // the new entry goes before the first entry whose first character is equal or greater. Among
      // entries sharing a first letter, the most recently registered comes first. Example: a list
      // of "ABS", "COS" receives "COUNT" just before "COS".
      SheetFunction pfHead = isSpecial ? lists.specialHead : lists.normalHead;
      // walk the list, which is kept sorted by the first letter of the name
      for(pfNext = pfHead; pfNext != null && this.name[0] > pfNext.name[0]; pfNext = pfNext.m_pNext)
        pfNextPrev = pfNext;
      // If the walk never moved (the list is empty, or the new name sorts first), pfNextPrev is
      // still null and the entry becomes the head. The else branch depends on pfNextPrev having
      // been set.
      if (pfNext == pfHead) {
        // stick me at beginning
        this.m_pNext = pfHead;
        pfHead = this;
      }
      else {
        // insert after sorted array
        this.m_pNext = pfNext;
        pfNextPrev.m_pNext = this;
      }
      if (isSpecial)
        lists.specialHead = pfHead;
      else {
        lists.normalHead = pfHead;
        // stick us in the array of functions
        if (eFuncNum >= m_funcs.length) {
          // The array grows to exactly eFuncNum + 1 slots. The initial 370 slots already cover the
          // built-in numbers up to 0x171 (369), so only larger numbers trigger a copy.
          SheetFunction pfTemp[] = new SheetFunction[eFuncNum + 1];
          System.arraycopy(m_funcs, 0, pfTemp, 0, m_funcs.length);
          m_funcs = pfTemp;
        }
        // A later registration under the same number overwrites this slot, and the older entry
        // then remains reachable only through the linked list.
        m_funcs[eFuncNum] = this;
      }
      // Counted for both lists. loadAddin compares this total with a registry's revision to decide
      // whether to refresh.
      registeredCount++;
    }
  }

  /**
   * Rejects function until it is patched up
   */
  private boolean rejectWithError(CalcValue[] vals, int nVal) {
    // Clearing evalMode means a later getFunc for this entry skips the rejection. When a value
    // array is given, error code 8 is also written to vals[nVal]. The method returns false, and
    // the evaluate overloads use that result to decide whether to delegate.
    evalMode = 0;
    if (vals != null)
      vals[nVal].setError((short) 8);
    return false;
  }

  /** The function number, as written in a binary file. */
  public short getFuncNum() {
    return m_eFuncNum;
  }

  /**
   * Index of this descriptor in m_funcs, and the number getFormulaFlags compares for its SUBTOTAL
   * and HYPERLINK cases.
   */
  public short m_eFuncNum;       // function number, as used in a binary file
  /**
   * Shared by all descriptors and grown by initialize; slots with no registered function stay
   * null.
   */
  public static SheetFunction[] m_funcs = new SheetFunction[370];  // registered functions, indexed by function number
  /**
   * Also the argument count that evaluate(FormulaEvaluator) uses to find the first argument on the
   * stack.
   */
  public byte m_nMinArgs;         // min number of arguments this function is supposed to have
  char name[];     // uppercase function name for parse
  /**
   * The translated name that unparse writes when the UI locale is not internal and externalId is
   * non-negative.
   */
  char localName[];
  /**
   * Among the built-ins, only the "*" entry sets this negative, which makes unparse fall back to
   * name.
   */
  int externalId;
  /**
   * Next entry in whichever ordered list this descriptor was linked into.
   */
  SheetFunction m_pNext;
  boolean isExtended;
  public boolean m_bAlwaysCalc;     // whether this function must always be calc'd
  boolean isOriginal = true;
  /**
   * returnsRef, arrayArgs and rowColFunc each feed getFormulaFlags, which reports only the first
   * true property in its chain.
   */
  boolean returnsRef;
  boolean arrayArgs;
  boolean rowColFunc;
  boolean refsAlways;
  /**
   * Set to 3 for COLUMN and COLUMNS, 2 for INDIRECT and OFFSET, and 1 for ROW; 0 everywhere else.
   */
  byte refKind = 0;
  byte extraFlags;
  /**
   * Nonzero for entries assigned to an implementation group in the static initializer. The first
   * getFunc fetch of such an entry clears it through rejectWithError.
   */
  byte evalMode;
  /**
   * The maximum argument count, narrowed to byte; the variadic built-ins use 30.
   */
  byte maxArgs;
  /**
   * Argument n occupies bits 2(n-1) and 2(n-1)+1. Code 1 means reference, 2 means value and 3
   * means array, as written by setRefArg, resetRefArg and setArrayArg, so the sixteen bits hold
   * eight arguments.
   */
  short argTypes;  // two bits per argument describing its type
  /**
   * Defaults to 64 in initialize; setReturnsRef, setReturnsArray and setCanReturnArray replace it
   * with 32, 96 or 79.
   */
  byte returnType;  // return value type
  short syntaxGroup;
  /**
   * Example: SUMIF sets aggregate for arguments 1 and 3, which sets bits 8 and 10, giving 0x500 in
   * this field.
   */
  int argFlags;  // bits 0-7 flag arguments needing a reference, bits 8-15 aggregate arguments, bits 16 and up special arguments
  int writeFlags;  // flags used when writing
  int writeDeleteFlags;  // delete flags used when writing

  /**
   * Holds the two list heads; the one shared instance is also the lock for every registration.
   */
  static class Lists { // static lists of functions
    SheetFunction normalHead;
    SheetFunction specialHead;
  }
  static Lists lists = new Lists();
  /**
   * Increments by one in every initialize call and never decreases.
   */
  static int registeredCount; // number of functions registered since start
  static boolean parseWeightEnabled = false;

  static {
    // initialize all built in functions
    new SheetFunction("FALSE", 0x40000048, 0x23, 0, (short) -1);
    new SheetFunction("NA", 0x40000091, 0xa, 0, (short) -1);
    // NOW, RAND, TODAY and CELL set m_bAlwaysCalc, which getFormulaFlags reports as flag 1 ahead
    // of every other property.
    SheetFunction pf = new SheetFunction("NOW", 0x40000098, 0x4a, 0, (short) 22);
    pf.m_bAlwaysCalc = true;
    pf.refsAlways = true;
    new SheetFunction("PI", 0x400000a3, 0x13, 0, (short) -1);
    pf = new SheetFunction("RAND", 0x400000ae, 0x3f, 0, (short) -1);
    pf.m_bAlwaysCalc = true;
    pf.refsAlways = true;
    pf = new SheetFunction("TODAY", 0x400000e2, 0xdd, 0, (short) 14);
    pf.m_bAlwaysCalc = true;
    pf.refsAlways = true;
    new SheetFunction("TRUE", 0x400000e7, 0x22, 0, (short) -1);
    new SheetFunction("ABS", 0x40000000, 0x18, 1, (short) -1);
    new SheetFunction("ACOS", 0x40000001, 0x63, 1, (short) -1);
    new SheetFunction("ACOSH", 0x40000002, 0xe9, 1, (short) -1);
    new SheetFunction("ASIN", 0x40000007, 0x62, 1, (short) -1);
    new SheetFunction("ASINH", 0x40000008, 0xe8, 1, (short) -1);
    new SheetFunction("ATAN", 0x40000009, 0x12, 1, (short) -1);
    new SheetFunction("ATANH", 0x4000000b, 0xea, 1, (short) -1);
    new SheetFunction("CHAR", 0x40000016, 0x6f, 1, (short) -1);
    new SheetFunction("CLEAN", 0x4000001b, 0xa2, 1, (short) -1);
    new SheetFunction("CODE", 0x4000001c, 0x79, 1, (short) -1);
    new SheetFunction("COS", 0x40000023, 0x10, 1, (short) -1);
    new SheetFunction("COSH", 0x40000024, 0xe6, 1, (short) -1);
    new SheetFunction("DATEVALUE", 0x4000002d, 0x8c, 1, (short) -1);
    new SheetFunction("DAY", 0x4000002f, 0x43, 1, (short) -1);
    new SheetFunction("EVEN", 0x40000043, 0x117, 1, (short) -1);
    new SheetFunction("EXP", 0x40000045, 0x15, 1, (short) -1);
    new SheetFunction("FACT", 0x40000047, 0xb8, 1, (short) -1);
    new SheetFunction("HOUR", 0x4000005d, 0x47, 1, (short) -1);
    new SheetFunction("INT", 0x40000064, 0x19, 1, (short) -1);
    new SheetFunction("ISBLANK", 0x40000068, 0x81, 1, (short) -1);
    new SheetFunction("ISERR", 0x40000069, 0x7e, 1, (short) -1);
    new SheetFunction("ISERROR", 0x4000006a, 0x3, 1, (short) -1);
    new SheetFunction("ISLOGICAL", 0x4000006b, 0xc6, 1, (short) -1);
    new SheetFunction("ISNONTEXT", 0x4000006d, 0xbe, 1, (short) -1);
    new SheetFunction("ISNUMBER", 0x4000006e, 0x80, 1, (short) -1);
    new SheetFunction("ISTEXT", 0x40000070, 0x7f, 1, (short) -1);
    new SheetFunction("LEN", 0x40000075, 0x20, 1, (short) -1);
    new SheetFunction("LN", 0x40000078, 0x16, 1, (short) -1);
    new SheetFunction("LOG10", 0x4000007a, 0x17, 1, (short) -1);
    new SheetFunction("LOWER", 0x4000007f, 0x70, 1, (short) -1);
    new SheetFunction("MINUTE", 0x40000089, 0x48, 1, (short) -1);
    new SheetFunction("MONTH", 0x4000008f, 0x44, 1, (short) -1);
    new SheetFunction("NOT", 0x40000097, 0x26, 1, (short) -1);
    new SheetFunction("ODD", 0x4000009b, 0x12a, 1, (short) -1);
    new SheetFunction("PROPER", 0x400000aa, 0x72, 1, (short) -1);
    new SheetFunction("SECOND", 0x400000c1, 0x49, 1, (short) -1);
    new SheetFunction("SIGN", 0x400000c2, 0x1a, 1, (short) -1);
    new SheetFunction("SIN", 0x400000c3, 0xf, 1, (short) -1);
    new SheetFunction("SINH", 0x400000c4, 0xe5, 1, (short) -1);
    new SheetFunction("SQRT", 0x400000c9, 0x14, 1, (short) -1);
    new SheetFunction("TAN", 0x400000db, 0x11, 1, (short) -1);
    new SheetFunction("TANH", 0x400000dc, 0xe7, 1, (short) -1);
    new SheetFunction("TIMEVALUE", 0x400000e0, 0x8d, 1, (short) -1);
    new SheetFunction("TRIM", 0x400000e5, 0x76, 1, (short) -1);
    pf = (new SheetFunction("TYPE", 0x400000ea, 0x56, 1, (short) -1));
    // TYPE: resetRefArg(1) writes the value type 64 for argument 1, and argFlags then receives bit
    // 8 (aggregate) and bit 16 (special).
    pf.resetRefArg(1);
    pf.setAggregate(1);
    pf.setSpecial(1);
    new SheetFunction("UPPER", 0x400000eb, 0x71, 1, (short) -1);
    new SheetFunction("VALUE", 0x400000ed, 0x21, 1, (short) -1);
    // WEEKDAY uses the minimum/maximum form (1 to 2 arguments), so unlike its fixed-count
    // neighbours it is registered with isExtended true.
    new SheetFunction("WEEKDAY", 0x400000f4, 0x46, 1, 2, (short) -1);
    new SheetFunction("YEAR", 0x400000f6, 0x45, 1, (short) -1);
    new SheetFunction("ATAN2", 0x4000000a, 0x61, 2, (short) -1);
    new SheetFunction("CEILING", 0x40000014, 0x120, 2, (short) -1);
    // COUNTIF: argument 1 becomes a reference (code 01 in bits 0-1) and an aggregate, while
    // argument 2 keeps the value type.
    pf = (new SheetFunction("COUNTIF", 0x40000028, 0x15a, 2, (short) -1));
    pf.setRefArg(1);
    pf.setAggregate(1);
    new SheetFunction("EXACT", 0x40000044, 0x75, 2, (short) -1);
    new SheetFunction("FLOOR", 0x40000050, 0x11d, 2, (short) -1);
    new SheetFunction("MOD", 0x4000008d, 0x27, 2, (short) -1);
    new SheetFunction("REPT", 0x400000b4, 0x1e, 2, (short) -1);
    new SheetFunction("ROUND", 0x400000b8, 0x1b, 2, (short) -1);
    new SheetFunction("ROUNDDOWN", 0x400000b9, 0xd5, 2, (short) -1);
    new SheetFunction("ROUNDUP", 0x400000ba, 0xd4, 2, (short) -1);
    new SheetFunction("TEXT", 0x400000de, 0x30, 2, (short) -1);
    new SheetFunction("DATE", 0x4000002b, 0x41, 3, (short) 14);
    new SheetFunction("MID", 0x40000085, 0x1f, 3, (short) -1);
    pf = (new SheetFunction("MIRR", 0x4000008b, 0x3d, 3, (short) 9));
    pf.setRefArg(1);
    pf.setAggregate(1);
    new SheetFunction("SLN", 0x400000c6, 0x8e, 3, (short) 7);
    new SheetFunction("TIME", 0x400000df, 0x42, 3, (short) 18);
    new SheetFunction("REPLACE", 0x400000b2, 0x77, 4, (short) -1);
    new SheetFunction("SYD", 0x400000d9, 0x8f, 4, (short) 7);
    pf = (new SheetFunction("COLUMNS", 0x4000001e, 0x4d, 1, (short) -1));
    pf.rowColFunc = true;
    pf.refKind = 3;
    pf.setRefArg(1);
    pf.setAggregate(1);
    new SheetFunction("ERROR.TYPE", 0x40000042, 0x105, 1, (short) -1);
    new SheetFunction("ISNA", 0x4000006c, 0x2, 1, (short) -1);
    pf = (new SheetFunction("ISREF", 0x4000006f, 0x69, 1, (short) -1));
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf = (new SheetFunction("N", 0x40000090, 0x83, 1, (short) -1));
    pf.setRefArg(1);
    pf = (new SheetFunction("ROWS", 0x400000bc, 0x4c, 1, (short) -1));
    pf.rowColFunc = true;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf = (new SheetFunction("T", 0x400000da, 0x82, 1, (short) -1));
    pf.setRefArg(1);
    // SUM marks all eight positions as references (0x5555) and aggregates (0xff00 in argFlags).
    // The getters read positions above 8 as position 8, so arguments 9 to 30 share argument 8's
    // settings.
    pf = (new SheetFunction("SUM", 0x400000d2, 0x0004, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    // CALL applies the all-argument settings first and only then resets argument 1. Reversing that
    // order would let the blanket calls overwrite the exception.
    pf = (new SheetFunction("CALL", 0x40000013, 0x96, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.resetRefArg(1);
    pf.setAllAggregate();
    pf.resetAggregate(1);
    pf.writeFlags = 0x1000;
    new SheetFunction("DB", 0x40000031, 0xf7, 4, 5, (short) 7);
    new SheetFunction("DDB", 0x40000035, 0x90, 4, 5, (short) 7);
    new SheetFunction("DOLLAR", 0x4000003b, 0xd, 1, 2, (short) -1);
    new SheetFunction("USDOLLAR", 0x400000ec, 0xcc, 1, 2, (short) -1);
    new SheetFunction("DAYS360", 0x40000030, 0xdc, 2, 3, (short) -1);
    new SheetFunction("FIND", 0x4000004a, 0x7c, 2, 3, (short) -1);
    new SheetFunction("FIXED", 0x4000004f, 0xe, 1, 3, (short) -1);
    new SheetFunction("FV", 0x40000054, 0x39, 3, 5, (short) 7);
    new SheetFunction("IPMT", 0x40000066, 0xa7, 4, 6, (short) 7);
    new SheetFunction("LEFT", 0x40000073, 0x73, 1, 2, (short) -1);
    new SheetFunction("LOG", 0x40000079, 0x6d, 1, 2, (short) -1);
    new SheetFunction("NPER", 0x40000099, 0x3a, 3, 5, (short) -1);
    new SheetFunction("PMT", 0x400000a4, 0x3b, 3, 5, (short) 7);
    new SheetFunction("PPMT", 0x400000a7, 0xa8, 4, 6, (short) 7);
    new SheetFunction("PV", 0x400000ab, 0x38, 3, 5, (short) 7);
    new SheetFunction("RATE", 0x400000b0, 0x3c, 3, 6, (short) 9);
    new SheetFunction("RIGHT", 0x400000b5, 0x74, 1, 2, (short) -1);
    new SheetFunction("SEARCH", 0x400000bf, 0x52, 2, 3, (short) -1);
    new SheetFunction("SUBSTITUTE", 0x400000d0, 0x78, 3, 4, (short) -1);
    // SUMIF: arguments 1 and 3 become references and aggregates, leaving argFlags at 0x500.
    // argTypes becomes 0xaa99, because 0xaaaa gets code 01 in bits 0-1 and 4-5.
    pf = (new SheetFunction("SUMIF", 0x400000d3, 0x159, 2, 3, (short) -1));
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.setRefArg(3);
    pf.setAggregate(3);
    new SheetFunction("TRUNC", 0x400000e8, 0xc5, 1, 2, (short) -1);
    new SheetFunction("VDB", 0x400000f2, 0xde, 5, 7, (short) 7);
    // lookups
    pf = (new SheetFunction("HLOOKUP", 0x4000005c, 0x65, 3, 4, (short) -1));
    // arrayArgs makes getFormulaFlags report 8192 for the lookup entries, since m_bAlwaysCalc and
    // returnsRef are false for them.
    pf.arrayArgs = true;
    pf.setRefArg(2);
    pf.setAggregate(2);
    pf.setRefArg(3);
    pf.setAggregate(3);
    pf = (new SheetFunction("VLOOKUP", 0x400000f3, 0x66, 3, 4, (short) -1));
    pf.arrayArgs = true;
    pf.setRefArg(2);
    pf.setAggregate(2);
    pf.setRefArg(3);
    pf.setAggregate(3);
    // varargs
    new SheetFunction("ADDRESS", 0x40000003, 0xdb, 2, 5, (short) -1);
    new SheetFunction("CONCATENATE", 0x40000020, 0x150, 1, 30, (short) -1);
    // CHOOSE and IF: returnsRef yields flag 16384 in getFormulaFlags, and setReturnsRef sets
    // returnType to 32. Argument 1, the selector, is reset to a value and marked special with bit
    // 16.
    pf = (new SheetFunction("CHOOSE", 0x4000001a, 0x64, 2, 30, (short) -1));
    pf.returnsRef = true;
    pf.setAllRefArgs();
    pf.resetRefArg(1);
    pf.setAllAggregate();
    pf.setSpecial(1);
    pf.setReturnsRef();
    pf = (new SheetFunction("COLUMN", 0x4000001d, 0x9, 0, 1, (short) -1));
    pf.rowColFunc = true;
    pf.refKind = 3;
    pf.setRefArg(1);
    pf.setCanReturnArray();
    pf = (new SheetFunction("IF", 0x40000060, 0x1, 2, 3, (short) -1));
    pf.returnsRef = true;
    pf.setAllRefArgs();
    pf.resetRefArg(1);
    pf.setAllAggregate();
    pf.setSpecial(1);
    pf.setReturnsRef();
    pf = (new SheetFunction("INDEX", 0x40000061, 0x1d, 2, 4, (short) -1));
    pf.arrayArgs = true;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.setCanReturnArray();
    // INDIRECT sets both m_bAlwaysCalc and returnsRef, but getFormulaFlags returns only 1 for it
    // because its chain stops at the first true test.
    pf = (new SheetFunction("INDIRECT", 0x40000062, 0x94, 1, 2, (short) -1));
    pf.m_bAlwaysCalc = true;
    pf.returnsRef = true;
    pf.refKind = 2;
    pf.setReturnsRef();
    pf = (new SheetFunction("LOOKUP", 0x4000007e, 0x1c, 2, 3, (short) -1));
    pf.arrayArgs = true;
    pf.setRefArg(2);
    pf.setAggregate(2);
    pf.setRefArg(3);
    pf.setAggregate(3);
    pf = (new SheetFunction("MATCH", 0x40000080, 0x40, 2, 3, (short) -1));
    pf.setRefArg(2);
    pf.setAggregate(2);
    pf.setRefArg(3);
    // OFFSET: argument 1 has the reference type and also needs a reference (argFlags bit 0), so it
    // is flagged in both fields.
    pf = (new SheetFunction("OFFSET", 0x4000009c, 0x4e, 3, 5, (short) -1));
    pf.returnsRef = true;        // sometimes
    pf.refKind = 2;
    pf.setRefArg(1);
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setReturnsRef();
    pf = (new SheetFunction("ROW", 0x400000bb, 0x8, 0, 1, (short) -1));
    pf.rowColFunc = true;
    pf.refKind = 1;
    pf.setRefArg(1);
    pf.setCanReturnArray();
    // have aggregate args
    pf = (new SheetFunction("AND", 0x40000004, 0x24, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("OR", 0x4000009d, 0x25, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("COUNT", 0x40000025, 0x0, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("COUNTA", 0x40000026, 0xa9, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("AVERAGE", 0x4000000d, 0x5, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("IRR", 0x40000067, 0x3e, 1, 2, (short) 9));
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf = (new SheetFunction("MAX", 0x40000081, 0x7, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("MIN", 0x40000087, 0x6, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    // NPV: after the blanket settings, argument 1 is reset to a value and its aggregate bit 8 is
    // cleared.
    pf = (new SheetFunction("NPV", 0x4000009a, 0xb, 1, 30, (short) 7));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.resetRefArg(1);
    pf.resetAggregate(1);
    pf = (new SheetFunction("PRODUCT", 0x400000a9, 0xb7, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("STDEV", 0x400000cb, 0xc, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("STDEVP", 0x400000cd, 0xc1, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("VAR", 0x400000ee, 0x2e, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("VARP", 0x400000f0, 0xc2, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf = (new SheetFunction("SUMSQ", 0x400000d5, 0x141, 1, 30, (short) -1));
    pf.setAllRefArgs();
    pf.setAllAggregate();
    // Database functions
    pf = (new SheetFunction("DAVERAGE", 0x4000002e, 0x2a, 3, (short) -1));
    // Each of these fixed three-argument entries gets evalMode 1 and all-reference argument types.
    // Arguments 1 and 3 need references (argFlags bits 0 and 2, giving 0x5).
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DCOUNT", 0x40000033, 0x28, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DCOUNTA", 0x40000034, 0xc7, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DGET", 0x40000038, 0xeb, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DMAX", 0x40000039, 0x2c, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DMIN", 0x4000003a, 0x2b, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DPRODUCT", 0x4000003c, 0xbd, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DSTDEV", 0x4000003d, 0x2d, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DSTDEVP", 0x4000003e, 0xc3, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DSUM", 0x4000003f, 0x29, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DVAR", 0x40000040, 0x2f, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DVARP", 0x40000041, 0xc4, 3, (short) -1));
    pf.evalMode = 1;
    pf.setAllRefArgs();
    pf.setNeedsReference(1);
    pf.refsAlways = true;
    pf.setNeedsReference(3);
    pf.writeFlags = 0x1020;
    // stats
    pf = (new SheetFunction("LINEST", 0x40000077, 0x31, 1, 4, (short) -1));
    // LINEST and its neighbours use evalMode 2, with all arguments references, arguments 1 and 2
    // aggregate, and returnType 96 from setReturnsArray.
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAggregate(1);
    pf.setAggregate(2);
    pf.setReturnsArray();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("TREND", 0x400000e4, 0x32, 1, 4, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAggregate(1);
    pf.setAggregate(2);
    pf.setAggregate(3);
    pf.setReturnsArray();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("LOGEST", 0x4000007b, 0x33, 1, 4, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAggregate(1);
    pf.setAggregate(2);
    pf.setReturnsArray();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("GROWTH", 0x4000005a, 0x34, 1, 4, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAggregate(1);
    pf.setAggregate(2);
    pf.setAggregate(3);
    pf.setReturnsArray();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("INTERCEPT", 0x40000065, 0x137, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("SLOPE", 0x400000c7, 0x13b, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("FORECAST", 0x40000051, 0x135, 3, (short) -1));
    pf.evalMode = 2;
    // FORECAST: only arguments 2 and 3 get code 11 (array) in bits 2-3 and 4-5; argument 1 stays a
    // value.
    pf.setArrayArg(2);
    pf.setArrayArg(3);
    pf.setAggregate(2);
    pf.setAggregate(3);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("STEYX", 0x400000cf, 0x13a, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("CORREL", 0x40000022, 0x133, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("COVAR", 0x40000029, 0x134, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("PEARSON", 0x4000009e, 0x138, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("RSQ", 0x400000bd, 0x139, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("RANK", 0x400000af, 0xd8, 2, 3, (short) -1));
    pf.evalMode = 2;
    pf.setRefArg(2);
    pf.setAggregate(2);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("LARGE", 0x40000072, 0x145, 2, (short) -1));
    pf.evalMode = 2;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("SMALL", 0x400000c8, 0x146, 2, (short) -1));
    pf.evalMode = 2;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("TRIMMEAN", 0x400000e6, 0x14b, 2, (short) -1));
    pf.evalMode = 2;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("PERCENTILE", 0x4000009f, 0x148, 2, (short) -1));
    pf.evalMode = 2;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("PERCENTRANK", 0x400000a0, 0x149, 2, 3, (short) -1));
    pf.evalMode = 2;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("QUARTILE", 0x400000ac, 0x147, 2, (short) -1));
    pf.evalMode = 2;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("PROB", 0x400000a8, 0x13D, 3, 4, (short) -1));
    pf.evalMode = 2;
    pf.setArrayArg(1);
    pf.setArrayArg(2);
    pf.setAggregate(1);
    pf.setAggregate(2);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("FREQUENCY", 0x40000052, 0xfc, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.setReturnsArray();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("MODE", 0x4000008e, 0x14a, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("GEOMEAN", 0x40000058, 0x13F, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("HARMEAN", 0x4000005b, 0x140, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("KURT", 0x40000071, 0x142, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("SKEW", 0x400000c5, 0x143, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("MEDIAN", 0x40000084, 0xe3, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("MAXA", 0x40000082, 0x16a, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    // MAXA, MINA, AVERAGEA, STDEVPA, STDEVA, VARPA and VARA differ from the rest of this group
    // only by writeFlags 0x1030 and writeDeleteFlags 0x10.
    pf.writeFlags = 0x1030;
    pf.writeDeleteFlags = 0x10;
    pf = (new SheetFunction("MINA", 0x40000088, 0x16b, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1030;
    pf.writeDeleteFlags = 0x10;
    pf = (new SheetFunction("AVEDEV", 0x4000000c, 0x10d, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("DEVSQ", 0x40000037, 0x13E, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("AVERAGEA", 0x4000000e, 0x169, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1030;
    pf.writeDeleteFlags = 0x10;
    pf = (new SheetFunction("STDEVPA", 0x400000ce, 0x16c, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1030;
    pf.writeDeleteFlags = 0x10;
    pf = (new SheetFunction("STDEVA", 0x400000cc, 0x16e, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1030;
    pf.writeDeleteFlags = 0x10;
    pf = (new SheetFunction("VARPA", 0x400000f1, 0x16d, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1030;
    pf.writeDeleteFlags = 0x10;
    pf = (new SheetFunction("VARA", 0x400000ef, 0x16f, 1, 30, (short) -1));
    pf.evalMode = 2;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1030;
    pf.writeDeleteFlags = 0x10;
    // array
    pf = (new SheetFunction("TRANSPOSE", 0x400000e3, 0x53, 1, (short) -1));
    // TRANSPOSE gets returnType 79 from setCanReturnArray rather than the 96 that setReturnsArray
    // writes.
    pf.evalMode = 2;
    pf.resetRefArg(1);
    pf.setAggregate(1);
    pf.setSpecial(1);
    pf.setCanReturnArray();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("MDETERM", 0x40000083, 0xa3, 1, (short) -1));
    pf.evalMode = 2;
    pf.setArrayArg(1);
    pf.setAggregate(1);
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("MINVERSE", 0x4000008a, 0xa4, 1, (short) -1));
    pf.evalMode = 2;
    pf.setArrayArg(1);
    pf.setAggregate(1);
    pf.setReturnsArray();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("MMULT", 0x4000008c, 0xa5, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.setReturnsArray();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("SUMXMY2", 0x400000d8, 0x12f, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("SUMX2MY2", 0x400000d6, 0x130, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    pf = (new SheetFunction("SUMX2PY2", 0x400000d7, 0x131, 2, (short) -1));
    pf.evalMode = 2;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    // analysis tool pac functions
    (pf = new SheetFunction("BETADIST", 0x40000010, 0x10e, 3, 5, (short) -1)).evalMode = 3;
    // The parenthesized assignment registers the entry and sets evalMode in one statement. Unless
    // a line below changes them, these entries keep value-type arguments and no aggregate flags.
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("BETAINV", 0x40000011, 0x110, 3, 5, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("BINOMDIST", 0x40000012, 0x111, 4, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("CRITBINOM", 0x4000002a, 0x116, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("CHIDIST", 0x40000017, 0x112, 2, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("CHIINV", 0x40000018, 0x113, 2, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("EXPONDIST", 0x40000046, 0x118, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("FDIST", 0x40000049, 0x119, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("FINV", 0x4000004c, 0x11a, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("GAMMADIST", 0x40000055, 0x11e, 4, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("GAMMAINV", 0x40000056, 0x11f, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("HYPGEOMDIST", 0x4000005f, 0x121, 4, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("LOGNORMDIST", 0x4000007d, 0x122, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("LOGINV", 0x4000007c, 0x123, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("NEGBINOMDIST", 0x40000092, 0x124, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("NORMDIST", 0x40000093, 0x125, 4, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("NORMSDIST", 0x40000095, 0x126, 1, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("NORMINV", 0x40000094, 0x127, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("NORMSINV", 0x40000096, 0x128, 1, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("STANDARDIZE", 0x400000ca, 0x129, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("POISSON", 0x400000a5, 0x12c, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("TDIST", 0x400000dd, 0x12d, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("TINV", 0x400000e1, 0x14C, 2, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("WEIBULL", 0x400000f5, 0x12e, 4, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("FISHER", 0x4000004d, 0x11b, 1, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("FISHERINV", 0x4000004e, 0x11C, 1, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("CHITEST", 0x40000019, 0x132, 2, (short) -1)).evalMode = 3;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("FTEST", 0x40000053, 0x136, 2, (short) -1)).evalMode = 3;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("TTEST", 0x400000e9, 0x13C, 4, (short) -1)).evalMode = 3;
    pf.setArrayArg(1);
    pf.setArrayArg(2);
    pf.setAggregate(1);
    pf.setAggregate(2);
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("ZTEST", 0x400000f7, 0x144, 2, 4, (short) -1)).evalMode = 3;
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("GAMMALN", 0x40000057, 0x10f, 1, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("COMBIN", 0x4000001f, 0x114, 2, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("PERMUT", 0x400000a1, 0x12b, 2, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("CONFIDENCE", 0x40000021, 0x115, 3, (short) -1)).evalMode = 3;
    pf.writeFlags = 0x1020;
    // special operator entry
    new SheetFunction("*", -1, 0x0FF, 0, 30, (short) -1);
    // power and degree functions
    (pf = new SheetFunction("POWER", 0x400000a6, 0x151, 2, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("RADIANS", 0x400000ad, 0x156, 1, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("DEGREES", 0x40000036, 0x157, 1, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x1020;
    // SUBTOTAL: argument 1 is a value that needs no reference, while arguments 2 to 8 are
    // references that need references (low byte of argFlags 0xfe). getFormulaFlags recognizes it
    // by number 0x158.
    pf = (new SheetFunction("SUBTOTAL", 0x400000d1, 0x158, 1, 30, (short) -1));
    pf.evalMode = 4;
    pf.setAllRefArgs();
    pf.resetRefArg(1);
    pf.setAllNeedsReference();
    pf.refsAlways = true;
    pf.resetNeedsReference(1);
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("ROMAN", 0x400000b7, 0x162, 1, 2, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x1020;
    // Pivot table related functions
    pf = (new SheetFunction("GETPIVOTDATA", 0x40000059, 0x166, 2, 30, (short) -1));
    // GETPIVOTDATA: arguments 1 and 2 are references and only argument 1 is aggregate; it writes
    // with flags 0x3030 and delete flags 0x10.
    pf.evalMode = 4;
    pf.setRefArg(1);
    pf.setRefArg(2);
    pf.setAggregate(1);
    pf.refsAlways = true;
    pf.writeFlags = 0x3030;
    pf.writeDeleteFlags = 0x10;
    // Other functions
    pf = (new SheetFunction("HYPERLINK", 0x4000005e, 0x167, 1, 2, (short) -1));
    // HYPERLINK: argument 2 is aggregate and special but keeps the value type. getFormulaFlags
    // recognizes it by number 0x167 and reports 32768, unless an earlier test in the chain holds.
    pf.evalMode = 4;
    pf.setAggregate(2);
    pf.setSpecial(2);
    pf.writeFlags = 0x3030;
    pf.writeDeleteFlags = 0x10;
    (pf = new SheetFunction("AREAS", 0x40000005, 0x4b, 1, (short) -1)).evalMode = 4;
    pf.setRefArg(1);
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("CELL", 0x40000015, 0x7d, 1, 2, (short) -1)).evalMode = 4;
    pf.m_bAlwaysCalc = true;
    pf.refsAlways = true;
    pf.setRefArg(2);
    pf.setNeedsReference(2);
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("COUNTBLANK", 0x40000027, 0x15b, 1, (short) -1)).evalMode = 4;
    pf.setAllRefArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("SUMPRODUCT", 0x400000d4, 0xe4, 1, 30, (short) -1)).evalMode = 4;
    pf.setAllArrayArgs();
    pf.setAllAggregate();
    pf.writeFlags = 0x1000;
    (pf = new SheetFunction("INFO", 0x40000063, 0xf4, 1, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x1020;
    (pf = new SheetFunction("REGISTER.ID", 0x400000b1, 0x10B, 2, 3, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x1000;
    (pf = new SheetFunction("DATEDIF", 0x4000002c, 0x15F, 3, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x1020;
    // Double byte functions
    (pf = new SheetFunction("FINDB", 0x4000004b, 0xcd, 2, 3, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    (pf = new SheetFunction("SEARCHB", 0x400000c0, 0xce, 2, 3, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    (pf = new SheetFunction("REPLACEB", 0x400000b3, 0xcf, 4, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    (pf = new SheetFunction("LEFTB", 0x40000074, 0xd0, 1, 2, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    (pf = new SheetFunction("RIGHTB", 0x400000b6, 0xd1, 1, 2, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    (pf = new SheetFunction("MIDB", 0x40000086, 0xd2, 3, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    (pf = new SheetFunction("LENB", 0x40000076, 0xd3, 1, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    (pf = new SheetFunction("ASC", 0x40000006, 0xd6, 1, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    (pf = new SheetFunction("DBCS", 0x40000032, 0xd7, 1, (short) -1)).evalMode = 4;
    pf.writeFlags = 0x3000;
    // Registered through the fixed-count constructor with two arguments and evalMode 4.
    pf = (new SheetFunction("IFError", 0x40000157, 0x170, 2, (short) -1));
    pf.evalMode = 4;
    pf.writeFlags = 0x3000;
    // AVERAGEIF keeps evalMode 0, so getFunc returns it without calling rejectWithError. Its
    // argument layout matches SUMIF's, giving argFlags 0x500.
    pf = (new SheetFunction("AVERAGEIF", 0x400000d3, 0x171, 2, 3, (short) -1));
    pf.setRefArg(1);
    pf.setAggregate(1);
    pf.setRefArg(3);
    pf.setAggregate(3);
    // register the function implementations
    try {
      // evalMode 1: database functions; 2: statistics and arrays; 3: distributions; 4: math,
      // reference, text and pivot functions
      new DatabaseFunctionPack();
      // These constructors run in order inside one try. If any of them throws, the catch swallows
      // it and the remaining ones are skipped, while every descriptor registered above stays in
      // place.
      new FunctionDispatcher();
      new DistributionFunctionPack();
      new BuiltinFunction();
      // the common functions that have no case in FuncToken
      new StandardFunctionPack();
    }
    catch(Throwable e) {
    }
  } // class static ctor

  /**
   * Sets all arguments of this function to be references.
   */
  public void setAllRefArgs() {
    // Code 01 in each of the eight positions, which getArgType turns into 32, the same type
    // setRefArg writes.
    this.argTypes = (short) 0x5555;
  }

  /**
   * Sets all arguments of this function to be arrays.
   */
  public void setAllArrayArgs() {
    // Code 11 in each position, read back as 96, the same type setArrayArg writes.
    this.argTypes = (short) 0xffff;
  }

  /**
   * Sets all arguments of this function to be values.
   */
  public void setAllValueArgs() {
    // Code 10 in each position, read back as 64. initialize calls this, so value is the default
    // type for every argument.
    this.argTypes = (short) 0xaaaa;
  }

  /**
   * Clears the aggregate flag of the specified argument.
   */
  public void resetAggregate(int argum) {
    // Argument n maps to bit n + 7, so resetAggregate(1) clears bit 8. Only arguments 1 to 8 stay
    // inside the aggregate byte.
    argFlags &= ~(1 << (argum + 7));
  }

  /**
   * Sets the specified argument as an aggregate arg.
   */
  public void setAggregate(int argum) {
    // Example: setAggregate(2) sets bit 9 (0x200). Argument numbers above 8 would land in the
    // special bits, so callers keep to 1 to 8.
    argFlags |= 1 << (argum + 7);
  }

  /**
   * Sets all arguments as aggregate args.
   */
  public void setAllAggregate() {
    // Sets bits 8 to 15, the aggregate flags of all eight positions.
    argFlags |= 0xff00;
  }

  /**
   * Sets all arguments as needing a reference.
   */
  public void setAllNeedsReference() {
    // Sets bits 0 to 7, the need-reference flags of all eight positions.
    argFlags |= 0xff;
  }

  /**
   * Sets argument <i>argum</i> as needing a reference.
   */
  public void setNeedsReference(int argum) {
    // Argument n maps to bit n - 1; setNeedsReference(3) sets bit 2 (0x4).
    argFlags |= 1 << (argum - 1);
  }

  /**
   * Sets argument <i>argum</i> as not needing a reference.
   */
  public void resetNeedsReference(int argum) {
    // Clears the same bit that setNeedsReference sets, leaving the other flags unchanged.
    argFlags &= (~(1 << (argum - 1)));
  }

  /**
   * Sets the type of an argument as the general purpose <i>type</i>.
   */
  public void setArgType(int argum, short type) {
    // The type is shifted right by 5 to get its two-bit code (32 → 1, 64 → 2, 96 → 3), and any
    // lower bits of the type are dropped. Example: setArgType(3, 96) shifts by 4, clears bits 4-5
    // and writes 11 there, turning 0xaaaa into 0xaaba.
    argum = (argum - 1) * 2;
    argTypes = (short) ((argTypes & (~(0x0003 << argum)))
        | ((type >> 5) << argum));
  }

  /**
   * Sets the specified argument as an array arg.
   */
  public final SheetFunction setArrayArg(int argum) {
    // Returns this so further setters can be chained on the result.
    setArgType(argum, (short) 96);
    return this;
  }

  /**
   * Sets the specified argument as accepting any type.
   */
  public final void resetRefArg(int argum) {
    // Writes type 64, the same value type that setAllValueArgs writes for every argument.
    setArgType(argum, (short) 64);
  }

  /**
   * Sets the specified argument as a reference arg.
   */
  public final SheetFunction setRefArg(int argum) {
    // Writes type 32 (code 01) and returns this for chaining.
    setArgType(argum, (short) 32);
    return this;
  }

  /**
   * Marks the specified argument as special (e.g. can be blank
   * such in a set of parentheses).
   * Special arguments are those that are evaluated in parallel (and short 
   * circuited) such as IF.
   */
  public void setSpecial(int argum) {
    // Argument n maps to bit n + 15, so setSpecial(1) sets bit 16 (0x10000), the same bit
    // getSpecial(1) reads.
    argFlags |= 1 << (argum + 15);
  }

  /**
   * Sets the return type to reference
   */
  public void setReturnsRef() {
    returnType = (byte) 32;
  }

  /**
   * Sets the return type to array
   */
  public void setReturnsArray() {
    returnType = (byte) 96;
  }

  /**
   * Sets the return type to possibly array
   */
  public void setCanReturnArray() {
    returnType = (byte) 79;
  }

  public boolean isAnyAggregateArg() {
    // True when any of bits 8 to 15 is set, as for SUM or TYPE; false for COS, whose argFlags stay
    // 0.
    return (argFlags & 0xff00) != 0;
  }

  /**
   * Positions above 8 are read as position 8, so the eighth argument's flag applies to every later
   * argument of a 30-argument call.
   */
  public boolean getAggregate(int argum) {
    // when not specified be the last aggregate
    if (argum > 8)
      argum = 8;
    return ((argFlags >> (argum + 7)) & 1) != 0;
  }

  public short getArgType(int argum) {
    if (argum > 8)
      argum = 8;
    // Example with SUMIF's argTypes 0xaa99: argument 3 shifts by 4 and yields code 01, so 32;
    // argument 2 shifts by 2 and yields code 10, so 64.
    return (short) (((argTypes >> ((argum - 1) * 2)) & 3) << 5);
  }

  public int getFormulaFlags() {
    int flags = 0;
    // Only the first true condition contributes, in this order: m_bAlwaysCalc 1, returnsRef 16384,
    // arrayArgs 8192, rowColFunc 2, number 0x158 gives 4, number 0x167 gives 32768. The result is
    // therefore 0 or a single bit.
    if (m_bAlwaysCalc)
      flags |= 1;
    else if (returnsRef)
      flags |= 16384;
    else if (arrayArgs)
      flags |= 8192;
    else if (rowColFunc)
      flags |= 2;
    else if (m_eFuncNum == 0x158) // SUBTOTAL
      flags |= 4;
    else if (m_eFuncNum == 0x167) // HYPERLINK
      flags |= 32768;
    return flags;
  }

  /**
   * Returns true if the argument <i>argum</i> needs a reference.
   */
  public boolean getNeedsReference(int argum) {
    if (argum > 8)
      argum = 8;
    // Argument 1 maps to bit 0, and positions above 8 are read as position 8.
    return ((argFlags >> (argum - 1)) & 1) != 0;
  }

  /**
   * Returns the return value type specifier.
   */
  public short getReturnType() {
    // Widens the stored byte; the values 32, 64, 79 and 96 all fit in a byte unchanged.
    return (short) returnType;
  }

  /**
   * Returns true if this arguments is a special argument (e.g. can be blank 
   * such in a set of parentheses.
   * Special arguments are those that are evaluated in parallel (and short 
   * circuited) such as IF.
   */
  public boolean getSpecial(int argum) {
    if (argum > 8)
      argum = 8;
    // Reads bit argum + 15, the same bit setSpecial writes, after clamping positions above 8 to 8.
    return ((argFlags >> ((argum - 1) + 16)) & 1) != 0;
  }

  /**
   * Returns the writing flags
   */
  public int getWriteFlags() {
    return writeFlags;
  }

  /**
   * Returns the writing delete flags
   */
  public int getWriteDeleteFlags() {
    return writeDeleteFlags;
  }

  /**
   * Prints out function as string into buffer.
   */
  public int unparse(UnparseState ps, int count, int top) {
    // ps.m_bufs holds one buffer per pending operand; this function's arguments are the count
    // buffers that end at top.
    CharBuffer m_bufs[] = ps.m_bufs;
    // Example: top 6 with count 3 moves top to 4, so buffers 4, 5 and 6 hold the arguments and
    // buffer 4 collects the result.
    top = top - (count - 1);
    CharBuffer buf = m_bufs[top];
    boolean add_sep = false;
    // unless we were flagged some other way, just unparse and continue
    if (m_eFuncNum == 255) { // * operator
      // For the "*" entry, '(' is appended after the first buffer's text, and no separator goes
      // before the second buffer. With separator ',' the buffers "a", "b", "c" therefore become
      // "a(b,c)".
      buf.append('(');
      // all other functions' names
    }
    else {
      // The parenthesis is inserted first and the name is then inserted in front of it, both at
      // index 0, so a buffer holding "x" becomes "NAME(x".
      m_bufs[top].insert('(', 0);
      // Writes the translated localName unless the UI locale counts as internal or externalId is
      // negative; in those cases the untranslated name is written instead.
      if (!LocaleUtil.isAnyInternalLocale(ps.m_bli.m_lcidUI) && this.externalId >= 0)
        m_bufs[top].insert(localName, 0, 0, localName.length);
      else
        m_bufs[top].insert(name, 0, 0, name.length);
      add_sep = true;
    }
    // Each later buffer is appended after a list separator, so SUM over "A1" and "B2" becomes
    // "SUM(A1,B2)". The returned index tells the caller which buffer now holds the whole call.
    for(int i = 1; i < count; i++) {
      if (add_sep)
        m_bufs[top].append(ps.m_chListSep);
      else
        add_sep = true;
      m_bufs[top].append(m_bufs[top + i]);
    }
    m_bufs[top].append(')');
    return top;
  }

  /**
   * Shell sort of the first nsize entries by m_nNumber, with the gap halved on each pass and each
   * pass an insertion sort across elements one gap apart. With zero or one element, nothing is
   * done.
   */
  static void shellSort(CellValue vals[], int nsize, boolean desc) {
    if (nsize > 1) {
      int nVal = nsize;
      do {
        // Example: nsize 5 gives gaps 2 and then 1, and the do-while ends after the pass with gap
        // 1.
        nVal /= 2;
        for(int hInd = nVal; hInd < nsize; hInd++) {
          int nInd = hInd;
          CellValue pInd = vals[hInd];
          // The comparison binds tighter than ^, so the test is (left > current) xor desc. With
          // desc false, larger values move right and the order is ascending. With desc true, a
          // value shifts whenever it is less than or equal to the current one, so equal values
          // move as well.
          while (vals[nInd - nVal].m_nNumber > pInd.m_nNumber ^ desc) {
            vals[nInd] = vals[nInd - nVal];
            // Stops once nInd drops below the gap, because nInd - nVal would then be negative.
            if ((nInd -= nVal) < nVal)
              break;
          }
          vals[nInd] = pInd;
        }
      } while (nVal > 1);
    }
  }

  /**
   * Skips initialize, so the object is not added to m_funcs or to either list and does not change
   * registeredCount. Its fields keep their Java defaults, including argTypes 0 and returnType 0.
   */
  SheetFunction() {
    ;
  }
}
