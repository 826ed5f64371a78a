package com.mirafen.ss;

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
}
