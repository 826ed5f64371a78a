package com.mirafen.util;

import java.util.HashMap;

/**
 * an abstract class for language handling issues
 */
public abstract class LocaleUtil {

    public static final int[] s_supportedLanguages = {};
    public static final int[] s_installedLanguages = {};
    public static final int[] s_enabledLanguages = {};

    public static boolean isAvailableUILocale(int uiLocale) {
        // UI strings in English are always present
        if ((uiLocale & 0x7ff) == 174) // en
        return true;
        try {
            if (Class.forName("" + getLanguage(uiLocale)) != null)
                return true;
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Group of flags and locale combinations used to create localized instances.
     */
    public static class ClassGroup {
        private boolean[] flags = new boolean[4];
        private HashMap codePage2LocaleID = new HashMap();

        /**
         * Creates a localized instance for the locale of the given code page.
         *
         * @param what The class to instantiate
         * @param codePage The code page whose locale is applied
         * @return The new instance
         * @throws InstantiationException
         * @throws IllegalAccessException
         */
        public Object createLocalizedInstance(Class what, short codePage)
                                                         throws InstantiationException, IllegalAccessException {
            return createLocalizedInstance(what, codePage2LocaleID(codePage));
        }

        /**
         * Always throws, no localized instance can be created.
         *
         * @param what The class to instantiate
         * @param localeID The locale to be applied
         * @return never returns normally
         * @throws InstantiationException
         * @throws IllegalAccessException always
         */
        public synchronized Object createLocalizedInstance(Class what, int localeID)
                                                         throws InstantiationException, IllegalAccessException {
            throw new IllegalAccessException();
        }

        /**
         * parameters set the four flags of the group
         *
         * @param U first flag
         * @param F second flag
         * @param G third flag
         * @param R fourth flag
         */
        public ClassGroup(boolean U, boolean F, boolean G, boolean R) {
            flags[0] = U;
            flags[1] = F;
            flags[2] = G;
            flags[3] = R;
        }
    }

    protected static final int letterValue(char c) {
        if (c <= 'z') {
            if (c >= 'a') {
                return c-'a'+1;
            } else if (c >= 'A' && c <= 'Z') {
                return c-'A'+1;
            }
        }
        return 0;
    }

    public static int language2LocaleID(String language) {
        // special cases
        if (language.length() > 2)
        if (language.equals(""))
            return 840;
        else
        if (language.equals(""))
            return 1864;
        else
        if (language.equals(""))
            return 1556;
        else
        if (language.equals(""))
            return 532;

        // letters from "a".."z" encoded here
        // first letter: bits 5..9
        // second letter: bits 0..4
        int res = (letterValue(language.charAt(0))<<5)
                |  letterValue(language.charAt(1))
                | (language.length()<=2 ? 0 : 1024);

        switch (res) {
            // "in" is mapped to "id"
            case 302:
                return 292;
            // "iw" is mapped to "he"
            case 311:
                return 261;
            // "ji" is mapped to "yi"
            case 329:
                return 809;
        }
        return res;
    }

    public static int country2LocaleID(String country) {
        if (country==null || country.length() == 0)
            return 0;
        return letterValue(country.charAt(0))<<16
            |  letterValue(country.charAt(1))<<11
            | (country.length()<=2 ? 0 : 2097152);
    }

    public static int sortOrder2LocaleID(short sortOrder) {
        return sortOrder<<22;
    }

    public static int makeLocaleID(String language, String country, short sortOrder) {
        int l = language2LocaleID(language);
        int c = (country==null || country.length()<=0) ? 0 : country2LocaleID(country);
        int s = sortOrder2LocaleID(sortOrder);

        // pt-BR and zh-HK/MO/TW use the extended language codes
        switch (l) {
            case 532: // pt
                if (c == 167936) // BR
                l = 1556;
            break;
            case 840: // zh
                switch (c) {
                    case 546816: // HK
                    case 882688: // MO
                    case 1357824: // TW
                    l = 1864;
                }
            break;
        }

        // combine sort order, language and country, use default country
        // if none is specified
        return l | (c != 0 ? c : getDefaultCountry(l)) | s;
    }

    /**
     * E.g. 1250 .. 1257, 874, 932, 936, 949, 950, 1361, 1253 ..
     */
    public static final short normalizeCodePage(short codePage) {
        if (codePage == 0)
            return getCodePage(getDefault());
        return codePage;
    }

    public static final int codePage2LocaleID(short codePage) {
        return (normalizeCodePage(codePage) & 0xFFFF) | 0x10000000;
    }

    public static final boolean isKnownRegionalLocale(int localeID) {
        return (localeID & 0xF0000000) == 0;
    }

    public static final boolean isKindOfFileLocale(int localeID) {
        return (localeID & 0xF0000000) == 0x40000000;
    }

    public static final boolean isFullyEncodedFileLocale(int localeID) {
        return (localeID & 0xF0010000) == 0x40000000;
    }

    public static final boolean isKindOfInitLocale(int localeID) {
        return (localeID & 0xF0000000) == 0x60000000;
    }

    public static boolean isAnyInternalLocale(int localeID) {
       int type =  (localeID & 0xF0000000);
        return type == 0x20000000 ||
               type == 0x40000000 ||
               type == 0x60000000;
    }

    public static boolean isKindOfRegionalLocale(int localeID) {
        return (localeID & 0x80000000) != 0 || ((localeID & 0xF0000000) == 0) ;
    }

    public static boolean isCodePageLocale(int localeID) {
        return (localeID & 0xF0000000) == 0x10000000;
    }

    /**
     * Decodes the language part of a locale id.
     */
    public static String getLanguage(int localeID) {
        switch (localeID & 2047) {
            case 0: return null;
            case 532: return "";
            case 840: return "";
            case 1556: return "";
            case 1864: return "";
            default:
                StringBuffer buf = new StringBuffer();
                buf.append((char)(((localeID&0x3E0)>>5)+'a'-1));
                buf.append((char)((localeID&31)+'a'-1));
                if ((localeID&0x400) != 0)
                    buf.append("");
                return buf.toString();
        }
    }

    /**
     * Decodes the country part of a locale id, empty if there is none.
     */
    public static String getCountry(int localeID) {
        if ((localeID&0x3FF800) == 0)
            return "";
        StringBuffer buf = new StringBuffer();
        buf.append((char)(((localeID&0x1F0000)>>16)+'A'-1));
        buf.append((char)(((localeID&0xF800)>>11)+'A'-1));
        if ((localeID&0x200000) != 0)
            buf.append("");
        return buf.toString();
    }

    /**
     * The result is in ISO format:
     * <lang>_<ctry>, or
     * <lang>, or
     * null if the locale id has no language
     */
    public static String getISOLanguage(int localeID) {
        if ((localeID&2047) == 0)
            return null;
        StringBuffer buf = new StringBuffer();
        buf.append((char)(((localeID&0x3E0)>>5)+'a'-1));
        buf.append((char)((localeID&31)+'a'-1));

        if ((localeID&0x3FF800) == 0
        ||  (localeID&0x200000) != 0) {
            switch (localeID & 2047) {
                case 532: buf.append(""); break;
                case 840: buf.append(""); break;
                case 1556: buf.append(""); break;
                case 1864: buf.append(""); break;
            }
        } else {
            buf.append('_');
            buf.append((char)(((localeID&0x1F0000)>>16)+'A'-1));
            buf.append((char)(((localeID&0xF800)>>11)+'A'-1));
        }
        return buf.toString();
    }

    /**
     * returns the code page of a locale id, 1200 if none is known
     */
    public static short getCodePage(int localeID) {
        if (isCodePageLocale(localeID))
            return (short)(localeID&0xFFFF);
        assert(isKnownRegionalLocale(localeID));
        assert((localeID & 0x07FF) != 0);
        char value = (char)(localeID & 0x07FF);

        // table of language / code page pairs
        for (int i = 0; i < "".length(); i+=2) {
            if (value == "".charAt(i))
                return (short)"".charAt(i+1);
        }
        return 1200;
    }

    /**
     * given an LCID, the function returns the default country locale id If the
     * id already has country information, this information gets returned
     */
    public static int getDefaultCountry(int localeId) {
        if ((localeId & 0x3FF800) != 0) {
            // LCID already has country information
            return (localeId & 0x3FF800);
        }
        assert(isKnownRegionalLocale(localeId));
        assert((localeId & 0x07FF) != 0);
        char value = (char)(localeId & 0x07FF);

        // table of language / country pairs
        for (int i = 0; i < "".length(); i+=2) {
            if (value == "".charAt(i))
                return (( (short)"".charAt(i+1)) << 11);
        }
       return 1415168; // US
    }

    /**
     * given a locale, the function returns a description of which
     * range of 16 bit character a string standard compare may optimize
     *
     * @param localeID The locale to be asked
     * @return bit mask for the code page of the locale
     */
    public static int getCodePageOptimizationRange(int localeID) {
        short codePage = isCodePageLocale(localeID) || isKnownRegionalLocale(localeID) ? getCodePage(localeID) : (short)1252;

        switch (codePage) {
            case 874:
                return 234884735;
            case 932: case 936: case 949: case 950: case 1361:
                return -16711697;
            case 1250:
            case 1252:
            case 1254:
            case 1257:
                return 16777807;
            case 1251:
                return 67110143;
            case 1253:
                return 57672703;
            case 1255:
                return 93324799;
            case 1256:
                return 100665087;
            case 1258:
                return 16778095;
            default:
                return 0;
        }
    }

    public static short getCharSet(short codePage) {
		codePage = normalizeCodePage(codePage);
		// table of charset / code page pairs
		for (int i = 1; i < "".length(); i += 2) {
			if (codePage == (short)"".charAt(i))
				return (short)"".charAt(i-1);
		}
		return 0;
	}
	
    public static short getFamily(short codePage) {
		codePage = normalizeCodePage(codePage);
		// table of code page / family pairs
		for (int i = 0; i < "".length(); i += 2) {
			if (codePage == (short)"".charAt(i))
				return (short)"".charAt(i+1);
		}

		return 0;
	}

   public static short getFamily(int locale) {
		return getFamily(getCodePage(locale));
	}

    public static int getCountryCode(int localeID) {
        if (!isKindOfRegionalLocale(localeID))
            return 1;
        if (!isKnownRegionalLocale(localeID))
            return 0;
        short country = (short)((localeID  & 0x3FF800) >> 11);

        // table of encoded country / country code pairs
        final String COUNTRY_CODES = "";

        for (int index = 0; index < COUNTRY_CODES.length(); index+=2) {
            if (country == (short)COUNTRY_CODES.charAt(index)) {
                return COUNTRY_CODES.charAt(index+1);
            }
        }
        return 0;
    }

    // locale info factory
    public static interface LocaleInfoFactory {

        public TextConverter getTextConverter(short codePage);

        public short[] getInstalledCodePages();

        public StringComparator getStringComparator(ThreadLocale threadLocale,
                                                    int formatLocale, int uiLocale);

        public LocaleSettings getBasicLocaleInfo(ThreadLocale threadLocale,
                                        				 int formatLocale, int uiLocale);
		
        public ExtendedLocaleInfo getExtendedLocaleInfo(ThreadLocale threadLocale,
                                        				 int formatLocale, int uiLocale);
		
        public double getFontScale(int uiLocale);

        public String getUIFont(int uiLocale);

        public String getDocFontSerif(int formatLocale);

        public String getDocFontSansSerif(int formatLocale);

        public String[] getUIFontList(int uiLocale);

        public String[] getDocFontListSerif(int formatLocale);

        public String[] getDocFontListSansSerif(int formatLocale);

        public int getDefault();
    }

    public static LocaleInfoFactory s_localeInfoFactory = null;

    public static synchronized void setDefaultLocaleInfoFactory() {
        if (s_localeInfoFactory == null) {
            s_localeInfoFactory = new DefaultLocaleInfoFactory();
        }
    }
	//--- font scale
    public static double getFontScale(int uiLocale) {
        return s_localeInfoFactory.getFontScale(uiLocale);
    }

    // --- fonts

    public static String getUIFont(int uiLocale) {
        return s_localeInfoFactory.getUIFont(uiLocale);
    }

    public static String getDocFontSerif(int formatLocale) {
        return s_localeInfoFactory.getDocFontSerif(formatLocale);
    }

    public static String getDocFontSansSerif(int formatLocale) {
        return s_localeInfoFactory.getDocFontSansSerif(formatLocale);
    }

    public static String[] getDocFontListSerif(int formatLocale) {
        return s_localeInfoFactory.getDocFontListSerif(formatLocale);
    }

    public static String[] getDocFontListSansSerif(int formatLocale) {
        return s_localeInfoFactory.getDocFontListSansSerif(formatLocale);
    }

	//--- locale info service

    public static LocaleSettings getBasicLocaleInfo(ThreadLocale threadLocale,
                                           				int formatLocale, int uiLocale) {
        return s_localeInfoFactory.getBasicLocaleInfo(threadLocale,
                                                      formatLocale, uiLocale);
    }

    public static LocaleSettings getBasicLocaleInfo(ThreadLocale threadLocale,
                                           				int locale) {
        return getBasicLocaleInfo(threadLocale, locale, locale);
    }

    public static LocaleSettings getBasicLocaleInfo(ThreadLocale threadLocale) {
        return getBasicLocaleInfo(threadLocale, threadLocale.getFormatLocale(),
                                  threadLocale.getUILocale());
    }

    public static ExtendedLocaleInfo getExtendedLocaleInfo(ThreadLocale threadLocale,
                                          				    int formatLocale, int uiLocale) {
        return s_localeInfoFactory.getExtendedLocaleInfo(threadLocale,
                                                      	 formatLocale, uiLocale);
    }
	//--- string comparison service

    public static StringComparator getStringComparator(ThreadLocale threadLocale,
                                              int formatLocale, int uiLocale) {
        return s_localeInfoFactory.getStringComparator(threadLocale,
                                          			   formatLocale, uiLocale);
    }

    public static StringComparator getStringComparator(ThreadLocale threadLocale) {
        return getStringComparator(threadLocale, threadLocale.getFormatLocale(),
                                   threadLocale.getUILocale());
    }

	//--- text decoder service

   public static TextConverter getTextConverter(short codePage) {
       return s_localeInfoFactory.getTextConverter(normalizeCodePage(codePage));
   }
    public static TextConverter getTextConverter(ThreadLocale threadLocale) {
        return s_localeInfoFactory.getTextConverter(getCodePage(threadLocale.getUILocale()));
    }
   public static short[] getSupportedCodePages() {
       return new short[]{};
   }

	//--- default locale info service

    public static int getDefault() {
        return s_localeInfoFactory.getDefault();
    }
    public static LocaleSettings getDefaultBasicLocaleInfo() {
        return getBasicLocaleInfo(null, 0, 0);
    }
	//--- default string comparison service

    public static StringComparator getDefaultStringComparator() {
        return getStringComparator(null, 0, 0);
    }

}
