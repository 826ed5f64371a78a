package app.image;

/**
 * Base class for converters that decode image data and encode it in another format.
 */
public abstract class ImageConverter
{

	public abstract byte[] encode(PngImage img);

	/**
	 * The height picks the decoder, and its result is then encoded.
	 */
	public byte[] convert(byte[] src, int width, short height)
	{
		ImageDecoder dec = ImageDecoder.getBestDecoder(height);
		return convert(src, width, dec);
	}

	public byte[] convert(byte[] src, int width, ImageDecoder dec)
	{
		PngImage img = dec != null ? dec.decode(src, width) : null;
		// If there is no decoder or decoding fails, the result is null.
		return img == null ? null : encode(img);
	}

}
