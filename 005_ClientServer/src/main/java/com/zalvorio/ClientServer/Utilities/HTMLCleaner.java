package com.zalvorio.ClientServer.Utilities;

import java.awt.Font;

import javax.swing.SwingConstants;

import com.zalvorio.ClientServer.Data.General.FontAndColor;

/**
 * Clean up HTML output (e.g. adjust paragraph margins when converting to HTML from Swing).
 * This works independently of the content.  It finds the first paragraph style in the header
 * info, then widens a zero bottom margin and removes a white background color.
 */
public class HTMLCleaner {	
	/**
	 * Clean the HTML.
	 * 
	 * @param html to clean
	 * @return cleaned html
	 */
	public String clean(String html) {
		// The first "p {" marks where the search starts. Matches later in the text are also
		// altered, not only those inside that rule.
		int s = html.indexOf("p {");
		if (s < 0)
			return html;
			
		String phrase = "margin-bottom: 0px;";
		int ps = html.indexOf(phrase, s);
		// For example, "margin-bottom: 0px;" found after s becomes "margin-bottom: 15px;".
		if (ps >= 0)
			html = new StringBuilder(html).replace(ps, ps+phrase.length(), "margin-bottom: 15px;").toString();

		phrase = "background-color: rgb(255, 255, 255);";
		ps = html.indexOf(phrase, s);
		if (ps >= 0)
			html = new StringBuilder(html).replace(ps, ps+phrase.length(), "").toString();
		
		return html;
	}
	
	/**
	 * Get the initial HTML that will pre-put all of the default formatting information before the document is ever accessed.
	 * Assumes the initialContent has a single root P element.
	 * 
	 * @param fontAndColor to set in initHTML
	 * @param alignment to set in initHTML
	 * @param initContent to set initial paragraph
	 */
	public static String getInitialHTML (FontAndColor fontAndColor, int alignment, String initContent) {
		String initHTML 
			= 
						
				"<html>\n" +
				" <head>\n" +
					"   <style type = \"text/css\">\n" +
					"   body {\n" +
					"         margin-top: -5px;\n" +
					"         margin-left: -2px;\n" +
					"         margin-bottom: 0px;\n" +
					"         font-family: @ff;\n" +
					"         color: rgb(@tr, @tg, @tb);\n" +
					"         background-color: rgb(@br, @bg, @bb);\n" +
					"         text-align: @align;\n" +
					"        }\n" +
					"   h1,h2,h3,li {\n" +
					"         font-family: @ff;\n" +
					"         color: rgb(@tr, @tg, @tb);\n" +
					"         background-color: rgb(@br, @bg, @bb);\n" +
					"         text-align: @align;\n" +
					"         margin-top: 0px;\n" + 
					"         margin-left: 0px;\n" +
					"         margin-bottom: 0px;\n" +
					"        }\n" +
					"   p    {\n" +
					"         font-family: @ff;\n" +
					"         font-size: @fsppt;\n" +
					"         font-weight: @fw;\n" +
					"         font-style: @fs;\n" +
					"         color: rgb(@tr, @tg, @tb);\n" +
					"         text-align: @align;\n" +
					"         margin-top: 0px;\n" +
					"         margin-left: 0px;\n" +
					"         margin-bottom: 15px;\n" +
					"        }\n" +
					"   </style>\n" +
					" </head>\n" +
					" <body>\n" +
					"   <p>" + initContent + "</p>" +
					"\n" +
					" </body>" +
					"\n" + 
					"</html>" 
			;
			// Any alignment other than LEFT or CENTER maps to "right".
			String alignString = alignment == SwingConstants.LEFT ? "left" : alignment == SwingConstants.CENTER ? "center" : "right";
			initHTML = initHTML.replaceAll("@align", alignString);
			
			// With no fontAndColor, the @ placeholders other than @align stay in the output.
			if (fontAndColor == null)
				return initHTML;
			
			// replaceAll treats its first argument as a regex. These tokens contain no regex
			// metacharacters.
			initHTML = initHTML.replaceAll("@tr", String.valueOf(fontAndColor.getTextColor().getRed()));
			initHTML = initHTML.replaceAll("@tg", String.valueOf(fontAndColor.getTextColor().getGreen()));
			initHTML = initHTML.replaceAll("@tb", String.valueOf(fontAndColor.getTextColor().getBlue()));
			initHTML = initHTML.replaceAll("@br", String.valueOf(fontAndColor.getBackgroundColor().getRed()));
			initHTML = initHTML.replaceAll("@bg", String.valueOf(fontAndColor.getBackgroundColor().getGreen()));
			initHTML = initHTML.replaceAll("@bb", String.valueOf(fontAndColor.getBackgroundColor().getBlue()));
	
			int style = fontAndColor.getFont().getStyle();
			// Only BOLD, or BOLD with ITALIC, gives "bold". Any other style gives "plain".
			String fontWeight = style == Font.BOLD || style == (Font.BOLD|Font.ITALIC) ? "bold" : "plain";  
			String fontStyle = style == Font.ITALIC || style == (Font.BOLD|Font.ITALIC) ? "italic" : "normal";  
	
			// @ff is replaced before @fs, since replacing @fs first would corrupt @ff.
			initHTML = initHTML.replaceAll("@ff", CommonUtilities.getFontPlainName(fontAndColor.getFont()));
			// Replacing "@fsp" in "@fsppt" leaves "pt", so size 12 gives "12pt". This must run
			// before @fs, or "@fsppt" would be broken.
			initHTML = initHTML.replaceAll("@fsp", String.valueOf(fontAndColor.getFont().getSize()));
			initHTML = initHTML.replaceAll("@fw", fontWeight);
			// By this point only the bare @fs token is left.
			initHTML = initHTML.replaceAll("@fs", fontStyle);

			return initHTML;
	}
}
