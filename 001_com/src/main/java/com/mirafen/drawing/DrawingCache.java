/*
 * Keeps one DrawingCache per ThreadLocale and fills it with 48 stock patterns and 24 stock
 * textures. The first lookup for a locale goes through the ThreadLocalValue's initialValue, which
 * runs the constructor and builds every stock ImageBlob from the parallel id and Uuid tables at
 * the bottom. Callers can look entries up by list index, by stock id (0-23 for textures, 196-243
 * for patterns) or by Uuid. addTexture appends to the same texture list, so texture indices above
 * 23 hold added entries rather than stock ones. getNullCopyInfo hands out a single reusable
 * CopyContext per cache.
 */
package com.mirafen.drawing;

import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocalValue;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.Uuid;

public class DrawingCache
{
	/**
	 * initialValue builds a fresh cache for the locale it is given. getInstance casts whatever get
	 * returns, so this must keep producing DrawingCache objects.
	 */
	private static ThreadLocalValue localCache =
		new ThreadLocalValue() {
			@Override
			protected Object initialValue(ThreadLocale locale) {
				return new DrawingCache(locale);
			}
		};

	/**
	 * Holds the 48 stock patterns; the entry at index i was built with stock id i + 196.
	 */
	com.mirafen.util.Array patterns;
	/**
	 * The first 24 entries are stock textures whose stock id equals their index; addTexture
	 * appends further entries after them.
	 */
	com.mirafen.util.Array textures;

	ThreadLocale locale;
	/**
	 * Created on the first getNullCopyInfo call and reused after that.
	 */
	CopyContext copyContext;

	/**
	 * The locale must be set before initStock runs, because every stock ImageBlob is built with
	 * it.
	 */
	private DrawingCache(ThreadLocale locale) {
		this.locale = locale;
		initStock();
	}

	/**
	 * Builds the predefined patterns and textures.
	 */
	private void initStock() {
		// Each list is sized before it is filled, and slot i is paired with entry i of the
		// matching id and Uuid tables. Those tables must stay aligned and hold at least 48 pattern
		// entries and 24 texture entries.
		patterns = new com.mirafen.util.Array(ImageBlob.class);
		patterns.setSize(48);
		for (int i = 0; i < 48; i++) {
			// The last argument i + 196 runs from 196 (0xC4) for i = 0 to 243 (0xF3) for i = 47,
			// the same range isPatternId accepts.
			patterns.setObject(i, new ImageBlob(locale, patternIds[i], patternGuids[i], i + 196));
		}
		textures = new com.mirafen.util.Array(ImageBlob.class);
		textures.setSize(24);
		for (int i = 0; i < 24; i++) {
			// Textures pass i itself, so stock texture ids 0..23 double as list indices for
			// getTexture(int).
			textures.setObject(i, new ImageBlob(locale, textureIds[i], textureGuids[i], i));
		}
	}

	static DrawingCache getInstance(ThreadLocale locale) {
		return (DrawingCache) localCache.get(locale);
	}

	/**
	 * The first call creates the context; every later call resets and returns the same object. A
	 * caller must be done with the previous result before calling again.
	 */
	public final com.mirafen.util.CopyContext getNullCopyInfo() {
		if (copyContext == null) copyContext = new com.mirafen.util.CopyContext();
		else copyContext.reset();
		return copyContext;
	}

	public void addTexture(final ImageBlob texture) {
		textures.add(texture);
	}

	/**
	 * Searches patterns first and then textures, comparing each entry's guid with equals. If both
	 * lists held the same Uuid, the pattern would be returned. Returns null when neither list
	 * matches.
	 */
	public ImageBlob getTexture(final com.mirafen.util.Uuid guid) {
		ImageBlob ob;
		for (int i = 0; i < patterns.getSize(); i++) {
			ob = (ImageBlob) patterns.getObject(i);
			if (ob.guid.equals(guid)) return ob;
		}
		for (int i = 0; i < textures.getSize(); i++) {
			ob = (ImageBlob) textures.getObject(i);
			if (ob.guid.equals(guid)) return ob;
		}
		return null;

	}
	/**
	 * Retrieves a texture from the drawing cache by its index.
	 */
	public ImageBlob getTexture(final int index) {
		// The index is a plain list position, so it also reaches textures appended by addTexture.
		// getStockTexture only forwards ids 0..23 here.
		return (ImageBlob) textures.getObject(index);
	}

	/**
	 * Retrieves a predefined pattern from the drawing cache.
	 * 
	 * @param index
	 *            the index of one of the predefined patterns (0 -
	 *            patternIds.length - 1)
	 */
	public ImageBlob getPattern(final int index) {
		return (ImageBlob) patterns.getObject(index);
	}

	/**
	 * Retrieves a predefined texture or pattern from the drawing cache in a single call.
	 * 
	 * @param id
	 *            when texture: (ID >= 0 && ID <= 23)<br>
	 *            when pattern: (ID >= 196 && ID <= 243)<br>
	 * 
	 * @returns ImageBlob or NULL when not a predefined type
	 * 
	 */
	public ImageBlob getStockTexture(final int id) {
		ImageBlob ob = null;

		// The two ranges do not overlap, so at most one branch applies. For id 200, isTextureId
		// fails, isPatternId succeeds, and the call becomes getPattern(200 - 196 = 4). For id 30,
		// neither test passes and the method returns null.
		if (isTextureId(id)) ob = getTexture(id);

		else if (isPatternId(id)) ob = getPattern(id - 0xC4);

		return ob;
	}

	/**
	 * Only the pattern list is searched. The result is a list position, so adding 196 gives the
	 * stock pattern id. Returns -1 when no pattern has this Uuid.
	 */
	public int getPatternIndex(final Uuid guid) {
		ImageBlob ob;
		for (int i = 0; i < patterns.getSize(); i++) {
			ob = (ImageBlob) (patterns.getObject(i));
			if (ob.guid.equals(guid)) return i;
		}
		return -1;
	}

	/**
	 * @returns TRUE when valid pattern ID
	 */
	private boolean isPatternId(final int nID) {
		// 0xC4..0xF3 is 196..243 inclusive, which is 48 ids, one for each pattern slot.
		return (nID >= 0xC4 && nID <= 0xF3);
	}

	/**
	 * @returns TRUE when valid texture ID
	 */
	private boolean isTextureId(final int nID) {
		// 0..0x17 is 0..23 inclusive, which is 24 ids, one for each stock texture. Textures added
		// later fall outside this range.
		return (nID >= 0 && nID <= 0x17);
	}

	// ------------------------------------------------------------------------------
	// μ Initialization

	private static int[] patternIds =
		new int[] {
			0x40000000,
			0x40000006,
			0x4000000C,
			0x40000012,
			0x40000018,
			0x4000001E,
			0x40000024,
			0x4000002A,
			0x40000001,
			0x40000007,
			0x4000000D,
			0x40000013,
			0x40000019,
			0x4000001F,
			0x40000025,
			0x4000002B,
			0x40000002,
			0x40000008,
			0x4000000E,
			0x40000014,
			0x4000001A,
			0x40000020,
			0x40000026,
			0x4000002C,
			0x40000003,
			0x40000009,
			0x4000000F,
			0x40000015,
			0x4000001B,
			0x40000021,
			0x40000027,
			0x4000002D,
			0x40000004,
			0x4000000A,
			0x40000010,
			0x40000016,
			0x4000001C,
			0x40000022,
			0x40000028,
			0x4000002E,
			0x40000005,
			0x4000000B,
			0x40000011,
			0x40000017,
			0x4000001D,
			0x40000023,
			0x40000029,
			0x4000002F };

	/**
	 * Entry i belongs to patternIds[i] and pattern slot i. getTexture(Uuid) and getPatternIndex
	 * match on these values.
	 */
	private static Uuid[] patternGuids =
		new Uuid[] {
			new Uuid(1575961316, 45602, 33507, 73, 60, 57, 107, 2, 187, 223, 95),
			new Uuid(-1574573966, 58699, 7504, 41, 115, 112, 58, 34, 28, 77, 195),
			new Uuid(1873618396, 35240, 64335, 193, 121, 173, 253, 121, 158, 64, 180),
			new Uuid(-1643384668, 12745, 43654, 61, 60, 42, 182, 73, 216, 156, 85),
			new Uuid(-45128924, 19793, 15994, 31, 146, 14, 240, 58, 173, 207, 140),
			new Uuid(1860412000, 38653, 52344, 24, 214, 188, 102, 8, 151, 97, 235),
			new Uuid(-1087253015, 4074, 9888, 83, 157, 159, 207, 240, 201, 21, 219),
			new Uuid(-1118529412, 15895, 59552, 243, 248, 253, 204, 127, 140, 186, 230),
			new Uuid(-59231335, 29729, 50006, 36, 206, 1, 160, 142, 100, 236, 187),
			new Uuid(1550306983, 20435, 31216, 10, 157, 180, 173, 247, 69, 107, 145),
			new Uuid(1598241190, 31081, 40194, 117, 235, 19, 209, 21, 85, 255, 238),
			new Uuid(241894294, 54929, 14167, 132, 123, 212, 121, 51, 229, 84, 127),
			new Uuid(-308653064, 63728, 30124, 137, 30, 237, 159, 163, 78, 92, 214),
			new Uuid(329339845, 47948, 269, 177, 177, 162, 238, 25, 69, 193, 181),
			new Uuid(213184937, 59328, 7038, 49, 62, 117, 80, 212, 193, 189, 44),
			new Uuid(-529304895, 30437, 53698, 252, 151, 42, 150, 9, 34, 219, 154),
			new Uuid(352806404, 13388, 49682, 179, 64, 49, 209, 242, 228, 129, 0),
			new Uuid(-1308444949, 59951, 26473, 138, 126, 170, 104, 81, 152, 183, 89),
			new Uuid(1568229422, 8126, 38239, 123, 96, 142, 64, 164, 237, 214, 85),
			new Uuid(-395792884, 51999, 63806, 200, 193, 34, 186, 102, 91, 103, 210),
			new Uuid(1707183715, 26201, 18472, 73, 33, 27, 62, 173, 161, 101, 64),
			new Uuid(746660491, 23066, 40539, 249, 159, 3, 200, 68, 113, 48, 139),
			new Uuid(160212546, 59264, 41100, 184, 157, 151, 75, 232, 94, 92, 221),
			new Uuid(-296910625, 9255, 11513, 127, 44, 241, 210, 204, 71, 140, 140),
			new Uuid(2011608209, 34322, 48407, 113, 214, 49, 14, 23, 118, 208, 38),
			new Uuid(1182814584, 28670, 59874, 215, 226, 245, 74, 108, 47, 238, 73),
			new Uuid(1666165301, 32239, 46510, 209, 131, 199, 37, 144, 52, 229, 1),
			new Uuid(1841335791, 32830, 61279, 155, 236, 224, 122, 54, 59, 43, 220),
			new Uuid(312528153, 61406, 5084, 129, 14, 78, 240, 12, 26, 24, 183),
			new Uuid(-1597820123, 21190, 38651, 72, 77, 146, 59, 232, 227, 34, 134),
			new Uuid(819810523, 50469, 12472, 234, 183, 162, 195, 111, 149, 39, 37),
			new Uuid(1250642660, 21572, 9921, 43, 62, 241, 160, 76, 128, 66, 235),
			new Uuid(-572387619, 49119, 40415, 88, 111, 241, 231, 242, 14, 185, 152),
			new Uuid(204394039, 36713, 48850, 197, 223, 63, 251, 79, 107, 205, 185),
			new Uuid(1640852348, 58432, 63055, 43, 6, 239, 56, 248, 197, 107, 148),
			new Uuid(-1562560886, 40964, 54529, 240, 72, 115, 212, 160, 208, 23, 163),
			new Uuid(-1650745, 24392, 42230, 19, 146, 197, 253, 8, 45, 238, 110),
			new Uuid(-722205251, 43921, 24054, 6, 62, 194, 212, 209, 93, 70, 1),
			new Uuid(266726868, 62702, 23342, 93, 45, 32, 61, 170, 39, 165, 62),
			new Uuid(-1257713076, 25012, 23996, 48, 135, 151, 124, 165, 209, 231, 114),
			new Uuid(311473663, 41265, 38162, 27, 235, 218, 1, 225, 164, 117, 38),
			new Uuid(-1447824953, 59422, 41489, 186, 145, 43, 221, 7, 184, 46, 170),
			new Uuid(843432996, 63492, 26291, 89, 95, 44, 228, 73, 150, 33, 41),
			new Uuid(717434189, 7156, 25532, 155, 104, 231, 72, 195, 72, 159, 226),
			new Uuid(-1116374583, 65408, 18715, 152, 211, 152, 113, 148, 16, 204, 1),
			new Uuid(-1848109196, 1590, 56260, 74, 198, 34, 43, 122, 99, 97, 190),
			new Uuid(1488479794, 12871, 4601, 46, 78, 229, 230, 176, 191, 169, 255),
			new Uuid(264072509, 26450, 56543, 57, 5, 146, 253, 119, 74, 117, 179) };

	/**
	 * Entry i goes with textureGuids[i] and with stock texture id i.
	 */
	private static int[] textureIds =
		new int[] {
			0x40000043,
			0x40000044,
			0x40000045,
			0x40000046,
			0x40000047,
			0x40000048,
			0x40000049,
			0x4000004A,
			0x4000003B,
			0x4000003C,
			0x4000003F,
			0x40000040,
			0x40000041,
			0x40000042,
			0x4000004B,
			0x4000004C,
			0x4000004D,
			0x4000004E,
			0x4000003D,
			0x4000003E,
			0x40000037,
			0x40000038,
			0x40000039,
			0x4000003A };

	private static com.mirafen.util.Uuid[] textureGuids =
		new com.mirafen.util.Uuid[] {
			new com.mirafen.util.Uuid(-986833859, 48585, 43000, 240, 94, 65, 192, 54, 78, 39, 217),
			new com.mirafen.util.Uuid(-777016090, 61497, 7988, 21, 33, 174, 192, 1, 248, 217, 102),
			new com.mirafen.util.Uuid(-34250930, 49292, 60042, 96, 156, 222, 60, 241, 42, 224, 56),
			new com.mirafen.util.Uuid(-1745929755, 26191, 30753, 249, 127, 139, 130, 34, 233, 187, 1),
			new com.mirafen.util.Uuid(1321392410, 17786, 4411, 217, 129, 58, 104, 151, 169, 235, 204),
			new com.mirafen.util.Uuid(387203280, 22157, 50973, 116, 61, 32, 204, 134, 208, 132, 176),
			new com.mirafen.util.Uuid(1877744063, 47207, 26136, 176, 77, 81, 223, 29, 214, 26, 60),
			new com.mirafen.util.Uuid(1348379443, 48127, 24113, 245, 21, 175, 59, 127, 151, 75, 95),
			new com.mirafen.util.Uuid(-349365159, 40978, 28245, 109, 153, 43, 200, 12, 217, 114, 147),
			new com.mirafen.util.Uuid(-220506563, 27225, 19692, 230, 206, 35, 61, 47, 156, 125, 62),
			new com.mirafen.util.Uuid(-551170859, 53464, 6930, 21, 94, 139, 113, 252, 97, 121, 220),
			new com.mirafen.util.Uuid(1616179486, 53208, 57532, 94, 73, 190, 41, 127, 81, 3, 75),
			new com.mirafen.util.Uuid(-926732011, 18485, 16290, 140, 213, 72, 84, 245, 226, 61, 149),
			new com.mirafen.util.Uuid(402242934, 43297, 52662, 13, 41, 78, 176, 192, 250, 243, 246),
			new com.mirafen.util.Uuid(308381430, 34238, 18811, 151, 37, 7, 110, 245, 137, 16, 131),
			new com.mirafen.util.Uuid(2106785153, 3656, 56375, 57, 226, 36, 150, 167, 7, 134, 19),
			new com.mirafen.util.Uuid(159666045, 41418, 25411, 242, 34, 117, 60, 138, 110, 209, 8),
			new com.mirafen.util.Uuid(2013937533, 12709, 11096, 155, 38, 92, 37, 42, 144, 205, 146),
			new com.mirafen.util.Uuid(1779180445, 64258, 5965, 122, 102, 13, 88, 139, 25, 250, 239),
			new com.mirafen.util.Uuid(1251508164, 4428, 62137, 199, 171, 120, 63, 158, 159, 204, 127),
			new com.mirafen.util.Uuid(-1545834085, 57377, 44522, 26, 104, 61, 59, 22, 154, 244, 173),
			new com.mirafen.util.Uuid(1584293674, 62157, 39165, 32, 108, 65, 84, 76, 25, 39, 2),
			new com.mirafen.util.Uuid(-1337550403, 17798, 44845, 81, 218, 155, 98, 245, 62, 135, 34),
			new com.mirafen.util.Uuid(-78713192, 42767, 56754, 97, 82, 173, 65, 128, 32, 199, 71) };

}
