package com.mirafen.drawing;

import static org.junit.Assert.assertEquals;

import com.mirafen.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The views a sheet's panes keep of its shapes. */
public class ShapeViewTest {

	/** A selected picture turned a quarter takes its handles' cursors turned a quarter too. */
	@Test
	public void aRotatedShapesViewKeepsItsRotation() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// On the event thread, where the sheet view also lays out and paints its panes.
		FutureTask<Void> rotate = new FutureTask<>(() -> {
			var view = new View() {
				DrawingView drawing() {
					return getSSView().getDrawingView();
				}
			};
			view.initWorkbook();
			view.addPicture(1, 1, 4, 6, png.toByteArray());
			ShapeImpl shape = view.getFirstObject().getShapeImpl();
			shape.setRotation(Math.PI / 2);
			view.drawing().getSelection().setSelection(shape, (short) 0);
			ShapeView shapeView = view.drawing().getPainter(0, 0).getFirstShapeView();
			assertEquals(7, shapeView.getLogicalCursor((short) 1));
			return null;
		});
		SwingUtilities.invokeAndWait(rotate);
		rotate.get();
	}
}
