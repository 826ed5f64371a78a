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
}
