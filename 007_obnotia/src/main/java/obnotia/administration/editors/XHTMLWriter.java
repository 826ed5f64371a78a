/*
 * Serializes a Swing HTMLDocument, or a character range of it, as XHTML-style markup by overriding
 * hooks of the Swing HTMLWriter. The recursive write(Element) walks the element tree, sends leaves
 * to emptyTag and branches to startTag and endTag. Before writing a tag, those methods close or
 * reopen inline tags that are carried as attributes, using parallel stacks shared with
 * writeEmbeddedTags. Strings written through write(String) either have font rewritten to span in
 * forced span mode, or get href ampersands escaped and #DEFAULT attributes shortened.
 * writeAttributes can fold CSS keys into a style attribute, and a shared flag suppresses indenting
 * and line breaks inside table rows and cells.
 */
package obnotia.administration.editors;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.Option;

/**
 * Extends the Swing HTMLWriter, keeping its traversal and text output and replacing tag, attribute
 * and string emission.
 */
public class XHTMLWriter extends HTMLWriter {

    /**
     * Start offset of the range to write; write(Element) emits an element's own start and end tags
     * only when the element lies inside pos..pos+length.
     */
    int pos;
    /**
     * Length of that range, so its exclusive end is pos + length.
     */
    int length;

    /**
     * Creates new XHTMLWriter
     */
    public XHTMLWriter(Writer w, HTMLDocument doc) {
        // Covers the whole document, from offset 0 through getLength().
        this(w, doc, 0, doc.getLength());
    }

    /**
     * Creates new XHTMLWriter
     */
    public XHTMLWriter(Writer writer, HTMLDocument doc, int pos, int len) {
        // The base writer gets the same range, and the copies kept here drive the range checks in
        // write(Element).
        super(writer, doc, pos, len);
        this.pos = pos;
        length = len;
    }

    /**
     * isReallyEmptyTag
     */
    public boolean isReallyEmptyTag(Element elem) {
        // Any throwable while looking up the name or the grammar is reported as not empty, so the
        // caller falls back to ordinary tag output.
        try {
            elem.getAttributes();
            String name = elem.getName();
            // Both tests must pass: a tag that is registered but not declared empty still gets
            // separate start and end tags.
            if (CustomXMLTagsGrammarSpecification.isTagRegistered(name) &&
               CustomXMLTagsGrammarSpecification.isTagEmpty(name)) {
                return true;
            }

        } catch (Throwable err) {
            return false;
        }

        return false;
    }

    /**
     * emptyTag
     */
    protected void emptyTag(Element elem) throws BadLocationException, IOException {
            // A script leaf is written as a bare tag, not in self-closing form, and takes the
            // closing slash only when ENDTAG is the string "true".
            if (matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.SCRIPT)) {
                AttributeSet attr = elem.getAttributes();
                Object endTag = null;

                if (attr != null) {
                    endTag = attr.getAttribute(HTML.Attribute.ENDTAG);
                }

                write('<');

                if ((endTag != null) && endTag.equals("true")) {
                    write('/');
                }

                write(elem.getName());
                // Attributes go through the translator before writing, the same conversion
                // writeEmbeddedTags applies.
                attr = translator.convertToHTML(attr, translator.oConvAttr);
                writeAttributes(attr);
                write('>');
            } else {
                AttributeSet attr = elem.getAttributes();

                // Elements whose name attribute is not an HTML.Tag produce no output at all.
                if (!(attr.getAttribute(StyleConstants.NameAttribute) instanceof HTML.Tag)) {
                    return;
                }

                HTML.Tag kind = (HTML.Tag) (attr.getAttribute(StyleConstants.NameAttribute));

                // An unknown tag that is not an end marker and that the custom grammar declares
                // empty is written self-closed, for example <name attr="v" />, after the inline
                // tag stack is brought in line with its attributes.
                if ((kind instanceof HTML.UnknownTag)) {
                    if (attr.getAttribute(HTML.Attribute.ENDTAG) == null) {
                        if (isReallyEmptyTag(elem)) {
                            closeOutUnwantedEmbeddedTags(attr);
                            writeEmbeddedTags(attr);
                            write('<');
                            write(elem.getName());
                            writeAttributes(attr);
                            write(' ');
                            write('/');
                            write('>');
                            return;
                        }
                    }
                }

                // These void elements are always written in self-closing XHTML form instead of the
                // base writer's open form.
                if (matchNameAttribute(elem.getAttributes(),
                        HTML.Tag.IMG) ||
                    matchNameAttribute(elem.getAttributes(),
                        HTML.Tag.BR) ||
                    matchNameAttribute(elem.getAttributes(),
                        HTML.Tag.HR) ||
                    matchNameAttribute(elem.getAttributes(),
                        HTML.Tag.LINK) ||
                    matchNameAttribute(elem.getAttributes(),
                        HTML.Tag.META) ||
                    matchNameAttribute(elem.getAttributes(),
                        HTML.Tag.INPUT) ||
                    matchNameAttribute(elem.getAttributes(),
                        HTML.Tag.PARAM) ||
                    matchNameAttribute(elem.getAttributes(),
                        HTML.Tag.BASE)) {

                    // Inside pre, no indentation or newline is added, because whitespace there is
                    // part of the content.
                    if (!inPre) {
                        indent();
                        writeLineSeparator();
                    }

                    closeOutUnwantedEmbeddedTags(attr);
                    writeEmbeddedTags(attr);
                    write('<');
                    write(elem.getName());

                    // A br is written with no attributes at all, so it always comes out as <br />.
                    if (!matchNameAttribute(elem.getAttributes(),
                                HTML.Tag.BR)) {
                        writeAttributes(attr);
                    }

                    write(' ');
                    write('/');
                    write('>');


                } else {
                    // Every other leaf, such as content text, goes to the base writer.
                    super.emptyTag(elem);
                }
            }
    }

    /**
     * synthesizedElement
     */
    protected boolean synthesizedElement(Element elem) {
        // Implied elements and any element carrying a "fictional" attribute count as synthesized;
        // writeEmbeddedTags skips "fictional" inline tags by the same marker.
        if (matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.IMPLIED)) {
            return true;
        } else if (elem.getAttributes().getAttribute("fictional") != null) {
            System.out.println("Is synthesizedElement");
            return true;
        }

        return false;
    }

    /**
     * Inline tags opened by writeEmbeddedTags, in opening order, which closeCustomTags closes in
     * reverse.
     */
    Vector customTags = new Vector();
    AttributeSetTranslator translator = new AttributeSetTranslator();

    /**
     * writeEmbeddedTags
     */
    public void writeEmbeddedTags(AttributeSet attr) throws IOException {
        try {
            // Works on the translated attribute set, so the tag keys read below are the converted
            // ones.
            attr = translator.convertToHTML(attr, translator.oConvAttr);

            // Holds the tag keys in the order they will be opened.
            Vector orderedEmbeddedTags = new Vector();
            for (Enumeration attrNames = attr.getAttributeNames(); attrNames.hasMoreElements(); ) {
                Object name = attrNames.nextElement();
                if ((!(name instanceof HTML.Tag)) || (name == HTML.Tag.IMPLIED)) {
                    continue;
                }

                attr.getAttribute(name);
                // The count key is looked up on the whole set, not per tag, so within one call
                // every tag sees the same value.
                Integer order = (Integer) (attr.getAttribute(EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount));

                // Without a count, the tags keep the attribute set's enumeration order.
                if (order == null) {
                    orderedEmbeddedTags.addElement(name);
                }
            }

            Object lastObject = null;
            int lastIndex = -1;
            int lastOrderInt = -1;
            for (Enumeration attrNames = attr.getAttributeNames(); attrNames.hasMoreElements(); ) {
                Object name = attrNames.nextElement();
                if ((!(name instanceof HTML.Tag)) || (name == HTML.Tag.IMPLIED)) {
                    continue;
                }

                attr.getAttribute(name);
                Integer order = (Integer) (attr.getAttribute(EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount));

                if (order == null) {
                    continue;
                } else {
                    int orderInt = order.intValue();

                    // With a count, the first tag is appended and each later one goes one slot
                    // ahead of the previous tag, clamped at 0. For tags A, B and C this gives [A],
                    // then [B, A], then [C, B, A], reversing enumeration order.
                    if (lastIndex == -1) {
                        orderedEmbeddedTags.addElement(name);
                        lastIndex = 0;
                    } else if (orderInt > lastOrderInt) {
                        int insertIndex = orderedEmbeddedTags.indexOf(lastObject);
                        orderedEmbeddedTags.insertElementAt(name, insertIndex++);
                    } else {
                        int insertIndex = orderedEmbeddedTags.indexOf(lastObject);
                        if (--insertIndex < 0) {
                            insertIndex = 0;
                        }
                        orderedEmbeddedTags.insertElementAt(name, insertIndex);
                    }

                    lastOrderInt = orderInt;
                    lastObject = name;
                }
            }


            for (int i = 0; i < orderedEmbeddedTags.size(); i++) {
                Object name = orderedEmbeddedTags.elementAt(i);
                if ((!(name instanceof HTML.Tag)) || (name == HTML.Tag.IMPLIED)) {
                    continue;
                }

                HTML.Tag tag = (HTML.Tag) name;
                Object tagAtrribs = attr.getAttribute(tag);

                // Inline tags marked "fictional" are never written.
                if ((tagAtrribs != null) &&
                        (tagAtrribs instanceof AttributeSet) &&
                        ((AttributeSet)tagAtrribs).getAttribute("fictional") != null) {
                    continue;
                }

                Object o = attr.getAttribute(tag);
                // A tag already open on the stack is not opened again, and form never opens here.
                if (tag != HTML.Tag.FORM &&
                        !tags.contains(tag)) {
                    write('<');
                    write(tag.toString());

                    if (o != null && o instanceof AttributeSet) {
                        AttributeSet set = ((AttributeSet) (o));
                        Object endTag = (set.getAttribute(HTML.Attribute.ENDTAG));

                        // When the tag's own attribute set marks an end tag, the tag name is
                        // written without attributes.
                        if (endTag == null) {
                            writeAttributes(((AttributeSet) (o)));
                        }
                    }

                    write('>');
                    // Each opened tag is pushed on both parallel stacks at the same index, and on
                    // customTags for a later closeCustomTags.
                    tags.addElement(tag);
                    tagValues.addElement(o);
                    customTags.addElement(tag);
                }
            }
        } catch (Throwable th) {
            // Failures are printed and swallowed, so the element's own tag is still written
            // afterwards.
            th.printStackTrace();
        }
    }

    /**
     * Attribute value each open inline tag had when opened; index i matches tags at i.
     */
    private Vector tagValues = new Vector(10);
    /**
     * Stack of inline tags currently open in the output, bottom first.
     */
    private Vector tags = new Vector(10);
    /**
     * Scratch list refilled on every closeOutUnwantedEmbeddedTags call.
     */
    private Vector tagsToRemove = new Vector(10);

    /**
     * closeOutUnwantedEmbeddedTags
     */
    protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException {
        // Reset first so earlier calls leave nothing behind.
        tagsToRemove.removeAllElements();
        attr = translator.convertToHTML(attr, null);
        int firstIndex = -1;
        int size = tags.size();

        // Scans from the top of the stack down, so firstIndex ends at the lowest tag whose value
        // no longer matches; a null set matches nothing and closes everything.
        for (int i = size - 1; i >= 0; i--) {
            HTML.Tag t = (HTML.Tag) tags.elementAt(i);
            Object tValue = tagValues.elementAt(i);

            if (attr == null || noMatchForTagInAttributes(attr, t, tValue)) {
                firstIndex = i;
                tagsToRemove.addElement(t);
            }
        }

        if (firstIndex != -1) {
            // removeAll is true when every tag from firstIndex up is unwanted, so each of them is
            // dropped without a lookup.
            boolean removeAll = (size - firstIndex) == tagsToRemove.size();

            // Every tag above firstIndex must be closed to keep nesting valid, even tags still
            // wanted. For stack [b, i, u] with only i changed, this writes </u></i>, drops i and
            // leaves [b, u].
            for (int i = size - 1; i >= firstIndex; i--) {
                HTML.Tag t = (HTML.Tag) tags.elementAt(i);

                if (removeAll || tagsToRemove.contains(t)) {
                    tags.removeElementAt(i);
                    tagValues.removeElementAt(i);
                }

                write('<');
                write('/');
                write(t.toString());
                write('>');
            }

            size = tags.size();

            // Still-wanted tags that were closed are reopened with their saved attributes, so the
            // example continues with <u>.
            for (int i = firstIndex; i < size; i++) {
                HTML.Tag t = (HTML.Tag) tags.elementAt(i);

                write('<');
                write(t.toString());

                Object o = tagValues.elementAt(i);

                if (o != null && o instanceof AttributeSet) {
                    writeAttributes(((AttributeSet) (o)));
                }

                write('>');
            }
        }
    }

    /**
     * closeCustomTags
     */
    protected void closeCustomTags(AttributeSet attr) throws IOException {
        // Closes in reverse order of opening, then clears the list, so each tag is closed once;
        // the attr argument is not read.
        for (int i = customTags.size() - 1; i > -1; i--) {
            write('<');
            write('/');
            write(customTags.elementAt(i).toString());
            write('>');
        }

        customTags.removeAllElements();
    }

    /**
     * Writes out the attributes for the specified
     * attribute set.
     */
    public void writeAttributes(AttributeSet attr) throws IOException {
        // A copy is worked on, so removing the internal count key below does not touch the
        // element's own attributes.
        AttributeSet convAttr = attr.copyAttributes();
        SimpleAttributeSet sas = new SimpleAttributeSet(convAttr);

        /**
         * When CSS generation is forced, the attributes are converted before being written
         */
        if (HTMLEditor.isForcedCSSGeneration()) {
            // The converted set starts empty and is filled only by the chosen converter.
            convAttr = new SimpleAttributeSet();
            if (HTMLEditor.isForcedSpanGeneration()) {
                convertToExtendedAttributesMode(attr, (MutableAttributeSet) convAttr);
            } else {
                convertToHTML40(attr, (MutableAttributeSet) convAttr);
            }

            for (Enumeration name = convAttr.getAttributeNames(); name.hasMoreElements(); ) {
                Object aname = name.nextElement();
                // Tag keys, style constants, the end marker and the document's internal keys are
                // never written out as attributes.
                if (!(aname instanceof HTML.Tag) &&
                        !(aname instanceof StyleConstants) &&
                        aname != HTML.Attribute.ENDTAG &&
                        aname != EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount &&
                        aname != EditorHTMLDocument.realClassName &&
                        aname != EditorHTMLDocument.realIDName) {
                    // When a real class name is defined, it is written in place of the class
                    // value; id gets the same treatment with the real id name.
                    if (aname == HTML.Attribute.CLASS &&
                            convAttr.getAttribute(EditorHTMLDocument.realClassName) != null &&
                            convAttr.isDefined(EditorHTMLDocument.realClassName)) {
                        write(new StringBuffer(" ").append(aname).append("=\"").append(convAttr.getAttribute(EditorHTMLDocument.realClassName)).append("\"").toString());
                        continue;
                    }
                    if (aname == HTML.Attribute.ID &&
                            convAttr.getAttribute(EditorHTMLDocument.realIDName) != null &&
                            convAttr.isDefined(EditorHTMLDocument.realIDName)) {
                        write(new StringBuffer(" ").append(aname).append("=\"").append(convAttr.getAttribute(EditorHTMLDocument.realIDName)).append("\"").toString());
                        continue;
                    }

                    write(new StringBuffer(" ").append(aname).append("=\"").append(convAttr.getAttribute(aname)).append("\"").toString());
                }
            }
        } else {
            // Outside forced CSS mode, only the internal count key is dropped before the base
            // writer handles the rest.
            sas.removeAttribute(EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount);
            super.writeAttributes(sas);
        }
    }
    /**
     * When true, and span generation is not forced, write(String) escapes ampersands in href
     * attributes.
     */
    public boolean writeStrictXHTMLAttributes = true;

    /**
     * Copies plain attributes and collects CSS-like ones into a style attribute.
     */
    private static void convertToHTML40(AttributeSet source, MutableAttributeSet target) {

        Enumeration names = source.getAttributeNames();
        String ret = "";

        while (names.hasMoreElements()) {

            Object name = names.nextElement();

            // CSS-like attributes go into the style attribute
            if (name instanceof CSS.Attribute ||
                    name.toString().equalsIgnoreCase("cursor") ||
                    name.toString().equalsIgnoreCase("position") ||
                    name.toString().equalsIgnoreCase("visibility") ||
                    name.toString().equalsIgnoreCase("top") ||
                    name.toString().equalsIgnoreCase("left")) {

                // text-align is left out when an HTML align attribute exists, so alignment is not
                // written twice.
                if (name == CSS.Attribute.TEXT_ALIGN &&
                        source.getAttribute(HTML.Attribute.ALIGN) != null) {
                    continue;
                }
                if (source.getAttribute(name) != null &&
                        source.getAttribute(name).toString() != null) {
                    // Each entry is appended as name:value;, so color red and then font-weight
                    // bold build color:red;font-weight:bold; in enumeration order.
                    ret += name + ":" + source.getAttribute(name) + ";";
                }
                continue;
            }
            target.addAttribute(name, source.getAttribute(name));

        }
        // A style attribute is added only when at least one CSS entry was found.
        if (ret.length() > 0) {
            target.addAttribute(HTML.Attribute.STYLE, ret);
        }
    }

    private void convertToExtendedAttributesMode(AttributeSet source, MutableAttributeSet target) {
        Enumeration names = source.getAttributeNames();
        String ret = "";
        while (names.hasMoreElements()) {
            Object name = names.nextElement();

            // CSS keys are joined as space-prefixed name=value; entries, unlike the colon form
            // used by convertToHTML40.
            if (name instanceof CSS.Attribute) {
                ret += " " + name + "=" + source.getAttribute(name) + ";";
                continue;
            }

            Object i_value = source.getAttribute(name);

            // The legacy size value is looked up in the document's stylesheet as a point size and
            // stored as font-size with a pt suffix; a float of 12 comes out as 12.0pt. The
            // original size attribute is kept too.
            if (name == HTML.Attribute.SIZE) {
                target.removeAttribute(CSS.Attribute.FONT_SIZE);
                target.addAttribute(CSS.Attribute.FONT_SIZE, new StringBuffer().append(((HTMLDocument)this.getDocument()).getStyleSheet().getPointSize(new StringBuffer().append("").append(i_value).toString())).append("pt").toString());
                target.addAttribute(name, i_value);
                continue;
            }
            if (name == HTML.Attribute.FACE) {
                target.removeAttribute(CSS.Attribute.FONT_FAMILY);
                target.addAttribute(CSS.Attribute.FONT_FAMILY, i_value);
                target.addAttribute(name, i_value);
                continue;
            }
            // Border and cellspacing are each copied to a derived key, cellborder or cellmargin,
            // while the original attribute is kept.
            if (name == HTML.Attribute.BORDER) {
                target.removeAttribute("cellborder");
                target.addAttribute("cellborder", i_value);
                target.addAttribute(name, i_value);
                continue;
            }
            if (name == HTML.Attribute.CELLSPACING) {
                target.removeAttribute("cellmargin");
                target.addAttribute("cellmargin", i_value);
                target.addAttribute(name, i_value);
                continue;
            }
            // Incoming string keys with these names are dropped, so only values derived above
            // reach the target.
            if(name.equals("font-size") ||
               name.equals("font-family") ||
               name.equals("cellmargin") ||
               name.equals("cellborder"))
            {
                continue;
            }

            target.addAttribute(name, i_value);
        }
        if (ret.length() > 0) {
            target.addAttribute(HTML.Attribute.STYLE, ret);
        }
    }
    boolean diabledLineBreaks = false;

    /**
     * Shared switch read by indent, writeLineSeparator and getCanWrapLines; table handling in
     * startTag and endTag flips it.
     */
    public void disableIndentingAndLineBreaks(boolean disable) {
        diabledLineBreaks = disable;
    }

    public boolean isDisableIndentingAndLineBreaks() {
        return diabledLineBreaks;
    }
    boolean ouputNewLine = true;

    /**
     * Line wrapping is off while indenting and line breaks are disabled.
     */
    protected boolean getCanWrapLines() {
        // Line wrapping is turned off whenever indenting and line breaks are disabled.
        if (isDisableIndentingAndLineBreaks()) {
            return false;
        }

        return super.getCanWrapLines();
    }

    /**
     * Writes out the newline string.  This can be useful
     * to use in conjunction with the indent method to
     * write out a line of specific indention plus some
     * additional content that terminates with a line separator.
     */
    protected void writeLineSeparator() throws IOException {
        try {
            // Any throwable from the base writer is dropped here, so a separator never interrupts
            // output.
            if (!isDisableIndentingAndLineBreaks()) {
                super.writeLineSeparator();
            }
        } catch (Throwable thr) {
        }
    }

    boolean inTD = false;

    /**
     * Indents unless indenting and line breaks are disabled.
     */
    protected void indent() throws IOException {
        try {
            // While disabled, no indentation is written; exceptions from the base indent are
            // dropped.
            if (!isDisableIndentingAndLineBreaks()) {
                super.indent();
            }
        } catch (Exception exc) {
        }
    }

    /**
     * startTag
     */
    protected void startTag(Element elem) throws IOException, BadLocationException {
        // Entering pre sets inPre; endTag clears it when the pre closes.
        if (matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.PRE)) {
            inPre = true;
        }

        // Inline tags from the previous run that this element's attributes no longer carry are
        // closed before its tag opens.
        closeOutUnwantedEmbeddedTags(elem.getAttributes());


        if (matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.TABLE)) {
            // A table turns line breaks back on so its structure is laid out on separate lines.
            disableIndentingAndLineBreaks(false);
        }

        if (matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.TD)) {
            // A cell is indented first, then breaks are turned off so the cell and its contents
            // stay on one line until endTag turns them back on.
            indent();
            disableIndentingAndLineBreaks(true);
        }

        super.startTag(elem);
    }
    boolean inPre = false;

    /**
     * endTag
     */
    protected void endTag(Element elem) throws IOException {
        if (matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.PRE)) {
            // A pre closes with no table handling and no extra line separator, keeping its
            // whitespace intact.
            closeOutUnwantedEmbeddedTags(elem.getAttributes());
            super.endTag(elem);
            inPre = false;
            return;
        }

        closeOutUnwantedEmbeddedTags(elem.getAttributes());

        if ((matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.TR) ||
                matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.TABLE)) &&
                !inPre) {
            // For a row or table, breaks are turned off and the base indent is called directly,
            // because this class's indent would write nothing while disabled.
            disableIndentingAndLineBreaks(true);
            super.indent();
        }


        super.endTag(elem);

        if ((matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.TR) ||
                matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.TABLE)) && !inPre) {
            // After the row or table end tag, breaks are turned back on.
            disableIndentingAndLineBreaks(false);
        }

        if (matchNameAttribute(elem.getAttributes(),
                    HTML.Tag.TD) &&
                !inPre) {
            disableIndentingAndLineBreaks(false);
        }

        // Does nothing while breaks are disabled, such as after a cell inside a row.
        writeLineSeparator();
    }

    /**
     * write
     */
    public void write(String str) throws IOException {
        // In forced span mode, only a string that is exactly font, in any case, becomes span; href
        // escaping and #DEFAULT shortening are skipped in that mode.
        if (HTMLEditor.isForcedSpanGeneration()) {
            if (str.equalsIgnoreCase("font")) {
                super.write("span");
            } else {
                super.write(str);
            }
        } else {
            // In href values, a bare & becomes &amp;, while an & already followed by amp; is left
            // alone. This keeps the escaping from doubling.
            if (str.startsWith(" href=\"") && writeStrictXHTMLAttributes == true) {
                // For example, " href="a?x=1&y=2&amp;z"" gains one &amp; at the first ampersand
                // and keeps the existing one.
                str = ObnotiaUtilities.replaceAllIfNotFollows(str, "&", "&amp;", "amp;");
            }

            // an attribute with the #DEFAULT value is written by name only
            if (str.endsWith("=\"#DEFAULT\"")) {
                // For example, " checked="#DEFAULT"" is cut to " checked".
                str = str.substring(0, str.indexOf("=\"#DEFAULT\""));
            }

            super.write(str);
        }
    }

    protected void writeOption(Option option) throws IOException {
        indent();

        write('<');
        write("option");

        // The value attribute is written only when the option has one.
        Object value = option.getAttributes().getAttribute(HTML.Attribute.VALUE);

        if (value != null) {
            write(new StringBuffer(" value=\"").append(value).append("\"").toString());
        }
        // An option is marked selected either when it is selected and its SELECTED attribute is
        // missing or not FALSE, or whenever that attribute is TRUE.
        if (option.isSelected() && (option.getAttributes().getAttribute(HTML.Attribute.SELECTED) == null || !option.getAttributes().getAttribute(HTML.Attribute.SELECTED).equals(Boolean.FALSE)) || option.getAttributes().getAttribute(HTML.Attribute.SELECTED) != null && option.getAttributes().getAttribute(HTML.Attribute.SELECTED).equals(Boolean.TRUE)) {
            write(" selected");
        }

        write('>');

        // The label is written directly after the opening tag, and the closing tag follows even
        // when there is no label.
        if (option.getLabel() != null) {
            write(option.getLabel());
        }

        write("</option>");
        writeLineSeparator();
    }

    /** noMatchForTagInAttributes
     */
    private boolean noMatchForTagInAttributes(AttributeSet attr, HTML.Tag t, Object tagValue) {
        // A tag counts as unmatched when the set does not define it, or its value differs. Null
        // and null match, and null against a value does not.
        if (attr != null && attr.isDefined(t)) {
            Object newValue = attr.getAttribute(t);

            return tagValue == null ? newValue != null
                    : (newValue == null ? true
                    : !tagValue.equals(newValue));
        }

        return true;
    }

    /**
     * Writes the content of an element.
     */
    public void writeElementContent(Element toWrite) throws IOException, BadLocationException {
        // Line wrapping is turned off for the whole serialization.
        setCanWrapLines(false);

        if (((AbstractDocument.AbstractElement) toWrite).isLeaf()) {
            emptyTag(toWrite);
        } else {
            // Each child is written, but the element's own start and end tags are not, and no
            // range check applies to this element.
            int n = ((AbstractDocument.AbstractElement) toWrite).getElementCount();

            for (int i = 0; i < n; i++) {
                AbstractDocument.AbstractElement e = (AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) toWrite).getElement(i);

                write(e);
            }
        }
    }

    public void writeElementContent_old(Element toWrite) throws IOException, BadLocationException {
        setCanWrapLines(false);

        if (((AbstractDocument.AbstractElement) toWrite).isLeaf()) {
            emptyTag(toWrite);
        } else {
            int startOffset = toWrite.getStartOffset();
            int endOffset = toWrite.getEndOffset();

            // Start and end tags are written only when the element lies fully inside
            // pos..pos+length.
            if ((startOffset >= pos) && (endOffset <= pos + length)) {
                startTag(toWrite);
            }

            int n = ((AbstractDocument.AbstractElement) toWrite).getElementCount();

            for (int i = 0; i < n; i++) {
                AbstractDocument.AbstractElement e = (AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) toWrite).getElement(i);

                int startOffset_ = e.getStartOffset();
                int endOffset_ = e.getEndOffset();

                // Children are written only when they lie fully inside the range; with pos 10 and
                // length 20, a child spanning 5 to 15 is skipped.
                if (endOffset_ <= pos + length && startOffset_ >= pos) {
                    write(e);
                }
            }

            if ((endOffset <= pos + length) && (startOffset >= pos)) {
                endTag(toWrite);
            }
        }
    }

    /**
     * comment
     */
    protected void comment(Element elem) throws BadLocationException, IOException {

        AttributeSet as = elem.getAttributes();

        // Only comment elements produce output, and a comment that is not a String writes nothing.
        if (matchNameAttribute(as, HTML.Tag.COMMENT)) {
            Object comment = as.getAttribute(HTML.Attribute.COMMENT);
            if (comment instanceof String) {
                writeComment((String) comment);
            } else {
                writeComment(null);
            }
        }
    }

    void writeComment(String string) throws IOException {
        if (string != null) {
            // Text goes straight to the underlying writer, without comment delimiters and without
            // passing through write(String).
            this.getWriter().write(string.toCharArray(), 0, string.toCharArray().length);
            // The line length is advanced by hand because this bypasses the base writer's own
            // counting.
            this.setCurrentLineLength(this.getCurrentLineLength() + string.toCharArray().length);
        }
    }

    /**
     * Write content of an HTML Element
     * @param toWrite The Element to write
     *
     * @exception IOException on any I/O error
     * @exception BadLocationException Problem with doc location
     */
    public void write(Element toWrite) throws IOException, BadLocationException {
        setCanWrapLines(false);

        // Textarea and select elements get their start and end tags back to back, and their child
        // elements are not walked here.
        if (matchNameAttribute(toWrite.getAttributes(),
                    HTML.Tag.TEXTAREA)) {
            startTag(toWrite);
            endTag(toWrite);
        } else if (matchNameAttribute(toWrite.getAttributes(),
                   HTML.Tag.SELECT)) {
            startTag(toWrite);
            endTag(toWrite);
        } else if (((AbstractDocument.AbstractElement) toWrite).isLeaf()) {
            emptyTag(toWrite);
        } else {
            int startOffset = toWrite.getStartOffset();
            int endOffset = toWrite.getEndOffset();

            // Own tags are written only when the element lies fully inside the range, while every
            // child is still visited. With pos 10 and length 20, a paragraph spanning 0 to 40 gets
            // no tags, but its children inside 10..30 still get theirs.
            if (startOffset >= pos && endOffset <= pos + length) {
                startTag(toWrite);
            }

            int n = ((AbstractDocument.AbstractElement) toWrite).getElementCount();

            for (int i = 0; i < n; i++) {
                AbstractDocument.AbstractElement e = (AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) toWrite).getElement(i);

                write(e);
            }

            if (endOffset <= pos + length && startOffset >= pos) {
                endTag(toWrite);
            }
        }
    }
}
