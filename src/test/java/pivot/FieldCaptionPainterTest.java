package pivot;

import static org.junit.Assert.assertTrue;

import app.graphics.GraphicsDeviceContext;
import com.mirafen.ss.SSView;
import com.mirafen.ss.TArea;
import com.mirafen.util.CharBuffer;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** The caption a pivot table's field area shows. */
public class FieldCaptionPainterTest {

	@Test
	public void aCaptionIsPaintedOverItsArea() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		SSView ssView = (SSView) view.getView();
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		GraphicsDeviceContext dc = new GraphicsDeviceContext(image.createGraphics(), image, null, true, ssView.getBook().getGroup());
		try {
			new FieldCaptionPainter(() -> ssView, 0).paintCaption(dc, 0, 0, 400, 200, new TArea(0, 0, 3, 3), new CharBuffer("Drop Data Items Here"));
		} finally {
			dc.dispose();
		}
		int drawn = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xffffff) != 0)
					drawn++;
		assertTrue("drawn pixels: " + drawn, drawn > 0);
	}
}
