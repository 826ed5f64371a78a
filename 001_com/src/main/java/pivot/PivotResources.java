/*
 * Supplies the pivot package's localized strings and hands out one resource object per UI locale.
 * A lookup first tries the thread's own locale objects, then a shared cache guarded by a lock.
 * Only if both miss does it build a localized instance, falling back to the base class if that
 * fails. A new object is tagged with its locale, cached, and attached to the thread, so later
 * calls on that thread skip the lock.
 */
package pivot;

import com.mirafen.util.LocaleUtil;
import com.mirafen.util.LocaleCache;
import com.mirafen.util.LocaleFactory;
import com.mirafen.util.LocalizedResources;
import com.mirafen.util.ThreadLocale;

/**
 * Localized string resources for the pivot package.
 */
public class PivotResources
    extends LocalizedResources implements LocalizedResources.UIClassGroup {
    protected static final String[] resourceKeys = {
        "rscPivot", "rscDefaultName", "rscPartialChange",
        "rscNoNullName", "rscNoFormulasAllowed", "rscCannotChangeThisPart",
        "", "rscCannotMoveDataToPage", "rscIllegalPivot",
        "rscDataFieldNotAvailable", "rscDuplicateFieldName",
        "rscDuplicateItemName", "rscInvalidFieldName",
        "rscInvalidItemName", "rscEndingLessThanStart",
        "rscIncrementNotPositive", "rscMustBeFieldGrid", "rscAllItemsHidden",
        "rscPageWrapCountInvalid", "rscDuplicateName", "rscInvalidName",
        "rscErrorMustUngroup", "rscDuplicateCalcName",
        "", "rscNoCustomTotalsAndCalcItems",
        "rscNoComplexSummariesAndCalcItems",
        "rscTwiceEnteredFieldsAndCalcItems", "rscNoMultipleFields",
        "rscFieldRequired", "rscInvalidF1DataSource", "rscExternalQueryFailed",
        "rscCannotGroup", "rscCannotUngroup", "rscCannotShowHideDetail",
        "rscCannotReorder", "rscCannotHide", "rscTooManyItems",
        "rscTooManyColumnItems", "rscDateRangeSeparator", "rscCannotAddCalcItems",
        "rscCannotUseCustomSubtotals", "rscFieldUsedMultipleTimes", "rscInvalidPivotRange",
        "rscTooManyRowsColumns", "rscCircularFields", "rscItemFormulaWithIndexName",
        "rscFieldNotInPageArea", "rscFieldNotCalcField", "rscFieldNotCalcItem",
        "rscInvalidSourceReference", "rscPivotRangesOverlap", "rscNotOverwritingValues",
        "rscCantMoveItemsWhenSorting", "rscCannotSummarizeCalcField", "rscPageAreaCursor",
        "rscRowAreaCursor", "rscColumnAreaCursor", "rscDataAreaCursor", "rscDeleteFieldCursor",
        "rscDragFieldCursor", "rscPageAllItemsTitle", "rscPageMultipleItemsTitle",
        "rscDateTypeTitles", "rscBaseItemPrevious", "rscBaseItemNext", "rscDropRowFields",
        "rscDropColumnFields", "rscDropPageFields", "rscDropDataItems"

    };

    protected static final String[] additionalKeys = {
    };

    private static final String[] resourceStrings = {
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
	};

    @Override
    public String getResourceData(int idOrIndex) {
        // localIndex maps the given id or index onto this table; a negative result returns null
        // instead of reading the array.
        int localIndex = localIndex(idOrIndex, 1073741824);
        return (localIndex >= 0) ? resourceStrings[localIndex] : null;
    }

    /**
     * Assigned once when the class loads. It is passed to the base constructor and also keys the
     * per-thread lookup.
     */
    private static int groupId = nextFeatureId();
    private static LocaleCache cache = new LocaleCache(4);

    public PivotResources() {
        super(groupId);
    }

    public static PivotResources getResources(final ThreadLocale ic) {
        // A null ThreadLocale passes locale 0, which the overload replaces with the default
        // locale.
        return getResources(ic, ((ic != null) ? ic.getUILocale() : 0));
    }

    public static PivotResources getResources(final ThreadLocale ic, int UILocale) {
        if (UILocale == 0) UILocale = LocaleUtil.getDefault();
        PivotResources rm = ((PivotResources) ((ic != null) ? ic.getLocaleObj(groupId, 0, UILocale) : null));
        if (rm == null) {
            // Locking the shared cache means one thread creates the instance for a locale while
            // any others wait and then find it in the cache.
            synchronized (cache) {
                rm = ((PivotResources) cache.get(0, UILocale));
                if (rm == null) {
                    try {
                        rm = ((PivotResources) LocaleFactory.createLocalizedInstance(PivotResources.class, UILocale));
                    } catch (Throwable t1) { //if anything goes wrong, fall back to the base resources
                        rm = new PivotResources();
                    }
                    // Tags the object with the requested locale before it is shared through the
                    // cache.
                    rm.m_lcidUI = UILocale;
                    cache.add(rm);
                }
            }
            // Attaching the object to the thread lets the next call on that thread return from the
            // first lookup without locking. With no ThreadLocale, only the shared cache holds it.
            if (ic != null) ic.addLocaleObj(rm);
        }

        return (rm);
    }
}
