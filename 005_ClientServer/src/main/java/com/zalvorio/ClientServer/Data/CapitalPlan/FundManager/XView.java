/*
 * Extends a spreadsheet View that loads a workbook from a byte array, turns off cell deletion when
 * constructed, paints with quality rendering hints and filters mouse input. readBytes first calls
 * testExcelFormat, which uses Apache POI to check the header: 0 means an OLE2 (XLS) container, 1
 * means OOXML (XLSX), and -1 means anything else. Each listener added through addMouseListener is
 * wrapped, so left-button presses are the only presses it receives.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.FundManager;

import com.mirafen.View;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class XView extends View {

	public XView() {
		super();
		// Disable Delete Key on each cell in Spreadsheet
		setAllowDelete(false);
	}

	public void readBytes(byte[] template) {
		int mode = testExcelFormat(template);
		// A -1 result, whether from an unknown header or from an exception while checking it,
		// returns without reading anything.
		if (mode < 0)
			return;
		InputStream in = new ByteArrayInputStream(template);
		try {
			switch (mode) {
			case 0:
				// Mode 0 - XLS
				super.read(in);
				break;
			case 1:
				// Mode 1 - XLSX
				super.readXLSX(in);
				break;
			}
		} catch (Exception ex) {
			// Exceptions from either reader are printed and swallowed, so the caller gets no sign
			// that loading failed.
			ex.printStackTrace();
		}
	}

	private int testExcelFormat(byte[] template) {
		try {
			InputStream inp = new ByteArrayInputStream(template);
			// If clearly doesn't do mark/reset, wrap up
			if (!inp.markSupported()) {
				inp = new PushbackInputStream(inp, 8);
			}
			// Both POI checks peek at the leading bytes and then reset the stream, so the OOXML
			// check still starts from the first byte after the OLE2 check fails.
			if (POIFSFileSystem.hasPOIFSHeader(inp))
				return 0;
			// Check the stream for an OOXML header
			if (POIXMLDocument.hasOOXMLHeader(inp))
				return 1;
			return -1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	public void setAllowDelete(boolean delete) {
		super.setAllowDelete(delete);
	}

	public void setAllowInCellEditing(boolean edit) {
		super.setAllowInCellEditing(edit);
	}

	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// The current hints are copied into a new map so they can be reapplied after super.paint,
		// and later painting on the same Graphics keeps its earlier settings.
		Map<?, ?> origRH = new HashMap<Object, Object>(g2d.getRenderingHints());
		g2d.getRenderingHints().clear();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		super.paint(g);
		g2d.getRenderingHints().clear();
		g2d.setRenderingHints(origRH);

	}

	/**
	 * Listeners are wrapped when they are registered, so presses from any button other than the
	 * left one are dropped. Clicks, releases, enters and exits pass through unchanged.
	 */
	@Override
	public void addMouseListener(MouseListener l) {
		super.addMouseListener(new MouseListenerWrapper(l));

	}

	private class MouseListenerWrapper implements MouseListener {
		private MouseListener original;

		public MouseListenerWrapper(MouseListener original) {
			this.original = original;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			original.mouseClicked(e);

		}

		@Override
		public void mousePressed(MouseEvent e) {

			// Only respond to a left mouse button press in Cell Grid
			if (e.getButton() != MouseEvent.BUTTON1)
				return;

			original.mousePressed(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			original.mouseReleased(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			original.mouseEntered(e);

		}

		@Override
		public void mouseExited(MouseEvent e) {
			original.mouseExited(e);

		}

	}

}
