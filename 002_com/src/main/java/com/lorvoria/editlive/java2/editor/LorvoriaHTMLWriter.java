package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.htmlreader.CombiningAttributeSet;
import com.lorvoria.editlive.java2.editor.parser.ETag;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.Option;

/**
 * Modified HTMLWriter.
 * Allows XML conversion settings to be taken into account (such as outputting nested styles).
 */
public class LorvoriaHTMLWriter extends HTMLWriter {

    private static final Log log = LogFactory.getLog(LorvoriaHTMLWriter.class.getName());

    private MutableAttributeSet oConvAttr = new SimpleAttributeSet();
    private MutableAttributeSet convAttr = new SimpleAttributeSet();
    private Vector tags = new Vector(10);
    private Vector tagValues = new Vector(10);
    private Vector tagsToRemove = new Vector(10);
    private boolean _inPre = false;

    private XMLConfig _conf;
    private boolean _wroteHead = false;
    private int _caretPos = -1;
    private boolean _lastWasWhitespace = false;
    private boolean _lastContentInParagraph = false;

    /**
     * Manual copy of HTMLWriter, we need to muck with it.
    
     * @param doc The Document to write
     * @param pos The location in the document to fetch the
     *   content, >= 0
     * @param len The amount to write out, >= 0
     */
     public LorvoriaHTMLWriter(Writer w, HTMLDocument doc, int pos, int len, XMLConfig conf) {
        super(w, doc, pos, len);
        _conf = conf;
    }
    
    public void setCaretPos(int pos) {
        _caretPos = pos;
    }
    
    protected void setCanWrapLines(boolean newValue) {
        // Line wrapping is always turned off, whatever value is asked for, so output stays on one
        // line.
        super.setCanWrapLines(false);
    }
    
    protected void writeLineSeparator() throws IOException {
        // Only allow line separators (ie line returns) to be written
        // when we are outputting pre tags.
        if (_inPre) super.writeLineSeparator();
    }
    
    /**
     * Writes out an option.
     *
     * @exception IOException on any I/O error
     */ 
    protected void writeOption(Option option) throws IOException {
        indent();
        write('<');
        write("option");
        SimpleAttributeSet attributeSet = (SimpleAttributeSet) option.getAttributes();
        // SELECTED is removed from the option's own set, which changes that set. It is written
        // once below, from isSelected.
        attributeSet.removeAttribute(HTML.Attribute.SELECTED);
        writeAttributes(attributeSet);
        if (option.isSelected()) write( " selected"); 
        write('>');
        if (option.getLabel() != null) {         
            write(option.getLabel());
        }
        writeLineSeparator();
    }  
    
    /**
     * Indenting is disabled together with indent(), so indentation never adds whitespace to the
     * content.
     */
    protected int getIndentLevel() {
        return 0;
    }
    
    /**
     * We override this so it doesn't add indents or new lines. When embedding
     * tags we want to keep it all on 1 line.
     */
     protected void indent() throws IOException {
        // do nothing.
    }
    
    /**
     * Writes the attributes, converted to HTML 3.2 form, with their values escaped.
     */
    protected void writeAttributes(AttributeSet attr) throws IOException {
        write(getAttributesAsString(attr, this.convAttr, _conf));
    }
    
    public static String getAttributesAsString(AttributeSet attr, XMLConfig conf) {
        return getAttributesAsString(attr, new SimpleAttributeSet(), conf);
    }    
    
    /**
     * convAttr is cleared first because it is reused between calls. Stale keys from an earlier
     * call would otherwise be written out. Tag, StyleConstants and ENDTAG keys are skipped, so
     * only real attributes are written.
     */
    public static String getAttributesAsString(AttributeSet attr, MutableAttributeSet convAttr, XMLConfig conf) {
        convAttr.removeAttributes(convAttr);
        convertToHTML32(attr, convAttr);
        StringBuffer buf = new StringBuffer();

        Enumeration names = convAttr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if ((name instanceof HTML.Tag) || (name instanceof StyleConstants) || (name == HTML.Attribute.ENDTAG)) {
                continue;
            }
                    
            buf.append(" ");
            buf.append(name);
            buf.append("=");

            // href, data and src values are written unescaped when neither
            // XML nor XHTML output is enabled.
            if ((isHrefAttribute(name) || isDataAttribute(name) || isImageSrcAttribute(name)) 
                    && conf != null && isHtmlFilterOutputXML(conf) && isHtmlFilterOutputXHTML(conf)) {
                buf.append("\"");

                buf.append(encodeQuotes(convAttr.getAttribute(name).toString()));
                buf.append("\"");
            }
            else {
                boolean bMakroCode = false;
                String val = (convAttr.getAttribute(name)).toString();
                char quote = '"';
    
                // Use single quotes when the value only contains double quotes,
                // otherwise escape the double quotes.
                if ((val.indexOf('"')>=0)&&(val.indexOf('\'')<0)) {
                    quote = '\'';
                } else {
                    bMakroCode = true;
                }
    
                buf.append(quote);
                boolean startASPTagFound = false;
                boolean startPHPTagFound = false;
                for(int i=0;i<val.length();i++) {
                    char c = val.charAt(i);
    
                    // Ampersands that already start one of these entities are left as they are.
                    if ((c == '&') && (val.substring(i).startsWith("&amp;") == false) &&
                            (val.substring(i).startsWith("&#38;") == false)  &&
                            (val.substring(i).startsWith("&quot;") == false) && !startASPTagFound && !startPHPTagFound) {
                        buf.append("&#38;");
                    }
                    else if (c == '<' && !startASPTagFound && !startPHPTagFound) {
                        buf.append("&#60;");
                    }
                    else if(c == '>' && !startASPTagFound) {
                        buf.append("&#62;");
                    }
                    else if (isStartOfASPTagFound(startASPTagFound, c, val, i)) {
                        startASPTagFound = true;
                        handleStartTag(buf, c);
                    }
                    else if (isEndOfASPTagFound(startASPTagFound, c, val, i)) {
                        startASPTagFound = false;
                        handleEndTag(buf, c);
                        // This skips the '>' of "%>", which handleEndTag has already written.
                        i++;
                    }
                    else if (isStartOfPHPTagFound(startPHPTagFound, c, val, i)) {
                        startPHPTagFound = true;
                        handleStartOfPHPTag(buf, c);
                        // This skips the "php" of "<?php", which handleStartOfPHPTag has already
                        // written.
                        i += 3;
                    }
                    else if (isEndOfPHPTagFound(startPHPTagFound, c, val, i)) {
                        startPHPTagFound = false;
                        handleEndTag(buf, c);
                        i++;
                    }
                    else if (shouldEacapeQuotes(bMakroCode, startASPTagFound, startPHPTagFound, c)) {
                        buf.append("&#34;");
                    }
                    else {
                        buf.append(c);
                    }
                }
                buf.append(quote);
            }
        }
        return buf.toString();
    }

    private static String encodeQuotes(String value) {
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                out.append("&#34;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void handleStartTag(StringBuffer buf, char c) {
        // Replace the already escaped '<' with the raw character.
        buf.delete(buf.length() - 5, buf.length());
        buf.append('<');
        buf.append(c);
    }

    private static void handleEndTag(StringBuffer buf, char c) {
        buf.append(c);
        buf.append('>');
    }

    private static void handleStartOfPHPTag(StringBuffer buf, char c) {
        handleStartTag(buf, c);
        buf.append('p');
        buf.append('h');
        buf.append('p');
    }

    private static boolean isStartOfPHPTagFound(boolean startPHPTagFound, char c, String val, int i) {
        // The check needs the '<' before the '?' and three chars after it. A value ending exactly
        // in "<?php" is not treated as a PHP start.
        if(i - 1 < 0 || i + 3 >= val.length()) {
            return false;
        }

        return c == '?' && !startPHPTagFound && val.charAt(i - 1) == '<' && val.charAt(i + 1) == 'p' && val.charAt(i + 2) == 'h' && val.charAt(i + 3) == 'p';
    }

    private static boolean isEndOfPHPTagFound(boolean startPHPTagFound, char c, String val, int i) {
        if(i + 1 >= val.length()) {
            return false;
        }

        return c == '?' && startPHPTagFound && val.charAt(i + 1) == '>';
    }

    private static boolean shouldEncodeAmpersend(String val, boolean startASPTagFound, boolean startPHPTagFound, int i, char c) {
        return (c == '&') && (val.substring(i).startsWith("&amp;") == false) && (val.substring(i).startsWith("&#38;") == false)  && (val.substring(i).startsWith("&quot;") == false) && !startASPTagFound && !startPHPTagFound;
    }

    private static boolean isStartOfTag(boolean startASPTagFound, boolean startPHPTagFound, char c) {
        return c == '<' && !startASPTagFound && !startPHPTagFound;
    }

    private static boolean isEndOfTag(boolean startASPTagFound, char c) {
        return c == '>' && !startASPTagFound;
    }

    private static boolean shouldEacapeQuotes(boolean bMakroCode, boolean startASPTagFound, boolean startPHPTagFound, char c) {
        return bMakroCode && c == '"' && !startASPTagFound && !startPHPTagFound;
    }

    private static boolean isEndOfASPTagFound(boolean startASPTagFound, char c, String val, int i) {
        if(i + 1 >= val.length()) {
            return false;
        }

        return c == '%' && startASPTagFound && val.charAt(i + 1) == '>';
    }

    private static boolean isStartOfASPTagFound(boolean startASPTagFound, char c, String val, int i) {
        if(i - 1 < 0)
            return false;
        else
            return c == '%' && !startASPTagFound && val.charAt(i - 1) == '<';
    }

    private static boolean isHtmlFilterOutputXHTML(XMLConfig conf) {
        return conf.getItem("htmlFilter.outputXHTML").toString().equalsIgnoreCase("false");
    }

    private static boolean isHtmlFilterOutputXML(XMLConfig conf) {
        return conf.getItem("htmlFilter.outputXML").toString().equalsIgnoreCase("false");
    }

    private static boolean isImageSrcAttribute(Object name) {
        return name == HTML.Attribute.SRC;
    }

    private static boolean isDataAttribute(Object name) {
        return name == HTML.Attribute.DATA;
    }

    private static boolean isHrefAttribute(Object name) {
        return name == HTML.Attribute.HREF;
    }

    /**
     * Writes out any embedded tags. Embedded tags are any tags that
     * come "after" the element name. For example, in <b><i>
     * &lt;i&gt; comes after the element name and must be treated
     * as content.
     */
    protected void writeEmbeddedTags(AttributeSet attr) throws IOException {
        // The whitespace state is saved and restored around the embedded tags. Writing the tags
        // goes through write(char[]...), and tag text must not change how the next content's
        // spaces are treated.
        boolean lastWasWhiteSpace = _lastWasWhitespace;
        
        // First, handle styles.
        attr = convertToHTML(attr, oConvAttr);

        // Then, handle the tags (except the HTML tags)
        Enumeration names = attr.getAttributeNames();

        // we need to add all the items into a list so we can get at first, and find the span list first.
        List nameList = Collections.list(names);

        // Span may be configured to always come first on inlines.
        if ((_conf != null) && "true".equalsIgnoreCase(_conf.getItem("htmlFilter.inlineSpanPriority"))) {
            // The priority tags are removed from nameList once written, so the loop below never
            // writes them twice. SPAN goes before A when both apply.
            writePriorityTag(attr, nameList, HTML.Tag.SPAN);
        }
        
        // Anchors are written before the remaining inline tags.
        writePriorityTag(attr, nameList, HTML.Tag.A);

        Iterator iter = nameList.iterator();
        while (iter.hasNext()) {
            Object name = iter.next();
            if ((name instanceof HTML.Tag)) {
                HTML.Tag tag = (HTML.Tag)name;
                Object attribute = attr.getAttribute(tag);
                // Form tags are ignored here.
                if (tag == HTML.Tag.FORM) continue;

                // Check if tag has already been written, and avoid re-writing it if it has,
                // unless it is being combined with another attribute set.
                if (!(this.tags.contains(tag)) || 
                    (attribute instanceof CombiningAttributeSet)) {
                    // Write out the embedded tag.
                    writeInlineTag(attribute, tag);
                }
            }
        }
        // This restores the state saved at entry. The tag characters just written would otherwise
        // have reset it to false.
        _lastWasWhitespace = lastWasWhiteSpace;
    }

    private void writePriorityTag(AttributeSet attr, List nameList, HTML.Tag priorityTag) throws IOException
    {
        if (nameList.contains(priorityTag)) {
            Object attribute = attr.getAttribute(priorityTag);
            writeInlineTag(attribute, priorityTag);
            nameList.remove(priorityTag);
        }
    }

    /**
     * Writes out the tag. If the attribute is a
     * CombiningAttributeSet then this can generate multiple tags,
     * otherwise if will generate a single tag.
     */
    private void writeInlineTag(Object o, HTML.Tag tag) throws IOException {
        if (o instanceof CombiningAttributeSet) {
            // Multiple attributes, iterate through them.
            CombiningAttributeSet set = (CombiningAttributeSet)o;
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                AttributeSet next = (AttributeSet)iter.next();
                if(!(this.tags.contains(tag)) ||
                   !(this.tagValues.contains(next))) {
                    // Not written yet with these attributes, write it out.
                    writeInlineTag(next, tag);
                }
            }
            return;
        }
        else if (!(this.tags.contains(tag)) ||
                 !(this.tagValues.contains(o))) {
            // Every tag opened here is pushed onto tags and tagValues at matching indexes.
            // closeOutUnwantedEmbeddedTags relies on those two vectors staying the same length and
            // in the same order.
            write('<');
            write(tag.toString());
            if (o != null && (o instanceof AttributeSet)) {
                writeAttributes((AttributeSet)o);
            }
            write('>');
            this.tags.addElement(tag);
            this.tagValues.addElement(o);
        }
    }
    
    /**
     * Set a flag to state that we've written the head so we don't try and write it again.
     */    
    protected void setWroteHead(boolean value) {
        // The local flag is always set to true, whatever value is passed in. Only the superclass
        // field takes the value.
        _wroteHead = true;
        
        // wroteHead is private in HTMLWriter, so it is set by reflection.
        try {
            Field f = HTMLWriter.class.getDeclaredField("wroteHead");
            f.setAccessible(true);
            if (value)
                f.set(this, Boolean.TRUE);
            else
                f.set(this, Boolean.FALSE);
        }
        catch (Exception e) {
            log.error("Failed to set wroteHead", e);
        }
    }
    
    protected void startTag(Element elem) throws IOException, BadLocationException {
        AttributeSet attr = elem.getAttributes();
        Object nameAttribute = attr.getAttribute(StyleConstants.NameAttribute);
        HTML.Tag name;
        if (nameAttribute instanceof HTML.Tag)
            name = (HTML.Tag)nameAttribute;
        else
            name = null;
        
        if (name == HTML.Tag.PRE || name == HTML.Tag.TEXTAREA)   {
            _inPre = true;
        }

        // We don't wanna write out the head tag that would happen normally
        // for the head element, we do our own writing here.
        if (name == HTML.Tag.BODY && !_wroteHead && getStartOffset() == 0) {
            write("<head>");
            writeStyles();
            write("</head>");
            setWroteHead(true);
            super.startTag(elem);
        }

        // Existing head elements are written here as well.
        else if (name == HTML.Tag.HEAD) {
            closeOutUnwantedEmbeddedTags(attr);
            write('<');
            write(elem.getName());
            writeAttributes(attr);
            write('>');
            setWroteHead(true);
        }
        else {
            // Select and textarea write their embedded tags first.
            if (isSelectOrTextArea(name)) {
                writeEmbeddedTags(attr);
            }
            super.startTag(elem);
        }

        // Record last whitespace for html content, unless it's inside a select or a textarea
        // because the whitespace there matters in the normal way.
        if (!isSelectOrTextArea(name)) {
            // Text right after a start tag is treated as following whitespace, so its leading
            // space becomes nbsp. Select and textarea are left out because their whitespace is
            // kept.
            _lastWasWhitespace = true;
        }
    }
    
    private boolean isSelectOrTextArea(HTML.Tag name) {
        return name == HTML.Tag.SELECT || name == HTML.Tag.TEXTAREA;
    }
    
    protected void text(Element elem) throws BadLocationException, IOException {
        // If the caret is located within this element then output the special
        // caret marker.
        if (_caretPos != -1 && elem.getStartOffset() <= _caretPos && elem.getEndOffset() > _caretPos) {
            write("<!--@@ELJ_CARET_POSITION@@-->");
        }

        // Set whether content is/ isn't the last thing in the paragraph.
        Element parent = elem.getParentElement();
        
        // For implied paragraphs, _lastContentInParagraph keeps the false value that is reset
        // after each text run.
        if (!ElementUtils.isImpliedP(parent)) {
            Element lastElementInParagraph = parent.getElement(parent.getElementCount()-1);
            _lastContentInParagraph = (lastElementInParagraph == elem);
            if (parent.getElementCount() > 1) {
            
                // Do the nbsp rule.
                if (parent.getElement(parent.getElementCount()-2) == elem
                    && lastElementInParagraph.getStartOffset() + 1 == lastElementInParagraph.getEndOffset())
                {
                    _lastContentInParagraph = true;
                }
                
                checkContentBeforeBR(elem, parent);
            }
        }
        
        // Output the text.
        super.text(elem);
        // This resets after each text run, so the flag only ever covers the element it was
        // computed for.
        _lastContentInParagraph = false;
    }

    /**
     * Treats text that is directly followed by a br (and is not near the end of the
     * paragraph) as the last content in the paragraph, so a trailing space is kept.
     */
    private void checkContentBeforeBR(Element elem, Element parent) {
        int elementOffsetInParent = ElementUtils.getIndexInParent(elem);
        // Only text earlier than the second-to-last child is checked here. The second-to-last case
        // is covered by the nbsp rule in text().
        if (elementOffsetInParent < parent.getElementCount()-2) {
            Element next = parent.getElement(elementOffsetInParent+1);
            if (ElementUtils.getTag(next) == HTML.Tag.BR) {
                _lastContentInParagraph = true;
            }
        }
    
    }

    protected void endTag(Element elem) throws IOException {
        // Synthesized elements never wrote a start tag, so no end handling is done for them.
        if (synthesizedElement(elem))
            return;
        
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.PRE)) {
            _inPre = false;
        }

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TEXTAREA)) {
            _inPre = false;
        }
        
        // Write styles at the end of the head.
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.HEAD)) {
            writeStyles();
            
            // After styles, write out the <base href=""> tag, only if the base has an href set and we have an original
            // base tag.
            LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)getDocument();
            if (doc.getBase() != null && doc.hasBaseTag()) {
                write("<base href=\"");
                write(encodeQuotes(doc.getBase().toString()));
                write("\" >");
            }
        }

        super.endTag(elem);
    } 
    
    private void writeStyles() throws IOException {
        HTMLDocument doc = (HTMLDocument)getDocument();
        StringBuffer buf = new StringBuffer();
        boolean addComment = true;
        // Comment wrapping is turned off only by the exact value "false". Uppercase and XHTML need
        // "true", ignoring case.
        if (_conf != null && "false".equals(_conf.getItem("htmlFilter.commentStyles"))) {
            addComment = false;
        }
        boolean upperCaseTags = _conf != null
            && "true".equalsIgnoreCase(_conf.getItem("htmlFilter.uppercaseTags"));
        boolean xhtml = _conf != null
            && (   "true".equalsIgnoreCase(_conf.getItem("htmlFilter.outputXHTML"))
                || "true".equalsIgnoreCase(_conf.getItem("htmlFilter.outputXML")) );        
        
        LorvoriaHTMLWriter.writeStyles((LorvoriaStyleSheet)doc.getStyleSheet(), buf, getLineSeparator(), addComment, upperCaseTags, xhtml);
        // output() is used instead of write(char[]...) so the stylesheet text does not go through
        // nbsp conversion.
        char[] chars = new char[buf.length()];
        buf.getChars(0, buf.length(), chars, 0); 
        output(chars, 0, chars.length);
    }
    
    /**
     * Writes the styles and imports of the style sheet as a style element.
     */
    public static void writeStyles(LorvoriaStyleSheet sheet, StringBuffer buf, String lineSeparator, boolean addComment, boolean upperCaseTags, boolean xhtml) {
        if (sheet == null) return;
        Enumeration styles = sheet.getStyleNames();
        if (styles == null) return;
        boolean outputStyle = false;
        Vector stylesPrinted = new Vector();
        while (styles.hasMoreElements()) {
            String name = (String)styles.nextElement();
            // A name is skipped once it has been written, and "default" is never written. The
            // style tag opens lazily on the first style that writes something.
            if (stylesPrinted.contains(name)) continue;
            if ("default".equals(name)) continue;
            if (LorvoriaHTMLWriter.writeStyle(name, sheet, outputStyle, buf, lineSeparator, addComment, upperCaseTags, xhtml)) {
                stylesPrinted.add(name);
                outputStyle = true;
            }
        }
        
        // Write out any imports that the style sheets have.
        Collection imports = sheet.getImportedStyles();
        // A style tag is still produced when there are imports but no style rules.
        if (imports.size() > 0) {
            if (!outputStyle) {
                // We want to ouput a style tag for imports on their own though.
                outputStyle = true;
                writeStyleStartTag(buf, lineSeparator, addComment);
            }
            Iterator iter = imports.iterator();
            while (iter.hasNext()) {
                String url = (String)iter.next();
                buf.append("@import url('");
                buf.append(url);
                buf.append("');\n");
            }
        }
        
        if (outputStyle)
            writeStyleEndTag(buf, lineSeparator, addComment);
    }
    
    
    /**
     * Without XHTML output the whole selector is lower cased. Otherwise the tag name at the
     * start of the selector is upper or lower cased and the rest is left alone.
     */
    public static String correctCapitalization(String selector, boolean upperCase, boolean xhtml) {
        // Example: "P.Intro" gives "p.intro" without XHTML. With XHTML and upperCase it gives
        // "P.Intro", with only "P" changed. A selector that starts with '.' or '#' has an
        // endTagName of 0 and is returned unchanged.
        if (!xhtml) return selector.toLowerCase();

        // ok find the first tag in the selector, should be first chars up to a syntactic char
        int classOffset = selector.indexOf('.');
        int idOffset = selector.indexOf('#');
        int bracketOffset = selector.indexOf("[");
        int pseudoOffset = selector.indexOf(":");

        int endTagName = selector.length();
        if (classOffset >= 0) 
            endTagName = Math.min(endTagName, classOffset);
        if (idOffset >= 0)
            endTagName = Math.min(endTagName, idOffset);
        if (bracketOffset >= 0) 
            endTagName = Math.min(endTagName, bracketOffset);
        if (pseudoOffset >= 0)
            endTagName = Math.min(endTagName, pseudoOffset);

        if (endTagName > 0) {
            String tag = selector.substring(0, endTagName);
            if (upperCase)
                tag = tag.toUpperCase();
            else
                tag = tag.toLowerCase();
            return tag + selector.substring(endTagName);
        }

        return selector;
    }
    
    /**
     * Writes out all the attributes assigned to a given named style.
     *
     * @param name name of style to get attributes from
     */
    protected static boolean writeStyle(String name, LorvoriaStyleSheet styleSheet,
            boolean outputStyle, StringBuffer buf, String lineSeparator,
            boolean addComment, boolean upperCaseTags, boolean xhtml) {
        Style style = styleSheet.getStyle(name);
        boolean didOutputStyle = false;
        if (style == null) {
            return false;
        }

        // Iterate through the style's attributes and write the CSS.Attributes.

        Enumeration attributes = style.getAttributeNames();
        Object nameAttribute;

        if (attributes != null) {
            while (attributes.hasMoreElements()) {
                nameAttribute = attributes.nextElement();
                if (!(nameAttribute instanceof CSS.Attribute)) {
                    continue;
                }
                
                // toString never returns null, so this check never fails. A null attribute value
                // would throw here instead.
                String val = style.getAttribute(nameAttribute).toString();
                if (val != null) {
                    if (!outputStyle) {
                        writeStyleStartTag(buf, lineSeparator, addComment);
                        outputStyle = true;
                    }
                    
                    if (!didOutputStyle) {
                        didOutputStyle = true;
                        buf.append(correctCapitalization(name, upperCaseTags, xhtml));
                        buf.append(" {");
                        buf.append(lineSeparator);
                    }
                    
                    // Generate "  attribute: value;"
                    buf.append("  ");

                    // We have a CSS attribute
                    buf.append(nameAttribute.toString());
                    buf.append(": ");
                    
                    // Font names with spaces are double quoted in the stylesheet. Inline style
                    // attributes use single quotes, through adjustFontFamilyValue.
                    if (nameAttribute.toString().equalsIgnoreCase("font-family")) {
                        val = quoteFonts( val, "\"" );
                    }
                    
                    buf.append(val);

                    buf.append(";");
                    buf.append(lineSeparator);
                }
            }
        }

        if (didOutputStyle) {
            buf.append("}");
            buf.append(lineSeparator);
        }
        return didOutputStyle;
    }

    /**
     * Example: "Times New Roman, serif" gives "\"Times New Roman\", serif". Empty tokens are
     * dropped by the tokenizer. A value with no tokens, such as "", makes substring throw.
     */
    public static String quoteFonts( String val, String quoteMark ) {
        String quoted = "";
        StringTokenizer stok = new StringTokenizer( val, "," );
        while ( stok.hasMoreTokens() ) {
            String token = stok.nextToken();
            token = token.trim();
            if (token.indexOf(" ") >= 0) {
                token = quoteMark + token + quoteMark;
            }
            quoted += token + ", ";
        }
        quoted = quoted.substring( 0, quoted.length()-2 );
        return quoted;
    }
    
    protected static void writeStyleStartTag(StringBuffer buf, String lineSeparator, boolean addComment) {
        buf.append("<style type=\"text/css\">");
        buf.append(lineSeparator);
        if (addComment) {
            buf.append("<!--");
            buf.append(lineSeparator);
        }
    }
    
    protected static void writeStyleEndTag(StringBuffer buf, String lineSeparator, boolean addComment) {
        if (addComment) {
            buf.append("-->");
            buf.append(lineSeparator);
        }
        buf.append("</style>");
    }
    
    /**
     * Replaces the CSS key/values with HTML attribute whenever
     * possible. Returns an AttributeSet including the converted
     * attributes (except CSS)
     *
     * @param from set of attributes
     * @param to set to fill, or null to use the shared conversion set
     * @return set of attributes that looks like an HTML 3.2 set
     */
    // package-private
    AttributeSet convertToHTML(AttributeSet from,
                                             MutableAttributeSet to) {
        // We cache the result, so just trash any existing keys.
        if(to == null)
            to = this.convAttr;
        // The target is cleared because its contents are replaced on every call. With a null
        // target, the shared convAttr is used, and the result is overwritten by the next call.
        to.removeAttributes(to);
        convertToHTML32(from, to);
        return to;
    }

    public static void convertToHTML32(AttributeSet from,
                                              MutableAttributeSet to) {

        if(from == null)
            return;
        Enumeration keys = from.getAttributeNames();
        String value = "";
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            boolean addToStyle = true;

            // Remove font style atts (size, family, style and color) if they already have corresponding tags.
            if (key == CSS.Attribute.FONT_SIZE || key == CSS.Attribute.FONT_FAMILY
                || key == CSS.Attribute.FONT_STYLE || key == CSS.Attribute.COLOR)
            {
                // A CSS font property is dropped when the font tag already carries the same value,
                // ignoring case, so it is not written twice.
                AttributeSet fontAttr = (AttributeSet)from.getAttribute(HTML.Tag.FONT);
                if (fontAttr != null) {
                    if (key == CSS.Attribute.FONT_SIZE
                        && fontAttr.getAttribute(HTML.Attribute.SIZE) != null
                        && fontAttr.getAttribute(HTML.Attribute.SIZE).toString().equalsIgnoreCase(
                                from.getAttribute(key).toString()))
                    {
                        addToStyle = false;
                    }
                    else if (key == CSS.Attribute.FONT_FAMILY
                             && fontAttr.getAttribute(HTML.Attribute.FACE) != null
                             && fontAttr.getAttribute(HTML.Attribute.FACE).toString().equalsIgnoreCase(
                                     from.getAttribute(key).toString()))
                    {
                        addToStyle = false;
                    }
                    else if (key == CSS.Attribute.FONT_STYLE
                             && ((fontAttr.getAttribute(HTML.Attribute.STYLE) != null
                             && fontAttr.getAttribute(HTML.Attribute.STYLE).toString().equalsIgnoreCase(
                                     from.getAttribute(key).toString()))
                             || from.getAttribute(HTML.Tag.I) != null))
                    {
                        addToStyle = false;
                    }
                    else if (key == CSS.Attribute.COLOR
                             && fontAttr.getAttribute(HTML.Attribute.COLOR) != null
                             && fontAttr.getAttribute(HTML.Attribute.COLOR).toString().equalsIgnoreCase(
                                     from.getAttribute(key).toString()))
                    {
                        addToStyle = false;
                    }
                }
            }
            
            // Remove font weight if we are in a "b" or "strong" tag.
            if (key == CSS.Attribute.FONT_WEIGHT && isBoldOrStrong(from))
            {
                addToStyle = false;
            }
            
            // Remove font style if we are in an "i" or "em" tag.
            if (key == CSS.Attribute.FONT_STYLE && isItalicOrEm(from))
            {
                addToStyle = false;
            }
            
            // Remove text decoration if we are in a "u" or "strike" tag.
            if (key == CSS.Attribute.TEXT_DECORATION) {
                String val = from.getAttribute(key).toString();
                if (val.equalsIgnoreCase("underline") && from.getAttribute(HTML.Tag.U) != null) {
                    addToStyle = false;
                }
                else if (val.equalsIgnoreCase("line-through") && from.getAttribute(HTML.Tag.STRIKE) != null) {
                    addToStyle = false;
                }
                // Empty values are dropped.
                else if (val.equalsIgnoreCase("")) {
                    addToStyle = false;
                }
            }
            
            // Remove vertical align if we are in a "sub" or "sup" tag.
            if (key == CSS.Attribute.VERTICAL_ALIGN) {
                String val = from.getAttribute(key).toString();
                if (val.equalsIgnoreCase("sub") && from.getAttribute(HTML.Tag.SUB) != null) {
                    addToStyle = false;
                }
                else if (val.equalsIgnoreCase("super") && from.getAttribute(HTML.Tag.SUP) != null) {
                    addToStyle = false;
                } 
                else if (val.equalsIgnoreCase("sup") && from.getAttribute(HTML.Tag.SUP) != null) {
                    addToStyle = false;
                } 
                // Empty values are dropped.
                else if (val.equalsIgnoreCase("")) {
                    addToStyle = false;
                }
            }
            
            // Remove text align if we are in a "center" tag.
            if (key == CSS.Attribute.TEXT_ALIGN) {
                String val = from.getAttribute(key).toString();
                if (val.equalsIgnoreCase("center") && from.getAttribute(HTML.Tag.CENTER) != null) {
                    addToStyle = false;
                }
            }

            // Turn "strong" and "em" keys into their tags.
            if (key.toString().equalsIgnoreCase("strong") && !from.getAttribute(key).equals(Boolean.FALSE)) {
                to.addAttribute(HTML.Tag.STRONG, SimpleAttributeSet.EMPTY);
            }
            if (key.toString().equalsIgnoreCase("em") && !from.getAttribute(key).equals(Boolean.FALSE)) {
                to.addAttribute(HTML.Tag.EM, SimpleAttributeSet.EMPTY);
            }

            // Every CSS value is gathered into one string and added as the style attribute after
            // the loop, so style always follows the other attributes.
            if(key instanceof CSS.Attribute) {
                // CSS attributes are collected into the style attribute.
                value += getCSSAttributeAsText(from, key, addToStyle);
            }
            else {
                // Don't write strong and em org tags, these have already been written as elements.
                // Also, if handling color, make sure we aren't in a font tag, otherwise output color on font.
                if (key.toString().equalsIgnoreCase("strong") || key.toString().equalsIgnoreCase("em")
                    || (key instanceof String && key.equals("color") && (AttributeSet)from.getAttribute(HTML.Tag.FONT) != null))
                {
                    continue;
                }
                else {
                    to.addAttribute(key, from.getAttribute(key));
                }
            }
        }
                
        // we put the style at the end.
        if( value.length() > 0 ) {
            to.addAttribute( HTML.Attribute.STYLE, value );
        }
    }

    private static boolean isItalicOrEm(AttributeSet from) {
        return from.getAttribute(HTML.Tag.I) != null ||
            from.getAttribute(HTML.Tag.EM) != null;
    }

    private static boolean isBoldOrStrong(AttributeSet from) {
        return from.getAttribute(HTML.Tag.B) != null ||
            from.getAttribute(HTML.Tag.STRONG) != null;
    }

    /**
     * Return CSS key: value with the correct syntax in the style attribute of
     * <b>style=" font-weight: bold; font-size:18px;"</b>
     * @param from       attributes holding the value
     * @param key        CSS attribute to write
     * @param addToStyle add the attribute to style or not
     *
     * @return String with the CSS text if addToStyle true and if the attributs it`s applied to style
     */
    static String getCSSAttributeAsText(AttributeSet from, Object key, boolean addToStyle) {
        String value = "";
        if (addToStyle) {
            // A CSS property is left out when any inline tag's attribute set already defines it,
            // so it is not duplicated on the tag and in style.
            boolean shouldApply = checkAppliedStyles(from, key);
            if (shouldApply) {
                value = from.getAttribute(key).toString();
                value = adjustFontFamilyValue(key, value);
                if (value != null) {
                    // Each piece has the form " key: value;", with a leading space. Pieces are
                    // joined by plain concatenation.
                    value = " " + key + ": " + value + ";";
                }
            }
        }

        return value;
    }

    private static boolean checkAppliedStyles(AttributeSet from, Object key) {
        Enumeration attrNames = from.getAttributeNames();
        while (attrNames.hasMoreElements()) {
            Object attrName = attrNames.nextElement();
            if (attrName instanceof HTML.Tag) {
                Object inlineAttrs = from.getAttribute(attrName);
                if (inlineAttrs instanceof AttributeSet) {
                    if (((AttributeSet) inlineAttrs).isDefined(key)) {
                        // An attribute with the same key that is to be addded to style already exists in the inline style.
                        // Therefore don`t add it to inline style.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Quotes font names that contain spaces.
     */
    private static String adjustFontFamilyValue(Object key, String value) {
        if (key == CSS.Attribute.FONT_FAMILY && value.indexOf( " " ) >= 0) {
            value = quoteFonts( value, "'" );
        }
        return value;
    }

    /**
     * Write out an HTML.Tag.TEXTAREA associated with the register model attribute
     */
    protected void textAreaContent(AttributeSet attr) throws BadLocationException, IOException
    {
        Document doc = (Document)attr.getAttribute(StyleConstants.ModelAttribute);
        if (doc != null && doc.getLength() > 0) {
            incrIndent();
            indent();
            write(doc.getText(0, doc.getLength()));
            // This call has no effect, because setCanWrapLines always forces false.
            setCanWrapLines( true );
            writeLineSeparator();
            decrIndent();
        }
    }
    
    /**
     * Embedded tag management: remembers the state of the embedded tags, and when a
     * change is seen it closes the tags (removing styles) that it has hung on to,
     * and then writes the current set of tags.
     *
     * @param attr style attributes
     * @exception IOException on any I/O error
     * @see #writeAttributes
     */
    protected void closeOutUnwantedEmbeddedTags(AttributeSet attr)
                                                     throws IOException {
        this.tagsToRemove.removeAllElements();

        // Get everything in terms of HTML attributes
        attr = convertToHTML(attr, null);
        int firstIndex = -1;

        // First, close out all the tags except those we want to persist.
        // Tags are closed in order, this keeps the tags balanced (nothing
        // will dangle).
        int size = this.tags.size();
        // This scans from the innermost (last opened) tag outwards. firstIndex ends as the lowest
        // index that must close, and every tag above it has to be closed too, to keep nesting
        // balanced.
        for(int i = size - 1; i >= 0; i--){
            HTML.Tag tag = (HTML.Tag)this.tags.elementAt(i);
            Object tagValue = this.tagValues.elementAt(i);
            if(attr == null ||
               noMatchForTagInAttributes(attr, tag, tagValue)) {
                firstIndex = i;
                this.tagsToRemove.addElement(tag);
            }
        }

        if (firstIndex != -1) {
            // Tags have been removed, reopen all the tags not removed.
            // Only remove every tag if none of them is kept.
            boolean removeAll = size - firstIndex == this.tagsToRemove.size();
            // This closes every tag from the innermost down to firstIndex, including the ones that
            // are kept. Closing them all is what lets the kept ones be reopened in the right
            // nesting.
            for(int i = size - 1; i >= firstIndex; i--){
                HTML.Tag tag = (HTML.Tag)this.tags.elementAt(i);
                // This uses contains on the tag, not the index. If the same tag appears twice and
                // one copy is unwanted, both copies are removed.
                if (removeAll || this.tagsToRemove.contains(tag))   {
                    this.tags.removeElementAt(i);
                    this.tagValues.removeElementAt(i);
                }
                write('<');
                write('/');
                write(tag.toString());
                write('>');
            }
            // and write the current state of the tags.
            size = this.tags.size();
            for(int i = firstIndex; i < size; i++) {
                HTML.Tag tag = (HTML.Tag)this.tags.elementAt(i);
                write('<');
                write(tag.toString());
                Object o = this.tagValues.elementAt(i);
                if (o != null && (o instanceof AttributeSet)) {
                    writeAttributes((AttributeSet)o);
                }
                write('>');
            }
        }
    }

    /**
     * Writes out the content of a SELECT. <option> tags are created
     * for the content of the model.
     * @exception IOException on any I/O error
     * @see #writeAttributes
     */    
    protected void selectContent(AttributeSet attr)
        throws IOException {

        // This supports both model kinds. Any other model writes no options.
        Object model = attr.getAttribute(StyleConstants.ModelAttribute);

        incrIndent();
        if (model instanceof ListModel) {
            ListModel listModel = (ListModel) model;
            int size = listModel.getSize();
            for (int i = 0; i < size; i++) {
                Option option = (Option) listModel.getElementAt(i);
                writeOption(option);
            }
        } else if (model instanceof ComboBoxModel) {
            ComboBoxModel comboBoxModel = (ComboBoxModel) model;
            int size = comboBoxModel.getSize();
            for (int i = 0; i < size; i++) {
                Option option = (Option) comboBoxModel.getElementAt(i);
                writeOption(option);
            }
        }                                                                            
        decrIndent();
    }

    private boolean noMatchForTagInAttributes(AttributeSet attr,
                                              HTML.Tag t, Object tagValue) {
        if(attr != null && attr.isDefined(t)) {
            Object newValue = attr.getAttribute(t);
            // For a combining value, the open tag is kept only while its attribute set is still
            // among the combined sets. An open tag with no attributes falls through to plain
            // equality.
            if (newValue instanceof CombiningAttributeSet && tagValue instanceof AttributeSet && ((AttributeSet) tagValue).getAttributeCount() > 0) {
                boolean result = !((CombiningAttributeSet) newValue).containsAttributes((AttributeSet) tagValue);
                return result;
            }
            // Values are equal when both are null or when equals holds. Any other case means the
            // open tag must close.
            boolean result = !(tagValue == null ? newValue == null : (newValue != null && tagValue.equals(newValue)));
            return result;
        }
        // If the tag is not in the attributes, then it should be taken out.
        return true;
    }
    public void write() throws IOException, BadLocationException {
        // This resets pre state so a writer can be reused, since an earlier write may have ended
        // inside a pre.
        _inPre = false;
        super.write();
    }

    // Override to handle null data.
    protected void write(String data) throws IOException {
        // A null string is skipped, so optional values such as labels and names can be passed
        // without checks.
        if (data != null) super.write(data);
    }

    /**
     * We have to override this so we can remove consecutive whitespace and replace it with &nbsp; characters
     * so consequtive spaces are displayed in serialising the document back to html. Note that we always
     * leave one space.
     */
    protected void write(char[] data, int start, int len) throws IOException {
        // Inside pre and textarea, whitespace is kept as written, so no nbsp conversion is done
        // and the whitespace state is not tracked.
        if (!_inPre) {
            char[] copy = convertContinuousSpacesToNBSP(data, start, len, _lastContentInParagraph,
                                     _lastWasWhitespace); 
            // The copy starts at index 0 and has exactly len chars, so start is reset while len
            // stays valid.
            if (copy != null) {
                data = copy;
                start = 0;
            }
            // This tests the last char of the written range. An empty range leaves the state as it
            // was.
            if (len > 0) {
                _lastWasWhitespace = isLastCharWhitespaceOrNBSP(data, start + len);
            }
        }
        super.write(data, start, len);
    }

    private boolean isLastCharWhitespaceOrNBSP(char[] data, int end) {
        // 160 is the nbsp char. It counts as whitespace so that a following space is also turned
        // into nbsp.
        if ((data[end - 1] != ' ') && (data[end - 1] != ((char)160))) {return false;}
        return true;
    }

    /**
     * Rewrites space runs in data[start, start+len) and returns a new len-sized array, or null
     * when nothing changed. Only a space that follows whitespace becomes nbsp (160), so the first
     * space of a run stays a breakable space. Example: "a   b" with lastWasWhitespace false gives
     * "a", space, 160, 160, "b". With lastWasWhitespace true, a leading space also becomes 160.
     */
    public static char[] convertContinuousSpacesToNBSP(char[] data, int start, int len,
            boolean lastContentInParagraph, boolean lastWasWhitespace) {
        char[] copy = null;

        // Handle trailing space at end of para.
        if (lastContentInParagraph) {

            // A trailing space at the end of a paragraph would be dropped when the HTML is read
            // back, so it is made a nbsp. The index is relative to the copy, so it is len-1 and
            // not start+len-1.
            if (data[start+len-1] == ' ') {
                // End in a space char and this is the last content in the paragraph, convert to nbsp.
                copy = createTextCopy(data, start, len);
                copy[len-1] = (char)160;  // nbsp char.
            }
            else if (len > 1
                     && data[start+len-1] == '\n'
                     && data[start+len-2] == ' ')
            {
                // End in a new line and this is the last content in the paragraph, convert space to nbsp.
                copy = createTextCopy(data, start, len);
                copy[len-2] = (char)160;  // nbsp char.
            }
        }

        // The loop reads from the original data but writes to the copy at i-start. The trailing
        // conversion above has already put 160 in the copy, and it stays there because 160 is
        // never tested here.
        for(int i = start; i < (start + len); i++) {
            if(data[i] == ' ') {
                if (lastWasWhitespace) {
                    if (copy == null)
                        copy = createTextCopy(data, start, len);
                    copy[i-start] = (char)160;  // nbsp char.
                }
                else lastWasWhitespace = true;
            }
            else { lastWasWhitespace = false; }
        }
        return copy;
    }

    private static char[] createTextCopy(char[] data, int start, int len) {
        char[] copy = new char[len];
        System.arraycopy(data, start, copy, 0, len);
        return copy;
    }

    /**
     * This gets all the parent tag names, in a correctly ordered list.
     * @param eTemp element
     * @return a list of the parent tag names, nearest parent first
     */
    public static List getParentTags(Element eTemp) {
        // Names are listed from the nearest parent up to the root, and implied paragraphs are left
        // out. The element's own name is not included.
        eTemp = eTemp.getParentElement(); // If its a paragraph or heading then we want the parent tags of that, not the tags inside
        List elListTypes = new ArrayList();
        while (eTemp != null)
        {
            if (!eTemp.getName().equals("p-implied")) elListTypes.add(eTemp.getName());
            eTemp = eTemp.getParentElement();
        }
        return elListTypes;
    }

    /**
     * This strips the given tags from the html so it can just be html inserted into document without parent tags, ie ul and li.
     * @param sElem (Html in string format
     * @param listTypes (List of the tag names to be stripped from the html
     * @return sElem with the <listTypes> tags indicated, missing
     */
    public static String stripParentTags(String sElem, List listTypes) {
        //Loop through listTypes and strip out the tags from sElem
        for (int i=listTypes.size()-1; i >= 0; i--) {
            if (sElem.indexOf("<" + listTypes.get(i)) >= 0) {
                sElem = sElem.substring(sElem.indexOf(">", sElem.indexOf("<" + listTypes.get(i)))+1,sElem.lastIndexOf("</" + listTypes.get(i)));
            }
        }
        return sElem;
    }

    /**
     * Return the outer HTML as a string, this differs from the parents in that this strips off any parent tags.
     * eg. if this element is an li, the the string will not be inside a ul/ol etc tag.
     */
    public static String getOuterHTML(HTMLDocument doc, Element el, XMLConfig config) throws IOException, BadLocationException {
        StringWriter wString = new StringWriter();
        // The writer covers only the element's range, so its start offset is never 0 unless the
        // element starts the document. The generated head is then left out.
        LorvoriaHTMLWriter wHTML = new LorvoriaHTMLWriter(wString, doc, el.getStartOffset(), el.getEndOffset() - el.getStartOffset(), config);
        wHTML.write();
        String html = wString.toString();
        html = stripParentTags(html, getParentTags(el));
        return html;
    }

    /**
     *  Version of getOuterHTML that uses the element's own document.
     * @param el
     * @param config
     * @return the html string representation of this element.
     * @throws IOException
     * @throws BadLocationException
     */
    public static String getOuterHTML(Element el, XMLConfig config) throws IOException, BadLocationException
    {
        return getOuterHTML((HTMLDocument)el.getDocument(), el, config);
    }

    /**
     * Returns the inner html of the element.
     *
     * @param doc
     * @param el
     * @param config
     * @return the inner html.
     * @throws IOException
     * @throws BadLocationException
     */
    public static String getInnerHTML(HTMLDocument doc, Element el, XMLConfig config)
            throws IOException, BadLocationException {
        String html = getOuterHTML(doc, el, config);
        Object tagName = el.getAttributes().getAttribute(AttributeSet.NameAttribute);
        // Implied elements and output that starts with a comment (such as the caret marker) are
        // returned unchanged.
        if ((tagName != HTML.Tag.IMPLIED) && ((html.indexOf("<") == 0) && (html.indexOf("<!--") != 0))) {
            if (!ETag.isEmptyTag((HTML.Tag) tagName)) {
                // Strip the element's own start and end tag; empty tags are left whole.
                html = html.substring(html.indexOf(">") + 1, html.lastIndexOf("</"));
            }
        }
        return html;
    }
}
