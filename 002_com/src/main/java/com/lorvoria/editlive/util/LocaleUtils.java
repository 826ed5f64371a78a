/*
 * Turns underscore-separated locale strings into Locale objects and compares them with the locale
 * from Languages.getLocale(). isBritishEnglish runs a fixed set of such strings through isLocale,
 * which parses each one with parseLocale.
 */
package com.lorvoria.editlive.util;

import com.lorvoria.editlive.languages.Languages;

import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleUtils {
  public static Locale parseLocale(String sLocale) {
    Locale defaultLocale = Locale.getDefault();
    if (sLocale == null) return defaultLocale;
    StringTokenizer parser = new StringTokenizer(sLocale, "_");
    // Each missing part is filled from the default locale, in order. With a default of fr_CA, "en"
    // parses to en_CA, and an empty string yields the default locale's own parts.
    String language = getNextOrDefault(parser, defaultLocale.getLanguage());
    String country = getNextOrDefault(parser, defaultLocale.getCountry());
    String variant = getNextOrDefault(parser, defaultLocale.getVariant());
    Locale parsedLocale = new Locale(language, country, variant);
    return parsedLocale;
  }

  private static String getNextOrDefault(StringTokenizer st, String defaultValue) {
    if (st.hasMoreTokens()) {
      return st.nextToken();
    }
    return defaultValue;
  }
  
  public static boolean isLocale(String testLocale) {
    return Languages.getLocale().equals(LocaleUtils.parseLocale(testLocale));
  }
  
  /**
   * Checks if the current locale is a British English one.
   */
  public static boolean isBritishEnglish() {
    String[] britishEnglishLocales = {"en_GB", "en_BR", "en_AU"};

    for (int i = 0; i < britishEnglishLocales.length; i++) {
      if (isLocale(britishEnglishLocales[i])) return true;
    }

    return false;
  }
}
