package app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Images made from encoded bytes by the shared loader. */
public class ImageLoaderTest {

	private static byte[] png(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, x * 31 + y * 17);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A second thread's load while the first one waits leaves each thread its own image. */
	@Test
	public void twoThreadsLoadingAtOnceEachGetTheirImage() throws Exception {
		byte[] large = png(1200, 1200), small = png(7, 9);
		Image[] loaded = new Image[2];
		Thread first = new Thread(() -> loaded[0] = ImageLoader.getImage(large, null));
		Thread second = new Thread(() -> loaded[1] = ImageLoader.getImage(small, null));
		first.setDaemon(true);
		second.setDaemon(true);
		first.start();
		while (first.isAlive() && first.getState() != Thread.State.WAITING)
			Thread.yield();
		second.start();
		first.join(10000);
		second.join(10000);
		assertFalse("a load never ends", first.isAlive() || second.isAlive());
		assertEquals(1200, loaded[0].getWidth(null));
		assertEquals(7, loaded[1].getWidth(null));
	}
}
