package app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirafen.paint.SizedRect;
import com.mirafen.paint.TextFormat;
import com.mirafen.util.CharBuffer;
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

	/** A rounded rectangle's outline, as charts draw rounded frames, frames its fill. */
	@Test
	public void aRoundedRectanglesOutlineFramesItsFill()
	{
		ThreadLocale group = new ThreadLocale();
		group.getLock();
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		GraphicsDeviceContext dc = new GraphicsDeviceContext(image.createGraphics(), image, null, true, group);
		try
		{
			dc.setFill(1, 2, 0);
			dc.setPen(1, 1, 0x01000000 | 0x00ff00);
			dc.rectangle(10, 10, 20, 20, 4, 4);
			// the right and bottom edges of the frame lie at 10 + 20 - 1
			assertEquals(0x00ff00, image.getRGB(29, 20) & 0xffffff);
			assertEquals(0x00ff00, image.getRGB(20, 29) & 0xffffff);
		}
		finally
		{
			dc.dispose();
			group.releaseLock();
		}
	}

	/**
	 * Wrapped text measures as wide as its widest line: a last word or character that moves to a
	 * new line does not carry the width of the line it left.
	 */
	@Test
	public void wrappedTextMeasuresAsItsWidestLine()
	{
		ThreadLocale group = new ThreadLocale();
		group.getLock();
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		GraphicsDeviceContext dc = new GraphicsDeviceContext(image.createGraphics(), image, null, true, group);
		try
		{
			CharBuffer text = new CharBuffer("wide words here");
			// a little narrower than the text: its last word, or its last character, moves to a new line
			int width = dc.getTextWidth("wide words here") - 1;
			TextFormat words = new TextFormat();
			words.setWordWrap(true);
			TextFormat chars = new TextFormat();
			chars.setCharacterWrap(true);
			for (TextFormat format : new TextFormat[] { words, chars })
			{
				// a bounded width and an unbounded height (0x8000): the rectangle takes the text's size
				SizedRect rect = new SizedRect(0, 0, width, 0);
				dc.drawText(text, rect, format, 0x8000L);
				assertTrue(rect.width + " > " + width, rect.width <= width);
				assertEquals(2 * dc.getTextHeight(), rect.height);
			}
			// room for one word and a little more: a word that follows a moved word moves on as well
			SizedRect rect = new SizedRect(0, 0, dc.getTextWidth("words") + 1, 0);
			dc.drawText(text, rect, words, 0x8000L);
			assertEquals(3 * dc.getTextHeight(), rect.height);
		}
		finally
		{
			dc.dispose();
			group.releaseLock();
		}
	}
}
