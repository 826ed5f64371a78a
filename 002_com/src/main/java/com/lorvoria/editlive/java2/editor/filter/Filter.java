package com.lorvoria.editlive.java2.editor.filter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.css.CustomTagCSSParser;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.tidy.DOMNodeImpl;
import com.lorvoria.tidy.Tidy;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles filtering of a documents HTML content.
 */
public class Filter {
    /**
     * Logger.
     */
    public static final Log log = LogFactory.getLog(Filter.class.getName());

    /**
     * The integer used to generate custom tag id's.
     */
    private static int nextJSID = 0;

    /**
     * Gets the next custom tag id.
     *
     * @return The next custom tag id.
     */
    public static synchronized int getNextJSID() {
        // This is a post-increment under the class lock, so concurrent callers get distinct ids
        // starting at 0. The counter wraps to negative after Integer.MAX_VALUE calls.
        return nextJSID++;
    }

    /* The possible pieces of an HTML document for later reconstruction. */
    private String preHTML = "";
    private String preHead = "";
    private String preBody = "";
    private String postBody = "";
    private String postHTML = "";
    private String title = "";

    /* Editor objects. */
    private EditorCommandHandler edCommand;
    private CustomTagCSSParser _customTagCSSParser;

    /**
     * Constructor.
     *
     * @param edCommand Contains settings for the document.
     */
    public Filter(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
        _customTagCSSParser = new CustomTagCSSParser(edCommand);
    }

    public Filter() {

    }


    /**
     * Detects the documents charset and applies it.
     *
     * @param sSource The documents HTML to parse.
     */
    public boolean detectCharset(String sSource) {
        return edCommand.setCharset(extractCharset(sSource, edCommand.getConfig().getCharset()));
    }


    public static String extractCharset(String sSource, String defaultCharset) {
        String sLower = sSource.toLowerCase();

        int iMetaStart = sLower.indexOf("<meta");

        // Each match is tested by searching forward from the meta start, so "http-equiv" or
        // "content-type" anywhere later in the document satisfies the check, not just inside this
        // tag. iMetaEnd is only used to stop when no closing bracket remains.
        for (; iMetaStart >= 0; iMetaStart = sLower.indexOf("<meta", iMetaStart + 1)) {
            int iMetaEnd = sLower.indexOf(">", iMetaStart);

            if (iMetaEnd < 0) break;

            /* Make sure the meta is a content-type http-equiv thing. */
            if (!(sLower.indexOf("http-equiv", iMetaStart) > 0 && sLower.indexOf("content-type", iMetaStart) > 0))
                continue;

            /* Search for the charset*/
            int iCharsetStart = sLower.indexOf("charset=", iMetaStart);
            if (iCharsetStart > 0) {
                // The quote positions are searched in the original source, not the lowercased
                // copy. Both strings have the same length only while toLowerCase keeps character
                // counts, which holds for ASCII markup.
                int iCharsetEnd = sSource.indexOf("\"", iCharsetStart);
                int iSingleQuote = sSource.indexOf("'", iCharsetStart);

                /* See if the charset is enclosed by a \" or a ' and see which is closer. */
                if (iCharsetEnd < 0 || (iSingleQuote > 0 && iSingleQuote < iCharsetEnd))
                    iCharsetEnd = iSingleQuote;

                // An unquoted charset value is never returned. If no quote follows, the loop moves
                // on to the next meta tag and may end up returning the default.
                if (iCharsetEnd > 0) {
                    /* Get the charset name. */
                    String sCharset = sSource.substring(iCharsetStart + "charset=".length(), iCharsetEnd).trim();

                    return sCharset;
                }
            }
        }
        return defaultCharset;
    }

    /**
     * Check that a charset is supported by the JVM
     * @param encoding Name of character set to check.
     * @return True if Java can use the character set, false otherwise.
     */
    public static boolean checkCharset(String encoding) {
        log.trace("enter checkCharset(String encoding)");
        try {
            // A null encoding is reported as supported, because only non-null names are tried.
            if(encoding != null) {
                "test".getBytes(encoding);
            }

            if(log.isDebugEnabled()) log.debug("Encoding \"" + encoding + "\" supported.");
            return true;
        } catch(UnsupportedEncodingException e) {
            if(log.isDebugEnabled()) log.debug("Encoding \"" + encoding + "\" not supported.");
            return false;
        }
    }

    /**
     * Tidy settings that are the same for both the editlive paste filter and the switch to source filter.
     * @param tidy The object to set properties on.
     * @param info The object containing document settings.
     * @param config The document config.
     * @param productName The name of the current application.
     */
    public void setDefaultFilterProperties(Tidy tidy, DocumentInfo info, XMLConfig config, String productName) {
        tidy.setLowerCaseClasses(!config.isXMLOutput());

        tidy.setNumEntities(false);

        tidy.setEncloseText(true);
        tidy.setEncloseBlockText(false);

        /* Set other em settings. */
        String sSetting = config.getItem("htmlFilter.encloseText");

        // Each config item is compared by calling a method on it, so getItem must return a
        // non-null string (empty when unset). Otherwise every branch here throws.
        if (sSetting.equalsIgnoreCase("false")) {
            tidy.setEncloseBlockText(false);
            tidy.setEncloseText(false);
        }

        sSetting = config.getItem("htmlFilter.allowUnknownTags");
        if (sSetting.equalsIgnoreCase("false"))
            tidy.setAllowUnknownTags(false);

        sSetting = config.getItem("htmlFilter.allowLineWrap");
        if (sSetting.equalsIgnoreCase("false"))
            tidy.setAllowLineWrap(false);

        sSetting = config.getItem("htmlFilter.useFileNetScripting");
        if (sSetting.equalsIgnoreCase("true"))
            tidy.setUseFileNetags(true);
        else tidy.setUseFileNetags(false);
        

        sSetting = config.getItem("htmlFilter.useVipTags");
        if (sSetting.equalsIgnoreCase("true"))
            tidy.setUseVipTags(true);
        else tidy.setUseVipTags(false);
        
        sSetting = config.getItem("htmlFilter.useWCMTags");
        if (sSetting.equalsIgnoreCase("true"))
            tidy.setUseWCMTags(true);
        else tidy.setUseWCMTags(false);

        sSetting = config.getItem("htmlFilter.wrapCustomTagsInP");
        if (sSetting.equalsIgnoreCase("false"))
            tidy.setWrapCustomTagsInP(false);

        // This must run before the tidy.parse call so the custom tag names and the CSS parser are
        // known while parsing.
        registerCustomTags(tidy, info);

        tidy.setIgnoreXMLMarkers(true);

        tidy.setOutbound(false);

        FilterUtils.setCommonSettingsLorvoriaPasteFilterAndFilter(tidy, null);

        tidy.setOnlyErrors(false);

        // Input is always declared UTF-8. Callers pass Java strings through a Reader, so the byte
        // charset applies only to output.
        tidy.setCharEncodingName("UTF-8");

        tidy.setOuputCharEncodingName(info.getOutputCharset());

        tidy.setStripSpace(false);

        tidy.setTidyMark(productName);

        tidy.setExtraHeadElements(config.getNodeFor("document.html.head"));

        tidy.setExtraBodyArguments(config.getNodeFor("document.html.body"));

        tidy.setPreserveStructure(false);

        // String.valueOf turns a null item into "null", so a missing setting reads as false
        // instead of throwing.
        String sSourceEditor = String.valueOf(config.getItem("sourceEditor.showBodyOnly"));
        if (sSourceEditor.toLowerCase().equals("true")) {
            tidy.setBodyOnly(true);
        } else {
            tidy.setBodyOnly(false);
        }
    }

    /**
     * Sets basic filtering attributes on a Tidy object, that are used when converting a documents HTML for user
     * presentation.
     * @param tidy The tidy object to configure.
     * @param info The document to extract settings from.
     * @param xmlConf The document config.
     * @param productName The name of the current application.
     */
    public void setUserFilterProperties(Tidy tidy, DocumentInfo info, XMLConfig xmlConf, String productName) {
        // The shared settings are applied first, and the lines below then override some of them.
        // Reversing the order would let the defaults win, e.g. outbound would stay false and strip
        // space would stay false.
        setDefaultFilterProperties(tidy, info, xmlConf, productName);

        // Registering the custom tags during the shared setup installs the CSS parser, and this
        // call removes it again. User output is therefore printed without that parser.
        tidy.setCustomTagCSSParser(null);

        tidy.setLowerCaseClasses(!xmlConf.isXMLOutput());

        tidy.setOutbound(true);
        tidy.setNumEntities(false);

        /* Set other em settings. */
        String sSetting;
        sSetting = xmlConf.getItem("htmlFilter.wrapLength");
        // Any non-empty value must parse as an integer. A value like "abc" throws
        // NumberFormatException out of this method, which reformat catches but
        // filterHTMLUserSettings does not.
        if (!sSetting.equalsIgnoreCase("")) tidy.setWraplen(new Integer(sSetting));

        sSetting = xmlConf.getItem("htmlFilter.logicalEmphasis");
        if (sSetting.equalsIgnoreCase("true"))
            tidy.setLogicalEmphasis(true);

        sSetting = xmlConf.getItem("htmlFilter.uppercaseTags");
        if (sSetting.equalsIgnoreCase("true"))
            tidy.setUpperCaseTags(true);

        sSetting = xmlConf.getItem("htmlFilter.uppercaseAttributes");
        if (sSetting.equalsIgnoreCase("true"))
            tidy.setUpperCaseAttrs(true);

        tidy.setDropFontTags(false);

        sSetting = xmlConf.getItem("htmlFilter.quoteMarks");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setQuoteMarks(true);
        }

        // XML output turns numeric entities on, but the numericEntities=false check below runs
        // later and can still switch them off.
        if (xmlConf.isXMLOutput()) {
            tidy.setXHTML(true);
            tidy.setNumEntities(true);
            tidy.setXmlOut(false);
        }

        if ("false".equalsIgnoreCase(xmlConf.getItem("htmlFilter.numericEntities")))
            tidy.setNumEntities(false);

        /* Advanced formatting options. */
        sSetting = xmlConf.getItem("htmlFilter.indentContent");
        if (sSetting.equalsIgnoreCase("true")) {
            tidy.setIndentContent(true);
        }

        tidy.setDefaultTitle(xmlConf.getItemContent("document.html.head.title"));
        tidy.setStripSpace(true);
    }

    /**
     * Registers custom tags from a document with a tidy instance.
     * @param tidy The instance to register tags with.
     * @param info The object to get custom tags.
     */
    private void registerCustomTags(Tidy tidy, DocumentInfo info) {
        tidy.setCustomTagCSSParser(_customTagCSSParser);

        Map tags = info.getCustomTagController().getCustomViews();

        StringBuffer blockTags = new StringBuffer();
        StringBuffer inlineTags = new StringBuffer();
        StringBuffer emptyTags = new StringBuffer();
        StringBuffer collapsableTags = new StringBuffer();

        // Each tag name is appended in lowercase and followed by a space, so each list is space
        // separated with a trailing space. An empty map gives four empty strings to register.
        for (Iterator i = tags.keySet().iterator(); i.hasNext();) {
            CustomTagData data = (CustomTagData)tags.get(i.next());

            StringBuffer target;
            switch (data.getType()) {
            // Types 0, 1 and 3 go to their own lists. Any other value, including 2, is treated as
            // an empty tag.
            case 0: // inline
                target = inlineTags;
                break;
            case 1: // block
                target = blockTags;
                break;
            case 3: // collapsable
                target = collapsableTags;
                break;
            default:
                target = emptyTags;
                break;
            }

            target.append(data.getTagName().toLowerCase());
            target.append(" ");
        }

        tidy.addBlockTag(blockTags.toString());
        tidy.addInlineTag(inlineTags.toString());
        tidy.addEmptyTag(emptyTags.toString());
        tidy.addCollapsableTag(collapsableTags.toString());
    }


    /**
     * Strips <style> tags from an HTML fragment, and additionally removes the wrapping comment markers (if any).
     * @param tag The HTML to strip <style> tags from.
     * @return A copy of tag with All style tags stripped
     */
    public static String stripStyleTags(String tag) {
        String lower = tag.toLowerCase();
        int tagStart = lower.indexOf("<style");

        if (tagStart >= 0) {
            int tagEnd = lower.indexOf(">", tagStart);

            if (tagEnd >= 0) {
                tagEnd++;
                // When a comment opener follows the style tag, content starts after "<!--". For
                // example, "<style><!-- a{} -->" yields " a{} ".
                int commentEnd = lower.indexOf("<!--", tagEnd);
                if (commentEnd >= 0) {
                    commentEnd += "<!--".length();
                    tagEnd = commentEnd;
                }

                // The last "-->" anywhere in the fragment is used before any "</style". This also
                // holds when the comment is outside the style element. A "-->" or "</style" placed
                // before tagEnd makes substring throw.
                int closeTag = lower.lastIndexOf("-->");
                if (closeTag < 0) {
                    closeTag = lower.lastIndexOf("</style");
                    if (closeTag < 0) {
                        closeTag = tag.length();
                    }
                }

                tag = tag.substring(tagEnd, closeTag);
            }
        }
        return tag;
    }

    /**
     * Parses CSS and extracts custom tag information.
     * @param styles The styles to parse.
     */
    public void parseCustomTagsFromCSS(String styles) {
        _customTagCSSParser.parse(stripStyleTags(styles));
    }


    /**
     * Filters an HTML string using a switch to source like filter.
     * @param source HTML to fix.
     * @param out Where to put any errors that occur.
     * @param preserve Whether tidy should preserve the document structure.
     * @return HTML.
     */
    public String filterHTMLStringOnly(String source, PrintWriter out, boolean preserve) {
        /* Filter to look for html fragments. */
        int[][] fragPositions = new int[100][2];
        String lowerCase = source.toLowerCase();

        int fragCount = 0;
        int pos = 0;
        int start = lowerCase.indexOf("<!--startfragment-->", pos);
        int end = lowerCase.indexOf("<!--endfragment-->", pos);

        /* Find any possible fragment locations. */
        while (start >= 0 || end >= 0) {
            int next;

            /* Get the first piece of source to extract. */
            if (start >= 0 && end >= 0) {
                next = Math.min(start,end);
            } else if (start >= 0) {
                next = start;
            } else {
                next = end;
            }

            /* Add to the list of fragments. */
            if (fragCount == fragPositions.length) {
                int[][] tmp = new int [fragPositions.length * 2][2];
                System.arraycopy(fragPositions, 0, tmp, 0, fragPositions.length);
                fragPositions = tmp;
            }
            fragPositions[fragCount][0] = next;
            if (next == start) { // startfragment
                fragPositions[fragCount][1] = "<!--startfragment-->".length();
            } else{ // endfragment
                fragPositions[fragCount][1] = "<!--endfragment-->".length();
            } // end if-else
            fragCount++;

            // Restarting at next + 1 finds every marker, including overlapping candidates. Each
            // matched marker position is recorded exactly once, in ascending order.
            pos = next + 1;
            start = lowerCase.indexOf("<!--startfragment-->", pos);
            end = lowerCase.indexOf("<!--endfragment-->", pos);
        } // end while

        /* Remove the fragment markers. */
        pos = 0;
        StringBuffer result = new StringBuffer(lowerCase.length());

        for (int i = 0; i < fragCount; i++) {
            // Copying the text between markers removes the startfragment and endfragment comments
            // while keeping everything else. For example, "a<!--StartFragment-->b" becomes "ab",
            // matched case-insensitively.
            result.append(source.substring(pos, fragPositions[i][0]));
            pos = fragPositions[i][0] + fragPositions[i][1];
        } // end for (int i = 0; i < fragCount; i++)

        /* Append the rest. */
        result.append(source.substring(pos));

        /* Replace. */
        source = result.toString();

        Tidy tidy = new Tidy();
        tidy.setErrout(out);
        tidy.setQuiet(false);
        setDefaultFilterProperties(tidy, edCommand, edCommand.getConfig(), EditorCommandHandler.getProductName());
        // This overrides the preserve setting of false made by setDefaultFilterProperties, so it
        // must come after that call.
        tidy.setPreserveStructure(preserve);

        /* Clean the HTML. */
        source = applyTidy(source, tidy);

        return source;
    }

    /**
     * Filters an HTML string using a switch to source like filter.
     * @param source HTML to fix.
     * @param out Where to put any errors that occur.
     * @return HTML.
     */
    public String filterHTMLStringOnly(String source, PrintWriter out) {
        return filterHTMLStringOnly(source, out, false);
    }
    /**
     * Filters an HTML string using a switch to source like filter.
     * @param source HTML to fix.
     * @return HTML.
     */
    public String filterHTMLStringOnly(String source) {
        // Errors are written to an in-memory stream that is never read, so they are discarded.
        return filterHTMLStringOnly(source, new PrintWriter(new ByteArrayOutputStream()));
    }

    /**
     * Reindents/reformats the given HTML.
     * @param html The HTML string to reformat.
     * @return The reformatted HTML.
     */
    public String reformat(String html) {
        try {
            Tidy tidy = new Tidy();

            setUserFilterProperties(tidy, edCommand, edCommand.getConfig(), EditorCommandHandler.getProductName());

            return applyTidy(html, tidy);
        } catch (Exception e) {
            log.error("Failed to reformat HTML.", e);
        }
        return html;
    }

    /**
     * Filters the HTML using the user's output settings, then puts back the document pieces
     * stored by storeCustomTags (text before and after the html, head and body sections, and
     * the title) and adds a doctype declaration if required.
     *
     * @param strReturn The HTML to filter.
     * @return Returns source with previous catches restored.
     */
    public String filterHTMLUserSettings(String strReturn) {
        Tidy tidy = new Tidy();

        XMLConfig config = edCommand.getConfig();
        setUserFilterProperties(tidy, edCommand, config, EditorCommandHandler.getProductName());

        tidy.setQuiet(false);
        tidy.setErrout(new PrintWriter(new ByteArrayOutputStream()));

        strReturn = applyTidy(strReturn, tidy);

        /* Put our title and head tags back. */
        strReturn = restoreCustomTags(strReturn, false);

        /* Add our doctype declaration. */
        strReturn = addDocType(strReturn, config);

        return strReturn;
    }

    /**
     * If XHTML output is enabled, <html is found, and <!DOCTYPE is not found, will add
     * the doctype line at the beginning of the strReturn.
     * @param strReturn The HTML to add the doctype to.
     * @param config The document config.
     * @return strReturn
     */
    String addDocType(String strReturn, XMLConfig config) {
        String sItemOutputXhtml = config.getItem("htmlFilter.outputXHTML");

        /* Add our doctype declaration. */
        if (sItemOutputXhtml.equalsIgnoreCase("true") && strReturn.toLowerCase().indexOf("<html") > -1 && strReturn.toUpperCase().indexOf("<!DOCTYPE") < 0) {
            strReturn = new StringBuffer()
                .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">")
                .append(strReturn).toString();
        }

        return strReturn;
    }


    /**
     * Determines if source contains a base tag.
     * @param source The string to check
     * @return True if source contains "<base"
     */
    public static boolean hasBase(String source)
    {
        // This is case-sensitive, so "<BASE" is not found.
        return source.indexOf("<base") >= 0;
    }

    public String applyTidy(String html, Tidy tidy) {
        Reader in = new StringReader(html);
        StringWriter out = new StringWriter(html.length());

        tidy.parse(in, out, edCommand.getCustomTagController().getCustomTags());

        return out.toString();
    }

    /**
     * Splits the document into its pieces, storing the text outside the html, head and body
     * sections and the title for restoreCustomTags, and returns the remaining structure.
     */
    public String storeCustomTags(final String html)  {
        // Failure at any step returns the input unchanged. The fields already assigned before the
        // failure keep their new values, while later ones keep whatever they held before.
        String origHTML = html;
        try {
            String lowerHTML = html.toLowerCase();
            StringBuffer retHTML = new StringBuffer();

            int htmlLoc = getLocation("<html", lowerHTML);

            int htmlEnd = 0;
            if (htmlLoc < 0) {
                htmlLoc = 0;
            } else {
                // htmlEnd points just past the opening html tag's ">". If there is no html tag it
                // stays 0, so preHTML is empty.
                htmlEnd = lowerHTML.indexOf(">", htmlLoc);
                if (htmlEnd < 0)
                    htmlEnd = htmlLoc;
                else
                    htmlEnd++;
            }

            preHTML = html.substring(0, htmlLoc);
            if (htmlLoc != htmlEnd)
                retHTML.append(html.substring(htmlLoc, htmlEnd));

            int headLoc = getLocation("<head", lowerHTML);
            int headGT = headLoc;
            if (headLoc < 0) {
                headLoc = htmlEnd;
                headGT = headLoc;
            } else {
                headGT = lowerHTML.indexOf(">", headLoc);
                // headGT points at the ">" itself, not past it. The head tag's bracket is
                // therefore emitted together with the text copied from headLoc to titleLoc.
                if (headGT < 0)
                    headGT = headLoc;
            }

            preHead = html.substring(htmlEnd, headLoc);

            int titleLoc = getLocation("<title", lowerHTML);
            int titleGT = titleLoc;

            if (titleLoc < 0) {
                titleLoc = headGT;
                titleGT = titleLoc;
            } else {
                titleGT = lowerHTML.indexOf(">", titleLoc);
                if (titleGT < 0)
                    titleGT = titleLoc;
                else
                    titleGT++;
            }

            int titleEnd = getLocation("</title", lowerHTML, titleGT);
            int titleEndGT;

            if (titleLoc == headGT) {
                titleEnd = titleLoc;
                titleEndGT = titleLoc;
            } else if (titleGT > 1 && lowerHTML.charAt(titleGT - 2) == '/') {
                /* XML Style title which does not need a separate end tag. */
                titleEnd = titleGT;
                titleEndGT = titleGT;
            } else if (titleEnd < 0) {
                titleEnd = titleGT;
                titleEndGT = titleEnd;
            } else {
                titleEndGT = lowerHTML.indexOf(">", titleEnd);
                if (titleEndGT < 0)
                    titleEndGT = titleGT;
                else
                    titleEndGT++;
            }

            title = html.substring(titleGT, titleEnd);

            retHTML.append(html.substring(headLoc, titleLoc));

            int headEnd = getLocation("</head", lowerHTML);

            if (headEnd < 0) {
                headEnd = getLocation("<body", lowerHTML);
                if (headEnd < 0)
                    headEnd = headLoc;
            } else {
                int tmp = headEnd;
                headEnd = lowerHTML.indexOf(">", headEnd);
                if (headEnd < 0)
                    headEnd = tmp;
                else
                    headEnd++;
            }

            // If the title ends after the head close, for example when no "</head" exists, the
            // head range is stretched so the substring at titleEndGT never runs backwards.
            if (headEnd < titleEndGT) {
                /* headLoc.. > titleEndGT -> headLoc..(titleEndGT-1) + headEnd..titleEndGT */
                headEnd = titleEndGT;
            }

            if (headEnd < headLoc) {
                headLoc = headEnd;
            }

            retHTML.append(html.substring(titleEndGT, headEnd));

            int bodyLoc = getLocation("<body", lowerHTML, headEnd);
            if (bodyLoc < 0)
                bodyLoc = headEnd;

            preBody = html.substring(headEnd, bodyLoc);

            int bodyEnd = getLocation("</body", lowerHTML);
            if (bodyEnd < 0) {
                bodyEnd = getLocation("</html", lowerHTML);
                if (bodyEnd < 0)
                    bodyEnd = html.length();
            } else {
                int tmp = bodyEnd;
                // The + 1 is applied before the check, so a missing ">" gives 0, not -1, and the
                // fallback to tmp never triggers.
                bodyEnd = lowerHTML.indexOf(">", bodyEnd) + 1;
                if (bodyEnd < 0)
                    bodyEnd = tmp;
            }

            retHTML.append(html.substring(bodyLoc, bodyEnd));

            int closeHTMLLoc = getLocation("</html", lowerHTML, bodyEnd);
            int closeHTMLEnd = closeHTMLLoc;

            if (closeHTMLLoc < 0) {
                closeHTMLLoc = bodyEnd;
                closeHTMLEnd = closeHTMLLoc;
            } else {
                closeHTMLEnd = lowerHTML.indexOf(">", closeHTMLLoc);
                if (closeHTMLEnd < 0)
                    closeHTMLEnd = closeHTMLLoc;
                else
                    closeHTMLEnd++;
            }

            // This keeps postBody's substring from reversing when "</html" comes before the body's
            // end.
            if (bodyEnd > closeHTMLLoc) {
                /* eek something really bad happened. */
                bodyEnd = closeHTMLLoc;
            }
            postBody = html.substring(bodyEnd, closeHTMLLoc);
            retHTML.append(html.substring(closeHTMLLoc, closeHTMLEnd));

            postHTML = html.substring(closeHTMLEnd);

            String postLower = postHTML.toLowerCase();

            // Stray closing tags after the html close are removed once each, and only the first
            // occurrence. This keeps a repeated close out of the restored trailer.
            if (getLocation("</html", postLower) > -1) {

                postHTML = new StringBuffer()
                    .append(postHTML.substring(0, getLocation("</html", postLower)))
                    .append(postHTML.substring(getLocation("</html", postLower) + "</html>".length()))
                    .toString();

            } // end if

            postLower = postHTML.toLowerCase();

            if (getLocation("</body", postLower) > -1) {

                postHTML = new StringBuffer()
                    .append(postHTML.substring(0, getLocation("</body", postLower)))
                    .append(postHTML.substring(getLocation("</body", postLower) + "</body>".length()))
                    .toString();

            } // end if

            postHTML = postHTML.trim();

            final String source = retHTML.toString();
            return source;
        } catch(Exception e) {
            log.error("Failed to parse HTML to extract custom tags.  The HTML is almost certainly invalid.", e);

            /* If the HTML is severely mangled, just return the original source. */
            return origHTML;
        }
    }

    /**
     * Restores custom tags into the HTML and puts back the document pieces stored by storeCustomTags.
     */
    public String restoreCustomTags(String html, final boolean outputXML) {
        Tidy tidy = new Tidy();

        Document doc = generateDocumentWithUserSettings(html, tidy, edCommand.getConfig(), edCommand, EditorCommandHandler.getProductName());
        restoreCustomTagsToDocument(tidy.getIndentContent(), doc, edCommand.getCustomTagController().getCustomTags());

        if (title.length() > 0) {
            NodeList titles = doc.getElementsByTagName("title");
            // The NodeList is live in DOM implementations, so removing items while indexing
            // forward can skip titles.
            for (int i = 0; i < titles.getLength(); i++) {
                Node n = titles.item(i);

                n.getParentNode().removeChild(n);
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tidy.pprint(doc, out);

        try {
            // The printed bytes are decoded with tidy's output charset, which must match what
            // pprint wrote.
            html = out.toString(tidy.getOutputCharEncodingName());
        } catch(UnsupportedEncodingException e) {
            log.error(new StringBuffer()
                .append("Unsupported encoding: ").append(e.getMessage())
                .append(" using default.").toString());

            html = out.toString();
        }

        String lowerHTML = html.toLowerCase();
        StringBuffer retHTML = new StringBuffer(preHTML.trim());
        if (preHTML.trim().length() > 0) retHTML.append(System.getProperty("line.separator"));

        int htmlLoc = getLocation("<html", lowerHTML);
        int htmlEnd = 0;
        if (htmlLoc >= 0) {
            // The offsets come from the freshly printed HTML, not from the stored input. The
            // stored pieces are spliced between its html, head, title and body boundaries.
            htmlEnd = lowerHTML.indexOf(">", htmlLoc) + 1;
            retHTML.append(html.substring(htmlLoc, htmlEnd));
            if (preHead.trim().length() > 0) {
                retHTML.append(System.getProperty("line.separator"));
                retHTML.append(preHead.trim());
            }
        }

        int headEnd = 0;
        if (getLocation("</head", lowerHTML) >= 0)
            headEnd = lowerHTML.indexOf(">", getLocation("</head", lowerHTML)) + 1;
        if (getLocation("<head", lowerHTML) >= 0) {
            int titleLoc = getLocation("<title", lowerHTML, htmlEnd);
            int titleEnd = titleLoc;

            if (titleLoc < 0) {
                titleLoc = getLocation("<head", lowerHTML, htmlEnd);
                titleEnd = lowerHTML.indexOf(">", titleLoc) + 1;
            }

            retHTML.append(html.substring(htmlEnd, titleEnd));

            if (title.length() > 0) {
                String titleTagName = getTitleWithProperCase(edCommand.getConfig());

                retHTML.append("\n<").append(titleTagName).append(">");
                retHTML.append(title);
                retHTML.append("</").append(titleTagName).append(">");
            }

            // The search starts from titleLoc, which may be -1 when there is neither a title nor a
            // head tag. indexOf treats a negative start as 0.
            int endTitleLoc = getLocation("</title>", lowerHTML, titleLoc);
            if (endTitleLoc >= 0) {
                if (title.length() == 0)
                    endTitleLoc = titleEnd;
                else
                    endTitleLoc = lowerHTML.indexOf(">", endTitleLoc) + 1;
            } else {
                endTitleLoc = titleEnd;
            }

            // Each copy below happens only when its range runs forward, so a missing or misordered
            // end tag drops that slice instead of throwing.
            if (endTitleLoc >= 0 && headEnd >= endTitleLoc) {
                retHTML.append(html.substring(endTitleLoc, headEnd));
            }
        }

        if (preBody.trim().length() > 0) {
            retHTML.append(System.getProperty("line.separator"));
            retHTML.append(preBody.trim());
        }

        int bodyEnd = lowerHTML.length();
        if (getLocation("</body", lowerHTML) >= 0)
            bodyEnd = lowerHTML.indexOf(">", getLocation("</body", lowerHTML)) + 1;

        if (htmlEnd > headEnd)
            headEnd = htmlEnd;

        if (headEnd >= 0 && bodyEnd >= headEnd) {
            retHTML.append(html.substring(headEnd, bodyEnd));
        }

        if (postBody.trim().length() > 0) {
            retHTML.append(System.getProperty("line.separator"));
            retHTML.append(postBody.trim());
        }

        // With no "</html", getLocation gives -1 and indexOf searches from 0, so endHTMLEnd can
        // land on an early ">".
        int endHTMLEnd = lowerHTML.indexOf(">", getLocation("</html", lowerHTML)) + 1;

        if (bodyEnd >= 0 && endHTMLEnd >= bodyEnd) {
            retHTML.append(html.substring(bodyEnd, endHTMLEnd));
        }

        if (postHTML.trim().length() > 0) {
            retHTML.append(System.getProperty("line.separator"));
            retHTML.append(postHTML.trim());
        }

        return StringUtils.restoreCustomAttributes(retHTML.toString(), edCommand);
    }

    /**
     * Gets the name of the title tag to use in the document.
     *
     * @param config Contains information about the current document.
     *
     * @return The title tag to use.
     */
    String getTitleWithProperCase(XMLConfig config) {
    	// "true" is matched exactly here, unlike the case-insensitive check in
    	// setUserFilterProperties. Uppercase is also never used with XML output.
    	if ("true".equals(config.getItem("htmlFilter.uppercaseTags")) && (!config.isXMLOutput())) {
            return "TITLE";
        } else {
            return "title";
        }
    }

    /**
     * Returns the location of the first occurrence of sFind that is not
     * contained within a script tag
     */
    public static int getLocation(final String sFind, final String sSource) {
        return getLocation(sFind, sSource, 0);
    }

    /**
     * Returns the location of the first occurrence of sFind that is not
     * contained in a script tag.
     */
    public static int getLocation(final String sFind, final String sSource,
                                  int iStart) {
        int iLoc = -1;
        iLoc = getLocationOutsideOf(sFind, sSource, "<script", "</script",
                                    iStart);

        return iLoc;
    } // end getLocation

    /**
     * Returns the location of the first occurrence of sFind that is not
     * within the start and end tags.
     */
    private static int getLocationOutsideOf(String sFind, String sSource,
                                            String sStart, String sEnd, int iStart) {
        int iLocation;
        int iSearchPos;

        // iLocation = Location of the sFind
        iLocation = sSource.indexOf(sFind, iStart);

        // iSearchPos = Location of the sStart
        iSearchPos = sSource.indexOf(sStart);

        // Skip past each start/end section while the find location lies at or after its start.
        while (iSearchPos >= 0 && iLocation >= 0 && iLocation >= iSearchPos) {
          final int endOfOpenTag = sSource.indexOf(">", iSearchPos);
          // test to see if we have the self closing tag
          if (endOfOpenTag > 0) {
            // test to see if the new tag has a "/" char just before
            // the close tag.
            if (sSource.charAt(endOfOpenTag - 1) == '/') {
              // we know we have a valid self closing start/end tag
              // with out a matching end tag.
              // we can adjust the search position of open and find.
              iLocation = sSource.indexOf(sFind, endOfOpenTag + 1);
              iSearchPos = sSource.indexOf(sStart, endOfOpenTag + 1);
              continue;
            }
          }

          int iEnd = sSource.indexOf(sEnd, iSearchPos);

          // Error check
          if (iEnd < 0)
            break; // end if

          if (iLocation < iEnd) {
            iLocation = sSource.indexOf(sFind, iEnd);
          } else {
            iSearchPos = sSource.indexOf(sStart, iEnd);
          } // end if
        } // end while

        return iLocation;
    } // end getLocationOutsideOf


    private Document generateDocumentWithUserSettings(String html, Tidy tidy, XMLConfig config, DocumentInfo info, String productName) {
        tidy.setErrout(new PrintWriter(new ByteArrayOutputStream()));
        tidy.setQuiet(false); // Return errors.

        setUserFilterProperties(tidy, info, config, productName);

        Reader in = new StringReader(html);

        Document doc = tidy.parseDOM(in, null, info.getCustomTagController().getCustomTags());

        return (doc);
    }


    public static void restoreCustomTagsToDocument(boolean indent, Document doc, Map customTags) {
        Map replace = new HashMap();

        /* Restore custom tags stored against these elements and attributes. */
        restoreNodeType(indent, doc, replace, "img", "id", customTags);
        restoreNodeType(indent, doc, replace, "meta", "name", customTags);
        restoreNodeType(indent, doc, replace, "elmath", "id", customTags);
        restoreNodeType(indent, doc, replace, "option", "value", customTags);
        restoreNodeType(indent, doc, replace, "eljcustomtag", "id", customTags);
        restoreNodeType(indent, doc, replace, "eljembeddedscript", "id", customTags);

        /* Apply the changes. */
        for (Iterator iter = replace.keySet().iterator(); iter.hasNext();) {
            Node n1 = (Node)iter.next();
            Node n2 = (Node)replace.get(n1);

            n1.getParentNode().replaceChild(n2, n1);
        }
    }

    public static void restoreNodeType(boolean indent, Document doc, Map replace, String type, String idAttrName, Map customTags)
    {
        /* Process all nodes of type with an idAttrName. */
        NodeList imgNodes = doc.getElementsByTagName(type);

        for (int i = 0; i < imgNodes.getLength(); i++) {
            Element node = (Element)imgNodes.item(i);

            String idAttr = node.getAttribute(idAttrName);

            restoreTag(indent, replace, node, idAttr, customTags);
        } // end for (int i = 0; i < imgNodes.getLength(); i++)
    }

    public static void restoreTag(boolean indent, Map replace, Element node, String idAttr, Map customTags)
    {
        // getAttribute returns an empty string, not null, for a missing attribute, so this branch
        // runs for elements without the id attribute. The lookup then usually finds nothing.
        if (idAttr != null) {
            Object oOrigTag = customTags.get(idAttr);

            if (oOrigTag != null) {

                String origTag = (String)oOrigTag;

                /* Figure out the type tidy uses (end characters will be stripped as they are not needed). */
                short type;
                switch(origTag.charAt(0)) {
                    case '!':
                        // This reads the second character, so a stored value of just "!" throws
                        // StringIndexOutOfBoundsException.
                        if (origTag.charAt(1) == '[')
                            type = 8; // CDATA
                        else
                            type = 2; // comment
                        break;
                    case '#':
                        type = 11; // section
                        break;
                    case '%':
                        type = 10; // ASP
                        break;
                    case '?':
                        type = 3; // processing instruction
                        break;
                    case '{':
                        type = 15; // JSTE
                        break;
                    default:
                        type = 13; // text
                        break;
                }

                /* Strip starting and ending tag markers. */
                if (type != 13) {
                    // The first and last characters are dropped. For example "?php echo 1;?"
                    // becomes "php echo 1;", which the next check retypes as PHP.
                    origTag = origTag.substring(1, origTag.length() - 1);
                }

                /* PHP processing instructions get their own type. */
                if (type == 3 && origTag.toLowerCase().startsWith("php")) {
                    type = 12;
                }

                /* Strip leading and ending comment markers. */
                if (type == 2 && origTag.startsWith("--"))
                    origTag = origTag.substring("--".length(), origTag.length() - 1);

                /* Strip leading and ending CDATA markers. */
                if (type == 8 && origTag.startsWith("[CDATA["))
                    origTag = origTag.substring("[CDATA[".length(), origTag.length() - 1);

                /* Trim whitespace off the content. */
                if (indent) {
                    StringTokenizer st = new StringTokenizer(origTag, System.getProperty("line.separator"), true);
                    StringBuffer tagBuffer = new StringBuffer();
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        // Separator tokens are returned because of the true flag and are kept as
                        // they are. A one-character content token is also kept untrimmed.
                        if (token.length() == 1) {
                            tagBuffer.append(token);
                        } else {
                            tagBuffer.append(token.trim());
                        }
                    }
                    origTag = tagBuffer.toString();
                }

                /* Convert tag to a byte array using UTF-8. */
                byte[] bytes;
                try {
                    // "UTF8" is Java's historical alias for UTF-8. The byte length and the String
                    // both go to the tidy node, so they must describe the same text.
                    bytes = origTag.getBytes("UTF8");
                } catch (UnsupportedEncodingException e) {
                    log.error(new StringBuffer()
                            .append("Unsupported encoding: ").append(e.getMessage())
                            .append(", using defaults.").toString(), e);
                    bytes = origTag.getBytes();
                } catch (NullPointerException e) {
                    bytes = origTag.getBytes();
                }

                com.lorvoria.tidy.Node tmpNode = new com.lorvoria.tidy.Node(type, bytes, 0, bytes.length, origTag);
                replace.put(node, new DOMNodeImpl(tmpNode));
            } // end if (origTag != null)
        } else {
            log.debug(new StringBuffer().append("Failed to find custom tag id: ").append(idAttr).toString());
        }
    }

} // end Filter
