package app.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Writing images as PNG. */
public class PngEncoderTest {

	/** A half transparent image of more than 256 colors keeps its alpha. */
	@Test
	public void aTranslucentImageOfManyColorsKeepsItsAlpha() throws Exception {
		int[] pixels = new int[20 * 20];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0x80000000 | i * 97;
		byte[] png = new PngEncoder().encode(new PngImage(20, 20, true, pixels));
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(0x80000000 | 5 * 97, read.getRGB(5, 0));
	}

	/** A half transparent image of a few colors, written with a palette, keeps its alpha. */
	@Test
	public void aTranslucentImageOfFewColorsKeepsItsAlpha() throws Exception {
		int[] pixels = new int[20 * 20];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0x80000000 | i % 10 * 97;
		byte[] png = new PngEncoder().encode(new PngImage(20, 20, true, pixels));
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(0x80000000 | 5 * 97, read.getRGB(5, 0));
	}

	/** An indexed image with a transparent index keeps that index transparent. */
	@Test
	public void anIndexedImageKeepsItsTransparentIndex() throws Exception {
		byte[] levels = { 0, (byte) 255 };
		PngImage image = new PngImage(2, 1, 1, levels, levels, levels, 1, new byte[] { 0, 1 });
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(new PngEncoder().encode(image)));
		assertEquals(0xff000000, read.getRGB(0, 0));
		assertEquals(0, read.getRGB(1, 0) >>> 24);
	}
}
