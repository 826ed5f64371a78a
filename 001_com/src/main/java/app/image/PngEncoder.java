package app.image;

import com.mirafen.util.BinaryBuffer;

public class PngEncoder extends ImageConverter
{
	BinaryBuffer output; // casting from PngImage to png bitstream
	BinaryBuffer chunkBuffer;	// casting from PngImage colorindexArray/colors to IDAT chunk of
					// bitstream for normal read/write functions
	PngImage image;
	int colorType;
	int bitDepth;
	
	@Override
	public byte[] encode(PngImage imageToConvert)
	{
		image = imageToConvert;
		try
		{
			output = new BinaryBuffer(256, 256);
			output.setBigEndian();
			chunkBuffer = new BinaryBuffer(8192, 16384);
			chunkBuffer.setBigEndian();
			chooseFormat();
			writeSignature();
			writeHeader();
			writePalette();
			writeImageData();
			writeEnd();
			output.setSize(output.getPos());
			return output.getBytes();
		}
		catch(Exception x)
		{
		}
		finally
		{
			chunkBuffer = null;
			output = null;
			image = null;
		}
		return null;
	}

	void chooseFormat() throws Exception
	{
		PngImage p = image.shrink();
		switch(p.m_nColorType)
		{
		case 0:
			colorType = p.m_bHasAlpha ? 6 : 2; // RGB, with alpha when shrink kept it
			bitDepth = 8; // true color
			break;
		
		case 1:
			colorType = 3; // indexed color
			if(p.m_red.length <= 2)
				bitDepth = 1;
			else if(p.m_red.length <= 4)
				bitDepth = 2;
			else if(p.m_red.length <= 16)
				bitDepth = 4;
			else if(p.m_red.length <= 256)
				bitDepth = 8;
			else
				colorType = 2; // RGB

			// not really necessary but if you set bit depth of 4 but number of bits used by
			// shrink is 2, we might as well set depth at 2
			if(colorType == 3 && bitDepth > p.m_nBitsPerPixel)
			{
				if(p.m_nBitsPerPixel<=2)
					bitDepth = p.m_nBitsPerPixel;
				else if(p.m_nBitsPerPixel<=4)
					bitDepth = 4;
			}
			break;

		case 2:
			colorType = 0; // grayscale
			bitDepth = p.m_nBitsPerPixel;
			if(p.m_bImage == null)
			{
				colorType = 4; // grayscale with alpha
				bitDepth = 8;
			}
			break;
		}
		if(colorType == 2 || colorType == 6)
			image = image.bloat();
		else
			image = p;
	}

	void writeSignature() throws Exception
	{
		for(int i = 0; i < PngDecoder.PNG_SIGNATURE.length; i++)
			output.write(PngDecoder.PNG_SIGNATURE[i],1);
	}

	void writeHeader() throws Exception
	{
		chunkBuffer.seek(0);
		chunkBuffer.write(image.m_nWidth, 4);
		chunkBuffer.write(image.m_nHeight, 4);
		chunkBuffer.write(bitDepth,1);
		chunkBuffer.write(colorType,1);
		chunkBuffer.write(0,1); // compression
		chunkBuffer.write(0,1); // filter
		chunkBuffer.write(0,1); // interlace
		writeChunk(0x49484452);
	}

	// color palette
	void writePalette() throws Exception
	{
		if(3 != colorType)
			return;
		chunkBuffer.seek(0);
		for(int i = 0; i < image.m_red.length; i++)
		{
			chunkBuffer.write(image.m_red[i],1);
			chunkBuffer.write(image.m_green[i],1);
			chunkBuffer.write(image.m_blue[i],1);
		}
		writeChunk(0x504c5445);
		if(image.m_alpha == null && !image.m_bHasTransparent)
			return;
		// the palette's alpha values, or opaque entries up to the transparent index
		chunkBuffer.seek(0);
		if(image.m_alpha == null)
			for(int i = 0; i <= image.m_nTransparent; i++)
				chunkBuffer.write(i == image.m_nTransparent ? 0 : 255,1);
		else
			for(int i = 0; i < image.m_alpha.length; i++)
				chunkBuffer.write(image.m_alpha[i],1);
		writeChunk(0x74524e53);
	}

	// write pixel data to bitstream
	void writeImageData() throws Exception
	{
		chunkBuffer.seek(0);
		for(int i = 0; i < image.m_nHeight; i++)
			writeRow(i);
		chunkBuffer.deflate(chunkBuffer.getPos());
		writeChunk(0x49444154);
	}

	void writeRow(int y) throws Exception
	{
		chunkBuffer.write(0,1); // first byte of scanline is filter flag (0 for none)
		int index = y*image.m_nWidth;
		int maxIndex = index+image.m_nWidth;
		switch(colorType) // set number of bits for pixel data based on the color type
		{
		case 3: // indexed data is just color indexs -- write data in a way to minimize wasted bits per byte
		case 0: // grayscale data
			if(bitDepth==8)
			{
				while(index < maxIndex)
					chunkBuffer.write(image.m_bImage[index++], 1);
			}
			else
			{
				int mask = (1<<bitDepth) - 1;
				while(index < maxIndex)
				{
					int rgb = 0;
					for(int shift=8; (shift-=bitDepth) >= 0 && index < maxIndex; )
						rgb |= (mask & image.m_bImage[index++]) << shift;
					chunkBuffer.write(rgb, 1);
				}
			}
			break;

		case 2: // truecolor data (just 24 bit)
			while(index < maxIndex)
			{
				int rgb = image.m_iImage[index++];
				chunkBuffer.write(rgb>>>16,1); // r
				chunkBuffer.write(rgb>>>8,1); // g
				chunkBuffer.write(rgb,1); // b
			}
			break;

		case 4: // grayscale with alpha
			while(index < maxIndex)
			{
				int rgb = image.m_iImage[index++];
				chunkBuffer.write(rgb,1); // gray
				chunkBuffer.write(rgb>>>16,1); // alpha
			}
			break;

		case 6: // truecolor with alpha (32 bit)
			while(index < maxIndex)
			{
				int rgb = image.m_iImage[index++];
				chunkBuffer.write(rgb>>>16,1); // r
				chunkBuffer.write(rgb>>>8,1); // g
				chunkBuffer.write(rgb,1); // b
				chunkBuffer.write(rgb>>>24,1); // alpha
			}
			break;
		}
	}

	// zero length marker for end of PNG
	void writeEnd() throws Exception
	{
		chunkBuffer.seek(0);
		writeChunk(0x49454e44);
	}

	// write data to output bitstream
	void writeChunk(int type) throws Exception
	{
		int len = chunkBuffer.getPos();
		output.write(len,4); // length of this chunk, <2^31-1 (2GB)
		output.write(type,4); // chunk type code
		output.write(chunkBuffer, 0, len); // datafield length == chunk length
		output.write((int)output.getCRC(-len - 4),4); // 32 bit CRC
	}
}
