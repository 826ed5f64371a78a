package com.mirafen.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mirafen.View;

import org.junit.Test;

/** The sheet view's answers about points over it. */
public class SSViewTest {

	/** A point that no pane holds is no hyperlink. */
	@Test
	public void aPointOutsideEveryPaneIsNoHyperlink() throws Exception {
		var view = new View() {
			SSView sheetView() {
				return getSSView();
			}
		};
		view.initWorkbook();
		assertFalse(view.sheetView().isHyperlink(-10, -10));
	}

	/** A paint refused while repainting is off leaves the paint depth where it was. */
	@Test
	public void aRefusedPaintLeavesThePaintDepthAtZero() throws Exception {
		var view = new View() {
			SSView sheetView() {
				return getSSView();
			}
		};
		view.initWorkbook();
		view.setRepainting(false);
		view.sheetView().pixelsToRC(0, 5, 5, new CellPosition());
		var depth = SSView.class.getDeclaredField("paintDepth");
		depth.setAccessible(true);
		assertEquals(0, depth.get(view.sheetView()));
	}
}
