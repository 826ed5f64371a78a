/*
 * Supplies resource objects for each UI locale code, with a string table that every instance
 * shares. getResources settles the locale code, using the default when it is zero. It looks first
 * in the caller's ThreadLocale, then in a static LocaleCache under that cache's lock, creating and
 * caching a new instance on a miss, and registers the result with the ThreadLocale.
 * getResourceData reads a string from the static localeObjects table at a slot given by
 * localIndex, and setError writes a length-prefixed message into the same table.
 */
package com.mirafen.util;

/**
 * The strings it serves come from static tables, so instances created for different locale codes
 * read and write the same entries.
 */
public class LocaleResources extends LocalizedResources implements LocalizedResources.UIClassGroup
{
    /**
     * Key names in a fixed order; the empty entries still hold positions, so inserting or removing
     * any entry shifts every key after it.
     */
    protected static final String resourceKeys[] =
    {
        "rscIllegalArgumentException",
        "rscIllegalArgumentStringTooLong",
        "rscInvalidNumberFormatException",
        "rscAccessDeniedException",
        "rscSelectionException",
        "rscInvalidFileException",
        "rscInvalidOperationException",
        "rscIllegalStateException",
        "rscDeletedObjectException",
        "rscInvalidDefinedNameException",
        "rscErrorNone",
        "rscErrorGeneral",
        "rscErrorBadArgument",
        "rscErrorNoMemory",
        "rscErrorBadFormula",
        "rscErrorBufTooShort",
        "rscErrorNotFound",
        "",
        "",
        "rscErrorTooManyHSS",
        "rscErrorNoWorkbook",
        "rscErrorUnableToOpenFile",
        "rscErrorInvalidFile",
        "rscErrorInsertShiftOffWorkbook",
        "rscErrorOnlyOneRange",
        "rscErrorNothingToPaste",
        "rscErrorBadNumberFormat",
        "rscErrorTooManyFonts",
        "rscErrorTooManySelectedRanges",
        "rscErrorUnableToWriteFile",
        "rscErrorNoTransaction",
        "rscErrorNothingToPrint",
        "rscErrorPrintMarginsDontFit",
        "rscErrorCancel",
        "rscErrorUnableToInitializePrinter",
        "rscErrorStringTooLong",
        "rscErrorFormulaTooLong",
        "rscErrorUnableToOpenClipboard",
        "rscErrorPastWouldOverflowSheet",
        "rscErrorLockedCellsCannotBeModified",
        "rscErrorLockedDocumentCannotBeModified",
        "rscErrorInvalidName",
        "rscErrorCantDeleteNameInUse",
        "rscErrorUnableToFindName",
        "rscErrorNoWindow",
        "rscErrorSelection",
        "rscErrorTooManyObjects",
        "rscErrorInvalidObjectType",
        "rscErrorObjectNotFound",
        "rscErrorInvalidRequest",
        "rscErrorBadValidationRule",
        "rscErrorBadInputMask",
        "rscErrorValidationFailed",
        "rscErrorNoOdbcConnection",
        "rscErrorUnableToLoadOdbc",
        "rscErrorUnsupportedFeature",
        "rscErrorArrayOverflow",
        "rscErrorMustHaveLock",
        "rscErrorUnsupportedSqlType",
        "rscErrorPartialArrayFormulaCannotBeModified",
        "rscErrorDuplicateSheetName",
        "rscErrorCannotUndo",
        "rscErrorCannotRedo",
        "rscErrorPartialMergedCellCannotBeModified",
        "rscErrorCannotUpdateRegistry",
        "rscErrorCannotDeleteLastVisibleSheet",
        "rscErrorCannotHideLastVisibleSheet",
        "rscErrorDuplicateName",
        "rscErrorDP_XSLTProcessorNotFound",
        "rscErrorDP_DataTypeNotSupport",
        "rscErrorDP_BadCellFormattingMode",
        "rscErrorDP_XSLTDocumentInvalid",
        "rscErrorCannotPerformOperationOnMergedCells",
        "rscErrorCannotPerformOperationOnArrayEnteredCells",
        "rscErrorInvalidPassword",
        "rscErrorFileFormatNotSecure",
        "rscErrorEncryptionSchemeUnavailable",
        "rscErrorTooManyColorsForGIF",
        "rscErrorNotAvailableInSafeMode",
        "rscErrorPossibleDataLoss",
        "rscErrorUnsupportedEncryptionAlgorithm",
        "rscErrorCannotPerformOnProtectedSheet",
        "rscErrorInvalidParameterType",
        "rscErrorInvalidValueForParameterType",
        "rscErrorCannotSetDataInChartDatasource",
        "rscErrorXMLParserNotFound",
        "rscErrorNotAllQueriesExecuted",
        "rscErrorCannotModifyParameter",
        "rscErrorIndexOutOfBounds",
        "rscErrorTooManyItems",
        "rscErrorInvalidFieldName",
        "rscErrorInvalidItemName",
        "rscErrorEndingLessThanStart",
        "rscErrorIncrementLEZero",
        "rscErrorFreezePanesConflict",
        "rscErrorPaneNotVisible",
        "rscErrorObjectNotVisible",
        "rscErrorInvalidOperationForObject",
        "rscErrorMustUngroup",
        "rscErrorNotImplemented",
        "rscAdvancedFilterBadExtractRange",
        "rscAdvancedFilterOnlyCopyToActiveSheet",
        "rscErrorQueryCancelled",
        "rscErrorCreatingVTF",
        "rscErrorDataPlugInGeneral",
        "rscErrorDataPlugInDuplicateName",
        "rscErrorDataPlugInFileNotFound",
        "rscErrorDataPlugInNetworkConnection",
        "rscErrorDataPlugInQueryCreation",
        "rscErrorUnableToLoadCallback",
        "rscErrorAmbiguousSQLColRef",
        "rscErrorReportRangeBoundary",
        "rscErrorReportRangeOverlap",
        "rscErrorCannotPerformInReportPreview",
        "rscErrorQueryReturnsNothing",
        "rscCannotGenerateRSML",
        "rscErrorCannotModifyParameterProperty",
        "rscMsgStartReport",
        "rscMsgLogFile",
        "rscMsgXMLParseError",
        "rscMsgXMLParseFatal",
        "rscMsgXMLParseWarning",
        "rscMsgXSLParseError",
        "rscMsgXSLParseFatal",
        "rscMsgXSLParseWarning",
        "rscMsgXMLNoValidation",
        "",
        "rscCodePageEastEurope",
        "rscCodePageCyrillic",
        "rscCodePageLatin",
        "rscCodePageGreek",
        "rscCodePageTurkish",
        "rscCodePageHebrew",
        "rscCodePageArabic",
        "rscCodePageBaltic",
        "rscCodePageVietnamese",
        "rscCodePageJohab",
        "rscCodePageThai",
        "rscCodePageJapanese",
        "rscCodePageChineseSimplified",
        "rscCodePageKorean",
        "rscCodePageChineseTraditional",
        "rscCodePageUTF8",
        "",
        "",
        "rscLanguageArabic",
        "rscLanguageArabicEnabled",
        "rscLanguageBasque",
        "rscLanguageBasqueEnabled",
        "rscLanguageBrazPort",
        "rscLanguageBrazPortEnabled",
        "rscLanguageBulgarian",
        "rscLanguageBulgarianEnabled",
        "rscLanguageCroatian",
        "rscLanguageCroatianEnabled",
        "rscLanguageCzech",
        "rscLanguageCzechEnabled",
        "rscLanguageDanish",
        "rscLanguageDanishEnabled",
        "rscLanguageDutch",
        "rscLanguageDutchEnabled",
        "rscLanguageEnglish",
        "rscLanguageEnglishEnabled",
        "rscLanguageEstonian",
        "rscLanguageEstonianEnabled",
        "rscLanguageFinnish",
        "rscLanguageFinnishEnabled",
        "rscLanguageFrench",
        "rscLanguageFrenchEnabled",
        "rscLanguageGerman",
        "rscLanguageGermanEnabled",
        "rscLanguageGreek",
        "rscLanguageGreekEnabled",
        "rscLanguageHebrew",
        "rscLanguageHebrewEnabled",
        "rscLanguageHungarian",
        "rscLanguageHungarianEnabled",
        "rscLanguageIberPort",
        "rscLanguageIberPortEnabled",
        "rscLanguageIndic",
        "rscLanguageIndicEnabled",
        "rscLanguageItalian",
        "rscLanguageItalianEnabled",
        "rscLanguageJapanese",
        "rscLanguageJapaneseEnabled",
        "rscLanguageKorean",
        "rscLanguageKoreanEnabled",
        "rscLanguageLatvian",
        "rscLanguageLatvianEnabled",
        "rscLanguageLithuanian",
        "rscLanguageLithuanianEnabled",
        "rscLanguageNorwegian",
        "rscLanguageNorwegianEnabled",
        "rscLanguagePolish",
        "rscLanguagePolishEnabled",
        "rscLanguageRomanian",
        "rscLanguageRomanianEnabled",
        "rscLanguageRussian",
        "rscLanguageRussianEnabled",
        "rscLanguageSerbian",
        "rscLanguageSerbianEnabled",
        "rscLanguageSimpChin",
        "rscLanguageSimpChinEnabled",
        "rscLanguageSlovak",
        "rscLanguageSlovakEnabled",
        "rscLanguageSlovenian",
        "rscLanguageSlovenianEnabled",
        "rscLanguageSpanish",
        "rscLanguageSpanishEnabled",
        "rscLanguageSwedish",
        "rscLanguageSwedishEnabled",
        "rscLanguageThai",
        "rscLanguageThaiEnabled",
        "rscLanguageTradChin",
        "rscLanguageTradChinEnabled",
        "rscLanguageTurkish",
        "rscLanguageTurkishEnabled",
        "rscLanguageVietnamese",
        "rscLanguageVietnameseEnabled",
        "rscValueErrorFormula",
        "rscValueError",
        "rscMainTitle",
        "rscMainTitleChart"};

    /**
     * A zero-length array; having no elements, the one instance can be handed out wherever an
     * empty key list is needed.
     */
    protected static final String emptyKeys[] = new String[0];

    @Override
    public String getResourceData(int resourceId)
    {
        // Starts as null so that a lookup with no slot returns null rather than a string.
        String value = null;

        // localIndex turns the resource id into a slot of localeObjects, with a negative result
        // meaning no slot; the second argument is passed as given.
        int index = localIndex(resourceId, 1073741824);

        // Only the lower bound is checked, so a slot at or past the table's length throws
        // ArrayIndexOutOfBoundsException.
        if(index >= 0)
        value = localeObjects[index];

        return value;
    }

    /**
     * Stores a user message at slot sError of the static table, so the change is seen by every
     * instance and every locale code. A null sUserError throws NullPointerException, and an sError
     * outside the table throws ArrayIndexOutOfBoundsException.
     */
    public void setError(short sError, String sUserError)
    {
        // the stored entry is prefixed with its length as a single char
        char cError = (char) sUserError.length();

        // For example, "Not found" has length 9, so the stored string is char 9 followed by "Not
        // found", ten chars in all. The char cast keeps only the low 16 bits of the length, so a
        // message of 65,536 chars gets a prefix of 0.
        String sErrorStr = "" + cError + sUserError;

        // Replaces whatever the slot held; a later getResourceData call whose localIndex result
        // equals sError returns the prefixed string, not the bare message.
        localeObjects[sError] = sErrorStr;
    }

    /**
     * One static table backs all instances; getResourceData reads it and setError writes into it,
     * and its length is fixed when the class is initialized.
     */
    private static final String localeObjects[] =
    {
        "", "",
        "", "",
        "", "",
        "", "",
        "",
        "",
        "", "", "",
        "", "",
        "", "", "",
        "", "",
        "", "",
        "", "",
        "",
        "", "",
        "", "",
        "", "",
        "", "",
        "", "",
        "", "",
        "", "",
        "",
        "", "",
        "", "",
        "", "",
        "", "", "",
        "", "",
        "", "", "",
        "", "",
        "", "", "",
        "",
        "", "",
        "", "", "",
        "", "",
        "", "", "",
        "", "",
        "",
        "",
        "",
        "", "",
        "", "", "", "",
        "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "",
        "", "",
        "",
        "",
        "",
        "",
        "",
        "",
        "", "", "",
        "", "", "", "",
        "", "", "", "",
        "",
        "", "", "",
        "", "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "", "",
        "", "", "",
        "", "", "",
        "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "", "",
        "", "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "", "",
        "", "", "",
        "", "", "",
        "", "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "", "",
        "", ""
    };

    /**
     * Assigned once from nextClassIndex during class initialization; the same value is passed to
     * the superclass constructor and used as the key for ThreadLocale lookups.
     */
    private static int resourceIndex;

    static
    {
        resourceIndex = nextClassIndex();
    }
    /**
     * Shared by all threads; getResources reads it and adds to it only while synchronized on it.
     */
    private static LocaleCache cache;

    static
    {
        cache = new LocaleCache(4);
    }

    /**
     * getResources sets m_lcidUI on each instance it builds right after this constructor returns.
     */
    public LocaleResources()
    {
        super(resourceIndex);
    }

    /**
     * A null ThreadLocale yields code 0, which the two-argument overload replaces with
     * LocaleUtil.getDefault().
     */
    public static LocaleResources getResources(ThreadLocale ic)
    {
        int lcidUI = ic != null ? ic.getUILocale() : 0;
        return getResources(ic, lcidUI);
    }

    /**
     * Never returns null: each branch either casts a non-null found object or builds a new one.
     * For example, two calls with a null ic and code 0 both resolve to the default code. The first
     * misses the cache and builds and caches an instance, and the second gets that same instance
     * back from the cache.
     */
    public static LocaleResources getResources(ThreadLocale ic, int lcidUI)
    {
        if(lcidUI == 0)
        lcidUI = LocaleUtil.getDefault();

        LocaleResources res = null;

        // With no ThreadLocale the per-thread lookup is skipped and only the shared cache is used.
        LocaleBase localeObj =
            (ic == null) ? null : ic.getLocaleObj(resourceIndex, 0, lcidUI);

        if(localeObj == null)
        {
            // Holding the lock across both the lookup and the add stops two threads that both miss
            // from each caching its own instance for the same code.
            synchronized(cache)
            {
                // The 0 matches the second argument given to getLocaleObj above.
                localeObj = cache.get(0, lcidUI);

                if(localeObj == null)
                {
                    res = new LocaleResources();
                    // Set before the add, so any thread that takes the instance from the cache
                    // under this lock sees the code already set.
                    res.m_lcidUI = lcidUI;
                    cache.add(res);
                }
                else
                {
                    res = (LocaleResources) localeObj;
                }
            }

            // Registration happens outside the cache lock, for a cache hit as well as for a new
            // instance.
            if(ic != null)
            ic.addLocaleObj(res);
        }
        else
        {
            // A found object of another class would throw ClassCastException here.
            res = (LocaleResources) localeObj;
        }

        return res;
    }

}
