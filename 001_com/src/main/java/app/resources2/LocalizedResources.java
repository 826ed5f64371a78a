/*
 * Localized resource set for one feature, looked up by UI locale id. getResources first asks the
 * caller's ThreadLocale, then a shared LocaleCache, and only then creates an instance through
 * LocaleFactory. The result is recorded in both places so later calls reuse it.
 */
package app.resources2;

import com.mirafen.util.LocaleBase;
import com.mirafen.util.LocaleCache;
import com.mirafen.util.LocaleFactory;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.ThreadLocale;

public class LocalizedResources extends com.mirafen.util.LocalizedResources implements com.mirafen.util.LocalizedResources.FeatureClassGroup {
    protected final static String[] resourceKeys = new String[] {
		"rscDocFontSerif","rscDocFontSansSerif","","rscFormatDigit","rscFormatDigitIfNeeded","rscFormatDigitOrSpace","rscFormatScientific","rscFormatPercent","rscFormatFraction","rscFormatChar","rscFormatString","rscFormatText","rscFormatFill","rscFormatSkip","rscFormatLBracket","rscFormatRBracket","rscFormatYear","rscFormatMonth","rscFormatDay","rscFormatHour","rscFormatMinute","rscFormatSecond","rscFormatEraName","rscFormatEraYear","rscFormatFarEastDay","rscFormatThaiNumber","rscFormatBhuddistYear","rscFormatThaiMonth","rscFormatThaiDay","rscFormatThaiYear","rscFormatThaiHour","rscFormatThaiMinute","rscFormatThaiSecond","rscFormatFarEastDigits","rscFormatArabicCalendar","rscFormatGeneral","rscFormatBlack","rscFormatBlue","rscFormatCyan","rscFormatGreen","rscFormatMagenta","rscFormatRed","rscFormatWhite","rscFormatYellow","rscFormatColor","rscFormatSeparator","rscValueTrue","rscValueFalse","rscValueErrorNull","rscValueErrorDiv0","rscValueErrorValue","rscValueErrorRef","rscValueErrorName","rscValueErrorNum","rscValueErrorNA",};

    protected final static String[] extraResourceKeys = new String[] {
		};

    
    private final static String[] resourceData = new String[] {
		"","","","","","","","","","","","","","","","","","","","",
		"","","","","","","","","","","","","","","","","","","","",
		"","","","","","","","","","","","","","",""};
		
    @Override
    public String getResourceData(final int resID) {
        // localIndex turns resID into a position in resourceData; a negative result gives null.
        final int index=localIndex(resID, 0x40000000);
        return (index >= 0 ? resourceData[index] : null );
    }

    /**
     * Assigned once when the class loads; it is the id under which getLocaleObj is asked for this
     * feature's instance.
     */
    private static int featureId = nextFeatureId();
    private static LocaleCache cache = new LocaleCache(4);

    public LocalizedResources(){ super(featureId); }
    /**
     * Passes the ThreadLocale's UI locale, or 0 when there is no ThreadLocale; the two-argument
     * form replaces 0 with the default locale.
     */
    public static LocalizedResources getResources( final ThreadLocale threadLocale ) {
        return getResources( threadLocale, (threadLocale != null ?threadLocale.getUILocale() : 0) );
    }    
        
    public static LocalizedResources getResources( final ThreadLocale threadLocale, final int m_lcidUI  ) {
        LocalizedResources localizeResources;
                
        int lcidUI = m_lcidUI;
        if (lcidUI == 0)        
            lcidUI = LocaleUtil.getDefault();                
        LocaleBase r = (threadLocale != null ? threadLocale.getLocaleObj(featureId, 0, lcidUI) : null);
        
        if (r == null) {               
            // The cache check and the creation happen under one lock, so callers that miss the
            // cache for the same locale id at the same time share one instance.
            synchronized( cache ) {                
                r = cache.get(0, lcidUI);
                if ( r == null) {
	                try {
					   localizeResources = (LocalizedResources)LocaleFactory.createLocalizedInstance(LocalizedResources.class, lcidUI);
					}
					catch (final Throwable e) {
					   localizeResources = new LocalizedResources();
					}
					// The id is set before the instance enters the cache, so the cached entry
					// carries the locale it was requested for.
					localizeResources.m_lcidUI = lcidUI;
					cache.add(localizeResources);
                } else
                    localizeResources = (LocalizedResources)r;
            }            
            // Registering with the thread lets the next call through the same ThreadLocale return
            // at the first lookup, without locking.
            if (threadLocale != null)
                threadLocale.addLocaleObj(localizeResources);             
        } else        
	        localizeResources = (LocalizedResources)r;
        return localizeResources;   
    }
}
