/*
 * Helpers that write a report into an Apache POI workbook, handling both the .xls (HSSF) and .xlsx
 * (XSSF) models. Colours from java.awt become the nearest palette entry for HSSF or an exact RGB
 * XSSFColor for XSSF, and feed the font, fill and border helpers. getCellStyle reuses an existing
 * workbook style with matching properties before it creates a new one. Report formulas written
 * with Cn column or Rn row references become Excel formulas: preProcessFormula normalises SUM
 * arguments, the column and row translators swap the references, and composeRowFormula with
 * composeRowFormulaUnit packs row lists into ranges and nested SUM calls of at most 30 arguments.
 * The class holds no fields, so calls share no state.
 */
package com.zalvorio.ClientServer.Data.Reporting.File;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportAsExcelUtilities {

	/**
	 * For an HSSF workbook this returns the closest palette colour; for any other workbook, XSSF
	 * included, it wraps the exact RGB in a new XSSFColor.
	 */
	public static Color getNearestColor(Workbook wb, java.awt.Color awtColor) {
		if (wb instanceof HSSFWorkbook)
			return getNearestColor(awtColor);
		else 
			return new XSSFColor(awtColor);
	}
	
	/**
	 * Returns the palette index of an HSSF colour, or the stored indexed value of an XSSF colour;
	 * null or any other Color type yields 0, because instanceof is false for null.
	 */
	public static short getColorIndex(Color color) {
		if (color instanceof HSSFColor)
			return ((HSSFColor) color).getIndex();
		if (color instanceof XSSFColor)
			return ((XSSFColor) color).getIndexed();
		return 0;
	}

	/**
	 * Scans the default HSSF palette and picks the entry with the smallest sum of absolute RGB
	 * differences. For example, awt (250,250,250) against white (255,255,255) scores 5+5+5 = 15.
	 * It returns null when the palette map is null or empty.
	 */
	public static HSSFColor getNearestColor(java.awt.Color awtColor) {
		HSSFColor color = null;

		Map triplets = HSSFColor.getTripletHash();

		if (triplets != null) {
			Collection keys = triplets.keySet();
			if (keys != null && keys.size() > 0) {
				Object key = null;
				HSSFColor crtColor = null;
				short[] rgb = null;
				int diff = 0;
				// The largest possible distance is 3*255 = 765, so a start of 999 lets the first
				// palette entry become the candidate.
				int minDiff = 999;
				for (Iterator it = keys.iterator(); it.hasNext();) {
					key = it.next();
					crtColor = (HSSFColor) triplets.get(key);
					rgb = crtColor.getTriplet();
					diff = Math.abs(rgb[0] - awtColor.getRed())
							+ Math.abs(rgb[1] - awtColor.getGreen())
							+ Math.abs(rgb[2] - awtColor.getBlue());
					// A strict less-than keeps the first of several equally close entries, in the
					// map's own iteration order.
					if (diff < minDiff) {
						minDiff = diff;
						color = crtColor;
					}
				}
			}
		}

		return color;
	}

	/**
	 * Chains the two overloads, so an XSSF workbook yields the indexed value stored in a freshly
	 * built XSSFColor, not a palette lookup.
	 */
	public static short getColorIndex(Workbook wb, java.awt.Color color) {
		return ReportAsExcelUtilities.getColorIndex(ReportAsExcelUtilities
				.getNearestColor(wb, color));
	}

	/**
	 * A null colour leaves the style untouched. Any other colour sets a solid pattern first, so
	 * that the foreground colour is what Excel paints. If the workbook and style types differ,
	 * only the pattern is changed.
	 */
	public static void setFillForegroundColor(Workbook wb,
			java.awt.Color color, CellStyle cellStyle) {

		if (color == null) {
			return;
		}

		cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);

		// White maps to the indexed WHITE for both formats; it skips the palette search and the
		// RGB wrapper.
		if (color.equals(java.awt.Color.WHITE)) {
			cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
			return;
		}

		// HSSF styles can hold only a palette index, so the colour goes through the nearest-colour
		// search; XSSF styles below get the exact RGB.
		if (wb instanceof HSSFWorkbook && cellStyle instanceof HSSFCellStyle) {
			cellStyle.setFillForegroundColor(getColorIndex(wb, color));
		}
		
		if (wb instanceof XSSFWorkbook && cellStyle instanceof XSSFCellStyle) {
			((XSSFCellStyle) cellStyle).setFillForegroundColor(new XSSFColor(color));
		}
		
	}

	/**
	 * Reuses the row when the sheet already has one at index r and creates it only when absent, so
	 * repeated writes to the same index use one Row object.
	 */
	public static Row getRow(Sheet sheet, int r) {
		Row row = sheet.getRow(r);

		if (row != null) {
			return row;
		} else {
			row = sheet.createRow(r);
			return row;
		}
	}

	/**
	 * Each side gets a thin border when the formatter asks for it or the report grid covers that
	 * direction: the horizontal grid covers top and bottom, the vertical grid left and right.
	 * Colours come from getBorderColor. Rows 0 and 2 then get a forced black thin top and bottom
	 * edge respectively.
	 */
	public static void setCellBorder(Report report, int row, int col,
			ReportCellFormatter cellFormatter, Workbook wb, CellStyle cellStyle) {

		boolean vert = report.getReportDefinition().getReportControl()
				.isVerticalGrid();
		boolean horz = report.getReportDefinition().getReportControl()
				.isHorizontalGrid();
		short blackIndex = IndexedColors.BLACK.getIndex();
		short top = 0, bottom = 0, left = 0, right = 0;
		short topColor = IndexedColors.WHITE.getIndex(),
		bottomColor = IndexedColors.WHITE.getIndex(),
		leftColor = IndexedColors.WHITE.getIndex(),
		rightColor = IndexedColors.WHITE.getIndex();

		if (cellFormatter.isTopBorder() || horz)
			top = CellStyle.BORDER_THIN;
		topColor = getBorderColor(wb, cellFormatter.isTopBorder(), horz);

		if (cellFormatter.isLeftBorder() || vert)
			left = CellStyle.BORDER_THIN;
		leftColor = getBorderColor(wb, cellFormatter.isLeftBorder(), vert);

		if (cellFormatter.isRightBorder() || vert)
			right = CellStyle.BORDER_THIN;
		rightColor = getBorderColor(wb, cellFormatter.isRightBorder(), vert);

		// A double bottom line is used only when the formatter also asks for an explicit bottom
		// border; a grid-only bottom stays thin.
		if (cellFormatter.isBottomBorder()) {
			bottom = CellStyle.BORDER_THIN;
			if (cellFormatter.isBottomBorderDouble()) {
				bottom = CellStyle.BORDER_DOUBLE;
			}
		} else {
			if (horz)
				bottom = CellStyle.BORDER_THIN;
		}

		bottomColor = getBorderColor(wb, cellFormatter.isBottomBorder(), horz);

		// These overrides run after the formatter and grid logic, so they win over both settings
		// for rows 0 and 2.
		if (row == 0) {
			top = CellStyle.BORDER_THIN;
			topColor = blackIndex;
		}

		if (row == 2) {
			bottom = CellStyle.BORDER_THIN;
			bottomColor = blackIndex;
		}

		// Each setter is called only when the value differs, so a style that already matches is
		// left as it is.
		if (cellStyle.getBorderTop() != top)
			cellStyle.setBorderTop(top);
		if (cellStyle.getBorderBottom() != bottom)
			cellStyle.setBorderBottom(bottom);
		if (cellStyle.getBorderLeft() != left)
			cellStyle.setBorderLeft(left);
		if (cellStyle.getBorderRight() != right)
			cellStyle.setBorderRight(right);

		if (cellStyle.getTopBorderColor() != topColor)
			cellStyle.setTopBorderColor(topColor);
		if (cellStyle.getBottomBorderColor() != bottomColor)
			cellStyle.setBottomBorderColor(bottomColor);
		if (cellStyle.getLeftBorderColor() != leftColor)
			cellStyle.setLeftBorderColor(leftColor);
		if (cellStyle.getRightBorderColor() != rightColor)
			cellStyle.setRightBorderColor(rightColor);
	}

	/**
	 * An explicit border is black whether or not the grid is on, a grid-only edge is 25% grey, and
	 * an edge with neither is white.
	 */
	private static short getBorderColor(Workbook wb, boolean hasBorder, boolean hasGrid) {
		if (hasBorder && hasGrid)
			return IndexedColors.BLACK.getIndex();
		if (hasBorder && !hasGrid)
			return IndexedColors.BLACK.getIndex();
		if (!hasBorder && hasGrid)
			return IndexedColors.GREY_25_PERCENT.getIndex();
		if (!hasBorder && !hasGrid)
			return IndexedColors.WHITE.getIndex();
		return IndexedColors.WHITE.getIndex();
	}

	/**
	 * Each call registers a new font in the workbook; nothing here looks for an existing equal
	 * font.
	 */
	public static Font getFont(Workbook wb, short boldWeight, short colorIndex,
			short fontHeight, String name, boolean italic, boolean strikeout,
			short typeOffset, byte underline) {

		Font font = wb.createFont();
		font.setBoldweight(boldWeight);
		font.setColor(colorIndex);
		font.setFontHeight(fontHeight);
		font.setFontName(name);
		font.setItalic(italic);
		font.setStrikeout(strikeout);
		font.setTypeOffset(typeOffset);
		font.setUnderline(underline);

		return font;
	}

	/**
	 * Converts an awt font and colour into a POI font for the workbook's format. Other workbook
	 * types get a plain default font. The colour must be non-null for both the HSSF and the XSSF
	 * branch, since each one reads it.
	 */
	public static Font getFont(Workbook wb, java.awt.Font font,
			java.awt.Color color) {

		short boldWeight = font.isBold() ? Font.BOLDWEIGHT_BOLD
				: Font.BOLDWEIGHT_NORMAL;
		// POI font height is in twentieths of a point, and the awt size is reduced by 2 first: an
		// awt size of 12 gives (12-2)*20 = 200, which is 10 points.
		short fontHeight = (short) ((font.getSize() - 2) * 20);
		String family = CommonUtilities.getFontPlainName(font);

		if (wb instanceof HSSFWorkbook) {
			Color nearestColor = getNearestColor(wb, color);
			int colorIndex = ReportAsExcelUtilities.getColorIndex(nearestColor);

			// if family is SansSerif set default to Arial, for Logical Fonts
			if (family.equals("SansSerif"))
				family = "Arial";

			return getFont(wb, boldWeight, (short) colorIndex, fontHeight,
					family, font.isItalic(), false, (short) 0, (byte) 0);
		}
		else if (wb instanceof XSSFWorkbook) {
			XSSFFont xfont = ((XSSFWorkbook) wb).createFont();
			
			xfont.setBoldweight(boldWeight);
			xfont.setBold(font.isBold());

			// Black and white are stored as indexed colours and other colours as RGB. fontEquals
			// compares both the index and the RGB hex, so the two forms never match each other.
			if (color.equals(java.awt.Color.BLACK)) 
				xfont.setColor(IndexedColors.BLACK.getIndex());
			else if (color.equals(java.awt.Color.WHITE)) 
				xfont.setColor(IndexedColors.WHITE.getIndex());
			else
				xfont.setColor(new XSSFColor(color));
			
			xfont.setFontHeight(fontHeight);

			// if family is SansSerif set default to Calibri, for Logical Fonts
			if (family.equals("SansSerif"))
					family = "Calibri";
				
			xfont.setFontName(family);
			xfont.setItalic(font.isItalic());
			xfont.setStrikeout(false);
			xfont.setTypeOffset((short) 0);
			return xfont;
		}
		else {
			return wb.createFont();
		}
		
	}
	/**
	 * Compares the properties that getFont sets for XSSF fonts: bold, indexed colour, presence and
	 * ARGB hex of the RGB colour, italic, strikeout, height and name. Underline and type offset
	 * are not compared. Two nulls are equal, and exactly one null is not.
	 */
	private static boolean fontEquals(XSSFFont font1, XSSFFont font2) {
		
		if (font1 == null && font2 == null)
			return true;
		
		if (!(font1 != null && font2 != null))
			return false;
		
		if (font1.getBold() != font2.getBold())
			return false;
		
		if (font1.getColor() != font2.getColor())
			return false;
		
		if (font1.getXSSFColor() != null && font2.getXSSFColor() == null)
			return false;
		
		if (font1.getXSSFColor() == null && font2.getXSSFColor() != null)
			return false;
		
		if (font1.getXSSFColor() != null && font2.getXSSFColor() != null && !font1.getXSSFColor().getARGBHex().equals(font2.getXSSFColor().getARGBHex()))
			return false;
		
		if (font1.getItalic() != font2.getItalic())
			return false;
		
		if (font1.getStrikeout() != font2.getStrikeout())
			return false;
		
		if (font1.getFontHeight() != font2.getFontHeight())
			return false;
		
		if (font1.getFontName().equals( font2.getFontName()) == false)
			return false;
		
		return true;
		
	}
	/**
	 * Returns the first existing style from index 1 upward whose properties match cellStyle, so
	 * index 0 is never returned. The style at excludeIndex is also never returned, so passing
	 * cellStyle's own index keeps it from matching itself. HSSF candidates match on font index;
	 * XSSF candidates match on font contents through fontEquals. When nothing matches, a new style
	 * copied from cellStyle is created.
	 */
	public static CellStyle getCellStyle(Workbook wb, CellStyle cellStyle,
			int excludeIndex) {
		for (short i = 1; i < wb.getNumCellStyles(); i++) {

			if (i != excludeIndex) {
				CellStyle candidate = wb.getCellStyleAt(i);

				// A slot can return null from getCellStyleAt; such slots are skipped, not
				// compared.
				if (candidate == null)
					continue;

				if (candidate instanceof HSSFCellStyle
						&& cellStyle instanceof HSSFCellStyle) {
					HSSFCellStyle match = (HSSFCellStyle) candidate;

					if (match.getAlignment() == cellStyle.getAlignment()
							&& match.getVerticalAlignment() == cellStyle
									.getVerticalAlignment()
							&& match.getWrapText() == cellStyle.getWrapText()
							&& match.getFillForegroundColor() == cellStyle
									.getFillForegroundColor()
							&& match.getFillPattern() == cellStyle
									.getFillPattern()
							&& match.getBorderTop() == cellStyle.getBorderTop()
							&& match.getBorderLeft() == cellStyle.getBorderLeft()
							&& match.getBorderBottom() == cellStyle
									.getBorderBottom()
							&& match.getBorderRight() == cellStyle
									.getBorderRight()
							&& match.getTopBorderColor() == cellStyle
									.getTopBorderColor()
							&& match.getLeftBorderColor() == cellStyle
									.getLeftBorderColor()
							&& match.getBottomBorderColor() == cellStyle
									.getBottomBorderColor()
							&& match.getRightBorderColor() == cellStyle
									.getRightBorderColor()
							&& match.getIndention() == cellStyle.getIndention()
							&& match.getDataFormat() == cellStyle
									.getDataFormat()
							&& match.getFontIndex() == cellStyle.getFontIndex())
						return match;
				}

				if (candidate instanceof XSSFCellStyle
						&& cellStyle instanceof XSSFCellStyle) {

					XSSFCellStyle match = (XSSFCellStyle) candidate;
					XSSFCellStyle xstyle =  (XSSFCellStyle) cellStyle;
					xstyle.cloneStyleFrom(xstyle);
					
					// The fill matches when both styles lack an RGB fill and share the indexed
					// value, or when both have RGB fills with the same ARGB hex. A style with an
					// RGB fill never matches one without.
					if (match.getAlignment() == cellStyle.getAlignment()
							&& match.getVerticalAlignment() == cellStyle
									.getVerticalAlignment()
							&& match.getWrapText() == cellStyle.getWrapText()
							&& ( (match.getFillForegroundXSSFColor() == null && xstyle.getFillForegroundXSSFColor()  == null &&
								   match.getFillForegroundColor() == xstyle.getFillForegroundColor()) ||
								 (match.getFillForegroundXSSFColor() != null && xstyle.getFillForegroundXSSFColor() != null &&
								  match.getFillForegroundXSSFColor().getARGBHex().equals(xstyle.getFillForegroundXSSFColor().getARGBHex()))
							)
							&& match.getFillPattern() == cellStyle.getFillPattern()
							&& match.getBorderTop() == cellStyle.getBorderTop()
							&& match.getBorderLeft() == cellStyle.getBorderLeft()
							&& match.getBorderBottom() == cellStyle.getBorderBottom()
							&& match.getBorderRight() == cellStyle.getBorderRight()
							&& match.getTopBorderColor() == cellStyle.getTopBorderColor()
							&& match.getLeftBorderColor() == cellStyle.getLeftBorderColor()
							&& match.getBottomBorderColor() == cellStyle.getBottomBorderColor()
							&& match.getRightBorderColor() == cellStyle.getRightBorderColor()
							&& match.getIndention() == cellStyle.getIndention()
							&& match.getDataFormat() == cellStyle.getDataFormat()
							&& fontEquals(match.getFont(), xstyle.getFont())
							)
						return match;
				}

			}
		}

		// if we are here, a suitable style not found; so create a new one
		CellStyle newCellStyle = wb.createCellStyle();
		
		// An XSSF source is copied whole with cloneStyleFrom. An HSSF source is copied field by
		// field, and its font is looked up in wb by index, so that index must exist in this
		// workbook.
		if (cellStyle instanceof XSSFCellStyle)
			newCellStyle.cloneStyleFrom(cellStyle); 
		
		if (cellStyle instanceof HSSFCellStyle) {
			newCellStyle.setAlignment(cellStyle.getAlignment());
			newCellStyle.setVerticalAlignment(cellStyle.getVerticalAlignment());
			newCellStyle.setWrapText(cellStyle.getWrapText());
			newCellStyle.setFillPattern(cellStyle.getFillPattern());
			(newCellStyle).setFillForegroundColor(cellStyle.getFillForegroundColor());
		
			newCellStyle.setBorderTop(cellStyle.getBorderTop());
			newCellStyle.setBorderLeft(cellStyle.getBorderLeft());
			newCellStyle.setBorderBottom(cellStyle.getBorderBottom());
			newCellStyle.setBorderRight(cellStyle.getBorderRight());
			
			newCellStyle.setTopBorderColor(cellStyle.getTopBorderColor());
			newCellStyle.setLeftBorderColor(cellStyle.getLeftBorderColor());
			newCellStyle.setBottomBorderColor(cellStyle
					.getBottomBorderColor());
			newCellStyle.setRightBorderColor(cellStyle
					.getRightBorderColor());
			newCellStyle.setIndention(cellStyle.getIndention());
			newCellStyle.setDataFormat(cellStyle.getDataFormat());
			newCellStyle.setFont(wb.getFontAt(cellStyle.getFontIndex()));
		}
		return newCellStyle;
	}

	/**
	 * Builds a one-line dump of an XSSF style and its font for diagnostics. The literal "99999999"
	 * is printed in place of a missing RGB colour.
	 */
	public static String toString(XSSFCellStyle cs) {
		String result = "alignment "+cs.getAlignment();
		result += " vertAlignment "+cs.getVerticalAlignment();
		result += " wrapText "+cs.getWrapText();
		result += " fillPattern "+cs.getFillPattern();
		result += " fillFGColorInt "+cs.getFillForegroundColor();
		result += " fillFGColor "+(cs.getFillForegroundXSSFColor() == null ? "99999999" : cs.getFillForegroundXSSFColor().getARGBHex());
		result += " borderTop "+cs.getBorderTop();
		result += " borderLeft "+cs.getBorderLeft();
		result += " borderBottom "+cs.getBorderBottom();
		result += " borderRight "+cs.getBorderRight();
		result += " borderTopColor "+cs.getTopBorderColor();
		result += " borderLeftColor "+cs.getLeftBorderColor();
		result += " borderBottomColor "+cs.getBottomBorderColor();
		result += " borderRightColor "+cs.getRightBorderColor();
		result += " indentation "+cs.getIndention();
		result += " dataFormat "+cs.getDataFormat();
		result += " font "+ (cs.getFont() == null ? "NULL" : cs.getFont().getFontName()+" "+cs.getFont().getBold()+" "+(cs.getFont().getFontHeight())+" "+cs.getFont().getItalic()+" "+cs.getFont().getStrikeout()+" "+cs.getFont().getUnderline()+" "+cs.getFont().getColor()+" "+(cs.getFont().getXSSFColor() == null ? "99999999" : cs.getFont().getXSSFColor().getARGBHex()));
		return result;

	}

	/**
	 * Builds the formatter for one header cell. A missing column yields a blank formatter. The
	 * font and colour come from the column when it overrides standard formatting, otherwise from
	 * the report default. The text is the column's header line at rowIndex, translated.
	 */
	public static ReportCellFormatter getColumnHeaderValueAt(Report report,
			MessageTranslator translator, int rowIndex, int columnIndex) {

		ReportCellFormatter formatter = new ReportCellFormatter();

		// fontAndColor: if override formats for specified column, then get those...otherwise get default report format
		ReportColumn reportColumn = report.getReportDefinition().getReportColumn(columnIndex);

		if (reportColumn == null) return formatter;

		FontAndColor fc = report.getReportDefinition().getReportControl().getStdFontAndColor();                            

		if (reportColumn.isOverrideStandardFormatting()) 
			fc = reportColumn.getFontAndColor();

		formatter.setFontAndColor(fc);

		// horizontalAlignment
		switch (reportColumn.getHeaderAlignment()) { 
		// Only header alignments 0, 2 and 4 are copied; any other value leaves the formatter's own
		// default alignment.
		case 0:
			formatter.setHorizontalAlignment(0);
			break;
		case 2:
			formatter.setHorizontalAlignment(2);
			break;
		case 4:
			formatter.setHorizontalAlignment(4);
			break;
		}

		// Text
		formatter.setText(reportColumn.getColumnHeader(rowIndex).getDescription(translator));

		return formatter;
	}
	
	/**
	 * Returns "" when the cell is not a formula or its formula text is null or blank. Type 5 is
	 * translated as a column formula and type 6 as a row formula; any other type leaves the string
	 * empty before the percent step.
	 */
	public static String getExcelFormula(Report report, ReportCellFormatFactory formatFactory, int row, int col, ReportCellFormatter cellFormatter) {
		String formulaString = "";		
		if (!cellFormatter.isFormula() || cellFormatter.getFormula() == null) return formulaString;
		String formula = cellFormatter.getFormula().trim();
		if (formula.length() <= 0) return formulaString;
		if (cellFormatter.getFormulaType() == 5) 
			formulaString = getExcelColumnFormula(report, row, col, cellFormatter);
		if (cellFormatter.getFormulaType() == 6)
			formulaString = getExcelRowFormula(report, formatFactory, row, col, cellFormatter);
		
		// Excel shows a percent-formatted value multiplied by 100, so the result is divided by
		// 100: a formula giving 25 under "0%" becomes (25)/100 = 0.25, which is displayed as 25%.
		if (cellFormatter.getNumericFormatStringForExcel().indexOf("%") >= 0)
			formulaString = "(" + formulaString + ")/100";
		
		return formulaString;
	}

	/**
	 * Replaces each Cn reference with an Excel cell reference, passing row+1 and the zero-based
	 * column n-1 to translateToExcelStyleReference, and keeps the text around the reference. For
	 * example, C3 refers to report column 3 and is passed as column index 2.
	 */
	private static String getExcelColumnFormula(Report report, int row, int col, ReportCellFormatter cellFormatter) {
		StringBuilder formulaString = new StringBuilder("");
		String formula = cellFormatter.getFormula().trim().toUpperCase();
		
		//Handle SUM Function
		formula = preProcessFormula(report, formula);

		// The tokenizer drops every C it splits on, so each token after the first begins with the
		// text that followed a C.
		StringTokenizer stringTokenizer = new StringTokenizer(formula, "C");
		// Text before the first 'C' is not a column reference.
		boolean leadingText = !formula.startsWith("C");
		while (stringTokenizer.hasMoreTokens()) {
			String token = stringTokenizer.nextToken();
			String numberString = leadingText ? "" : CommonUtilities.getNumberString(token);
			leadingText = false;
			if (numberString.length() > 0) {
				int start = token.indexOf(numberString);
				if (start >= 0) {
					int columnIndex = Integer.parseInt(numberString);
					String columnString = CommonUtilities.translateToExcelStyleReference(row + 1, columnIndex - 1);
					formulaString.append(columnString);
					formulaString.append(token.substring(token.indexOf(numberString) + numberString.length()));
				} else {
					formulaString.append(token);
				}
			} else {
				// A token with no leading number was not a reference. When the character before it
				// in the formula is C, that letter is put back so that words containing C survive.
				// indexOf finds only the first occurrence of the token.
				int index = formula.indexOf(token);
				if (index > 0 && formula.substring(index - 1, index).equalsIgnoreCase("C"))
					formulaString.append("C");
				formulaString.append(token);
			}
		}
		return formulaString.toString();
	}
	
	/**
	 * Holds one comma-separated argument string of at most 30 arguments. composeRowFormulaUnit and
	 * groupFormulaUnits pass these between steps.
	 */
	private static class FormulaUnit {
		
		private String formulaString;
		
		FormulaUnit(String formulaString) {
			this.formulaString = formulaString;
		}
		
	}

	private static String getExcelRowFormula(Report report, ReportCellFormatFactory formatFactory, int row, int col, ReportCellFormatter cellFormatter) {
		ReportDataRow reportDataRow = cellFormatter.getReportDataCell().getReportDataRow();
		// Pivot rows resolve explicit Rn references; other rows sum the rollup children of every
		// sibling row whose row type differs.
		if (reportDataRow.getPivotType() == 1) 
			return getExcelPivotRowFormula(report, formatFactory, row, col, cellFormatter);
		else
			return getExcelNonPivotRowFormula(formatFactory, row, col, cellFormatter);
	}

	/**
	 * Replaces each Rn with the sum of the rollup children of the sibling row whose report row
	 * number is n-1, written in this cell's column. Then it trims empty parentheses and stray
	 * operators, and negates the whole result when the cell is reversed and the factory does not
	 * reverse formats itself.
	 */
	private static String getExcelPivotRowFormula(Report report, ReportCellFormatFactory formatFactory, int row, int col, ReportCellFormatter cellFormatter) {
		StringBuffer formulaString = new StringBuffer("");
		
		String formula = cellFormatter.getFormula().trim().toUpperCase();		
		formula = preProcessFormula(report, formula);
		
		StringTokenizer stringTokenizer = new StringTokenizer(formula, "R");
		// Only the column letters are wanted, so the reference is cut at its first "1".
		String columnString = CommonUtilities.translateToExcelStyleReference(0, col);
		columnString = columnString.substring(0, columnString.indexOf("1"));
		int sumCount = 0;
		// Text before the first 'R' is not a row reference.
		boolean leadingText = !formula.startsWith("R");
		while (stringTokenizer.hasMoreTokens()) {
			String token = stringTokenizer.nextToken();
			String numberString = leadingText ? "" : CommonUtilities.getNumberString(token);
			leadingText = false;
			if (numberString.length() > 0) {
				int start = token.indexOf(numberString);
				if (start >= 0) {
					int rowIndex = Integer.parseInt(numberString) - 1;
					List<Integer> rowReferences = new ArrayList<Integer>(); //contains positive integers for non-reversal values and negative integers for reversal values; row numbers are one-based
					boolean hasPercent = false;
					for (ReportDataRow reportDataRow : cellFormatter.getReportDataCell().getReportDataRow().getSiblingRowsList()) {
						if (reportDataRow.getReportRowNo() != rowIndex) continue;
						for (ReportDataRow refDataRow : reportDataRow.getRollupChildRows()) {
							// The sheet row used is the child's visible row index plus five; for
							// example, visible index 0 refers to sheet row 5.
							int refRowIndex = refDataRow.getVisibleRowIndex() + 1 + 3 + 1;
							// When the factory does not reverse formats itself, reversed children
							// are stored as negative numbers so that composeRowFormula subtracts
							// them.
							if (!formatFactory.isFormatReversal()) {							
								boolean reversedSign = formatFactory.formatCellForViewer(refDataRow, col).isReversed();
								rowReferences.add(reversedSign ? -refRowIndex : refRowIndex);	
							}
							else {
								rowReferences.add(refRowIndex);
							}
						}
						ReportCellFormatter refCellFormatter = formatFactory.formatCellForViewer(reportDataRow, col);
						hasPercent = refCellFormatter.getNumericFormatStringForExcel().indexOf("%") >= 0;
					}
					Collections.sort(rowReferences);
					if (rowReferences.size() > 0) {
						// Inside a still-open SUM( the references are left bare so they become its
						// arguments; otherwise they are wrapped in parentheses to keep the
						// operator precedence of the surrounding text.
						if (sumCount > 0)
							formulaString.append(composeRowFormula(rowReferences, columnString, false, false));
						else
							formulaString.append("(").append(composeRowFormula(rowReferences, columnString, false, false)).append(")");
						// A row whose Excel format contains % is multiplied back by 100, mirroring
						// the /100 applied in getExcelFormula.
						if (hasPercent)
							formulaString.append("*100");
					}
					else {
						// A reference to a row with no rollup children becomes the constant 0, so
						// the surrounding arithmetic stays valid.
						formulaString.append("0");
					}
					formulaString.append(token.substring(token.indexOf(numberString) + numberString.length()));
				} 
				else {
					formulaString.append(token);
				}
			} 
			else {
				int index = formula.indexOf(token);
				if (index > 0 && formula.substring(index - 1, index).equals("R"))
					formulaString.append("R");
				formulaString.append(token);
			}
			// Recomputed after every token, so the next reference knows whether it falls inside an
			// open SUM.
			sumCount = checkSum(formulaString.toString());
		}
		
		trimFormulaString(formulaString);

		// Final Row formulaString based on formatReversal/cellFormatter.isReversed()		
		if (!formatFactory.isFormatReversal() && cellFormatter.isReversed()) {
			// For example, "(SUM(C5:C6))" becomes "-((SUM(C5:C6)))"; an empty formula is left
			// empty and is not negated.
			if (formulaString.length() > 0) {
				formulaString = formulaString.insert(0, "-(");
				formulaString = formulaString.append(")");
			}
		}
		
		return formulaString.toString();
	}

	/**
	 * Returns how many parentheses are still open after the first "SUM(", counting that one. For
	 * example, "SUM(A5,(B" gives 1+1 = 2, and a string with no SUM( gives 0. Only the first SUM(
	 * is considered.
	 */
	private static int checkSum(String formulaString) {
		int i = formulaString.indexOf("SUM(");
		if (i < 0)
			return 0;
		formulaString = formulaString.substring(i + 4);
		i = 1;
		for (char c : formulaString.toCharArray()) {
			if (c == '(')
				i++;
			if (c == ')')
				i--;
		}
		return i;
	}
	
	/**
	 * Gathers the rollup children of all siblings of a different row type. It returns "" when
	 * there are none, and passes checkReverse so that a reversed cell flips the signs of the
	 * positive and negative blocks.
	 */
	private static String getExcelNonPivotRowFormula(ReportCellFormatFactory formatFactory, int row, int col, ReportCellFormatter cellFormatter) {
		String columnString = CommonUtilities.translateToExcelStyleReference(0, col);
		columnString = columnString.substring(0, columnString.indexOf("1"));
		ReportDataRow reportDataRow = cellFormatter.getReportDataCell().getReportDataRow();
		List<Integer> rowReferences = new ArrayList<Integer>(); //contains positive integers for non-reversal values and negative integers for reversal values; row numbers are one-based
		for (ReportDataRow siblingRow : reportDataRow.getSiblingRowsList()) {
			if (siblingRow.getRowType() == reportDataRow.getRowType()) continue; //don't allow self reference
			for (ReportDataRow refDataRow : siblingRow.getRollupChildRows()) {
				int refRowIndex = refDataRow.getVisibleRowIndex() + 1 + 3 + 1;
				
				if (!formatFactory.isFormatReversal()) {	
					boolean reversedSign = formatFactory.formatCellForViewer(refDataRow, col).isReversed();
					rowReferences.add(reversedSign ? -refRowIndex : refRowIndex);
				}
				else {
					rowReferences.add(refRowIndex);
				}
			}
		}
		
		if (rowReferences.isEmpty()) return "";
		
		Collections.sort(rowReferences);
		
		boolean rev = false;
		if (!formatFactory.isFormatReversal() && cellFormatter.isReversed())
			rev = true;

		return composeRowFormula(rowReferences, columnString, true, rev);
	}

	/**
	 * Runs two passes. The first deletes +, -, * and / characters inside every SUM( ... ) argument
	 * list, tracking depth, so "SUM(R1+R2)" becomes "SUM(R1R2)". The second expands SUM(Rn:Rm)
	 * ranges into explicit row lists, but only when the formula has a colon and the report has
	 * more than one level.
	 */
	private static String preProcessFormula(Report report, String formula) {
		StringBuilder formulaString = new StringBuilder(formula);

		// strip arithmetic operators inside SUM(...) arguments
		int i = formulaString.indexOf("SUM(");
		int k = 0;
		String checkString = "+-*/";
		while (i >= 0) {
			int j = 1;
			// The index i from the previous search is relative to substring(k), so adding it to k
			// gives the absolute position just past "SUM(".
			k += i + 4;
			while (j > 0 && k < formulaString.length()) {
				char c = formulaString.charAt(k);
				if (c == '(')
					j++;
				if (c == ')')
					j--;
				// After a deletion k is not advanced, because the next character has shifted into
				// position k.
				if (checkString.indexOf(c) >= 0)
					formulaString.deleteCharAt(k);
				else
					k++;
			}
			i = formulaString.substring(k).indexOf("SUM(");
		}

		// expand SUM(Rn:Rm) ranges into explicit row lists when the report has several levels
		i = formulaString.indexOf("SUM(R");
		// With the number strings read as 2 and 4, "SUM(R2:R4)" is rebuilt as "SUM(R" +
		// "2,R3,R4)", giving SUM(R2,R3,R4). Text after each closing parenthesis is carried into
		// the next search.
		if (i >= 0 && formulaString.indexOf(":") >= 0 && report.getReportDefinition().getReportLevels().size() > 1) {
			String temp = formulaString.toString();
			formulaString.delete(0, formulaString.length());
			while (i >= 0) {
				formulaString.append(temp.substring(0, i + 5));
				temp = temp.substring(i + 5);
				k = temp.indexOf(")");
				int j = -1;
				if (k > 0)
					j = temp.substring(0, k).indexOf(":");
				String nString = CommonUtilities.getNumberString(temp);
				if (nString.length() != 0 && j >= 0) {
					int start = Integer.parseInt(nString);
					i = temp.substring(j, k).indexOf("R");
					nString = CommonUtilities.getNumberString(temp.substring(i + j + 1));
					int end = Integer.parseInt(nString);
					for (int index = start; index <= end; index++) {
						if (index > start)
							formulaString.append("R");
						formulaString.append(String.valueOf(index));
						if (index < end)
							formulaString.append(",");
						else
							formulaString.append(")");
					}
					temp = temp.substring(k + 1);
					i = temp.indexOf("SUM(R");
				} else {
					i = temp.indexOf("SUM(R");
				}
			}
			formulaString.append(temp);
			return formulaString.toString();
		}

		return formulaString.toString();
	}
	
    /**
     * Negative references, meaning reversed rows, are emitted first as their absolute values, then
     * positive ones. For example, [-7,5,6] with column C and no reversal gives "-C7" followed by
     * "+SUM(C5:C6)", so the result is -C7+SUM(C5:C6). With checkReverse and isReversed both true
     * it gives C7-SUM(C5:C6).
     */
    private static String composeRowFormula(List<Integer> allRowReferences, String columnString, boolean checkReverse, boolean isReversed) {
        StringBuilder formulaString = new StringBuilder();
        List<Integer> rowReferences = new ArrayList<Integer>();
        
        //First do the negative ones
        for (int row: allRowReferences) {
    		if (row >= 0) continue;
    		rowReferences.add(-row); //make it positive
    	}
		if (rowReferences.size() > 0) {
			Collections.sort(rowReferences);
			String formulaUnit = composeRowFormulaUnit(rowReferences, columnString);
			// When the whole cell is reversed, the negative block is emitted without its minus
			// sign; the caller negates or subtracts the other part.
			if (isReversed)
				formulaString.append(formulaUnit);
			else
				formulaString.append("-").append(formulaUnit);
		}        

	    //Now do the positive ones
		rowReferences.clear();
        for (int row: allRowReferences) {
    		if (row < 0) continue;
    		rowReferences.add(row);
    	}  
		if (rowReferences.size() > 0) {
			String formulaUnit = composeRowFormulaUnit(rowReferences, columnString);
			// With checkReverse the positive block always carries an explicit sign, which can
			// leave a leading "+" when there are no negatives.
			if (checkReverse) {
				if (isReversed)
					formulaString.append("-").append(formulaUnit);
				else
					formulaString.append("+").append(formulaUnit);
			}
			else {
	    		// Without checkReverse a "+" is inserted only between two blocks that do not
	    		// already meet at a sign.
	    		if (formulaString.length() > 0 && formulaString.charAt(formulaString.length() - 1) != '+' && formulaString.charAt(formulaString.length() - 1) != '-'
	    				 && formulaUnit.length() > 0 && formulaUnit.charAt(0) != '+' && formulaUnit.charAt(0) != '-')
					formulaString.append("+");				
				formulaString.append(formulaUnit);
			}
		}
	  	
		return formulaString.toString();
	}

	/**
	 *  Accepts a list of Integers and returns a condensed list of strings representing the SUM formulas
	 */
	public static String composeRowFormulaUnit(List<Integer> rowReferences, String columnString) {
		// The list must be sorted ascending; both callers sort it first. An empty list yields "".
		if (rowReferences.size() <= 0) return "";
		StringBuilder condensedRowRefs = new StringBuilder();
		// Starting at -100 ensures the first row is never treated as continuing a run. For
		// example, [5,6,7,9] condenses to ",5:7,9": a run opens with ":" and is closed with its
		// last row when a gap appears or the list ends.
		int preRowIndex = -100;
		for (int row : rowReferences) {
			if (preRowIndex + 1 != row) {
				if (condensedRowRefs.lastIndexOf(":") == condensedRowRefs.length() - 1 && condensedRowRefs.length() > 0)
					condensedRowRefs.append(preRowIndex);
				condensedRowRefs.append(",").append(row);
			} else {
				if (condensedRowRefs.lastIndexOf(":") != condensedRowRefs.length() - 1)
					condensedRowRefs.append(":");
			}
			preRowIndex = row;
		}
		if (condensedRowRefs.lastIndexOf(":") == condensedRowRefs.length() - 1)
			condensedRowRefs.append(preRowIndex);
		
		StringBuffer formulaUnitString = new StringBuffer();
		// The leading comma is harmless, because StringTokenizer skips empty tokens. "5:7" becomes
		// SUM(C5:C7) and "9" becomes C9.
		StringTokenizer stringTokenizer = new StringTokenizer(condensedRowRefs.toString(), ",");
		int count = 0;
		//accumulate as many units as possible into a single string
		List<FormulaUnit> formulaUnits = new ArrayList<FormulaUnit>();
		while (stringTokenizer.hasMoreTokens()) {
			String token = stringTokenizer.nextToken();
			int i = token.indexOf(":");
			if (i < 0) {
				formulaUnitString.append(columnString).append(token).append(",");
			} else {
				formulaUnitString.append("SUM(");
				formulaUnitString.append(columnString).append(token.substring(0, i + 1)).append(columnString).append(token.substring(i + 1));
				formulaUnitString.append("),");
			}
			count++;
            if (count % 30 == 0) { //keep at most 30 arguments per function
                // For example, 31 references produce one unit of 30 arguments and a second unit
                // holding the last one.
                formulaUnitString.deleteCharAt(formulaUnitString.length() - 1); //remove trailing ","
                formulaUnits.add(new FormulaUnit(formulaUnitString.toString()));
                formulaUnitString.delete(0, formulaUnitString.length());
            }
		}
        // The leftover unit is added only if arguments remain; when the count is an exact multiple
        // of 30 the buffer is already empty.
        if (formulaUnitString.length() > 0 && formulaUnitString.lastIndexOf(",") == formulaUnitString.length() - 1) { 
        	formulaUnitString.deleteCharAt(formulaUnitString.length() - 1); //remove trailing ","
        	formulaUnits.add(new FormulaUnit(formulaUnitString.toString()));
        }
		
		//now group all formulaUnits if needed
		formulaUnitString = new StringBuffer(groupFormulaUnits(formulaUnits));		
		
		// A single reference or single SUM is returned bare; several arguments are wrapped, so
		// [5,6,7,9] ends as SUM(SUM(C5:C7),C9).
		if (formulaUnitString.indexOf(",") > 0) {
			formulaUnitString.insert(0, "SUM(");
			formulaUnitString.append(")");
		}	
		return formulaUnitString.toString();
	}
	
	// Accepts a list of formula unit strings and recursively builds them into SUM(SUM(), SUM()...) expressions of at most 30 arguments each
	private static String groupFormulaUnits(List<FormulaUnit> formulaUnits) {
		// The list must hold at least one unit for the recursion to end. Each pass wraps every
		// unit in SUM( ) and packs 30 to a new unit: 31 units become 2, then 1, giving
		// SUM(SUM(u1),…,SUM(u30)),SUM(SUM(u31)) before the caller's final wrap.
		if (formulaUnits.size() == 1) 
			return formulaUnits.get(0).formulaString;
		
		int count = 0;
		StringBuilder groupedFormulaString = new StringBuilder();
		List<FormulaUnit> groupedFormulaUnits = new ArrayList<FormulaUnit>();
		
		for (FormulaUnit unit : formulaUnits) {
			groupedFormulaString.append("SUM(").append(unit.formulaString).append("),");
			count++;
            if (count % 30 == 0) { //keep at most 30 arguments per function
            	groupedFormulaString.deleteCharAt(groupedFormulaString.length() - 1); //remove trailing ","
            	groupedFormulaUnits.add(new FormulaUnit(groupedFormulaString.toString()));
            	groupedFormulaString.delete(0, groupedFormulaString.length()); //delete existing string 
            }
		}
        if (groupedFormulaString.length() > 0 && groupedFormulaString.lastIndexOf(",") == groupedFormulaString.length() - 1) { 
        	groupedFormulaString.deleteCharAt(groupedFormulaString.length() - 1); //remove trailing ","
        	groupedFormulaUnits.add(new FormulaUnit(groupedFormulaString.toString()));
        }

		return groupFormulaUnits(groupedFormulaUnits);
	}

	
	/**
	 * Edits the caller's buffer in place, since delete returns the same object. First it removes
	 * each empty "()" together with an operator just before it, so "(SUM(C5))+()" becomes
	 * "(SUM(C5))". Then it strips trailing operators, and finally it removes parentheses nested
	 * inside a SUM call that are not themselves SUM calls.
	 */
	private static void trimFormulaString(StringBuffer formulaString) {
		int i = formulaString.indexOf("()");
		while (i >= 0) {
			if (i == 0) {
				formulaString = formulaString.delete(i, i + 2);
			} 
			else {
				char c = formulaString.charAt(i - 1);
				if (c != '+' && c != '-' && c != '*' && c != '/')
					formulaString = formulaString.delete(i, i + 2);
				else 
					formulaString = formulaString.delete(i - 1, i + 2);
			}
			i = formulaString.indexOf("()");
		}

		while (formulaString.length() > 0) {
			char c = formulaString.charAt(formulaString.length() - 1);
			if (c == '+' || c == '-' || c == '*' || c == '/')
				formulaString = formulaString.deleteCharAt(formulaString.length() - 1);
			else
				break;
		}
		
		// remove plain parentheses nested inside SUM(...) calls
		i = formulaString.indexOf("SUM(");
		int k = 0;
		while (i >= 0) {
			int j = 1;
			int sumCount = 1;
			// As in preProcessFormula, i is relative to substring(k), so k accumulates an absolute
			// position.
			k += i + 4;
			while (j > 0 && k < formulaString.length()) {
				char c = formulaString.charAt(k);
				if (c == '(') {
					j++;
					if (formulaString.substring(k - 3, k).equals("SUM"))
						sumCount++;
					// j counts all open parentheses and sumCount counts those opened by SUM. Any
					// excess is a plain parenthesis, which is deleted, so "SUM((C5+C6))" becomes
					// "SUM(C5+C6)".
					if (j - sumCount >= 1) {
						formulaString.deleteCharAt(k);
						continue;
					}
				}	
				if (c == ')') {
					if (j - sumCount >= 1) {
						formulaString.deleteCharAt(k);
						j--;
						continue;
					}
					else {
						sumCount--;
						j--;				
					}
				}
				k++;
			}
			i = formulaString.substring(k).indexOf("SUM(");
		}
	}
	

	/**
	 * Returns the fixed value 7.0017 for both XSSF and HSSF workbooks and 10 for any other type;
	 * the workbook's contents are not consulted.
	 */
	public static float getDefaultCharWidthPixels(Workbook wb) {
		if (wb instanceof XSSFWorkbook) {
			 XSSFWorkbook xb = (XSSFWorkbook) wb;
			 return 7.0017f;
		} 
		else if (wb instanceof HSSFWorkbook) {
			 XSSFWorkbook xb = new XSSFWorkbook();
			 return 7.0017f;
		}
		else {
			return 10f;
		}
		
	}

}
