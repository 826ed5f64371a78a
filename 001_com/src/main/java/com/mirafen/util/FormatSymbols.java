/*
 * Builds and caches the per-locale set of characters and keywords used when parsing number and
 * date format codes. The constructor fills every token either from localized resources for a known
 * regional UI locale or from built-in defaults, then derives the two special-character buffers
 * from those tokens, so initSpecialChars must run only after every token is set. getFormatSymbols
 * hands out instances keyed by format and UI locale ids, trying the thread's locale objects first
 * and then a shared cache, and builds a new instance only when both miss. Tokens compare by parse
 * weight rather than by raw character.
 */
package com.mirafen.util;

//
// Formatting info specific to a particular language
//
public class FormatSymbols extends LocaleBase {
	/**
	 * Each token pairs a character with its parse weight; the defaults use 'm' for both month and
	 * minute, so those two tokens get the same weight and compare equal.
	 */
	public CharToken m_ctDigit;
	public CharToken m_ctDigitIfNeeded;
	public CharToken m_ctDigitOrSpace;
	public CharToken m_ctScientific;
	public CharToken m_ctPercent;
	public CharToken m_ctFraction;
	public CharToken m_ctString;
	public CharToken m_ctText;
	public CharToken m_ctFill;
	public CharToken m_ctSkip;
	public CharToken m_ctLBracket;
	public CharToken m_ctRBracket;
	public CharToken m_ctYear;
	public CharToken m_ctMonth;
	public CharToken m_ctDay;
	public CharToken m_ctHour;
	public CharToken m_ctMinute;
	public CharToken m_ctSecond;
	public CharToken m_ctEraName;
	public CharToken m_ctEraYear;
	public CharToken m_ctFarEastDay;
	public CharToken m_ctThaiMonth;
	public CharToken m_ctThaiDay;
	public CharToken m_ctThaiYear;
	public CharToken m_ctThaiHour;
	public CharToken m_ctThaiMinute;
	public CharToken m_ctThaiSecond;
	public CharToken m_ctBhuddistYear;
	public CharToken m_ctThaiDigits;
	
   //
   // NOTE 1: these two character buffer tokens
   //		are strictly for optimization.
   //      They are used in the FormatParser
   //      to skip past characters for which parsing has
   //      already been handled.
   //		look for uses of m_cbSpecialChars and m_cbSpecialCharsDateTime.
   //
	
   //
   // minimum set of special chars in code
   //
   public CharBuffer m_cbSpecialChars;
   //
   // extra special chars if dates and times are included in this format
   //
   public CharBuffer m_cbSpecialCharsDateTime;
   /**
    * The date-time buffer is copied from the minimum buffer after its first seven entries only, so
    * it gets the bracket, quote, fill, skip, escape, General and separator characters but not the
    * digit, percent, decimal, thousands or currency characters appended further down. Moving the
    * copy or the appends changes what each buffer holds.
    */
   protected void initSpecialChars(LocaleSettings localesSettings) {
   	   m_cbSpecialChars = new CharBuffer();
   	   m_cbSpecialChars.append(m_ctLBracket);
	   m_cbSpecialChars.append(m_ctString);
	   m_cbSpecialChars.append(m_ctFill);
	   m_cbSpecialChars.append(m_ctSkip);
	   m_cbSpecialChars.append(localesSettings.m_ctUserEscape);
	   // Only the first character of the General keyword and of each AM/PM string is added, which
	   // is all a buffer for skipping characters needs.
	   m_cbSpecialChars.append(m_stGeneral.m_chars[0]);
	   m_cbSpecialChars.append(m_ctSeparator);
	   
	   m_cbSpecialCharsDateTime = new CharBuffer(m_cbSpecialChars); // always append these to the minimum set:
	   m_cbSpecialCharsDateTime.append(localesSettings.m_ctDateSeparator);
	   m_cbSpecialCharsDateTime.append(localesSettings.m_ctTimeSeparator);
	   m_cbSpecialCharsDateTime.append(localesSettings.m_stAMPM.m_chars[0]);
	   m_cbSpecialCharsDateTime.append(m_stEnglishAMPM.m_chars[0]);
	   m_cbSpecialCharsDateTime.append(m_ctHour);
	   m_cbSpecialCharsDateTime.append(m_ctMinute);
	   m_cbSpecialCharsDateTime.append(m_ctSecond);
	   m_cbSpecialCharsDateTime.append(m_ctYear);
	   m_cbSpecialCharsDateTime.append(m_ctMonth);
	   m_cbSpecialCharsDateTime.append(m_ctDay);
	   // Each optional date or era token is added only when its character is not 0xfffd.
	   if (m_ctEraName.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctEraName);
	   if (m_ctEraYear.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctEraYear);
	   if (m_ctFarEastDay.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctFarEastDay);
	   if (m_ctThaiMonth.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctThaiMonth);
	   if (m_ctThaiDay.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctThaiDay);
	   if (m_ctThaiYear.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctThaiYear);
	   if (m_ctThaiHour.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctThaiHour);
	   if (m_ctThaiMinute.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctThaiMinute);
	   if (m_ctThaiSecond.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctThaiSecond);
	   if (m_ctBhuddistYear.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctBhuddistYear);
	   
	   m_cbSpecialChars.append(m_ctDigit);
	   m_cbSpecialChars.append(m_ctDigitIfNeeded);
	   m_cbSpecialChars.append(m_ctDigitOrSpace);
	   m_cbSpecialChars.append(m_ctPercent);
	   m_cbSpecialChars.append(m_ctScientific);
	   m_cbSpecialChars.append(m_ctFraction);
	   m_cbSpecialChars.append(m_ctText);
	   m_cbSpecialChars.append(localesSettings.m_ctDecimalSeparator);
	   m_cbSpecialChars.append(localesSettings.m_ctThousandsSeparator);
	   m_cbSpecialChars.append(localesSettings.m_stCurrencySymbol.m_chars[0]);
	   
	   // The Thai digit token goes into the date-time buffer, not the minimum one.
	   if (m_ctThaiDigits.m_ch != 0xfffd) m_cbSpecialCharsDateTime.append(m_ctThaiDigits);
   }
   
	public CharArrayView m_stGeneral;
	/**
	 * Nine slots: eight color names followed by the generic "Color" keyword in the defaults.
	 */
	public CharArrayView[] m_colors = new CharArrayView[9];
	/**
	 * Two-character operators sit before the one-character operators they begin with, so a search
	 * in array order that takes the first hit finds "<=" ahead of "<".
	 */
	public CharArrayView m_formatOps[] = new CharArrayView[6];

	
	public CharToken m_ctSeparator;
	//
	// this doesn't vary by language at all
	//
	public CharArrayView m_stEnglishAMPM;
	public CharArrayView m_stEnglishAP;

	protected FormatSymbols(ThreadLocale threadLocale, LocaleSettings localeSettings) {
		// localeKind is set during class initialization, before any instance exists; it is the
		// same kind value getFormatSymbols passes to the thread lookup, along with the format and
		// UI locale ids.
		super(localeKind, localeSettings.m_lcidFormat, localeSettings.m_lcidUI);
		
		m_formatOps[0] = new CharArrayView(threadLocale, "<=");
		m_formatOps[1] = new CharArrayView(threadLocale, ">=");
		m_formatOps[2] = new CharArrayView(threadLocale, "<>");
		m_formatOps[3] = new CharArrayView(threadLocale, "<");
		m_formatOps[4] = new CharArrayView(threadLocale, "=");
		m_formatOps[5] = new CharArrayView(threadLocale, ">");											
		
		// Assigned ahead of both token branches because initSpecialChars reads m_stEnglishAMPM on
		// either path.
		m_stEnglishAMPM = new CharArrayView(threadLocale, "AM/PM");
		m_stEnglishAP = new CharArrayView(threadLocale, "A/P");
									
		// The localized path is tried only for a known regional UI locale; any other locale goes
		// straight to the defaults.
		if (LocaleUtil.isKnownRegionalLocale(localeSettings.m_lcidUI)) {
			try {
				app.resources2.LocalizedResources localizedResources = 
			        app.resources2.LocalizedResources.getResources(threadLocale, localeSettings.m_lcidUI);
				// Each number is a resource id passed unchanged to the localized lookup.
				m_ctDigit = localizedResources.getCharToken(threadLocale, 1073741827);
				m_ctDigitIfNeeded = localizedResources.getCharToken(threadLocale, 1073741828);
				m_ctDigitOrSpace = localizedResources.getCharToken(threadLocale, 1073741829);
				m_ctScientific = localizedResources.getCharToken(threadLocale, 1073741830);
				m_ctPercent = localizedResources.getCharToken(threadLocale, 1073741831);
				m_ctFraction = localizedResources.getCharToken(threadLocale, 1073741832);

				m_ctString = localizedResources.getCharToken(threadLocale, 1073741834);
				m_ctText = localizedResources.getCharToken(threadLocale, 1073741835);
				m_ctFill = localizedResources.getCharToken(threadLocale, 1073741836);
				m_ctSkip = localizedResources.getCharToken(threadLocale, 1073741837);
				m_ctLBracket = localizedResources.getCharToken(threadLocale, 1073741838);
				m_ctRBracket = localizedResources.getCharToken(threadLocale, 1073741839);

				m_ctYear = localizedResources.getCharToken(threadLocale, 1073741840);
				m_ctMonth = localizedResources.getCharToken(threadLocale, 1073741841);
				m_ctDay = localizedResources.getCharToken(threadLocale, 1073741842);

				m_ctHour = localizedResources.getCharToken(threadLocale, 1073741843);
				m_ctMinute = localizedResources.getCharToken(threadLocale, 1073741844);
				m_ctSecond = localizedResources.getCharToken(threadLocale, 1073741845);
				
				m_ctEraName = localizedResources.getCharToken(threadLocale, 1073741846);
				m_ctEraYear = localizedResources.getCharToken(threadLocale, 1073741847);
				m_ctFarEastDay = localizedResources.getCharToken(threadLocale, 1073741848);

				m_ctThaiMonth = localizedResources.getCharToken(threadLocale, 1073741851);
				m_ctThaiDay = localizedResources.getCharToken(threadLocale, 1073741852);
				m_ctThaiYear = localizedResources.getCharToken(threadLocale, 1073741853);
				m_ctThaiHour = localizedResources.getCharToken(threadLocale, 1073741854);
				m_ctThaiMinute = localizedResources.getCharToken(threadLocale, 1073741855);
				m_ctThaiSecond = localizedResources.getCharToken(threadLocale, 1073741856);
				m_ctBhuddistYear = localizedResources.getCharToken(threadLocale, 1073741850);
				
				m_ctThaiDigits = localizedResources.getCharToken(threadLocale, 1073741849);
				
				m_stGeneral = localizedResources.getStringToken(threadLocale, 1073741859);
				m_colors[0] = localizedResources.getStringToken(threadLocale, 1073741860);
				m_colors[1] = localizedResources.getStringToken(threadLocale, 1073741861);
				m_colors[2] = localizedResources.getStringToken(threadLocale, 1073741862);
				m_colors[3] = localizedResources.getStringToken(threadLocale, 1073741863);
				m_colors[4] = localizedResources.getStringToken(threadLocale, 1073741864);
				m_colors[5] = localizedResources.getStringToken(threadLocale, 1073741865);
				m_colors[6] = localizedResources.getStringToken(threadLocale, 1073741866);
				m_colors[7] = localizedResources.getStringToken(threadLocale, 1073741867);
				m_colors[8] = localizedResources.getStringToken(threadLocale, 1073741868);
				
				m_ctSeparator = localizedResources.getCharToken(threadLocale, 1073741869);

				// Called only after m_stGeneral and m_ctSeparator are set, since it reads both;
				// the return skips the defaults.
				initSpecialChars(localeSettings);
				return;
			} catch (Throwable except) {
			}
		}
		// Reached when the UI locale is not a known regional one, or when any Throwable was thrown
		// partway through the localized path; every token is assigned again here, so any value set
		// before the failure is replaced.
		m_ctDigit = new CharToken(threadLocale, '0');
		m_ctDigitIfNeeded = new CharToken(threadLocale, '#');
		m_ctDigitOrSpace = new CharToken(threadLocale, '?');
		m_ctScientific = new CharToken(threadLocale, 'E');
		m_ctPercent = new CharToken(threadLocale, '%');
		m_ctFraction = new CharToken(threadLocale, '/');

		m_ctString = new CharToken(threadLocale, '"');
		m_ctText = new CharToken(threadLocale, '@');
		m_ctFill = new CharToken(threadLocale, '*');
		m_ctSkip = new CharToken(threadLocale, '_');
		m_ctLBracket = new CharToken(threadLocale, '[');
		m_ctRBracket = new CharToken(threadLocale, ']');

		m_ctYear = new CharToken(threadLocale, 'y');
		m_ctMonth = new CharToken(threadLocale, 'm');
		m_ctDay = new CharToken(threadLocale, 'd');

		m_ctHour = new CharToken(threadLocale, 'h');
		m_ctMinute = new CharToken(threadLocale, 'm'); // note same as month
		m_ctSecond = new CharToken(threadLocale, 's');
		
		m_ctEraName = new CharToken(threadLocale, 'g');
		m_ctEraYear = new CharToken(threadLocale, 'e');
		m_ctFarEastDay = new CharToken(threadLocale, 'a');

		m_ctThaiMonth = new CharToken(threadLocale, 'ด');
		m_ctThaiDay = new CharToken(threadLocale, 'ว');
		m_ctThaiYear = new CharToken(threadLocale, 'ป');
		m_ctThaiHour = new CharToken(threadLocale, 'ช');
		m_ctThaiMinute = new CharToken(threadLocale, 'น');
		m_ctThaiSecond = new CharToken(threadLocale, 'ท');
		m_ctBhuddistYear = new CharToken(threadLocale, 'b');
		
		m_ctThaiDigits = new CharToken(threadLocale, 't');
		
		m_stGeneral = new CharArrayView(threadLocale, "General");
		m_colors[0] = new CharArrayView(threadLocale, "Black");
		m_colors[1] = new CharArrayView(threadLocale, "Blue");
		m_colors[2] = new CharArrayView(threadLocale, "Cyan");
		m_colors[3] = new CharArrayView(threadLocale, "Green");
		m_colors[4] = new CharArrayView(threadLocale, "Magenta");
		m_colors[5] = new CharArrayView(threadLocale, "Red");
		m_colors[6] = new CharArrayView(threadLocale, "White");
		m_colors[7] = new CharArrayView(threadLocale, "Yellow");
		m_colors[8] = new CharArrayView(threadLocale, "Color");

		// The separator is set last and initSpecialChars follows, matching the order used on the
		// localized path.
		m_ctSeparator = new CharToken(threadLocale, ';');
		initSpecialChars(localeSettings);

	}
	
	/**
	 * Shared by all threads and guarded by synchronizing on the cache object itself; created with
	 * 4 as its argument.
	 */
	private static LocaleCache formatCache = new LocaleCache(4);
	private static int localeKind = computeLocaleKind();
	
	/**
	 * Example: the first call on a thread for format id F and UI id U misses the thread lookup,
	 * misses formatCache, builds an instance, adds it to the cache and registers it with the
	 * thread. A second call on that thread returns from getLocaleObj without locking, and a call
	 * on another thread for F and U finds the cached instance inside the lock.
	 */
	public static FormatSymbols getFormatSymbols(ThreadLocale threadLocale, LocaleSettings localeSettings) {
		FormatSymbols fs = null;
		// With a null threadLocale the thread lookup is skipped and only the shared cache is
		// consulted.
		LocaleBase localeBase = (threadLocale != null)
			? threadLocale.getLocaleObj(localeKind, localeSettings.m_lcidFormat, localeSettings.m_lcidUI)
			: null;
		if (localeBase == null) {
			// Construction happens inside the lock, so threads that miss together for the same id
			// pair end up with a single instance.
			synchronized (formatCache) {
				localeBase = formatCache.get(localeSettings.m_lcidFormat, localeSettings.m_lcidUI);
				if (localeBase == null) {
					fs = new FormatSymbols(threadLocale, localeSettings);
					formatCache.add(fs);
				} else {
					fs = (FormatSymbols) localeBase;
				}
			}
			// Registration lets later calls on this thread be served without taking the cache
			// lock.
			if (threadLocale != null) {
				threadLocale.addLocaleObj(fs);
			}
		} else {
			// The cast relies on objects stored under localeKind being FormatSymbols instances.
			fs = (FormatSymbols) localeBase;
		}
		return fs;
	}
}
