/*
 * Static helpers shared across the client: Y/N flag conversion, string counting, padding, trimming
 * and mask formatting, rounding, conversions between twips, points, pixels and character widths,
 * Swing text and cell-width measuring, file copying, HTML-to-plain-text length, and naming rules
 * for Excel sheets and file names. The static storedData map works as a process-wide cache.
 * getMonthFromLocalString keeps its month table there under "months", and getStringBounds keeps a
 * reusable JLabel there under "labelformeasure". The mask helpers build on rtrim and
 * getMaskLiterals. getRealLineCount relies on getTextHeight and roundUp, and calcRowHeight builds
 * on both.
 */
package com.zalvorio.ClientServer.Utilities;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.Formula.Address;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.text.AttributedString;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.ss.usermodel.Workbook;

public class CommonUtilities {

	/**
	 * Shared SansSerif fonts at 9, 11 and 14 points, for callers to reuse instead of creating new
	 * Font objects.
	 */
	public static final Font smallFont = new Font("SansSerif", Font.PLAIN, 9);
	public static final Font standardFont = new Font("SansSerif", Font.PLAIN, 11);
	public static final Font standardFontBold = new Font("SansSerif", Font.BOLD, 11);
	public static final Font largeFont = new Font("SansSerif", Font.BOLD, 14);
	public static final Font largeFontBold = new Font("SansSerif", Font.BOLD, 14);

	/**
	 * Process-wide key/value cache whose keys compare in natural, case-sensitive String order;
	 * entries stay until removed, and this class itself uses the keys "months" and
	 * "labelformeasure".
	 */
	public static TreeMap<String,Object> storedData = new TreeMap<String,Object>();

	public static void addStoredData(String key, Object data){
		storedData.put(key, data);
	}

	public static void removeStoredData(String key){
		storedData.remove(key);
	}

	public static Object getStoredData(String key){
		return storedData.get(key);
	}

	/**
	 * True only when the trimmed value is "Y" in either case, so " y " gives true while null,
	 * empty, "N" or any other text gives false.
	 */
	public static boolean YNToBoolean(String yn){
		if (yn == null) return false;
		if (yn.length() < 1) return false;
		if (yn.trim().equalsIgnoreCase("Y")) return true;
		return false;
	}

	public static String BooleanToYN(boolean yn){
		if (yn) return "Y";
		return "N";
	}

	/**
	 * Counts non-overlapping matches because each search resumes just past the previous match:
	 * "aaaa" with "aa" gives 2. An empty sub is found once at index 0, and the length test then
	 * ends the loop, so the result is 1.
	 */
	public static int noStringsInString(String main, String sub) {
		int nocc = 0;
		int i = 0;
		int from = 0;
		do {
			i = main.indexOf(sub, from);
			if (i >= 0) {
				nocc++;
				from = i+sub.length();
			}
		} while (i >= 0 && sub.length() > 0);
		return nocc;
	}

	/**
	 * Builds the class name, the message when present, then one line per stack frame, each ended
	 * by CRLF; causes are not included, and null gives an empty string.
	 */
	public static String ExceptionToString(Throwable ex){
		if (ex == null) return "";
		
		StringBuilder sb = new StringBuilder();

		sb.append(ex.getClass().getName()).append("\r\n");
		if (ex.getMessage() != null) {
			sb.append(ex.getMessage()).append("\r\n");
		}
		StackTraceElement[] ea = ex.getStackTrace();
		if (ea != null && ea.length > 0) {
			for (int i = 0; i < ea.length; i++) {
				sb.append(ea[i].toString()).append("\r\n");
			}
		}
		return sb.toString();
	}

	public static String getMaskedString(String base, String mask) {
		return getMaskedString(base, mask, false);
	}

	/**
	 * Returns base untouched when mask or base is null or blank. Otherwise the right-trimmed base
	 * holds only data characters and the formatter inserts the mask's literals, so mask "##-##"
	 * turns "1234" into "12-34". Any formatter exception, such as a character the mask rejects,
	 * falls back to the right-trimmed base.
	 */
	public static String getMaskedString(String base, String mask, boolean allowWildcard) {
		if (mask == null) {
			return base;
		}
		if (mask.trim().length() == 0) {
			return base;
		}
		if (base == null) {
			return base;
		}
		if (base.trim().length() == 0) {
			return base;
		}
		try {
			MaskFormatter mf;
			if (allowWildcard) {
				mf = new WildcardMaskFormatter(mask.trim());
			} else {
				mf = new MaskFormatter(mask.trim());
			}
			mf.setValueContainsLiteralCharacters(false);
			return mf.valueToString(rtrim(base));
		} catch (Exception ex) {
			return rtrim(base);
		}
	}

	/**
	 * Cache of literal lists keyed by the exact, untrimmed mask; callers receive the cached list
	 * itself, so changing it changes later results for that mask.
	 */
	private static TreeMap<String,ArrayList<Character>> maskLiterals = new TreeMap<String,ArrayList<Character>>();
	public static ArrayList<Character> getMaskLiterals(String mask) {
		if (mask == null) {return new ArrayList<Character>();}
		if (mask.trim().length() == 0) {return new ArrayList<Character>();}
		ArrayList<Character> literals = maskLiterals.get(mask);
		if (literals != null) {
			return literals;
		}
		literals = new ArrayList<Character>();
		// Only the characters . - ) ( | count as literals, kept in mask order with repeats, so
		// "(###) ###-####" yields '(', ')', '-'.
		for (int i=0; i< mask.length(); i++) {
			if ((mask.charAt(i) == '.') ||
			    (mask.charAt(i) == '-') ||
			    (mask.charAt(i) == ')') ||
			    (mask.charAt(i) == '(') ||
			    (mask.charAt(i) == '|')) {
				literals.add(mask.charAt(i));
			}
		}
		maskLiterals.put(mask, literals);
		return literals;
	}

	/**
	 * Alternately right-trims and drops one trailing literal until the last character is neither:
	 * "12- " becomes "12-" and then "12" for a mask using '-'. A null or blank mask or a null item
	 * returns the item as given.
	 */
	public static String stripTrailingMaskLiterals(String maskedItem, String mask) {
		if (mask == null) return maskedItem;
		if (mask.trim().length() == 0) return maskedItem;
		if (maskedItem == null) return maskedItem;

		ArrayList<Character> literals = getMaskLiterals(mask);

		String strippedItem = rtrim(maskedItem);
		while (strippedItem.length() > 0) {
			char l = strippedItem.charAt(strippedItem.length()-1);
			if (!literals.contains(l)) {
				break;
			}
			strippedItem = rtrim(strippedItem.substring(0, strippedItem.length()-1));
		}
		return strippedItem;
	}

	/**
	 * Removes every occurrence of the separator character and keeps all other characters in order.
	 */
	public static String stripMask(String masked, char separator) {
		StringBuilder stripped = new StringBuilder();
		for (int i=0; i<masked.length(); i++) {
			if (masked.charAt(i) != separator) {
				stripped.append(masked.charAt(i));
			}
		}
		return stripped.toString();
	}

	/**
	 * Accepts only ASCII '0' to '9' (codes 48 to 57), so signs, decimal points and non-ASCII
	 * digits fail; null and empty give false.
	 */
	public static boolean isAllNumerics(String in) {
		if (in == null) return false;
		if (in.length() == 0) return false;
		for (int i=0; i<in.length(); i++) {
			if ((in.charAt(i) < 48 ) || (in.charAt(i) > 57)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts ASCII letters, digits and the hyphen; because of the * quantifier an empty string
	 * gives true.
	 */
	public static boolean isAllAlphaNumerics(String in) {
		return in.matches("[\\p{Alnum}[\\-]]*");
	}

	/**
	 * A hash of the string char by char, ignoring case as equalsIgnoreCase compares, so strings
	 * equal by it hash alike. A null string hashes to 0.
	 */
	public static int ignoreCaseHashCode(String str) {
		int h = 0;
		if (str == null)
			return h;
		for (int i=0; i<str.length(); i++) {
			// Multiplying by 31 as String.hashCode does means a lower-case ASCII string hashes to
			// its own hashCode, so "AbC" and "abc" both give "abc".hashCode().
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(str.charAt(i)));
		}
		return h;
	}

	/**
	 * Tests each one-character substring for x, so only a one-character x can be counted: "a,b,c"
	 * with "," gives 2, and an empty x counts every character.
	 */
	public static int getOccurrencesCount(String str, String x) {
		int o = 0;
		for (int i=0; i<str.length(); i++) {
			String ss = str.substring(i, i+1);
			if (ss.indexOf(x) >= 0) {
				o++;
			}
		}
		return o;
	}

	/**
	 * Drops characters equal to x one at a time, so only a one-character x is removed; a longer x
	 * that occurs leaves the text unchanged, and so does an empty x.
	 */
	public static String strip(String str, String x) {
		if (!str.contains(x)) return str;
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<str.length(); i++) {
			String ss = str.substring(i, i+1);
			if (!ss.equals(x)) {
				sb.append(ss);
			}
		}
		return sb.toString();
	}

	public static String rtrim(String str) {
		if (str == null) return str;
		if (str.length() == 0) return str;
		// Fast path: a last character above the space code cannot be trailing whitespace, so the
		// regex is skipped.
		if (str.charAt(str.length()-1) > 32) return str;
		// Removes the trailing run of regex whitespace (space, tab, line feed, carriage return,
		// form feed, vertical tab), so "ab \t" becomes "ab".
		return str.replaceAll("\\s+$", "");
	}

	/**
	 * NaN and infinities give 0. BigDecimal.valueOf works from the decimal text of the double, so
	 * 2.675 rounds to 2.68 rather than following its binary value down. HALF_UP sends -2.5 to -3,
	 * and negative decimals round to tens or hundreds: 1234.5 with -2 gives 1200.0.
	 */
	public static double round(double amount, int decimals) {
		if (Double.isNaN(amount) || Double.isInfinite(amount)) {
			return 0;
		}
		try {
			return BigDecimal.valueOf(amount).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
		} catch (Exception ex) {
			return amount;
		}
	}
	
	/**
	 * Same rounding as the double overload, starting from a BigDecimal, which cannot hold NaN or
	 * infinity.
	 */
	public static double round(BigDecimal amount, int decimals) {
		try {
			return amount.setScale(decimals, RoundingMode.HALF_UP).doubleValue();
		} catch (Exception ex) {
			return amount.doubleValue();
		}
	}

	/**
	 * RoundingMode.UP moves away from zero, so 1.201 to two decimals gives 1.21 and -1.201 gives
	 * -1.21. With 0 decimals this acts as a ceiling for positive values.
	 */
	public static double roundUp(double amount, int decimals) {
		if (Double.isNaN(amount) || Double.isInfinite(amount)) {
			return 0;
		}
		try {
			return BigDecimal.valueOf(amount).setScale(decimals, RoundingMode.UP).doubleValue();
		} catch (Exception ex) {
			return amount;
		}
	}

	/**
	 * Prepends the whole pad until the length is reached, so a multi-character pad can overshoot:
	 * "7" with "ab" to 4 gives "abab7". An empty pad returns the input, since it could never grow.
	 */
	public static String lpad(String in, String pad, int length) {
		StringBuilder ins = new StringBuilder(in);
		if (pad.length() == 0) return in;
		while (ins.length() < length) {
			ins.insert(0, pad);
		}
		return ins.toString();
	}

	/**
	 * Appends the whole pad until the length is reached, so "7" with "ab" to 4 gives "7abab"; an
	 * empty pad returns the input.
	 */
	public static String rpad(String in, String pad, int length) {
		StringBuilder ins = new StringBuilder(in);
		if (pad.length() == 0) return in;
		while (ins.length() < length) {
			ins.append(pad);
		}
		return ins.toString();
	}

	/**
	 * Zero or negative counts give an empty string.
	 */
	public static String repeat(String s, int noTimes) {
		if (noTimes <=0) return "";
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<noTimes; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Returns only the leading run of ASCII digits: "123abc45" gives "123" and "-5" gives an empty
	 * string.
	 */
	public static String getNumberString(String string) {
		StringBuilder sb = new StringBuilder();
		String checkDigits = "0123456789";
		for (int i=0; i<string.length(); i++) {
			String candidate = string.substring(i,i+1);
			if (checkDigits.indexOf(candidate) >= 0) {
				sb.append(candidate);
			} else {
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Null dates or an end before the start give "00:00:00".
	 */
	public static String calcDurationHHMMSS(Date startDate, Date endDate){
		if (endDate == null || startDate == null) {
			return "00:00:00";
		}
		if (startDate.getTime() > endDate.getTime()) {
			return "00:00:00";
		}

		int secs;
		int hrs;
		int mins;
		// Milliseconds are truncated to whole seconds and hours are not wrapped at 24: 3723500 ms
		// gives 3723 s, that is 1 h, 2 min, 3 s, so "01:02:03"; 100 hours gives "100:00:00".
		secs = (int)((endDate.getTime() - startDate.getTime()) / 1000);
		hrs = secs / 3600;
		secs = secs - hrs * 3600;
		mins = secs / 60;
		secs = secs - mins * 60;
		return lpad(Integer.toString(hrs), "0", 2) + ":" + lpad(Integer.toString(mins), "0", 2) + ":" + lpad(Integer.toString(secs), "0", 2);
	}

	/**
	 * Returns a zero-based month index as Calendar uses, or -1 for blank or unknown text. The full
	 * and short names come from the translator once and are cached under "months", so later calls
	 * reuse the first translator's names.
	 */
	public static int getMonthFromLocalString(String month, MessageTranslator translator, Locale locale) {
		if (month == null) return -1;
		if (month.trim().length() == 0) return -1;
		TreeMap<String, Integer> months = new TreeMap<String, Integer>();
		Object o = getStoredData("months");
		if (o != null && o instanceof TreeMap) {
			months = (TreeMap<String, Integer>)o;
		} else {
			months.put(translator.getLocalName("january"),0);
			months.put(translator.getLocalName("february"),1);
			months.put(translator.getLocalName("march"),2);
			months.put(translator.getLocalName("april"),3);
			months.put(translator.getLocalName("may"),4);
			months.put(translator.getLocalName("june"),5);
			months.put(translator.getLocalName("july"),6);
			months.put(translator.getLocalName("august"),7);
			months.put(translator.getLocalName("september"),8);
			months.put(translator.getLocalName("october"),9);
			months.put(translator.getLocalName("november"),10);
			months.put(translator.getLocalName("december"),11);
			months.put(translator.getLocalName("jan"),0);
			months.put(translator.getLocalName("feb"),1);
			months.put(translator.getLocalName("mar"),2);
			months.put(translator.getLocalName("apr"),3);
			months.put(translator.getLocalName("may"),4);
			months.put(translator.getLocalName("jun"),5);
			months.put(translator.getLocalName("jul"),6);
			months.put(translator.getLocalName("aug"),7);
			months.put(translator.getLocalName("sep"),8);
			months.put(translator.getLocalName("oct"),9);
			months.put(translator.getLocalName("nov"),10);
			months.put(translator.getLocalName("dec"),11);
			addStoredData("months", months);
		}

		// An exact match on the trimmed, lower-cased text wins first. Otherwise the first key, in
		// alphabetical TreeMap order, found inside the lower-cased text decides: if the translator
		// returns "mar" and "march", "March total" matches "mar" and gives 2. Keys are compared as
		// the translator returned them.
		if (months.containsKey(month.trim().toLowerCase())) {
			return months.get(month.trim().toLowerCase());
		} else {
			for (String mth : months.keySet()) {
				if (month.toLowerCase().contains(mth)) {
					return months.get(mth);
				}
			}
		}
		return -1;
	}

	/**
	 * Gives an empty string for an unknown month or year -1; otherwise the last day of that month
	 * as a long date in the given locale.
	 */
	public static String getLastDayOfMonth(String month, Year year, MessageTranslator translator, Locale locale) {
		int mth = getMonthFromLocalString(month, translator, locale);
		if (mth < 0) return "";
		if (year.getYearInt() == -1) return "";
		Calendar cal = Calendar.getInstance();
		// Day 1 is set together with year and month so a current day such as 31 cannot roll a
		// short month into the next; getActualMaximum then reflects that month, for example 29 for
		// February in a leap year.
		cal.set(year.getYearInt(), mth, 1);
		int lastDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
		Date date = cal.getTime();
		return DateFormat.getDateInstance(DateFormat.LONG, locale).format(date);
	}

	/**
	 * Result has the input's length; each element's toString is taken, so a null element throws.
	 */
	public static String[] toStringArray(Object[] obs) {
		String[] s = new String[obs.length];
		for (int i=0; i<obs.length; i++) {
			s[i] = obs[i].toString();
		}
		return s;
	}

	public static String translateToExcelStyleReference(int r, int c) {
		// Converts zero-based row and column to the one-based values Address takes.
		return new Address(r+1, c+1).getA1Reference();
	}

	/**
	 * Collects parentClass's name and, through the recursive helper, the types of all public
	 * fields, inherited ones included, whose type names start with the prefix; the TreeSet keeps
	 * them sorted.
	 */
	public TreeSet<String> getClassNames(Class parentClass, String beginningWith) {
		TreeSet<String> list = new TreeSet<String>();
		list.add(parentClass.getName());
		getClassNames(parentClass, beginningWith, list);
		return list;
	}

	private static void getClassNames(Class parentClass, String beginningWith, TreeSet<String> list) {
		Field[] fields = parentClass.getFields();
		for (Field field : Arrays.asList(fields)) {
			if (!field.getType().getName().startsWith(beginningWith)) continue;
			// add returns false for a type already collected, which stops the recursion and ends
			// reference cycles between classes.
			if (!list.add(field.getType().getName())) continue;
			getClassNames(field.getType(), beginningWith, list);
		}
	}

	public static int pixelsPerInch() {
		// Fixed at 96 rather than read from the screen, so every conversion below uses 96 pixels
		// per inch.
		int pixelsPerInch = 96;
		return pixelsPerInch;
	}

	/**
	 * 1440 twips make an inch: 1440 twips give 96 pixels, and 12 points are 240 twips, giving 16
	 * pixels.
	 */
	public static float twipsToPixels(float twips) {
		return (twips/1440f) * pixelsPerInch();
	}

	public static float pixelsToTwips(float pixels) {
		return (pixels * 1440f)  / pixelsPerInch();
	}

	/**
	 * 20 twips per point: 16 pixels give 240 twips and so 12 points.
	 */
	public static float pixelsToPoints(float pixels) {
		return pixelsToTwips(pixels) / 20;
	}

	public static float pointsToPixels(float points) {
		return twipsToPixels(points * 20);
	}

	/**
	 * The width of the digit '0' in the component's font is the character unit; a zero width gives
	 * infinity or NaN from float division rather than an exception.
	 */
	public static float pixelsToChar(float pixels, JComponent comp) {
		FontMetrics fm = comp.getFontMetrics(comp.getFont());
		float charpixels = fm.charWidth('0');
		return pixels / charpixels;
	}

	public static float charsToPixels(float nochars, JComponent comp) {
		FontMetrics fm = comp.getFontMetrics(comp.getFont());
		float charpixels = fm.charWidth('0');
		return nochars * charpixels;
	}

	/**
	 * Measures "0" with TextLayout at the font's name and point height. The advance is truncated
	 * to an int first, so a width of 7.6 counts as 7 and 10 characters give 70 pixels.
	 */
	public static float charsToPixels(float nochars, HSSFFont font) {
		AttributedString str = new AttributedString("0");
		str.addAttribute(TextAttribute.FAMILY, font.getFontName());
		str.addAttribute(TextAttribute.SIZE, new Float(font.getFontHeightInPoints()));
		FontRenderContext frc = new FontRenderContext(null, true, true);
		TextLayout layout = new TextLayout(str.getIterator(), frc);
		int defaultCharWidth = (int) layout.getAdvance();
		return defaultCharWidth * nochars;
	}

	/**
	 * Uses the same truncated width of "0" as the divisor; a width of 0 gives infinity or NaN from
	 * float division.
	 */
	public static float pixelsToChars(float pixels, HSSFFont font) {
		AttributedString str = new AttributedString("0");
		str.addAttribute(TextAttribute.FAMILY, font.getFontName());
		str.addAttribute(TextAttribute.SIZE, new Float(font.getFontHeightInPoints()));
		FontRenderContext frc = new FontRenderContext(null, true, true);
		TextLayout layout = new TextLayout(str.getIterator(), frc);
		int defaultCharWidth = (int) layout.getAdvance();
		return pixels / defaultCharWidth;
	}

	/**
	 * For each offset from -50 to 50 it inserts the signed offset before the token's last
	 * character and replaces every case-insensitive occurrence with the base year plus that
	 * offset. With token "{Y}" and base "500", "{Y-1}" becomes "499", "{Y}" becomes "500" and
	 * "{Y+2}" becomes "502". A non-numeric base or an empty token throws before any replacement,
	 * so the text comes back unchanged.
	 */
	public static String replaceYearToken(String baseYear, String yearToken, String description){
		try {
			for (int s = -50; s <= 50; s++) {
				String year = Integer.toString(Integer.parseInt(baseYear) + s);
                String token;
                String offset = "";
                if (s < 0) {
                	offset = Integer.toString(s);
                } else if (s > 0) {
                	offset = "+" + Integer.toString(s);
                }
                token = new StringBuffer(yearToken).insert(yearToken.length() - 1, offset).toString();
                int i;
                while (description.toLowerCase().contains(token.toLowerCase())) {
                	i = description.toLowerCase().indexOf(token.toLowerCase());
                	description = new StringBuffer(description).replace(i, i + token.length(), year).toString();
                }
			}
		} catch (Exception ex) {

		}
		return description;
	}

    /**
     * Transfers the source into the destination in one transferTo call; the output stream
     * truncates an existing destination, and both channels are closed in finally.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
    	FileChannel inChannel = new FileInputStream(srcFile).getChannel();
        FileChannel outChannel = new FileOutputStream(destFile).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            throw e;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
     }

    /**
     * Null or blank HTML gives 0; otherwise the length counts text left after removing tabs, line
     * breaks, form feeds and surrounding spaces.
     */
    public static int getPlainTextLengthForHTML(String html) {
    	if (html == null) return 0;
    	if (html.trim().length() == 0) return 0;
    	String pt = new com.zalvorio.ClientServer.Utilities.Html2Text().getPlainText(html);
    	pt = pt.replace("\t", "").replace("\n", "").replace("\r", "").replace("\f", "").trim();
    	// remove non-breaking space characters
    	byte[] b = new byte[1];
    	b[0] = (byte)160;
    	pt = pt.replace(new String(b), "");
    	b[0] = (byte)160;
    	pt = pt.replace(new String(b), "");
    	return pt.length();
    }

    /**
     * removeLineFeeds also controls the flag handed to Html2Text. Null or blank HTML gives an
     * empty string, and the result is trimmed again after the removals.
     */
    public static String getPlainTextForHTML(String html, boolean removeLineFeeds) {
    	if (html == null) return "";
    	if (html.trim().length() == 0) return "";
    	String pt = new com.zalvorio.ClientServer.Utilities.Html2Text(!removeLineFeeds).getPlainText(html);
    	pt = pt.replace("\t", "").replace("\r", "").replace("\f", "").trim();
    	if (removeLineFeeds) {
    		pt = pt.replace("\n", "");
    	}
    	// remove non-breaking space characters
    	byte[] b = new byte[1];
    	b[0] = (byte)160;
    	pt = pt.replace(new String(b), "");
    	b[0] = (byte)160;
    	pt = pt.replace(new String(b), "");
    	return pt.trim();
    }

    public static String getPlainTextForHTML(String html) {
    	return getPlainTextForHTML(html, true);
    }

    /**
     * Random UUID in its 36-character hyphenated text form, new on each call.
     */
    public static String genUUID(){
    	return UUID.randomUUID().toString();
    }

    /**
     * The scale is a percentage clamped to 10..300. A raw value of exactly 100 returns the same
     * icon instance. Sizes are truncated: 32x32 at 150 gives 48x48, and 5 is raised to 10, giving
     * 3x3.
     */
    public static ImageIcon scaleIcon(ImageIcon originalIcon, float scale) {

    	float factorused = scale;
    	if (scale < 10f) factorused = 10f;
    	if (scale > 300f) factorused = 300f;
    	if (scale == 100f) {
    		return originalIcon;
    	}

    	if (originalIcon == null) {
    		return null;
    	}

    	Image originalImage = originalIcon.getImage();
    	if (originalImage == null) {
    		return originalIcon;
    	}

		Dimension originalSize = new Dimension();
    	originalSize.width = originalIcon.getIconWidth();
		originalSize.height = originalIcon.getIconHeight();

		final Image scaled = originalImage.getScaledInstance((int)(originalSize.width * factorused / 100f), (int)(originalSize.height * factorused / 100f), Image.SCALE_SMOOTH);

		final ImageIcon scaledIcon = new ImageIcon();
		scaledIcon.setImage(scaled);

		return scaledIcon;
    }

    /**
     * Reuses one cached JLabel from storedData, changing its font and text on each call, so that
     * label is only a measuring tool; null text gives an empty Rectangle.
     */
    public static Rectangle2D getStringBounds(String base, Font font, Graphics context) {
    	if (base == null) return new Rectangle();

    	JLabel label = (JLabel)getStoredData("labelformeasure");
    	if (label == null) {
    		label = new JLabel();
    		addStoredData("labelformeasure", label);
    	}
    	label.setFont(font);
    	label.setText(base);
    	FontMetrics fm = label.getFontMetrics(font);
    	if (context == null) {
    		context = label.getGraphics();
    	}
    	return fm.getStringBounds(base, context);
    }

    /**
     * Keeps family and size only, so the style becomes plain bold and italic is lost.
     */
    public static Font getBoldFont(Font regularFont) {
    	return new Font(regularFont.getFamily(), Font.BOLD, regularFont.getSize());
    }

    /**
     * Returns the item column width in pixels at [0] and a fixed 260 at [1]; null gives 40 and 0.
     * A negative maxWidth means the element's max length is used and the mask is never shortened.
     */
    public static int[] getCellWidthsElementItems(Element element, Font font, int maxWidth, boolean shortenMask) {
    	int[] ia = new int[2];
    	ia[0] = 40;
    	if (element == null) return ia;


    	ia[0] = getDisplayWidthForMaskedString((maxWidth < 0 ? element.getMaxLength() : maxWidth), font, element.isMasked(), element.getMask(), (maxWidth < 0 ? false : shortenMask));
    	ia[1] = 260;

    	return ia;
    }

    /**
     * When the level shows node ids the result has two widths: the id width, raised to
     * itemWidths[0] when element items are shown and wider, and 260. Otherwise it is the single
     * width 260, so callers must check the length; itemWidths is only read when isElementItems is
     * true.
     */
    public static int[] getCellWidthsTreeNodes(boolean isElementItems, int[] itemWidths, TreeLevel treeLevel, Font font) {
    	int[] nodeWidths = new int[2];

    	if ((treeLevel != null) && (treeLevel.isNodeId())){
        		nodeWidths[0] = getDisplayWidthForMaskedString(treeLevel.getNodeIdMaxLength(), font, treeLevel.isMasked(), treeLevel.getMask());
        		if (isElementItems && itemWidths[0] > nodeWidths[0]) {
        			nodeWidths[0] = itemWidths[0];
        		}
        		nodeWidths[1] = 260;
		} else {
			nodeWidths = new int[1];
			nodeWidths[0] = 260;
		}
		return nodeWidths;
    }

    public static int getDisplayWidthForMaskedString(int maxChars, Font font, boolean masked, String mask) {
    	return getDisplayWidthForMaskedString(maxChars, font, masked, mask, false);
    }
    /**
     * A, ?, U, L, # and * are data positions and every other mask character is a separator.
     * Letters are measured as "W", '#' as "9" and separators as themselves, then "W" widths are
     * added for characters beyond the mask's positions, plus 4 pixels, or 2 when any letter
     * position exists. Mask "##-##" with 6 characters gives 4 widths of "9", one of "-", 2 of "W",
     * plus 4. Unmasked text is the width of "K" times maxChars.
     */
    public static int getDisplayWidthForMaskedString(int maxChars, Font font, boolean masked, String mask, boolean shortenMask) {
    	JLabel label = new JLabel();
    	label.setFont(font);
    	FontMetrics fm = label.getFontMetrics(font);
    	if (masked && (mask != null) && (mask.trim().length() != 0)) {
    		// Keeps mask characters until more than maxChars data positions are seen: "###-###"
    		// with 4 keeps "###-#".
    		if (shortenMask) {
    			StringBuilder nmask = new StringBuilder();
    			int w = 0;
    			for (int i=0; i<mask.trim().length(); i++) {
    				char c = mask.charAt(i);
        			if ((c == 'A') || (c == '?') || (c == 'U') || (c == 'L') || (c == '#') || (c == '*')) {
        				w++;
        			}
        			if (w > maxChars) break;
        			nmask.append(c);
    			}
    			mask = nmask.toString();
    		}
			int noSeparators = 0;
			for (int i=0; i<mask.trim().length(); i++) {
				char c =  mask.charAt(i);
				if ((c != 'A') && (c != '?') && (c != 'U') && (c != 'L') && (c != '#') && (c != '*')) {
					noSeparators++;
				}
			}
			int extraChars = maxChars - (mask.length() - noSeparators);
			if (extraChars < 0) extraChars = 0;
			int length = 0;
			int noAlpha = 0;
			for (int i=0; i<mask.trim().length(); i++) {
				char c =  mask.charAt(i);
				if ((c == 'A') || (c == 'U') || (c == '?') || (c == '*')) {
					length = length + fm.stringWidth("W");
					noAlpha++;
				} else if (c == 'L') {
					length = length + fm.stringWidth("W");
					noAlpha++;
				} else if (c == '#') {
					length = length + fm.stringWidth("9");
				} else {
					length = length + fm.stringWidth(String.valueOf(c));
				}
			}
			return length + (fm.stringWidth("W") * extraChars) + (noAlpha == 0 ? 4 : 2);
    	}
    	return fm.stringWidth("K") * maxChars;
    }

    /**
     * Null gives 0; a new JLabel is created per call, so nothing is shared with getStringBounds.
     */
    public static int getDisplayWidthForString(String base, Font font) {
    	if (base == null) return 0;
    	JLabel label = new JLabel();
    	label.setFont(font);
    	FontMetrics fm = label.getFontMetrics(font);
    	return fm.stringWidth(base);
    }

    /**
     * Preferred height reflects the component's current text, font and size; any exception gives
     * 0.
     */
    public static int getTextHeight(JTextComponent text) {
    	int height = 0;
    	try {
	    	if (text.getPreferredSize() == null) return 0;
	    	height = text.getPreferredSize().height;
    	} catch (Exception e) {
    		//do nothing
    	}
    	return height;
    }

    /**
     * Changes the caller's text area (font, text, size, border removed) to measure it. Size is set
     * before measuring so a wrapping area lays out at width w. The height is lines times font
     * height plus 4, capped at maxRows: font height 15, 3 lines and maxRows 2 give 49, capped to
     * 34.
     */
    public static int calcRowHeight(JTextArea textArea, String text, Font font, int w, int h, int maxRows) {
  		textArea.setFont(font);
		textArea.setText(text);
		textArea.setSize(w, h);
		textArea.setBorder(null);
		FontMetrics fontMetrics = textArea.getFontMetrics(font);
		int fontHeight = fontMetrics.getHeight();
		int lineCount = getRealLineCount(textArea);
		int reqRowHeight = (fontHeight * lineCount) + 4;
		int maxRowHeight = (fontHeight * maxRows) + 4;
		if (reqRowHeight > maxRowHeight) reqRowHeight = maxRowHeight;
    	return reqRowHeight;
    }
    
    public static int getRealLineCount(JTextComponent text) {
    	Font font = text.getFont();
    	FontMetrics fontMetrics = text.getFontMetrics(font);
		double fontHeight = fontMetrics.getHeight();
		int lineCount;
		try {
			double height = getTextHeight(text);
			// Preferred height over font height, rounded up: 47 over 15 is 3.13, giving 4. A zero
			// font height gives infinity or NaN, which roundUp turns into 0.
			lineCount = (int)(roundUp(height / fontHeight, 0));
		} catch (Exception e) {
			lineCount = 0;
		}
		return lineCount;
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1, then closes the caller's input stream as
     * well. Any exception is printed and reported as false.
     */
    public static boolean copyFileFromStream(InputStream  is, File out) {
    	try {
			FileOutputStream os = new FileOutputStream(out);
			byte[] buf = new byte[1024];
			int numRead = 0;
			while ((numRead = is.read(buf)) >= 0) {
				os.write(buf, 0, numRead);
			}
			is.close();
			os.flush();
			os.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
    }

    /**
     * Rebuilds the font from its plain family name, so attributes other than name, style and size
     * are not carried over.
     */
    public static Font deriveFont(Font font, int newStyle) {
    	return new Font(getFontPlainName(font), newStyle, font.getSize());
    }
    
    public static Font deriveFont(Font font, int newStyle, int newSize) {
    	return new Font(getFontPlainName(font), newStyle, newSize);
    }
    
    /**
     * Returns the part before the first dot, so "Dialog.bold" gives "Dialog"; names without a dot
     * come back unchanged.
     */
    public static String fontNameToFamily(String name) {
    	if (!name.contains(".")) return name;
    	return name.split("\\.")[0]; 
    }

    /**
     * The family wins when present; otherwise the logical name is used, cut at its first dot if it
     * has one.
     */
    public static String getFontPlainName(Font font) {
    	if (font.getFamily() != null) return font.getFamily();
    	if (!font.getName().contains(".")) return font.getName();
    	return fontNameToFamily(font.getName());
    }
    
    /**
     * Null or blank names become "<New Sheet>". The characters / \ * ? [ ] : become spaces, and
     * the name is cut to 30 characters.
     */
    public static String toExcelSheetName(String in, Workbook wb){
    	String msheetName = in;
    	
    	//test sheet name
		if (in == null){msheetName = "<New Sheet>";}
		else if (in.equals(" ")){msheetName = "<New Sheet>";}
		else if (in.equals("")){msheetName = "<New Sheet>";}
		else if (in.trim().length() == 0){msheetName = "<New Sheet>";}
    	char[] tokens = new char[]{'/', '\\', '*', '?', '[', ']', ':'};
    	for (char c : tokens ){
    		msheetName = msheetName.replace(c, ' ');
    	}
    	if (in == null || in.trim().length() == 0){msheetName = "<New Sheet>";}
    	if (msheetName.length() > 30){msheetName = msheetName.substring(0,30);}
    	// The name is never empty here, since blank input was replaced and the replacements keep
    	// the length. A trailing apostrophe gets "_" appended, or is cut off when the name is
    	// already 30 long.
    	if (msheetName.charAt(msheetName.length() - 1) == '\''){ 
    		if (msheetName.length() <= 29){msheetName = msheetName + "_";}else{msheetName = msheetName.substring(0,29);}
    	}
		if (wb != null){
			if (wb.getNumberOfSheets() > 0) {
				List<String> existingSheets = new ArrayList<String>();
				for (int i = 0; i < wb.getNumberOfSheets(); i++){
					existingSheets.add(wb.getSheetName(i));
				}
				// Matching against existing sheet names is exact and case-sensitive. Suffixes
				// "(1)" to "(999)" are tried in order, so "Budget" with "Budget" and "Budget(1)"
				// present gives "Budget(2)". If all are taken, the name stays unchanged.
				if (existingSheets.contains(msheetName)){
					for (int i = 1; i < 1000; i++){
						String suffix = "("+i+")";
						String nsheetName = msheetName;
						// Shortens the base so base plus suffix stays within 30 characters.
						if ((nsheetName.length() + suffix.length()) > 30) {
							nsheetName = nsheetName.substring(0,30-suffix.length());
						}
						nsheetName = nsheetName + suffix;
						if (!existingSheets.contains(nsheetName)) {
							msheetName = nsheetName;
							break;
						}
					}
				}
			}
		}

    	return msheetName;
    }

    /**
     * Null or blank input gives "<New>". Each of / \ * ? : | > < " becomes a space and the result
     * is right-trimmed, so "??" also ends up as "<New>".
     */
    public static String cleanFileName(String s) {
    	if (s == null) return "<New>";
    	if (rtrim(s).length() == 0) return "<New>";
    	char[] tokens = new char[]{'/', '\\', '*', '?',':', '|', '>', '<', '\"'};
    	String fileName = s;
    	for (char c : tokens) {
    		fileName = fileName.replace(c, ' ');
    	}
    	fileName = rtrim(fileName);
    	if (fileName.trim().length() == 0) {
    		fileName = "<New>";
    	}
    	return fileName;
    }

    /**
     * Tests the platform's menu shortcut modifier, Ctrl on most systems and Command on macOS.
     */
    public static boolean isCtrlCmdDown(InputEvent e) {
        return (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
     }

    /**
     * On Windows, USERPROFILE is preferred when it names an existing directory; in every other
     * case the user.home system property is returned.
     */
    public static String getUserHomeDirectory(){
    	String dir;
    	if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
	    	dir = System.getenv("USERPROFILE");
	    	if (dir != null) {
	    		if ((new File(dir)).isDirectory() && (new File(dir)).exists()) return dir;
	    	}
    	}
    	return System.getProperty("user.home");
	}
}
