package com.zalvorio.ClientServer.Utilities;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Reader which extracts text from an HTML document.
**/
public class Html2Text extends HTMLEditorKit.ParserCallback {
	/**
	 * Accumulates text across callbacks and is reset by each parse call.
	 */
	private StringBuffer s;
	private boolean insertLineFeeds = false;

	public Html2Text() {
	}
	
	/**
	 * Create a Html2Text that appends a line feed (\n) after each text segment
	 * encountered in the HTML document.
	 * 
	 * @param insertLineFeeds if true a "\n" is appended after each text segment.
	 */
	public Html2Text(boolean insertLineFeeds) {
		this.insertLineFeeds = insertLineFeeds;
	}
	
	public String getPlainText (String html) {
		if (html == null || html.trim().length() == 0) 
			return "";
		
		//Put a non-breaking space between consecutive line breaks so the second one is kept.
		html = html.replace("<br />\n<br />", "<br />&#160;<br />");
		Reader in = null;
		try {
			in = new StringReader(html);
			parse(in);
			String pt;
			// getText never returns null after parse, so pt is simply the collected text.
			if (getText() == null) {
				pt = "";
			}
			else
				pt = getText();
			
			return pt;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Any parse failure gives an empty string rather than an exception.
			return "";
		}				
		finally {
			try { 
				// in is always set before the try can fail, since StringReader does not throw
				// here.
				in.close(); 
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	public void parse(Reader in) throws IOException {
		// A new buffer per parse, so one instance can be reused for several documents, one at a
		// time.
		s = new StringBuffer();
		ParserDelegator delegator = new ParserDelegator();
		// the third parameter is TRUE to ignore charset directive
		delegator.parse(in, this, Boolean.TRUE);
	}
	
	public void handleText(char[] text, int pos) {
		// Text segments are joined with no separator unless line feeds are on.
		s.append(text);
		if (insertLineFeeds) 
			s.append("\n");
	}
	
	public String getText() {
		return s.toString();
	}
}
