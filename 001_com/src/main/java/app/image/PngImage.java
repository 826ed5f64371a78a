package app.image;

/**
 * Holds a PNG compatible image in ARGB, indexed or greyscale color.
 */

public class PngImage
{
	/**
	 * The color format of the image: 0 for 32 bit ARGB in m_iImage,
	 * 1 for indexed color with a palette, 2 for greyscale.
	 * The alpha channel is ignored if m_bHasAlpha is false.
	 */
	public int m_nColorType = 0;

	public int m_nWidth, m_nHeight,			// image dimensions
				  m_nBitsPerPixel;				// number of colors in the image (2^n)
	public boolean m_bHasAlpha;
	public int[] m_iImage;
	public byte[] m_bImage;

	public byte[] m_red, m_green, m_blue, m_alpha;	// RGB palette information

	public boolean m_bHasTransparent;
	public int m_nTransparent;	// transparent color, or its index in the palette


	/**
	 * A PNG ARGB image.
	 * @param nWidth
	 * @param nHeight
	 * @param bAlpha true if the alpha channel is usable, false to ignore the alpha values
	 * @param iImage
	 */
	public PngImage(int  nWidth,
		int		nHeight,
		boolean		bAlpha,
		int		iImage[])
	{
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		m_bHasAlpha = bAlpha;
		m_iImage = iImage;
	}

	/**
	 * A ARGB image without pixel data.
	 * @param nWidth
	 * @param nHeight
	 * @param bHasAlpha
	 */
	public PngImage(int nWidth, int nHeight, boolean bHasAlpha)
	{
		this(nWidth, nHeight, bHasAlpha, new int[nWidth * nHeight]);
	}

	/**
	 * ARGB image with a transparent color
	 * @param nWidth
	 * @param nHeight
	 * @param nTransparent
	 * @param iImage
	 */
	public PngImage(int nWidth, int nHeight, int nTransparent, int[] iImage)
	{
		this(nWidth, nHeight, false, iImage);
		m_bHasTransparent = true;
		m_nTransparent = nTransparent;
	}

	/**
	 * Greyscale image without pixel data.
	 * @param nWidth the width of the image
	 * @param nHeight the height of the image
	 * @param nBitsPerPixel number of grey levels is 2^nBitsPerPixel, so that a count of of 2 gives 4 levels.
	 * The palette holds evenly spaced grey levels starting at black.
	 * @param bHasAlpha true to keep the pixels together with their alpha values in m_iImage,
	 * false to keep one byte per pixel in m_bImage.
	 */
	public PngImage(int nWidth, int nHeight, int nBitsPerPixel,
		boolean bHasAlpha)
	{
		m_nColorType = 2;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		m_nBitsPerPixel = nBitsPerPixel;
		m_bHasAlpha = bHasAlpha;

		if (m_bHasAlpha)
			m_iImage = new int[nHeight * nWidth];
		else
			m_bImage = new byte[nHeight * nWidth];

		// generate default palette
		int iColors = 1 << m_nBitsPerPixel;
		m_red = new byte[iColors];
		m_green = new byte[iColors];
		m_blue = new byte[iColors];

		for (int i = 0; i < iColors; i++)
		{
			// The grey ramp runs from black in steps of 255 / (colors - 1) using integer division.
			// With 8 bits that is 0 to 255 in steps of 1; with 2 bits, 0, 85, 170, 255.
			m_red[i] = m_green[i] = m_blue[i] = (byte)((255 / (iColors - 1)) * i);
		}
	}

	/**
	 * Greyscale image with a transparent color.
	 * @param nWidth width of the image in pixels
	 * @param nHeight height of the image in pixels
	 * @param nBitsPerPixel number of bits in each pixel value
	 * @param nTransparent the transparent grey level, which is just an index in the palette
	 */
	public PngImage(int nWidth, int nHeight, int nBitsPerPixel,
		int nTransparent)
	{
		this(nWidth, nHeight, nBitsPerPixel, false);
		m_bHasTransparent = true;
		m_nTransparent = nTransparent;
	}

	/**
	 * Indexed color image.
	 * @param nWidth width of the image in pixels
	 * @param nHeight height of the image in pixels
	 * @param nBitsPerPixel number of bits in each pixel value
	 * @param red an array defining the red color values for each index
	 * @param green an array defining the green color values for each index
	 * @param blue an array defining the blue color values for each index
	 * @param alpha an array defining the alpha values for each index
	 * @param bImage the actual pixel data as an array of indexed colors
	 */
	public PngImage(int  nWidth, int  nHeight, int  nBitsPerPixel,
		byte red[], byte green[], byte blue[],
		byte alpha[], byte bImage[])
	{
		m_nColorType = 1;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		m_nBitsPerPixel = nBitsPerPixel;
		m_red = red;
		m_green = green;
		m_blue = blue;
		m_alpha = alpha;
		m_bHasAlpha = m_alpha != null;
		m_bImage = bImage;
	}

	/**
	 * Indexed color image without pixel data.
	 * @param nWidth the width of the image
	 * @param nHeight the height of the image
	 * @param nBitsPerPixel number of bits in each pixel value
	 * @param red an array defining the red color values for each index
	 * @param green an array defining the green color values for each index
	 * @param blue an array defining the blue color values for each index
	 * @param alpha an array defining the alpha values for each index, or null
	 */
	public PngImage(int nWidth, int nHeight, int nBitsPerPixel,
		byte red[], byte green[], byte blue[], byte alpha[])
	{
		this(nWidth, nHeight, nBitsPerPixel,
			red, green, blue, alpha, new byte[nWidth * nHeight]);
	}

	/**
	 * Indexed color image with transparent color
	 * @param nWidth the width of the image
	 * @param nHeight the height of the image
	 * @param nBitsPerPixel number of colors is 2^nBitsPerPixel, so that a count of of 2 gives 4 colors.
	 * @param red an array defining the red color values for each index
	 * @param green an array defining the green color values for each index
	 * @param blue an array defining the blue color values for each index
	 * @param nTransparent the transparent color, which is an index into the palette
	 * @param bImage the actual pixel data as an array of indexed colors
	 */
	public PngImage(int nWidth, int nHeight, int nBitsPerPixel,
		byte red[], byte green[], byte blue[],
		int nTransparent, byte[] bImage)
	{
		this(nWidth, nHeight, nBitsPerPixel,
			red, green, blue, (byte[])null, bImage);
		m_bHasTransparent = true;
		m_nTransparent = nTransparent;
	}

	/**
	 * Indexed color image with transparent color
	 * @param nWidth the width of the image
	 * @param nHeight the height of the image
	 * @param nBitsPerPixel number of colors is 2^nBitsPerPixel, so that a count of of 2 gives 4 colors.
	 * @param red an array defining the red color values for each index
	 * @param green an array defining the green color values for each index
	 * @param blue an array defining the blue color values for each index
	 * @param nTransparent the transparent color, which is an index into the palette
	 */
	public PngImage(int nWidth, int nHeight, int nBitsPerPixel,
		byte red[], byte green[], byte blue[],
		int nTransparent)
	{
		this(nWidth, nHeight, nBitsPerPixel,
			red, green, blue, nTransparent, new byte[nWidth * nHeight]);
	}

	public void setPaletteSize(int length)
	{

		byte[] newred = new byte[length];
		byte[] newgreen = new byte[length];
		byte[] newblue = new byte[length];
		byte[] newalpha = m_bHasAlpha ? new byte[length] : null;
		// Shrinking drops the tail of the palette, and growing leaves the new entries zero.
		if (length > m_red.length)
			length = m_red.length;
		System.arraycopy(m_red, 0, newred, 0, length);
		System.arraycopy(m_green, 0, newgreen, 0, length);
		System.arraycopy(m_blue, 0, newblue, 0, length);
		if (m_bHasAlpha)
			System.arraycopy(m_alpha, 0, newalpha, 0, length);

		m_red = newred;
		m_green = newgreen;
		m_blue = newblue;
		m_alpha = newalpha;
	}

	/**
	 * arr must be sorted ascending over the first length entries. Returns -1 when value is absent.
	 */
	private int binarySearch(int[] arr, int length, int value)
	{
		int s = 0, e = length - 1;
		int mp, mv;

		while (s <= e)
		{
			mp = (s + e) / 2;
			mv = arr[mp];

			if (mv == value)
				return mp;
			else if (value < mv)
				e = mp - 1;
			else
				s = mp + 1;
		}
		return -1;
	}

	private int lastValue = -1;

	/**
	 * Keeps arr sorted and free of duplicates, and returns the new length. arr needs room for one
	 * more entry. lastValue skips the search for runs of the same color.
	 */
	private int addColor(int[] arr, int length, int value)
	{
		if (length == 0)
		{
			arr[0] = value;
			lastValue = value;
			return 1;
		}
		if (lastValue == value)
			return length;

		int s = 0, e = length - 1;
		int mp, mv;

		while (s <= e)
		{
			mp = (s + e) / 2;
			mv = arr[mp];

			if (mv == value)
			{
				lastValue = value;
				return length;
			}
			else if (value < mv)
				e = mp - 1;
			else
				s = mp + 1;
		}

		// value wasn't found, insert at position s(or e)
		lastValue = value;
		int tmp;
		// After the search ends, s is the insertion point. Elements from there up move one place
		// right.
		tmp = e >= s ? e : s;
		for (s = length; s > tmp; s--)
			arr[s] = arr[s - 1];
		arr[tmp] = value;
		return length + 1;
	}

	/**
	 * Changes the type of the image so that the most economic
	 * format that can hold it is used.
	 * Returns this image when no smaller format fits, otherwise a new image.
	 */
	public PngImage shrink()
	{
		PngImage out = this;
		switch (m_nColorType)
		{
			case 0:
				// One spare slot lets the count reach 257, which is how more than 256 colors is
				// detected.
				int[] colors = new int[256 + 1];
				int count = 0;
				int i;
				boolean bw = true;
				boolean hasAlpha = m_bHasAlpha;

				// Scans every pixel to find out whether it is grey, whether any alpha is not
				// opaque, and whether at most 256 colors are used.
				for (i = m_iImage.length; i-- > 0;)
				{
					int rgb = m_iImage[i];

					// check for the optimal type for the current image
					if (count <= 256)
					{
						count = addColor(colors, count, rgb);
						// Too many colors with opaque alpha leaves only grey as a smaller format,
						// and the scan is cut short by returning here.
						if (count > 256 && !hasAlpha)
							return this;
					}

					bw &= ((rgb & 0xff) == ((rgb >>> 8) & 0xff)) &&
						(rgb & 0xff) == ((rgb >>> 16) & 0xff);
					hasAlpha &= (rgb & 0xff000000) == 0xff000000;
				}

				if (count > 256 && !hasAlpha && !bw)
					return this;

				// hasAlpha is cleared when every pixel is opaque, so lostalpha means the alpha
				// channel can be dropped.
				boolean lostalpha = m_bHasAlpha && !hasAlpha;
				if (bw)
				{
					if (m_bHasTransparent &&
						(m_nTransparent & 0xff) == ((m_nTransparent >>> 8) & 0xff) &&
						(m_nTransparent & 0xff) == ((m_nTransparent >>> 16) & 0xff))
					{
						// shrink to a B/W indexed color image
						out = new PngImage(m_nWidth, m_nHeight, 8, m_nTransparent & 0xff);
					}
					else
						out = new PngImage(m_nWidth, m_nHeight, 8, lostalpha);

					if (lostalpha)
					{	// keep the grey value together with its alpha
						for (i = m_iImage.length; i-- > 0;)
						{
							int rgb = m_iImage[i];
							// Packs the alpha into bits 8 to 15 above the grey byte.
							out.m_iImage[i] = (rgb & 0xff) | ((rgb & 0xff000000) >>> 8);
						}
					}
					else
					{	// just store the blue since it is the same as red & green
						for (i = m_iImage.length; i-- > 0;)
							out.m_bImage[i] = (byte)m_iImage[i];
					}
				}
				else if (count <= 256)
				{
					// Bit depth is 1 for up to 2 colors, 4 for up to 16, otherwise 8.
					int bits = count > 2 ? (count > 16 ? 8 : 4) : 1;

					//remapping colors also requires remaping the alpha values.
					byte[] new_red = new byte[count];
					byte[] new_green = new byte[count];
					byte[] new_blue = new byte[count];
					byte[] new_alpha = lostalpha ? new byte[count] : null;

					for (i = count; i-- > 0;)
					{	// copy color table to the image colors
						new_red[i] = (byte)(colors[i] >> 16);
						new_green[i] = (byte)(colors[i] >> 8);
						new_blue[i] = (byte)(colors[i]);
						if (lostalpha)
							new_alpha[i] = (byte)(colors[i] >> 24);
					}

					int newTransparent = -1;

					// The transparent color keeps its meaning only if it appears in the sorted
					// table. Its index there becomes the new transparent index.
					if (m_bHasTransparent)
						newTransparent = binarySearch(colors, count, m_nTransparent);

					if (m_bHasTransparent && newTransparent >= 0)
						out = new PngImage(m_nWidth, m_nHeight, bits,
							new_red, new_green, new_blue, newTransparent);
					else
						out = new PngImage(m_nWidth, m_nHeight, bits,
							new_red, new_green, new_blue, new_alpha);

					// convert pixel data to indexed colors
						for (i = m_iImage.length; i-- > 0;)
							out.m_bImage[i] = (byte)binarySearch(colors, count, m_iImage[i]);
				}
				else
				{
					// just removed the alpha
					out = new PngImage(m_nWidth, m_nHeight, false);
					out.m_iImage = m_iImage;
				}
				break;
			case 1:
				if (!m_bHasAlpha)
					return this;

				int length = m_red.length;

				boolean[] used = new boolean[length];

				count = 0;
				// Counts the palette entries the pixels use, and stops early once all are used.
				for (i = m_bImage.length; i-- > 0 && count < length;)
				{
					int c = m_bImage[i] & 0xff;

					if (!used[c])
					{
						used[c] = true;
						count++;
					}
				}

				hasAlpha = m_bHasAlpha;
				for (i = length; i-- > 0 && hasAlpha;)
				{
					// Alpha can be dropped when every used entry is fully opaque. Unused entries
					// do not matter.
					hasAlpha &= (m_alpha[i] & 0xff) == 0xff || !used[i];
				}

				if (hasAlpha)
				{
					out = new PngImage(m_nWidth, m_nHeight, m_nBitsPerPixel,
						m_red, m_green, m_blue, (byte[])null);
					out.m_bImage = m_bImage;
				}
				return out;
			case 2:
				if (!m_bHasAlpha)
					break;
				boolean alpha = true;

				for (i = m_iImage.length; i-- > 0 && alpha;)
					alpha &= (m_iImage[i] & 0xff000000) == 0xff000000;

				if (!alpha)
					break;
				out = new PngImage(m_nWidth, m_nHeight, m_nBitsPerPixel, false);
				for (i = m_iImage.length; i-- > 0;)
					out.m_bImage[i] = (byte)m_iImage[i];
				break;
		}
		return out;
	}

	/**
	 * Bloat the image back as a RGB image.
	 */
	public PngImage bloat()
	{
		if (m_nColorType == 0)
			return this;
		PngImage out = new PngImage(m_nWidth, m_nHeight, m_bHasAlpha);

		int i;
		if (m_nColorType == 1)
		{
			for (i = m_bImage.length; i-- > 0;)
			{
				int c = m_bImage[i] & 0xff;

				// Red goes to bits 16 to 23 and blue to the low byte of the packed pixel.
				out.m_iImage[i] = ((m_red[c] & 0xff) << 16) | ((m_green[c] & 0xff) << 8) |
					(m_blue[c] & 0xff);

				if (m_bHasAlpha)
					out.m_iImage[i] |= (m_alpha[c] & 0xff) << 24;
			}
		}
		else if (m_bHasAlpha)
			for (i = m_iImage.length; i-- > 0;)
			{
				int c = m_iImage[i];

				// Moves the alpha from bits 8 to 15 back up to the top byte, then repeats the grey
				// in all three channels.
				out.m_iImage[i] = ((c & 0xff0000) << 8);
				c &= 0xff;
				out.m_iImage[i] |= c | (c << 8) | (c << 16);
			}
		else
			for (i = m_bImage.length; i-- > 0;)
			{
				int c = m_bImage[i] & 0xff;

				out.m_iImage[i] = c | (c << 8) | (c << 16);
			}
		return out;
	}
}
