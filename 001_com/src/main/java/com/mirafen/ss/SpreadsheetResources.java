/*
 * Supplies localized spreadsheet messages and captions. resourceKeys names each string by
 * position, localizedData holds the text at the same positions, and getResourceData maps an index
 * to that text. getResources finds an instance for a locale by checking the calling thread's own
 * objects first, then a shared LocaleCache, and only then creating one through LocaleFactory, with
 * a plain instance as the fallback if creation throws. The chosen instance is registered with the
 * thread, so later lookups on that thread skip the shared cache and its lock.
 */
package com.mirafen.ss;

import com.mirafen.util.LocaleBase;
import com.mirafen.util.LocaleCache;
import com.mirafen.util.LocaleFactory;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.LocalizedResources;
import com.mirafen.util.ThreadLocale;

public class SpreadsheetResources extends LocalizedResources implements LocalizedResources.UIClassGroup
{
   /**
    * A key's position in this array, shown by the leading index comment, is its index into
    * localizedData as well. Entries run from 0 to 115, 116 in all, so inserting or removing one
    * shifts every later index, and both tables must change together.
    */
   protected static final String resourceKeys[] =
   {
      /*  0000:0000                   */  "rscCorruptFile",
      /*  0001:0000                   */  "rscUnexpectedEOF",
      /*  0002:0000                   */  "rscUnsupportedExcelFeature",
      /*  0003:0000                   */  "",
      /*  0004:0000                   */  "rscUnableToOverwrite",
      /*  0005:0000                   */  "rscUnsupportedOldFileFormat",
      /*  0006:0000                   */  "rscUnableToReadBook",
      /*  0007:0000                   */  "rscUnlocatedError",
      /*  0008:0000                   */  "rscUnlocatedErrorNoSource",
      /*  0009:0000                   */  "rscDuplicateSheetName",
      /*  0010:0000                   */  "rscDuplicateCodeName",
      /*  0011:0000                   */  "rscFreezePanesConflict",
      /*  0012:0000                   */  "rscLockedCells",
      /*  0013:0000                   */  "rscSheetIsProtected",
      /*  0014:0000                   */  "rscPartialMergedCell",
      /*  0015:0000                   */  "rscPartialArrayFormula",
      /*  0016:0000                   */  "rscNoMultipleSheets",
      /*  0017:0000                   */  "",
      /*  0018:0000                   */  "rscInsertShiftOffWorkbook",
      /*  0019:0000                   */  "rscOnlyOneArea",
      /*  0020:0000                   */  "rscPasteOverflowsSheet",
      /*  0021:0000                   */  "rscBadExtractRange",
      /*  0022:0000                   */  "rscReportPreviewException",
      /*  0023:0000                   */  "rscBookIsProtected",
      /*  0024:0000                   */  "",
      /*  0025:0000                   */  "rscValidationFailed",
      /*  0026:0000                   */  "rscOnlyOneCell",
      /*  0027:0000                   */  "rscLastSheet",
      /*  0028:0000                   */  "rscCopyPasteOverlap",
      /*  0029:0000                   */  "rscIllegalRange",
      /*  0030:0000                   */  "rscDuplicateObjectName",
      /*  0031:0000                   */  "rscErrorInvalidObjectType",
      /*  0032:0000                   */  "rscNoFormulaWithValidationRule",
      /*  0033:0000                   */  "rscValidationRuleFailed",
      /*  0034:0000                   */  "rscBadValidationRule",
      /*  0035:0000                   */  "rscInvalidSheetName",
      /*  0036:0000                   */  "rscInvalidCodeName",
      /*  0037:0000                   */  "rscNoSingleRowColumnSource",
      /*  0038:0000                   */  "rscMissingRowFieldName",
      /*  0039:0000                   */  "rscMissingColumnFieldName",
      /*  0040:0000                   */  "rscInvalidSourceReference",
      /*  0041:0000                   */  "rscMatrixScriptError",
      /*  0042:0000                   */  "rscBadOrMissingExcelTemplate",
      /*  0043:0000                   */  "rscOdaNotConfigured",
      /*  0044:0000                   */  "rscSheetsMustBeAdjacent",
      /*  0045:0000                   */  "rscCannotDeleteLastSheet",
      /*  0046:0000                   */  "rscAutoFillItems1",
      /*  0047:0000                   */  "rscAutoFillItems2",
      /*  0048:0000                   */  "rscAutoFillItems3",
      /*  0049:0000                   */  "rscAutoFillItems4",
      /*  0050:0000                   */  "rscAutoFillItems5",
      /*  0051:0000                   */  "rscAutoFillItems6",
      /*  0052:0000                   */  "rscAutoFillItems7",
      /*  0053:0000                   */  "rscAutoFillItems8",
      /*  0054:0000                   */  "rscAutoFillItems9",
      /*  0055:0000                   */  "rscAutoFillItems10",
      /*  0056:0000                   */  "rscAutoFillItems11",
      /*  0057:0000                   */  "rscAutoFillItems12",
      /*  0058:0000                   */  "rscUnsupportedSheetType",
      /*  0059:0000                   */  "rscUnsupportedVBModule",
      /*  0060:0000                   */  "rscUnsupportedMacroSheet",
      /*  0061:0000                   */  "rscHiddenFormat",
      /*  0062:0000                   */  "rscCaptionHeaderText",
      /*  0063:0000                   */  "rscConfirmClearSelectedCells",
      /*  0064:0000                   */  "rscCaptionClearSelectedCells",
      /*  0065:0000                   */  "rscConfirmClearSelectedObjects",
      /*  0066:0000                   */  "rscCaptionClearSelectedObjects",
      /*  0067:0000                   */  "rscCaptionCellText",
      /*  0068:0000                   */  "rscCopyFormatsOverlappingRanges",
      /*  0069:0000                   */  "rscCopyingFormatsNewCells",
      /*  0070:0000                   */  "rscCaptionFormatPainter",
      /*  0071:0000                   */  "rscSheetNamePrompt",
      /*  0072:0000                   */  "rscMoveSheet",
      /*  0073:0000                   */  "rscCopySheet",
      /*  0074:0000                   */  "rscInsertWorksheet",
      /*  0075:0000                   */  "rscRenameSheet",
      /*  0076:0000                   */  "rscNoScriptOnRootSection",
      /*  0077:0000                   */  "rscNoScriptOnLeafSection",
      /*  0078:0000                   */  "rscNoScriptOnMultipleSections",
      /*  0079:0000                   */  "rscNoSectionSelected",
      /*  0080:0000                   */  "rscAutoFilterAll",
      /*  0081:0000                   */  "rscAutoFilterTop10",
      /*  0082:0000                   */  "rscAutoFilterCustom",
      /*  0083:0000                   */  "rscAutoFilterBlanks",
      /*  0084:0000                   */  "rscAutoFilterNonBlanks",
      /*  0085:0000                   */  "rscObjButtonText",
      /*  0086:0000                   */  "rscObjCheckBoxText",
      /*  0087:0000                   */  "rscObjRadioButtonText",
      /*  0088:0000                   */  "rscDefaultPrintHeader",
      /*  0089:0000                   */  "rscDefaultPrintFooter",
      /*  0090:0000                   */  "rscUndoEdit",
      /*  0091:0000                   */  "rscUndoEntry",
      /*  0092:0000                   */  "rscUndoArrayFormulaEntry",
      /*  0093:0000                   */  "rscUndoRowHeight",
      /*  0094:0000                   */  "rscUndoColumnWidth",
      /*  0095:0000                   */  "rscUndoFillRange",
      /*  0096:0000                   */  "rscUndoFillDown",
      /*  0097:0000                   */  "rscUndoFillRight",
      /*  0098:0000                   */  "rscUndoCopyRange",
      /*  0099:0000                   */  "rscUndoMoveRange",
      /*  0100:0000                   */  "rscUndoClearRange",
      /*  0101:0000                   */  "rscUndoFormatCells",
      /*  0102:0000                   */  "rscUndoCreateObject",
      /*  0103:0000                   */  "rscUndoEditObject",
      /*  0104:0000                   */  "rscUndoDeleteObject",
      /*  0105:0000                   */  "rscUndoEditSection",
      /*  0106:0000                   */  "",
      /*  0107:0000                   */  "rscEditCopy",
      /*  0108:0000                   */  "rscEditPaste",
      /*  0109:0000                   */  "rscEditPasteSpecial",
      /*  0110:0000                   */  "rscRange",
      /*  0111:0000                   */  "rscHeader",
      /*  0112:0000                   */  "rscDetail",
      /*  0113:0000                   */  "rscFooter",
      /*  0114:0000                   */  "",
      /*  0115:0000                   */  "rscParameter",
   };

   /**
    * Defines no keys beyond resourceKeys; it is a zero-length array rather than null.
    */
   protected static final String additionalKeys[] = new String[0];
   /**
    * Holds one entry per resourceKeys position, four to a row, with each row's comment giving the
    * indices it covers. Its 116 entries must match resourceKeys in count and order, because
    * getResourceData reads it with the same local index.
    */
   private static final String[] localizedData = new String[]
   {
      "", "", "", "",  // 0000:0000 - 0003:0000
      "", "", "", "",  // 0004:0000 - 0007:0000
      "", "", "", "",  // 0008:0000 - 0011:0000
      "", "", "", "",  // 0012:0000 - 0015:0000
      "", "", "", "",  // 0016:0000 - 0019:0000
      "", "", "", "",  // 0020:0000 - 0023:0000
      "", "", "", "",  // 0024:0000 - 0027:0000
      "", "", "", "",  // 0028:0000 - 0031:0000
      "", "", "", "",  // 0032:0000 - 0035:0000
      "", "", "", "",  // 0036:0000 - 0039:0000
      "", "", "", "",  // 0040:0000 - 0043:0000
      "", "", "", "",  // 0044:0000 - 0047:0000
      "", "", "", "",  // 0048:0000 - 0051:0000
      "", "", "", "",  // 0052:0000 - 0055:0000
      "", "", "", "",  // 0056:0000 - 0059:0000
      "", "", "", "",  // 0060:0000 - 0063:0000
      "", "", "", "",  // 0064:0000 - 0067:0000
      "", "", "", "",  // 0068:0000 - 0071:0000
      "", "", "", "",  // 0072:0000 - 0075:0000
      "", "", "", "",  // 0076:0000 - 0079:0000
      "", "", "", "",  // 0080:0000 - 0083:0000
      "", "", "", "",  // 0084:0000 - 0087:0000
      "", "", "", "",  // 0088:0000 - 0091:0000
      "", "", "", "",  // 0092:0000 - 0095:0000
      "", "", "", "",  // 0096:0000 - 0099:0000
      "", "", "", "",  // 0100:0000 - 0103:0000
      "", "", "", "",  // 0104:0000 - 0107:0000
      "", "", "", "",  // 0108:0000 - 0111:0000
      "", "", "", "",  // 0112:0000 - 0115:0000
   };

   /**
    * Assigned once when the class loads. The same id goes to the base constructor and serves as
    * the key when a ThreadLocale is asked for its instance.
    */
   private static int classGroupId = nextClassIndex();
   /**
    * Shared by all threads; each get and add on it runs inside a block synchronized on the cache
    * itself.
    */
   private static LocaleCache cache = new LocaleCache(4);

   /**
    * Builds a bare instance for this class group; getResources sets its locale afterwards through
    * m_lcidUI.
    */
   public SpreadsheetResources() { super(classGroupId); }

   public static SpreadsheetResources getResources(ThreadLocale threadObj) 
   { 
      // A null thread passes locale 0, which the two-argument overload replaces with the default
      // locale.
      return getResources(threadObj, null != threadObj ? threadObj.getUILocale() : 0);
   }

   public static SpreadsheetResources getResources(ThreadLocale threadObj, int localeID)
   {
      // A zero locale, for example from a thread whose UI locale is 0, is replaced by
      // LocaleUtil.getDefault() before any lookup.
      if (0 == localeID)
         localeID = LocaleUtil.getDefault();
      SpreadsheetResources resources = null;
      // The thread's own objects are checked first, with no lock taken. Without a thread this step
      // is skipped and the shared cache is used.
      LocaleBase localeObj = (null != threadObj) ? threadObj.getLocaleObj(classGroupId, 0, localeID) : null;

      if (null == localeObj)
      {
         // The check and the add run under one lock, so no other thread can create its own
         // instance for this locale between the get and the add.
         synchronized (cache)
         {
            localeObj = cache.get(0, localeID);
            if (null == localeObj)
            {
               // Any Throwable from the factory, errors included, leads to a plain instance, so a
               // lookup returns an object instead of failing.
               try {
                     resources = (SpreadsheetResources)(LocaleFactory.createLocalizedInstance(SpreadsheetResources.class, localeID));
                  }
               catch (Throwable ignored) {
                     resources = new SpreadsheetResources();
                  }
               // The requested locale is set on the instance before caching, for the fallback
               // instance as well.
               resources.m_lcidUI = localeID;
               cache.add(resources);
            }
            else
            {
               resources = (SpreadsheetResources)localeObj;
            }
         }            

         // Whether it came from the shared cache or was just created, the instance is handed to
         // the thread, so that thread's next lookup finds it without the lock.
         if (null != threadObj)
         {
            threadObj.addLocaleObj(resources);
         }
      }
      else
      {
         resources = (SpreadsheetResources)localeObj;
      }

      return resources;
   }

   @Override
   public String getResourceData(int index)
   {
      // localIndex receives the caller's index and 1<<30. A negative result means the index is not
      // in this table and null is returned; otherwise the localizedData entry at that position is
      // returned.
      int ui = localIndex(index, 1<<30);
      return (ui >= 0) ? localizedData[ui] : null;
   }
}
