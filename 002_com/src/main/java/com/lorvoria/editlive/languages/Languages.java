package com.lorvoria.editlive.languages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.LocaleUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * A class which provides language specific text strings to the editor
 * This class looks for string files in the com.lorvoria.editlive.languages
 * subpackage which will be made available depending on the jvm's
 * locale setting.
 */
public class Languages {

	private static final Log log = LogFactory.getLog(Languages.class);

	/**
	 * Whether a string missing from the current language bundle is looked up
	 * in the English bundle.
	 */
	static boolean _fallbackToEnglish = true;

	/**
	 * The English string bundle, used when no supported language bundle is available.
	 */
	private static final String FALLBACK_STRING_BUNDLE_NAME = "ELJStrings.properties";

	/**
	 * Both maps cache one bundle per class; the English map is never cleared, while _stringsMap is
	 * cleared by setLocale.
	 */
	private static Map _englishStringsMap = new HashMap();
	static Locale defaultLocale = Locale.getDefault();

	private static String sLocale = null;
	static Map _stringsMap = new HashMap();

	private static final Class INTERNAL_STRINGS = Languages.class;

	/**
	 * By default, don't place the actual string number inside the stringList
	 * messages.
	 */
	static boolean _outputStringNumber = false;

	final static List SUPPORTED_LANGUAGES = Collections.unmodifiableList(
		Arrays.asList(
			new String[] {
				"ar", // Arabic
				"ca", // Catalan
				"cs", // Czech
				"da", // Danish
				"de", // German
				"el", // Greek
				"es", // Spanish
				"fa", // Persian
				"fi", // Finnish
				"fr", // French
				"he", // Hebrew
				"hr", // Croatian
				"hu", // Hungarian
				"it", // Italian
				"ja", // Japanese
				"ko", // Korean
				"nl", // Dutch
				"nb", // Norwegian (bokmål)
				"pl", // Polish
				"pt", // Portuguese
				"pt_pt", // Portuguese (Portugal only)
				"ro", // Romanian
				"ru", // Russian
				"sk", // Slovak
				"sl", // Slovenian
				"sv", // Swedish
				"th", // Thai
				"tr", // Turkish
				"uk", // Ukrainian
				"zh", // Chinese (simplified)
				"zh_tw", // Chinese (traditional)
			}
		)
	);


	/**
	 * This method returns a string which is contained in the string list
	 * file.
	 *
	 * The method is used by passing in the unique id number of the string.
	 */
	public static String getString(int num) {
		return getString(num, INTERNAL_STRINGS);
	}



	/**
	 * may return null in case of missing resource
	 */
	public static String getString(int num, Class clazz) {
		// The bundle is cached on first use, so a later locale change takes effect only through
		// setLocale clearing the cache.
		ResourceBundle newStrings = createOrCacheBundle(clazz);
		try {
			return tryGetString(num, newStrings);
		} catch (MissingResourceException e) {
			return fallbackToEnglish(num, clazz);
		}
	}

	/**
	 * Format the given text with the result of getString(num)
	 */
	public static String getString(int num, String value) {
		return getString(num, value, INTERNAL_STRINGS);
	}

	/**
	 * Format the given text with the result of getString(num)
	 */
	public static String getString(int num, String value, Class clazz) {
		String[] args = { value };
		return getString(num, args, clazz);
	}

	/**
	 * Format the given text with the result of getString(num)
	 */
	public static String getString(int num, String[] args) {
		return getString(num, args, INTERNAL_STRINGS);
	}

	/**
	 * Format the given text with the result of getString(num)
	 */
	public static String getString(int num, String[] args, Class clazz) {
		// The string is used as a MessageFormat pattern, so single quotes and braces in it are
		// format syntax, not literal text.
		return MessageFormat.format(getString(num, clazz), args);
	}

	private static ResourceBundle createOrCacheBundle(Class clazz) {
		return createOrCacheBundle(clazz, getFilename(), _stringsMap);
	}

	private static ResourceBundle createOrCacheBundle(Class clazz, String languageName, Map stringsMap) {
		// A failed load caches null, and the later lookup then throws NullPointerException rather
		// than MissingResourceException.
		ResourceBundle bundle = (ResourceBundle)stringsMap.get(clazz);
		if (bundle == null) {
			bundle = init(clazz, languageName);
			stringsMap.put(clazz, bundle);
		}
		return bundle;

	}

	private static String tryGetString(int num, final ResourceBundle bundle) throws MissingResourceException {
		String sTemp = bundle.getString(String.valueOf(num));
		if (_outputStringNumber) {
			// insert the string number (with tag info if we can) into the stringList

			// check if it's html or text
			int indexOfP = sTemp.indexOf("<p");
			// The number is put just after the first tag opening with "<p"; for "<p class=x>Hi"
			// and 12 this gives "<p class=x>12: Hi". With no closing ">" the number goes at the
			// very start.
			if (indexOfP >= 0) {
				// just after the first html tag.
				int i = sTemp.indexOf(">", indexOfP);
				return sTemp.substring(0, i + 1) + String.valueOf(num) + ": " + sTemp.substring(i + 1);
			} else {
				// plain text insert
				return String.valueOf(num) + ": " + sTemp;
			} // end of else
		} // end of if ()
		return sTemp;
	}

	/**
	 * Returns null when fallback is off, and an empty string when English lacks the key as well.
	 */
	private static String fallbackToEnglish(int num, Class clazz) {
		if (!_fallbackToEnglish) {
			return null;
		}
		log.debug("Missing resource: "+num);
		ResourceBundle english = createOrCacheBundle(clazz, FALLBACK_STRING_BUNDLE_NAME, _englishStringsMap);
		try {
			return english.getString(String.valueOf(num));
		} catch (MissingResourceException ex) {
			return "";   // may return "" if all fails!
		} // end of try-catch
	}

	/**
	 * This method initialises the string file with the given name. If it can't be
	 * loaded the English version of the String file is used.
	 */
	private static ResourceBundle init(Class clazz, String name) {
		try {
			return doStringLoad(clazz, name);
		} catch (Exception e) {
			System.err.println("Failed to initialise languages properties.");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get the filename to use based on the locale of the current jvm,
	 * and settings made with setLocale.
	 */
	private static String getFilename() {
		// get the language code.(e.g. en, fr, nl etc.)
		final Locale l = getLocale();

		String name = null;
		// A locale set through setLocale wins over the JVM locale; either way an unsupported
		// language gives the English file.
		if (sLocale!=null) {
			name = getPropertiesFileNameForLanguage(sLocale);
		}
		if (name==null) {
			name = getPropertiesFileNameForLanguage(l.toString());
		}

		if (name == null) { // language not supported
			name = FALLBACK_STRING_BUNDLE_NAME;
		}
		return name;
	}

	static ResourceBundle doStringLoad(Class clazz, String name) throws Exception {

		// Any failure, including a missing file giving a null stream, falls back to English; a
		// failure there propagates to init, which returns null.
		try {
			return loadStringResourceBundle(clazz, name);
		} catch (Throwable t) {
			// fall back to the English bundle
			log.error("Unable to load language strings, falling back to english");
			log.debug("Exception while loading "+name, t);
			return loadStringResourceBundle(clazz, FALLBACK_STRING_BUNDLE_NAME);
		}
	}

	private static ResourceBundle loadStringResourceBundle(Class clazz, String name) throws IOException {
		if (log.isDebugEnabled()) {
			String message = "Loading language strings from " + name;
			if (clazz.getPackage() != null) {
				message += " in package " + clazz.getPackage().getName();
			}
			log.debug(message);
		}

		return new PropertyResourceBundle(clazz.getResourceAsStream(name));
	}

	/**
	 * This method maps the locale to the correct properties file. Users can have
	 * different country codes but still speak the same language. For example
	 * Canadian French is FR_CA but still means that French should be used.
	 */
	protected static String getPropertiesFileNameForLanguage(String requestedLanguage) {
		// Tries the full code first, then only the language part: "fr_CA" becomes "fr_ca", which
		// is unsupported, then "fr". "pt_pt" and "zh_tw" match on the full code.
		requestedLanguage = getSupportedLanguageCode(requestedLanguage);

		if (SUPPORTED_LANGUAGES.contains(requestedLanguage)) {
			return "ELJStrings_" + requestedLanguage + ".properties";
		}

		// support requested locale codes such as fr_ca => fr
		if (requestedLanguage.indexOf('_') > 0) {
			requestedLanguage = requestedLanguage.substring(0, requestedLanguage.indexOf('_'));
		}

		if (SUPPORTED_LANGUAGES.contains(requestedLanguage)) {
			return "ELJStrings_" + requestedLanguage + ".properties";
		}

		// no supported properties files found
		return null;
	}

	/**
	 * Convert the code to a supported locale code ignoring case.
	 * Supports deviations from ISO standards e.g. zh_hk => zh_tw, no => nb.
	 */
	private static String getSupportedLanguageCode(String requestedLanguage) {
		// make it lowercase, so it can handle cases such as ar_EG or zh_HK :-)
		requestedLanguage = requestedLanguage.toLowerCase();

		if (requestedLanguage.equals("zh_hk")) {
			// hong-kongese use the same characters and laguage file as traditional chinese
			requestedLanguage = "zh_tw";

		} else if (requestedLanguage.equals("iw")) {
			// old hebrew
			requestedLanguage = "he";

		} else if (requestedLanguage.equals("no") || requestedLanguage.equals("nn") || requestedLanguage.equals("nn_no")) {
			// norwegian bokmaal and nynorsk use the same language file
			requestedLanguage = "nb";
		}

		return requestedLanguage;
	}

	/**
	 * Get the locale to use to support editing content in the given locale.
	 */
	public static Locale getLocale() {
		// reset defaultLocale if a locale has been set
		if (sLocale != null) {
			// Setting a locale also replaces defaultLocale for good, so it persists even without
			// sLocale.
			defaultLocale = LocaleUtils.parseLocale(sLocale);
		}
		return defaultLocale;
	}

	/**
	 * Reset the language being used. Format is
	 * en_us,en_us+
	 * @param loc
	 */
	public static void setLocale(String loc) {
		if (loc != null) {
			// A trailing "+" turns on string numbers in output, so "fr+" selects French with
			// numbered strings.
			if (loc.endsWith("+")) {
				_outputStringNumber = true;
				loc = loc.substring(0, loc.length() - 1);
			} else {
				_outputStringNumber = false;
			}
			sLocale = loc;
			// Clearing the cache makes the next lookup load the new language; this also drops any
			// bundle set through setCustomResourceBundle.
			_stringsMap.clear();
		}
	}


	/**
	 * This method allows calling code to set a custom bundle to be used to retrieve the language strings.
	 * The normal functionality of determining the language using the locale is ignored.
	 */
	public static void setCustomResourceBundle(ResourceBundle b) {
		// The custom bundle stays in use only until the next setLocale with a non-null value.
		_stringsMap.put(INTERNAL_STRINGS, b);
	}

	/**
	 * This method determines the best language to use for the interface. If the requested
	 * language has no string files, 'en' is used.
	 *
	 * The 2-letter ISO code of the locale to use will be returned (sometimes followed by '_cc').
	 */
	public static String getUserInterfaceLanguage() {

		String localeString;
		if (sLocale != null) {
			localeString = sLocale;
		} else {
			// Without a set locale only the language part is used, so a JVM locale of zh_TW gives
			// "zh", not "zh_tw".
			localeString = defaultLocale.getLanguage();
		}

		localeString = getSupportedLanguageCode(localeString);

		if (SUPPORTED_LANGUAGES.contains(localeString)) {
			return localeString;
		} else if (localeString.indexOf('_') > 0 && SUPPORTED_LANGUAGES.contains(localeString.substring(0, localeString.indexOf('_')))) {
			return localeString.substring(0, localeString.indexOf('_'));
		} else {
			return "en";
		}
	}

}
