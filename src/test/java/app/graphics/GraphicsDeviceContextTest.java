package app.graphics;

import static org.junit.Assert.assertEquals;

import com.mirafen.util.ThreadLocale;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The Java 2D device context the views paint and print through resolves the engine's colors: a
 * palette index, a marked RGB value, and follows the context's origin.
 */
public class GraphicsDeviceContextTest
{
	@Test
	public void paletteAndRgbColorsAndOriginAreHonoured()
	{
		ThreadLocale group = new ThreadLocale();
		group.getLock();
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		GraphicsDeviceContext dc = new GraphicsDeviceContext(image.createGraphics(), image, null, true, group);
		try
		{
			// solid fill in palette color 2 (red in the default palette)
			dc.setFill(1, 2, 0);
			dc.fillRect(0, 0, 10, 10);
			assertEquals(0xff0000, image.getRGB(5, 5) & 0xffffff);

			// a pen in a marked RGB value
			dc.setPen(1, 1, 0x01000000 | 0x00ff00);
			dc.line(0, 20, 39, 20);
			assertEquals(0x00ff00, image.getRGB(30, 20) & 0xffffff);

			// drawing after a translation lands at the moved origin
			dc.translate(20, 0);
			dc.fillRect(0, 0, 5, 5);
			assertEquals(0xff0000, image.getRGB(22, 2) & 0xffffff);
		}
		finally
		{
			dc.dispose();
			group.releaseLock();
		}
	}
}
