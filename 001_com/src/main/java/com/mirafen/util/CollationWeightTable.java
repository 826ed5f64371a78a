package com.mirafen.util;

public class CollationWeightTable extends CompareFlags {
    @Override
    protected void initCharRanges() {
        // Basic Latin through Combining Diacritical Marks  0000-036F
        addRange('\u0000', '\u036f', "");
        
        // Latin Extended Additional  1E00-1EFF
        addRange('\u1e00', '\u1eff', "");

        // General Punctuation  2000-206F
        // Superscripts and Subscripts  2070-209F
        // Currency Symbols  20A0-20CF
        // Combining Diacritical Marks for Symbols  20D0-20FF
        // Letterlike Symbols  2100-214F
        // Number Forms  2150-218F
        // Arrows  2190-21FF
        // Mathematical Operators  2200-22FF
        // Miscellaneous Technical  2300-23FF
        // Control Pictures  2400-243F
        // Optical Character Recognition  2440-245F
        // Enclosed Alphanumerics  2460-24FF
        // Box Drawing  2500-257F
        // Block Elements  2580-259F
        // Geometric Shapes  25A0-25FF
        // Miscellaneous Symbols (first part)  2600-267F
        addRange('\u2000', '\u267f', "");

        // Dingbats  2700-27BF
        addRange('\u2700', '\u27bf', "");

        // Braille 2800-28FF
        addRange('\u2800', '\u28ff', "");
        
        // Alphabetic Presentation Forms  FB00-FB4F
        addRange('\ufb00', '\ufb4f', "");
        
        // Combining Half Marks  FE20-FE2F
        addRange('\ufe20', '\ufe2f', "");

        // Small Form Variants  FE50-FE6F
        addRange('\ufe50', '\ufe6f', "");

        // Halfwidth and Fullwidth Forms  FF00-FFEF
        addRange('\uff00', '\uffef', "");

        addChars("");
        addExtra("");
    }


    public static CollationWeightTable getWeightTable(ThreadLocale threadLocale) {
        return getWeightTable(threadLocale, threadLocale == null ? 0 :  threadLocale.getUILocale());
    }

    public static CollationWeightTable getWeightTable(ThreadLocale threadLocale, int locale) {
        CollationWeightTable weightTable = null;
        
        if (locale == 0) 
            locale = LocaleUtil.getDefault();
        
        // fall back to a fixed locale when the requested one is not regional
        if (!LocaleUtil.isKindOfRegionalLocale(locale)) 
            locale = 1415342;
        
        LocaleBase l = (threadLocale == null) ? null : threadLocale.getLocaleObj(getObjType(), locale, locale );
        if (l == null) {    
            try {  
                weightTable = (CollationWeightTable)LocaleFactory.createLocalizedInstance(CollationWeightTable.class, locale);  
            }
            catch (Throwable e) { 
                weightTable = new CollationWeightTable();                
            }
            
            weightTable.init(locale);
            if (threadLocale != null) 
                threadLocale.addLocaleObj(weightTable);
        }
        else
            weightTable = (CollationWeightTable)l;

        return weightTable;
    }
    

}
