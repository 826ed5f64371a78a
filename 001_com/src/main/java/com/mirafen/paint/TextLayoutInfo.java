/*
 * Classifies characters into per-character bit flags for text layout, using 256-entry flag tables
 * indexed by a char's high byte; the tables are static, built on first use and shared by every
 * instance. The flags then drive the choice of reading order, the reclassification of digits and
 * separators around right-to-left text, and digit substitution. A render buffer is rebuilt line by
 * line from those results. Instances come from the getTextLayoutInfo factories, which look in the
 * ThreadLocale first and then in a shared per-locale cache. Expected order:
 * getTextLayoutInfo(int[], CharBuffer) fills the flag array with summary bits in entry 0, and
 * transformText reads those bits, calling resolveBidirectionalText and substituteDigits, which
 * rewrite entries in place.
 */
package com.mirafen.paint;

import com.mirafen.util.LocaleUtil;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleBase;
import com.mirafen.util.LocaleObjCache;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.CharBufferIterator;

import java.text.BreakIterator;
import java.util.Locale;

public class TextLayoutInfo extends LocaleBase {

	// one flag table per Unicode block (high byte), built on demand
	static private int[][] blockTables = new int[256][];	

	/**
	 * Locale id this instance was cached under; used only to build the line BreakIterator.
	 */
	public int m_lcid;
	/**
	 * Created lazily on the first text that needs line-break analysis, and always used under
	 * synchronized (this).
	 */
	public BreakIterator m_bi;

	/**
	 * Instances are created only by getTextLayoutInfo, so each locale normally has one shared
	 * instance. Both locale arguments get the same value, matching the (nLocale, nLocale) key used
	 * for lookups.
	 */
	protected TextLayoutInfo(int nLocale) {
		super(getObjType(), nLocale, nLocale);
		m_lcid = nLocale;
	}
	
	public static TextLayoutInfo getTextLayoutInfo(ThreadLocale ic) {		
		
		return getTextLayoutInfo(ic, ic.getUILocale());
	}
	
	public static TextLayoutInfo getTextLayoutInfo(int nLocale) {
		// With no ThreadLocale the lookup goes straight to the shared cache, and nothing is
		// registered per thread.
		return getTextLayoutInfo(null, nLocale);
	}
	
	public static TextLayoutInfo getTextLayoutInfo(ThreadLocale ic, int nLocale) {		
		// A locale of 0 means the thread's IntPoint locale, or the process default when no ThreadLocale
		// is given. A non-regional locale is replaced by a fixed fallback id.
		if (nLocale == 0) 
			nLocale = ic != null ? ic.getUILocale() : LocaleUtil.getDefault();			
		 
		if (!LocaleUtil.isKindOfRegionalLocale(nLocale)) {
			nLocale = 1415342;
		}
		
		// The per-thread lookup comes first so that the shared cache, and its lock, is touched
		// only on a miss.
		TextLayoutInfo oLocaleInfo = (TextLayoutInfo)
			(ic != null ? 
			ic.getLocaleObj(getObjType(), nLocale, nLocale) : 
			null);
				
		if (oLocaleInfo == null) {	
			// Holding the lock across get and add means two threads asking for the same new locale
			// end up with one instance.
			synchronized (cache) {
				LocaleBase link = cache.get(nLocale, nLocale);
				if (link == null) {
					oLocaleInfo = new TextLayoutInfo(nLocale);
					cache.add(oLocaleInfo); 
				}
				else
					oLocaleInfo = (TextLayoutInfo)link;	
				// Registering the instance with the ThreadLocale lets later calls on this thread
				// take the lock-free path above.
				if (ic != null)
					ic.addLocaleObj(oLocaleInfo); 
			}
		}
		return oLocaleInfo;
	}
	
	/**
	 * Shared by all threads; the only access shown is inside synchronized (cache).
	 */
	private static LocaleObjCache cache = new LocaleObjCache(4);	    

	/**
	 * Fills a table for one high byte. Each range is clipped to the block and OR-ed in, so
	 * overlapping ranges add bits rather than replace them. Example: block 0x03 gives codeStart
	 * 0x300 and codeEnd 0x3FF, so only the combining-mark and 0x0370 sections below apply.
	 */
	protected void buildBlockTable(int block) {

		// code range of this block
		int codeStart = block << 8;
		int codeEnd = (block << 8) + 0xff;
		
		// The table is filled locally and published into blockTables only once it is complete.
		int[] lookup = new int[256+1];
		
		// Basic Latin
		if (codeStart <= 0x7f) {		
			// Ranges overlap on purpose: '-' gets its own value while its neighbours share
			// another, and the later calls OR class bits on top.
			fillRange(block, lookup, 0x0000, 0x0020, 1835008); // control characters and space
			fillRange(block, lookup, 0x0021, 0x002C, 131072);	// !"#$%&'()*+,
			fillRange(block, lookup, 0x002D, 0x002D, 262144);	// -
			fillRange(block, lookup, 0x002E, 0x007F, 131072);
	
			// Pairs are read as inclusive start and end characters, so this sets bit 32 on '&',
			// '@', A–Z and a–z.
			fillRangePairs(block, lookup, "&&@@AZaz", 32); // AZaz		
			fillRange(block, lookup, 0x0030, 0x0039, 128);	// 0123456789		
							
			fillCharList(block, lookup, "/", 1024);
			fillCharList(block, lookup, "#$%+-", 2048);
			fillCharList(block, lookup, ",.:", 4096);		
			fillRange(block, lookup, 0x0009, 0x0009, 16384);					
			
			fillRange(block, lookup, 0x0020, 0x0020, 32768);					
		}
		
		// Block 0x00 passes both this test and the Basic Latin one, so chars 0x80–0xFF are filled
		// here, while blocks 0x01 and 0x02 pass only this one.
		if (codeStart <= 0x02FF && codeEnd >= 0x0080) {
			fillRange(block, lookup, 0x0080, 0x02FF, 131072); // Latin-1
			fillRangePairs(block, lookup, "\u00C0\u00D6\u00D8\u00F6\u00F8\u00FF\u0101?", 32); // ÀÖØöøÿ
			fillCharList(block, lookup, "²³¹", 128); // ²³¹
			fillRangePairs(block, lookup, "¢¥°±", 2048); 
			fillRange(block, lookup, 0x00A0, 0x00A0, 32768);					
		}

		// combining diacritical marks
		if (codeStart <= 0x036f && codeEnd >= 0x0300) {
			// The whole range gets bit 0x200000, which the backward scan in getTextLayoutInfo
			// skips over; 0x0360–0x0361 also get 0x400000, which starts that scan.
			fillRange(block, lookup, 0x0300, 0x036f, 2490400);
			fillRange(block, lookup, 0x0360, 0x0361, 4194304);
		}
		
		if (codeStart <= 0x03FF && codeEnd >= 0x0370) {
			fillRange(block, lookup, 0x0370, 0x03FF, 131104);
		}
		
		if (codeStart <= 0x04FF && codeEnd >= 0x0400) {
			fillRange(block, lookup, 0x0400, 0x04FF, 131104);
			fillRange(block, lookup, 0x0484, 0x0486, 2359296);
		}
		
		if (codeStart <= 0x058F && codeEnd >= 0x0500) {
			fillRange(block, lookup, 0x0500, 0x058F, 131104);
		}
		
		// Hebrew
		if (codeStart <= 0x05FF && codeEnd >= 0x0590) {
			fillRange(block, lookup, 0x0590, 0x05FF, 131136);
			fillRangePairs(block, lookup, "??????????", 2359296); 
		}

		// Arabic
		if (codeStart <= 0x06FF && codeEnd >= 0x0600) {
			fillRange(block, lookup, 0x0600, 0x06FF, 196608); 
			fillRangePairs(block, lookup, "??????????", 2359296);
			fillRangePairs(block, lookup, "??????", 64);
			fillRange(block, lookup, 0x06F0, 0x06F9, 128);
			fillRange(block, lookup, 0x066A, 0x066A, 2048);
			fillRangePairs(block, lookup, "????", 256); 
			fillRange(block, lookup, 0x060C, 0x060C, 512); 			
		}
		
		if (codeStart <= 0x097F && codeEnd >= 0x0900) {
			fillRange(block, lookup, 0x0900, 0x097F, 131104); 
			fillRangePairs(block, lookup, "??????????", 2359296);
		}
		if (codeStart <= 0x09FF && codeEnd >= 0x0980) {
			fillRange(block, lookup, 0x0980, 0x09FF, 131104); 
			fillRangePairs(block, lookup, "??????????????", 2359296);
		}
		if (codeStart <= 0x0A7F && codeEnd >= 0x0A00) {
			fillRange(block, lookup, 0x0A00, 0x0A7F, 131104); 
			fillRangePairs(block, lookup, "??????????", 2359296);
		}
		if (codeStart <= 0x0AFF && codeEnd >= 0x0A80) {
			fillRange(block, lookup, 0x0A80, 0x0AFF, 131104); 
			fillRangePairs(block, lookup, "??????????", 2359296);
		}
		
		if (codeStart <= 0x0B7F && codeEnd >= 0x0B00) {
			fillRange(block, lookup, 0x0B00, 0x0B7F, 131104); 
			fillRangePairs(block, lookup, "????????????", 2359296);
		}
		if (codeStart <= 0x0BFF && codeEnd >= 0x0B80) {
			fillRange(block, lookup, 0x0B80, 0x0BFF, 131104); 
			fillRangePairs(block, lookup, "??????????", 2359296);
		}
		if (codeStart <= 0x0C7F && codeEnd >= 0x0C00) {
			fillRange(block, lookup, 0x0C00, 0x0C7F, 131104); 
			fillRangePairs(block, lookup, "??????????", 2359296);
		}
		if (codeStart <= 0x0CFF && codeEnd >= 0x0C80) {
			fillRange(block, lookup, 0x0C80, 0x0CFF, 131104); 
			fillRangePairs(block, lookup, "??????????", 2359296);
		}
		if (codeStart <= 0x0D7F && codeEnd >= 0x0D00) {
			fillRange(block, lookup, 0x0D00, 0x0D7F, 131104); 
			fillRangePairs(block, lookup, "??????????", 2359296);
		}
		if (codeStart <= 0x0DFF && codeEnd >= 0x0D80) {
			fillRange(block, lookup, 0x0D80, 0x0DFF, 131104); 
		}
		if (codeStart <= 0x0E7F && codeEnd >= 0x0E00) {
			// This value includes bit 0x4000000, so any text containing these chars makes
			// getTextLayoutInfo run the locale's BreakIterator.
			fillRange(block, lookup, 0x0E00, 0x0E7F, 67239936); 
			fillRangePairs(block, lookup, "??????", 2359296);
			fillRangePairs(block, lookup, "????", 32);
		}
	
		if (codeStart <= 0x0EFF && codeEnd >= 0x0E80) {
			fillRange(block, lookup, 0x0E80, 0x0EFF, 67239936); 
			fillRangePairs(block, lookup, "????????", 2359328);
		}
		
		if (codeStart <= 0x0FBF && codeEnd >= 0x0F00) {
			fillRangePairs(block, lookup, "??????????????????????", 2359328);
		}
			
		if (codeStart <= 0x10FF && codeEnd >= 0x0FC0) {
			fillRange(block, lookup, 0x0FC0, 0x10FF, 131104); 
		}

		if (codeStart <= 0x11FF && codeEnd >= 0x1100) {
			fillRange(block, lookup, 0x1100, 0x11FF, 16908320); 
		}

		// Spans blocks 0x1E through 0x20; the calls below then OR extra bits onto single chars or
		// sub-ranges.
		if (codeStart <= 0x209F && codeEnd >= 0x1E00) {
			fillRange(block, lookup, 0x1E00, 0x209F, 131072); 
			fillRange(block, lookup, 0x1E00, 0x1FFF, 32); 
			fillCharList(block, lookup, "???", 32);
			fillCharList(block, lookup, "???", 64); 
			fillRangePairs(block, lookup, "??????", 128); 
			fillRange(block, lookup, 0x2007, 0x2007, 1024); 
			fillCharList(block, lookup, "????", 2048); 
			fillRange(block, lookup, 0x2028, 0x2029, 8192); 			
			fillRangePairs(block, lookup, "????", 32768);
		}

		if (codeStart <= 0x20CF && codeEnd >= 0x20A0) {
			// 133120 is 131072 plus 2048, so this range gets class 2048, the class that
			// resolveBidirectionalText clears to neutral.
			fillRange(block, lookup, 0x20A0, 0x20CF, 133120); 			
			fillRange(block, lookup, 0x20A9, 0x20A9, 262144); 			
		}

		if (codeStart <= 0x20FF && codeEnd >= 0x20D0) {
			fillRange(block, lookup, 0x20D0, 0x20FF, 2490400); 			
		}

		if (codeStart <= 0x2FFF && codeEnd >= 0x2100) {
			fillRange(block, lookup, 0x2100, 0x2FFF, 131072); 
			fillRange(block, lookup, 0x2160, 0x2182, 32); 
			fillRange(block, lookup, 0x2212, 0x2213, 2048); 
		}
			
		// CJK symbols and punctuation
		if (codeStart <= 0x303F && codeEnd >= 0x3000) {
			fillCharList(block, lookup, "\u3008\u300A\u300C\u300E\u3010\u3014\u3016??\u301D", 131072); 
			fillCharList(block, lookup, "\u3000\u3001\u3002\u3003\u3005\u3009\u300B\u300D\u300F\u3011\u3015\u3017??\u301E?", 262144); 
			fillCharList(block, lookup, "\u3000\u3001\u3002?", 524288); 
			fillCharList(block, lookup, "\u3000?", 1048576); 
			fillRange(block, lookup, 0x302A, 0x302F, 2359296); 
			// Bits 16777216 and 8388608 fall inside the 0x1800000 mask that getTextLayoutInfo
			// turns into the summary bit 0x80000000.
			fillRangePairs(block, lookup, "\u3000\u3007\u3012\u3012????", 16777216); 
			fillRangePairs(block, lookup, "\u3008\u3011\u3013?", 8388608); 
			fillRange(block, lookup, 0x3000, 0x3000, 32768); 						
		}

		// Hiragana
		if (codeStart <= 0x309F && codeEnd >= 0x3040) {
			fillCharList(block, lookup, "\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u309d\u309e", 262144); 
			fillRange(block, lookup, 0x3099, 0x309C, 2359296); 
			fillRange(block, lookup, 0x3040, 0x309F, 16777248); 
		}

		// Katakana
		if (codeStart <= 0x30FF && codeEnd >= 0x30A0) {
			fillRange(block, lookup, 0x30A0, 0x30FF, 32); 
			fillCharList(block, lookup, "\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30f5\u30f6?\u30fc\u30fd\u30fe", 262144); 
			fillRangePairs(block, lookup, "??\u30fd\u30fe", 16777216); 
			fillRange(block, lookup, 0x30FC, 0x30FC, 8388608); 
		}

		if (codeStart <= 0x312F && codeEnd >= 0x3100) {			
			fillRange(block, lookup, 0x3100, 0x312F, 16777248); 
		}
		
		if (codeStart <= 0x318F && codeEnd >= 0x3130) {
			fillRange(block, lookup, 0x3130, 0x318F, 16908320); 
		}

		if (codeStart <= 0xABFF && codeEnd >= 0x3190) {
			fillRange(block, lookup, 0x3190, 0xABFF, 16777248); 
		}
		
		// Hangul syllables
		if (codeStart <= 0xD7AF && codeEnd >= 0xAC00) {
			fillRange(block, lookup, 0xAC00, 0xD7AF, 16908320); 
		}

		if (codeStart <= 0xD7FF && codeEnd >= 0xD7B0) {
			fillRange(block, lookup, 0xD7B0, 0xD7FF, 16777216); 
		}

		// high surrogates
		if (codeStart <= 0xDBFF && codeEnd >= 0xD800) {
			fillRange(block, lookup, 0xD800, 0xDBFF, 131072); 
		}

		// low surrogates
		if (codeStart <= 0xDFFF && codeEnd >= 0xDC00) {
			fillRange(block, lookup, 0xDC00, 0xDFFF, 2490368); 
		}
					
		// private use area
		if (codeStart <= 0xF8FF && codeEnd >= 0xE000) {
			fillRange(block, lookup, 0xE000, 0xF8FF, 131072); 	
		}	
		
		if (codeStart <= 0xFAFF && codeEnd >= 0xF900) {
			fillRange(block, lookup, 0xF900, 0xFAFF, 16777248); 	
		}	
		
		if (codeStart <= 0xFB4F && codeEnd >= 0xFB00) {
			fillRange(block, lookup, 0xFB00, 0xFB4F, 131072); 
			fillRange(block, lookup, 0xFB1E, 0xFB1E, 2359296); 
			fillRange(block, lookup, 0xFB00, 0xFB17, 32);
		}

		if (codeStart <= 0xFDFF && codeEnd >= 0xFB50) {
			fillRange(block, lookup, 0xFB50, 0xFDFF, 196672); 
		}

		if (codeStart <= 0xFE1F && codeEnd >= 0xFE00) {
			fillRange(block, lookup, 0xFE00, 0xFE1F, 131072); 
		}
		
		if (codeStart <= 0xFE2F && codeEnd >= 0xFE20) {
			fillRange(block, lookup, 0xFE20, 0xFE2F, 2490400); 
		}
		
		if (codeStart <= 0xFE4F && codeEnd >= 0xFE30) {
			fillCharList(block, lookup, "\uFE35\uFE37\uFE39\uFE3B\uFE3D\uFE3F\uFE41\uFE43", 131072); 
			fillCharList(block, lookup, "\uFE30\uFE31\uFE33\uFE34\uFE36\uFE38\uFE3A\uFE3C\uFE3E\uFE40\uFE42\uFE44\uFE4F", 262144); 
		}
		if (codeStart <= 0xFE6F && codeEnd >= 0xFE50) {
			fillCharList(block, lookup, "??\uFE59\uFE5B\uFE5D", 131072); 
			fillRange(block, lookup, 0xFE5F, 0xFE6F, 131072); 
			fillRangePairs(block, lookup, "\uFE50\uFE52\uFE54\uFE57", 262144); 
			fillCharList(block, lookup, "\uFE5A\uFE5C\uFE5E", 262144); 
		}
		// Arabic presentation forms B
		if (codeStart <= 0xFE70 && codeEnd >= 0xFEFF) {
			fillRange(block, lookup, 0xFE70, 0xFEFF, 196672); 
			fillRange(block, lookup, 0xFEFF, 0xFEFF, 32768); 
		}

		// half- and full-width forms
		if (codeStart <= 0xFFEF && codeEnd >= 0xFF00) {			
			fillCharList(block, lookup, "\uff06\uff08\uff3b\uff5b?\uffe1\uffe5", 131072); 
			fillRange(block, lookup, 0xFFA0, 0xFFDC, 131072); 
			fillCharList(block, lookup, "\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e????\uffe0?", 262144); 
			fillRange(block, lookup, 0xFF67, 0xFF70, 262144); 
			fillRange(block, lookup, 0xFF9E, 0xFF9F, 2359296); 
			fillCharList(block, lookup, "\uff08\uff09\uff3b\uff3d\uff3f\uff5b\uff5d\uff5e??\uffe3", 8388608); 
			fillRangePairs(block, lookup, "???\uffe2\uffe4?", 16777216); 
			fillRangePairs(block, lookup, "\uff21\uff3a\uff41\uff5a??", 32); 
			fillRange(block, lookup, 0xff10, 0xff19, 128);			
			fillCharList(block, lookup, "\uFF0E\uFF0F", 1024); 
			fillCharList(block, lookup, "\uFF03\uFF04\uFF05\uFF0B\uFF0D\uFFE0\uFFE1\uFFE5?", 2048); 
			fillCharList(block, lookup, "\uFF0C\uFF1A", 4096);					
			
			// depends on the primary language of the default locale
	        if ((LocaleUtil.getDefault() & 0x7ff) == 840)
	            fillRange(block, lookup, 0xff10, 0xff19, 131072);
		}		

		// Only block 0xFF reaches 0xFFF0.
		if (codeEnd >= 0xFFF0) {
			fillRange(block, lookup, 0xfff0, 0xfffd, 131072); 
		}

		// share an identical table already built for another block
		int sum = 0;
		// The sum may wrap on overflow, but it is only a filter: equal sums still get an
		// element-by-element compare below.
		for (int i = 0; i < 256; i++)
			sum += lookup[i];
		
		lookup[256] = sum;

		for (int i = 0; i < 256; i++) {
			if (i != block && blockTables[i] != null && blockTables[i][256] == sum) {
				int j = 0;
				while (j < 256 && blockTables[i][j] == lookup[j])
					j++;
				if (j >= 256) {
					// Blocks with identical contents then share one array object, so a stored
					// table must not be modified afterwards.
					blockTables[block] = blockTables[i];
					return;
				}
			}
		}
		blockTables[block] = lookup;
	}
	
	/**
	 * Clips the inclusive range to the block before OR-ing. Example: block 0x03 with 0x0300–0x036F
	 * writes lookup[0x00] through lookup[0x6F]; a range entirely outside the block writes nothing.
	 */
	protected void fillRange(int block, int[] lookup, int codeStart, int codeEnd, int flags) {
		int blockStart = block << 8;
		int blockEnd = (block << 8) + 0xff;
		if (codeStart <= blockEnd && codeEnd >= blockStart) {
			if (codeStart < blockStart) 
				codeStart = blockStart;
			if (codeEnd > blockEnd) 
				codeEnd = blockEnd;
			for (int i = codeStart; i <= codeEnd; i++)
				lookup[i & 0xff] |= flags;
		}	
	}
	
	/**
	 * The quick reject looks only at the first and last chars, so the string must be in ascending
	 * order with an even length; fillRange then clips each pair.
	 */
	protected void fillRangePairs(int block, int[] lookup, String str, int flags) {
		if (str.charAt(0) <= ((block << 8) + 0xff) && str.charAt(str.length() - 1) >= (block << 8)) {
			for (int j = 0; j < str.length(); j += 2)
				fillRange(block, lookup, str.charAt(j), str.charAt(j + 1) , flags);
		}
	}
	
	/**
	 * Same first-and-last pre-check as fillRangePairs; after it each char is tested against the
	 * block on its own, so only in-block chars are written.
	 */
	protected void fillCharList(int block, int[] lookup, String str, int flags) {
		int blockStart = block << 8;
		int blockEnd = (block << 8) + 0xff;
		if (str.charAt(0) <= blockEnd && str.charAt(str.length() - 1) >= blockStart) {
			for (int j = 0; j < str.length(); j++) {
				char ch = str.charAt(j);
				if (ch >= blockStart && ch <= blockEnd) 
					lookup[ch & 0xff] |= flags;

			}
		}
	}

	/**
	 * Reuses the caller's array when it is long enough, otherwise allocates 64 entries more than
	 * the text length, so callers must keep the returned array. Entries past the text length are
	 * left as they were.
	 */
	public int[] getTextLayoutInfo(int[] layoutInfo, CharBuffer text) {
		
		if (layoutInfo == null || layoutInfo.length < text.getLength())
				layoutInfo = new int[text.getLength() + 64];
				
		int collected = 0;
		for (int i = 0, ni = text.getLength(); i < ni; i++) {
			char ch = text.m_chars[i];
			
			// The high byte picks the table and the low byte the entry; for example, 'A' (0x41)
			// reads table 0 at index 0x41.
			int codeSet = ch >> 8;
			
			int idx = ch & 0xff;
			
			if (blockTables[codeSet] == null) 
				buildBlockTable(codeSet);
			
			int lookup = blockTables[codeSet][idx];
			
			// 0x58001e0 gathers the class bits 0x20, 0x40, 0x80 and 0x100, plus 0x800000,
			// 0x1000000 and 0x4000000, for the summary written after the loop.
			collected |= (lookup & 0x58001e0);
			
			// Only ASCII digits set this bit; other digits in the tables carry class 128 but do
			// not set it.
			if (ch >= '0' && ch <= '9')
				collected |= 0x20000000;			
			
			// mark the base character preceding this combining sequence
			if ((lookup & 0x400000) != 0) {										
				boolean bSeenOther = false;
				// Walks back to the nearest entry without 0x200000 and marks it with 0x240000.
				// Entries with 0x400000 are passed, but one met after another mark entry ends the
				// search with nothing marked.
				for (int j = i; --j >= 0;)
					if ((layoutInfo[j] & 0x200000) == 0) {
						layoutInfo[j] |= 0x240000;
						break;
					}
					else if ((layoutInfo[j] & 0x400000) != 0) {
						if (bSeenOther)
							break;
					}
					else
						bSeenOther = true;
			}			
			// Stored after the backward scan, so the scan sees only earlier characters.
			layoutInfo[i] = lookup;							
		}
		
		// summary flags are kept in the first entry
		if ((collected & 0x140) != 0 ) {
			layoutInfo[0] |= 0x10000000; 
			if ((collected & 0x1a0) == 0) 
				layoutInfo[0] |= 0x40000000;
		}
		if ((collected & 0x1800000) != 0) 
			layoutInfo[0] |= 0x80000000;
		layoutInfo[0] |= collected & 0x20000000;
		if ((collected & 0x4000000) != 0) {
		
			// m_bi is shared by every caller of this cached instance, so its use is synchronized.
			synchronized (this) {
			if (m_bi == null) {
				String language = LocaleUtil.getISOLanguage(m_lcid);
				String country = LocaleUtil.getCountry(m_lcid);
				
				m_bi = BreakIterator.getLineInstance(new Locale(language, country));
			}
		
			m_bi.setText(new CharBufferIterator(text));
						
			// A break at offset b marks char b-1 as ending a segment: bit 0x20000 is cleared and
			// 0x40000 set. Offset 0 is skipped because no char precedes it.
			for (int ch = m_bi.first(); ch != BreakIterator.DONE; ch = m_bi.next()) {
				if (ch > 0) {
					layoutInfo[ch - 1] &= ~0x20000;
					layoutInfo[ch - 1] |= 0x40000;
				}
			}	
			}
		}

		return layoutInfo;
	}
	
	/*
	 * If StyledText doesn't have a reading order, it is determined via the 
	 * contents of the text
	 */
	public short resolveContextReadingOrder(int[] layoutInfo) {
		short readingOrder = 1; //LTR

		// The summary bit from getTextLayoutInfo settles the order without a scan.
		if ((layoutInfo[0] & 0x40000000) != 0) {
			readingOrder = 2;
		} else {
			boolean bLTR = false;
			for (int i = 0, ni = layoutInfo.length; i < ni; i++) {
				switch (layoutInfo[i] & 0x3fe0) {
					case 32:
						return 1;
	
					case 64:
						return 2;
	
					case 256:
						bLTR = true;					
						break;
				}
			}			
			if (bLTR)
				readingOrder = 2;
		}
		return readingOrder;
	}
	/**
	 * Reads the buffer's length field directly.
	 */
	public final short resolveContextReadingOrder(CharBuffer text) {
		return resolveContextReadingOrder(text.m_chars, 0, text.m_nLength);
	}
	/**
	 * Applies the same rules as the array version to raw chars starting at i for ni chars,
	 * building any missing tables on the way.
	 */
	public short resolveContextReadingOrder(char[] text, int i, int ni) {
		boolean bLTR = false;
		
		for (ni += i; i < ni; i++) {
			char ch = text[i];
			
			int codeSet = ch >> 8;
			
			int idx = ch & 0xff;
			
			if (blockTables[codeSet] == null) 
				buildBlockTable(codeSet);
			int langID = blockTables[codeSet][idx];

			switch (langID & 0x3fe0) {
				case 32:
					return 1;
				case 64:				
					return 2;
				case 256:
					bLTR = true;
					break;
			}
		}
		if (bLTR)
			return 2;
		
		return 1;
	}
	/**
	 * Returns 2 at once, leaving the array untouched, when the summary bit 0x40000000 is set and
	 * the order is not 1. Digit reshaping runs only when ps.digitShapes is set and the text
	 * contains an ASCII digit.
	 */
	public short resolveBidirectionalText(TextPainter ps, int layoutInfo[], CharBuffer text, short readingOrder) {
	
		if (((layoutInfo[0] & 0x40000000) != 0) && readingOrder != 1)
			return 2;

		if (readingOrder == 0)
			readingOrder = resolveContextReadingOrder(layoutInfo);
			
		if (ps.digitShapes && ((layoutInfo[0] & 0x20000000) != 0)) {
			int ni = text.getLength();
			boolean bChanged = false;
			// Seeds the context as if the text were preceded by a strong char. 65600 is 0x10040,
			// whose 0x10000 bit starts the pass in the Arabic context.
			int codeStartDir = 32;
			boolean bArabic = false;

			if (readingOrder == 2) {
				switch (ps.uiLocale & 0x7ff) {
					case 50:
						codeStartDir = 65600;
						bArabic = true;
						break;
					default:	
						codeStartDir = 64;
						break;
				}
			}			

			int code = codeStartDir;
			// 8192 stands for the position past either end; with an empty text the loop does not
			// run.
			int codeNext = (ni <= 0) ? 8192 : layoutInfo[0];
		
			for (int i = 0; i < ni; i++) {
				// codePrev and codeNext hold entries as read before this pass rewrites them, so
				// each decision sees the neighbours' original classes.
				int codePrev = code;
				int dirPrev = code & 0x3fe0;
				code = codeNext;
				codeNext = (i >= ni - 1) ? 8192 : layoutInfo[i + 1];
				int dirNext = codeNext & 0x3fe0;
		
				// A char with class bit 0x20 or 0x40 is strong, and its 0x10000 bit sets the
				// context for the digits that follow.
				if ((code & 0x60) != 0) {
					// a strong character decides the context of the following digits
					bArabic = (code & 0x10000) != 0;
				} else {
					// In the Arabic context a neighbouring digit counts as class 256.
					if (bArabic) {
						if (dirPrev == 128)
							dirPrev = 256;
						if (dirNext == 128)
							dirNext = 256;
					}
					switch (code & 0x3fe0) {
						case 128:
							if (bArabic) {
								layoutInfo[i] = code & ~0x3fe0 | 0x100;
								bChanged = true;
							}
							continue;
						// Between two class-256 neighbours this becomes 256; otherwise it becomes
						// strong (0x40) with the 0x10000 bit.
						case 512:
							if (dirPrev == 256 && dirNext == 256) {
								layoutInfo[i] = code & ~0x3fe0 | 0x100;
								continue;
							}
							layoutInfo[i] = code & ~0x3fe0 | 0x10000 | 0x40;
							continue;
						// Example "1,5" in the Arabic context: both neighbours map to 256, so ','
						// becomes 256. In another context dirPrev stays 128, so control falls to
						// the 1024 check, which gives 128.
						case 4096:
							if (dirPrev == 256 && dirNext == 256) {
								layoutInfo[i] = code & ~0x3fe0 | 0x100;
								bChanged = true;
								continue;
							}
							// fall through
						case 1024:
							if ((codePrev & 0x3fe0) == 128 && (codeNext & 0x3fe0) == 128) {
								layoutInfo[i] = code & ~0x3fe0 | (bArabic ? 256 : 128);
								bChanged = true;
								continue;
							}
							break;
						case 2048:
							break;
						case 8192:
							continue;
						default:
							continue;
					}
					// Reached for class 2048 and for 1024 or 4096 chars that fit none of the
					// patterns; their class bits are cleared.
					layoutInfo[i] = code & ~0x3fe0;
				}
			}
			
			// Bit 0x8000000 records that digits were reclassified; substituteDigits requires it
			// unless digitSubstitution is 1.
			if (bChanged)
				layoutInfo[0] |= 0x8000000;
			return readingOrder;
		}
		
		return readingOrder;
	}

	/**
	 * Acts only for ps.uiLocale primary language 50, a nonzero digitSubstitution and text
	 * containing an ASCII digit. It writes into a copy and returns it, or else returns the
	 * original, so callers can test whether anything changed by identity.
	 */
	public CharBuffer substituteDigits(TextPainter ps, CharBuffer text, int[] layoutInfo) {
		
		if (ps.digitSubstitution != 0 &&
			((layoutInfo[0] & 0x20000000) != 0)) {
			switch (ps.uiLocale & 0x7ff) {
			case 50: {
				boolean isUS = ps.digitSubstitution == 1;
				if (!isUS && (layoutInfo[0] & 0x8000000) == 0)
					break;
				text = new CharBuffer(text);
				for (int i = 0; i < text.m_nLength; i++) {
					int code = layoutInfo[i];
					// Mode 1 converts class-128 entries as well; other modes convert only class
					// 256.
					if ((code & 0x3fe0) == 256 || (isUS && (code & 0x3fe0) == 128)) {
						char ch = text.m_chars[i];
						if (ch >= '0' && ch <= '9') {
							// '0' (0x30) plus 0x630 gives 0x660, the Arabic-Indic zero; '5'
							// becomes 0x665.
							text.m_chars[i] = (char)(ch + 0x0630);
						}
						else if (ch == ps.decimalSep)
							text.m_chars[i] = '\u066B';

						else if (ch == ps.thousandsSep)
							text.m_chars[i] = '\u060C';

						// The entry is set to class 256 even when its char was not replaced.
						layoutInfo[i] = (code & ~0x3fe0) | 0x100;
					}
				}
				break;
			}
			default:
				break;
			}
		}
		return text;
	}
	
	public void transformText(TextPainter ps, int[] layoutInfo) {

		StyledText sourceText = ps.source;
		CharBuffer text = sourceText.getCharBuffer();
		short readingOrder = (short) sourceText.getReadingOrder();
		
		// With no right-to-left summary bit, an unset reading order falls back to 1.
		if (readingOrder == 0) {
			readingOrder = (layoutInfo[0] & 0x10000000) != 0 ? 
				resolveContextReadingOrder(layoutInfo) : 
				(short) 1;
		}
		StyledText renderText = ps.cachedText = new StyledText();

		// Fast path: without that summary bit and with a reading order other than 2, only digits
		// are substituted. ps.current moves to the new StyledText only if a copy was made,
		// although ps.cachedText has already been replaced.
		if ((layoutInfo[0] & 0x10000000) == 0 && readingOrder != 2) {
			text = substituteDigits(ps, text, layoutInfo);
			if (text != sourceText.getCharBuffer()) {
				renderText.getStyle().copy(sourceText.getStyle(), null);
				renderText.setReadingOrder(readingOrder);
				renderText.setCharBuffer(text); 
				ps.current = ps.cachedText;
			}
		} 		
		else {						
			readingOrder = resolveBidirectionalText(ps, layoutInfo, text, readingOrder);

			text = substituteDigits(ps, text, layoutInfo);					
			
			renderText.getStyle().copy(sourceText.getStyle(), null);
			renderText.setReadingOrder(readingOrder);

			// The new StyledText's own buffer is cleared and refilled line by line.
			CharBuffer cb = renderText.getCharBuffer();
			cb.clear();

			int lines = ps.getLineCount();
			
			cb.growSize(text.getLength() * 2); // Worst case scenario
			
			for (int i = 0; i < lines; i++) {

				// After this loop each line item indexes cb rather than the source text, because
				// inserted marks shift the positions.
				TextPainter.LineItem li = ps.lineAt(i);
				
				int start = cb.m_nLength;

				boolean bRunMark = false;

				// Stops at the first char with class bit 0x40.
				for (int j = li.m_iStart; j <= li.m_iEnd && !bRunMark; j++)
					bRunMark = (layoutInfo[j] & 0x40) != 0;

				// lines with right-to-left content start with a directional mark
				if (bRunMark)
					cb.append((readingOrder == 1) ? '\u200E' : '\u200F');

				int dirCode = 0;
				
				for (int j = li.m_iStart; j <= li.m_iEnd; j++) {
					int code = layoutInfo[j] & 0x3fe0;
					
					cb.append(text.m_chars[j]);
				}

				if (dirCode != 0) 
					cb.append('\u202C');
				
				li.m_iStart = start;
				li.m_iEnd = cb.m_nLength - 1;				
			}  

			ps.current = ps.cachedText;
		}
	}
           
    /**
     * Type id assigned once at class load by nextObjType; combined with the locale id, it keys
     * both the thread-level and the shared caches.
     */
    public static int getObjType() { return objType; }
    private static int objType = nextObjType();
    
}
