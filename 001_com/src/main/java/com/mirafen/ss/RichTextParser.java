/*
 * Turns an a:-prefixed text body element into a StyledText, in three steps. First, a:bodyPr sets
 * vertical alignment, orientation and rotation. Then a:defPPr and the first a:pPr set paragraph
 * alignment, reading order and default fonts. Last, each a:r appends its text to one shared
 * character buffer, with a font run starting at its offset. ParseRichText runs the steps in that
 * order, and the Label overload wraps it. Every font starts as a copy of the book's default font
 * and is registered with book.newFont.
 */
package com.mirafen.ss;

import com.mirafen.paint.Font;
import com.mirafen.paint.EmptyValue;
import com.mirafen.paint.StyledText;
import com.mirafen.paint.FontRuns;
import com.mirafen.paint.TextFormat;
import com.mirafen.paint.FontRun;
import com.mirafen.paint.BorderColor;
import chart.Label;
import com.mirafen.ss.DomHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RichTextParser
{
	Book book;

	/**
	 * Only used when it is a ShapeXmlParser, to read a:solidFill colours; any other value leaves
	 * the colour index at 0 before palette mapping.
	 */
	Object shape;

	/**
	 * Set once an a:pPr has been applied, so later paragraphs' a:pPr elements are ignored;
	 * ParseRichText clears it when done.
	 */
	private boolean fontApplied;
	private boolean appendDone;
	private boolean textAppendDone;
	/**
	 * Set only by the Label overload; while non-null, applyParagraphProperties also hands each
	 * a:defRPr font to it.
	 */
	Label label;

	/**
	 * Divisor for the a:bodyPr rot attribute: rot 5400000 gives 90, which applyBodyProperties
	 * stores negated as -90.
	 */
	protected static double rotationUnit = 60000.0;

	static int attrString = 0;

	static int orientationHorz = 1;

	static int attrDouble = 2;

	static int attrInt = 3;

	static int attrCharBuffer = 4;

	static int attrChildNode = 5;

	static int attrChildNodes = 6;

	public RichTextParser(Book book, Object shape)
	{
		this.book = book;
		this.shape = shape;

		fontApplied = false;
		appendDone = false;
		textAppendDone = false;
	}

	/**
	 * Seeds a fresh StyledText with the label's text style so parsed attributes layer on top of
	 * it, then copies the merged style back and appends the parsed text to the label.
	 */
	public void ParseRichText(Label lab, Element lae_xmlData)
	{
		label = lab;
		StyledText lst_richText = new StyledText();
		lst_richText.getStyle().copy(lab.getTextStyle(), null);
		ParseRichText(lst_richText, lae_xmlData);
		TextFormat le_textFormat = lst_richText.getStyle();
		lab.getTextStyle().copy(le_textFormat, null);
		lab.appendText(lst_richText.getText());

	}

	/**
	 * Body and default paragraph properties set the style before paragraphs add text and runs;
	 * clearing the flags afterwards lets the same parser handle another text body.
	 */
	public void ParseRichText(StyledText lst_richText, Element lae_xmlData)
	{
		applyBodyProperties(lst_richText.getStyle(), lae_xmlData);
		applyDefaultParagraphProps(lst_richText, lae_xmlData);
		applyParagraphs(lst_richText, lae_xmlData);
		fontApplied = false;
		appendDone = false;
		textAppendDone = false;
	}

	private void applyBodyProperties(TextFormat lst_richText,
			Element lae_xmlData)
	{
		Element bodypr = DomHelper.getChildNodeByTagName(lae_xmlData, "a:bodyPr");
		if (bodypr != null)
		{
			if (DomHelper.hasAttribute(bodypr, "anchor"))
			{
				String align = DomHelper.getAttribute(bodypr, "anchor");
				lst_richText.setVerticalAlignment(parseAnchor(align));

			}
			if (DomHelper.hasAttribute(bodypr, "vert"))
			{
				String vert = DomHelper.getAttribute(bodypr, "vert");
				int orient = parseOrientation(vert);
				// An unrecognised or missing vert value parses as 0, which differs from horizontal
				// and so is still applied.
				if (orient != orientationHorz)
				{
					lst_richText.setOrientationType(orient);
				}
			}
			if (DomHelper.hasAttribute(bodypr, "rot"))
			{
				double angle = DomHelper.getAttributeAsDouble(bodypr,
						"rot");
				// The cast truncates before negation: rot 5430000 gives 90.5, then 90, then -90.
				lst_richText.setOrientationValue(-(int) (angle / rotationUnit));

				lst_richText.setOrientationAuto(false);
			}
		}
	}

	/**
	 * Case-insensitive map to 0 through 6; null or unknown names return 0, the same as eaVert.
	 */
	private int parseOrientation(String vert)
	{
		if (vert != null)
		{
			if (vert.equalsIgnoreCase("eaVert"))
			{
				return 0;
			}
			else if (vert.equalsIgnoreCase("horz"))
			{
				return 1;
			}
			else if (vert.equalsIgnoreCase("mongolianVert"))
			{
				return 2;
			}
			else if (vert.equalsIgnoreCase("vert"))
			{
				return 3;
			}
			else if (vert.equalsIgnoreCase("vert270"))
			{
				return 4;
			}
			else if (vert.equalsIgnoreCase("wordArtVert"))
			{
				return 5;
			}
			else if (vert.equalsIgnoreCase("wordArtVertRtl"))
			{
				return 6;
			}
		}
		return 0;
	}

	/**
	 * Case-insensitive: b gives 2, ctr 1, just 3, dist 4; t, null and unknown values all give 0.
	 */
	private int parseAnchor(String align)
	{
		if (align != null)
		{
			if (align.equalsIgnoreCase("b"))
			{
				return 2;
			}
			else if (align.equalsIgnoreCase("ctr"))
			{
				return 1;
			}
			else if (align.equalsIgnoreCase("just"))
			{
				return 3;
			}
			else if (align.equalsIgnoreCase("dist"))
			{
				return 4;
			}
			else if (align.equalsIgnoreCase("t"))
			{
				return 0;
			}
		}
		return 0;
	}

	private void applyDefaultParagraphProps(StyledText lst_richText,
			Element lae_xmlData)
	{
		Element defaultProps = DomHelper.getChildNodeByTagName(lae_xmlData, "a:defPPr");
		if (defaultProps != null)
		{
			applyParagraphProperties(lst_richText, defaultProps);
		}
	}

	/**
	 * Applies algn and rtl to the shared text style, then builds one font per a:defRPr child from
	 * a copy of the book's default font and registers it; when a label is set each font is given
	 * to it in turn, so the last a:defRPr wins.
	 */
	private void applyParagraphProperties(StyledText lst_richText,
			Element lae_defaultPrs)
	{

		TextFormat halo = lst_richText.getStyle();
		// Alignment
		if (DomHelper.hasAttribute(lae_defaultPrs, "algn"))
		{
			String align = DomHelper.getAttribute(lae_defaultPrs, "algn");
			halo.setHorizontalAlignment(parseHorizontalAlignment(align));
		}
		// Reading order
		if (DomHelper.hasAttribute(lae_defaultPrs, "rtl"))
		{
			boolean rtl = DomHelper.getAttributeAsBoolean(lae_defaultPrs,
					"rtl");
			// A true rtl gives reading order 2, false gives 1.
			halo.setReadingOrder(rtl ? 2 : 1);
		}
		// Default font
		NodeList defaultRPrs = DomHelper.getChildNodesByTagName(lae_defaultPrs,
				"a:defRPr");
		Font defaultFont = book.getDefaultFont();
		if (defaultRPrs != null)
		{
			for (int i = 0; i < defaultRPrs.getLength(); i++)
			{
				Font font = new Font(book.getGroup());
				font.copy(defaultFont);
				applyRunProperties(font, (Element) defaultRPrs.item(i));
				book.newFont(font);
				if (label != null)
					label.setFont(font);
			}
		}
	}

	/**
	 * Case-insensitive: ctr gives 2, just and justLow 5, dist and thaiDist 7, r 3; l, null and
	 * unknown values give 0.
	 */
	private int parseHorizontalAlignment(String align)
	{
		if (align != null)
		{
			if (align.equalsIgnoreCase("ctr"))
			{
				return 2;
			}
			else if (align.equalsIgnoreCase("just")
					|| align.equalsIgnoreCase("justLow"))
			{
				return 5;
			}
			else if (align.equalsIgnoreCase("dist")
					|| align.equalsIgnoreCase("thaiDist"))
			{
				return 7;
			}
			else if (align.equalsIgnoreCase("dist"))
			{
				return 4;
			}
			else if (align.equalsIgnoreCase("l"))
			{
				return 0;
			}
			else if (align.equalsIgnoreCase("r"))
			{
				return 3;
			}
		}
		return 0;
	}

	/**
	 * Each a:p continues the target's existing character buffer and run list when the target
	 * already holds text, with a newline between paragraphs; otherwise a fresh buffer and run list
	 * are started. Buffer and runs are written back to the target after every paragraph, so the
	 * next one sees the text so far.
	 */
	private void applyParagraphs(StyledText lst_richText,
			Element lae_xmlData)
	{
		NodeList pNodes = DomHelper.getChildNodesByTagName(lae_xmlData, "a:p");

		if (pNodes != null)
		{
			for (int i = 0; i < pNodes.getLength(); i++)
			{
				Element pNode = (Element) pNodes.item(i);
				// A null item stops all remaining paragraphs, not just this one.
				if (pNode == null)
					return;
				EmptyValue chbuf = new EmptyValue();
				FontRuns le_textRuns = new FontRuns();
				StyledText target = lst_richText;
				String s = target.getText();
				// Example: after a first paragraph "Hi", the second appends a newline, so its
				// first run starts at offset 3.
				if (s != null && s.length() != 0)
				{
					chbuf = ((EmptyValue) (target.getCharBuffer()));
					le_textRuns = chbuf.m_textRuns;
					chbuf.append("\n");
				}

				Element pPrNode = DomHelper.getChildNodeByTagName(
						pNode, "a:pPr");

				// Only the first paragraph carrying an a:pPr changes the style; fontApplied blocks
				// the rest.
				if (pPrNode != null && !fontApplied)
				{
					applyParagraphProperties(lst_richText, pPrNode);
					fontApplied = true;
				}
				NodeList rNodes = DomHelper.getChildNodesByTagName(pNode,
						"a:r");

				int run_size = rNodes.getLength();
				FontRun[] runs = new FontRun[run_size];
				for (int j = 0; j < run_size; j++)
				{
					runs[j] = new FontRun();
					// the <a:br/> elements between the previous run and this one
					for (Node n = rNodes.item(j).getPreviousSibling(); n != null && !"a:r".equals(n.getNodeName()); n = n.getPreviousSibling())
						if ("a:br".equals(n.getNodeName()))
							chbuf.append("\n");
					appendRun(chbuf, (Element) rNodes.item(j), le_textRuns);
				}
				// Paragraph-level a:defRPr fonts are registered with the book but not attached to
				// any run.
				NodeList defaultRPrs = DomHelper.getChildNodesByTagName(
						pNode, "a:defRPr");
				Font defaultFont = book.getDefaultFont();

				if (defaultRPrs != null)
				{
					for (int j = 0; j < defaultRPrs.getLength(); j++)
					{
						Font font = new Font(book.getGroup());
						font.copy(defaultFont);
						applyRunProperties(font, (Element) defaultRPrs.item(j));
						book.newFont(font);
					}
				}
				chbuf.m_textRuns = le_textRuns;

				target.setCharBuffer(chbuf);
				target.setRuns(le_textRuns);

			}

		}
	}

	/**
	 * Only attributes present change the font, so missing ones keep the copied default. sz is in
	 * hundredths of a point and the size is set in twentieths: sz 1100 gives 11 points and size
	 * 220. Any strike value except noStrike and any u value except none turn the effect on. The
	 * a:latin, a:ea and a:cs typefaces are applied in that order, so a later one overwrites an
	 * earlier name.
	 */
	private void applyRunProperties(Font font, Element aRPr)
	{
		// Bold
		if (DomHelper.hasAttribute(aRPr, "b"))
		{
			font.m_bBold = DomHelper.getAttributeAsBoolean(aRPr, "b");
		}
		// Italic
		if (DomHelper.hasAttribute(aRPr, "i"))
		{
			font.m_bItalic = DomHelper.getAttributeAsBoolean(aRPr, "i");
		}
		// Strike
		if (DomHelper.hasAttribute(aRPr, "strike"))
		{
			font.m_bStrikeout = !DomHelper.getAttribute(aRPr, "strike").equalsIgnoreCase("noStrike");
		}
		// Size
		if (DomHelper.hasAttribute(aRPr, "sz"))
		{
			font.setSize(
					(short) (int) (DomHelper.getAttributeAsInt(aRPr, "sz") / 100.0 * 20.0));
		}
		// Underline
		if (DomHelper.hasAttribute(aRPr, "u"))
		{
			font.m_bUnderline = !DomHelper.getAttribute(aRPr, "u").equalsIgnoreCase("none");
		}
		// Font fill
		Element solidFill = DomHelper.getChildNodeByTagName(aRPr, "a:solidFill");
		if (solidFill != null)
		{
			applyFill(font, solidFill);
		}

		// Font name -----For Latin----
		Element latin = DomHelper.getChildNodeByTagName(aRPr,
				"a:latin");
		if (latin != null)
		{
			applyTypeface(font, latin);

		}
		// Font name --For EastAsian--
		Element ea = DomHelper.getChildNodeByTagName(aRPr,
				"a:ea");
		if (ea != null)
		{
			applyTypeface(font, ea);
		}
		// Font name --For ComplexScript --
		Element cs = DomHelper.getChildNodeByTagName(aRPr,
				"a:cs");
		if (cs != null)
		{
			applyTypeface(font, cs);
		}

	}

	/**
	 * Reads the colour through the shape parser when there is one, maps it to a fixed palette
	 * index and sets it as the font colour.
	 */
	private void applyFill(Font font, Element aRPr)
	{
		int color = 0;
		if (shape instanceof ShapeXmlParser)
		{
			color = ((ShapeXmlParser) shape).readSolidFill(aRPr);
		}
		color = book.getPalette().getFixedPaletteIndex(color);
		font.setColor(new BorderColor(color));

	}

	private void applyTypeface(Font font, Element typeface)
	{
		if (DomHelper.hasAttribute(typeface, "typeface"))
		{
			font.setFontName(DomHelper.getAttribute(typeface, "typeface"));
		}
		if (DomHelper.hasAttribute(typeface, "charset"))
		{
			font.setCharSet(DomHelper.getAttributeAsInt(typeface, "charset"));
		}

	}

	/**
	 * Records the buffer length before appending the a:t text, so the run's font starts at that
	 * offset; a run without a:t still adds a font at the current end. The font returned by
	 * book.newFont is the one used. An empty run list takes its first font through setFont and
	 * later ones through addFont: runs "ab" then "cd" give fonts at offsets 0 and 2.
	 */
	private void appendRun(EmptyValue chbuf, Element ae_run,
			FontRuns le_textRuns)
	{
		int run_start = chbuf.getLength();
		Element xmlNode = DomHelper.getChildNodeByTagName(ae_run, "a:t");
		if ((xmlNode) != null)
		{
			chbuf.append(DomHelper.getValue(xmlNode));
		}
		Element ert = DomHelper.getChildNodeByTagName(ae_run, "a:rPr");
		Font defaultFont = book.getDefaultFont();
		Font font = new Font(book.getGroup());
		font.copy(defaultFont);
		if (ert != null)
		{
			applyRunProperties(font, ert);
		}
		Font font2 = book.newFont(font);
		if (le_textRuns.getNumFonts() == 0)
			le_textRuns.setFont(font2);
		else
			le_textRuns.addFont(font2, run_start);

	}

}
