package com.mirafen.paint;

import static org.junit.Assert.assertEquals;

import app.graphics.GraphicsDeviceContext;
import com.mirafen.ss.SSView;
import com.mirafen.util.CharBuffer;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** Drawing styled text. */
public class TextPainterTest {

	/** Text drawn with an ellipsis in a narrow cell keeps its full text for later draws. */
	@Test
	public void anEllipsisDrawKeepsTheFullText() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		GraphicsDeviceContext dc = new GraphicsDeviceContext(image.createGraphics(), image, null, true,
				((SSView) view.getView()).getBook().getGroup());
		StyledText text = new StyledText();
		text.setText(new CharBuffer("A text far too long for a narrow cell"), dc.getCurrentFont());
		text.setEllipses(true);
		try {
			dc.drawText(text, new Rect(0, 0, 30, 20), 0L);
		} finally {
			dc.dispose();
		}
		assertEquals("A text far too long for a narrow cell", text.getText());
	}
}
