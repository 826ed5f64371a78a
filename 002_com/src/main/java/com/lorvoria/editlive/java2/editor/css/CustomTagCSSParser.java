package com.lorvoria.editlive.java2.editor.css;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.CSSUtils;
import com.lorvoria.tidy.TagTable;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.html.HTML;

/**
 * Parses the given CSS for custom tag definitions, and then registers new tags
 * through the html package.
 *
 */
public class CustomTagCSSParser {

    /**
     * The lorvoria logger.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.css.CustomTagParser");

    /**
     * The callback which will do the parsing.
     */
    private CSSCallback _callback;
    
    /**
     * The information used to process <link rel=stylesheet>.
     */
    private DocumentInfo _info;

    /**
     * Constructor.
     *
     * @param info the information for this document
     */
    public CustomTagCSSParser(DocumentInfo info) {
        this._info = info;
        this._callback = new CSSCallback(info);
    }

    /**
     * Parses the given CSS for definitions of custom tags.
     *
     * @param styles the css to parse.
     */
    public void parse(String styles) {
        // The document base URL is used when no base is given; relative @import paths resolve
        // against it.
        parse(styles, _info.getDocumentBaseURL());
    }

    /**
     * Parses the given CSS for definitions of custom tags.
     *
     * @param styles the css to parse.
     * @param base The base URL of this style sheet.
     */
    public void parse(String styles, URL base) {
        if (styles == null) {
            return;
        }
                
        try {
            this._callback.setBaseURL(base);            
            ECSSParser parser = new ECSSParser();
            // Parse failures are logged and swallowed. Rules gathered before the failure remain in
            // the callback and are still registered by registerTags.
            parser.parse(new StringReader(styles), _callback, false);
        }
        catch (Exception ioe) {
            log.error("Failed to parse CSS to identify custom tags.", ioe);
        }

        log.debug("Finished parsing.");
    }

    /**
     * Registers tags from CSS rules previously parsed.
     */
    public void registerTags() {
        // Tags are registered only here, so all stylesheets, including imported ones, should be
        // parsed before this is called.
        _callback.process();

        log.debug("Finished registering tags.");
    }

    /**
     * Downloads the stylesheet at the URL and parses its content.
     *
     * @param href The URL for which to read the data, resolved against the
     * 	document base URL.
     */
    public void parseURL(String href) {
        //Combine the url of this document with the provided (probably relative)
        //url.
        href = URLUtils.combineURL(_info.getDocumentBaseURL().toString(), href);

        // A malformed URL or a failed download is logged at debug level only, so a missing linked
        // stylesheet quietly contributes no tags.
        try {
            URL url = new URL(href);

            String styles = LorvoriaStyleSheet.downloadStylesheet(url);

            // The stylesheet's own URL becomes the base, so its relative imports and icon paths
            // resolve against its location.
            parse(styles, url);
        }
        catch (Exception e) {
            log.debug("Failed to retrieve linked stylesheet: " + href, e);
        }
    }

    /**
     * This is the actual callback.  It stores each rule that it finds and when
     * calling process, creates new tag definitions.
     *
     */
    private class CSSCallback implements ECSSParser.CSSParserCallback {

        /**
         * This list stores all selectors.  (one element per selector)
         */
        private List selectors;

        /**
         * This list stores all parts of the selector which we are building.  (One
         * element per "word")
         */
        private List selectorTokens;

        /**
         * Stores the current property name.
         */
        private String propertyName;

        /**
         * Maps from property names (String) to values (String) for the current
         * rule.
         */
        private Map _properties;

        /**
         * The current base which to use when resolving relative paths.
         */
        private URL _baseURL;

        /**
         * Maps from tag names (String) to a map of properties, values (String)
         * which are appropriate for custom tags.
         */
        private Map _customTags;

        /**
         * The URLs (String) of imports currently being parsed further up the
         * import chain.
         */
        private Set _importing = new HashSet();
        
        /**
         * Some document information.
         */
        private DocumentInfo _info;

        /**
         * Constructor.
         *
         * @param info some document information.
         */
        public CSSCallback(DocumentInfo info) {
            selectors = new LinkedList();
            selectorTokens = new LinkedList();
            _properties = new HashMap();
            _customTags = new HashMap();
            _info = info;
            _baseURL = _info.getDocumentBaseURL();
        }

        /**
         * Sets the base url which will be used when <code>handleImport</code>
         * is called.
         *
         * @param baseURL the url to use for resolving CSS.
         */
        public void setBaseURL(URL baseURL) {
            this._baseURL = baseURL;
        }

        /**
         * Called when an @import is encountered.
         * @param importString  a string in the form <code>"mycss.css"</code> or <code>url("mycss.css")</code>.
         */
        public void handleImport(String importString) {
            // Parsing an import calls setBaseURL with the imported sheet's URL. The current base
            // is saved here and restored below so later rules in this sheet still resolve against
            // it.
            URL currentBaseURL = _baseURL;
            
            //First, test to see if a url already exists.
            URL extractedURLValue = CSSUtils.getImportURL(_baseURL, importString);
            String importHref;
            if (extractedURLValue != null) {
                importHref = extractedURLValue.toExternalForm();
            }
            else {
                //Else just try to prepend our baseURL as a relative url.
                importHref = URLUtils.combineURL(_baseURL.toString(), importString);
            }

            // An import that is already being parsed further up the chain is skipped.
            if (!_importing.add(importHref)) {
                return;
            }
            try {
                parseURL(importHref);
            }
            finally {
                _importing.remove(importHref);
            }

            _baseURL = currentBaseURL;
        }

        /**
         * Called when a selector is found.  You should not try to parse the
         * selector.  It is either one word or a special token.
         * @param selector The selector.
         */
        public void handleSelector(String selector) {

            // The parser may hand over a token with a comma attached. The comma ends the current
            // selector in a group such as "a, b".
            int length = selector.length();
            if (selector.endsWith(",")) {
                if (length > 1) {
                    // A token like "foo," contributes "foo" before the selector is closed. A lone
                    // "," closes it without adding anything.
                    selector = selector.substring(0, length - 1);
                    selectorTokens.add(selector);
                }
                endSelector();

            } else if (selector.indexOf(",") >= 0) {
                //Split into three parts.  First, a selector, a comma and finally a selector

                int pos = selector.indexOf(",");
                String before = selector.substring(0, pos);
                String after = selector.substring(pos + 1);

                if (before.length() != 0) {
                    selectorTokens.add(before);
                }

                endSelector();

                if (after.length() != 0) {
                    selectorTokens.add(after);
                }

            } else if (length > 0){
                selectorTokens.add(selector);
            }
        }

        /**
         * Indicates that the current selector is done.  It stores the selector.
         */
        public void endSelector() {
            // The tokens of one selector are stored as an array in document order. For example,
            // "div p" becomes {"div", "p"}.
            String[] selectorArray = new String[this.selectorTokens.size()];
            selectorArray = (String[]) this.selectorTokens.toArray(selectorArray);
            this.selectors.add(selectorArray);
            this.selectorTokens.clear();
        }

        /**
         * Called when a rule is found.  Indicates that a new rule has been found.
         * This is also called at the end of the last rule to indicate the end of the
         * rule.  You should not make any assumptions about the number of times this
         * is called.
         */
        public void startRule() {
            // A selector still being built is closed here, so the last selector of a group is
            // stored even without a trailing comma.
            if (selectorTokens.size() > 0) {
                endSelector();
            }
            
            propertyName = null;
        }

        /**
         * Called when a property is encountered.  In CSS syntax it is the string in
         * front of the ':'.
         *
         * @param property The property.
         */
        public void handleProperty(String property) {
            propertyName = property;
        }

        /**
         * Called when a value is resolved for the most recent property found.
         *
         * @param value The current value for the property, as a string.
         */
        public void handleValue(String value) {
            // A value with no pending property is dropped. Clearing the name means each property
            // takes only its first value.
            if (propertyName != null) {
                _properties.put(propertyName, value);
                propertyName = null;
            }
        }

        /**
         * Indicates that the current rule has ended. Calling <code>handleProperty</code>
         * with a non-null argument will resume the current rule.
         */
        public void endRule() {
            for (Iterator i = selectors.iterator(); i.hasNext();) {
                String[] selector = (String[]) i.next();
                
                if (selector.length > 0) {
                    // Only the last token, the element that is actually styled, names the tag. For
                    // "div mytag" that is "mytag".
                    String tagName = selector[selector.length - 1];

                    // Class, pseudo-class and still-combined selectors are not custom tag
                    // definitions.
                    if (tagName.indexOf('.') >= 0 || tagName.indexOf(",") >= 0 || tagName.indexOf(':') >= 0) {
                        continue;
                    }

                    Map allProperties = (Map)_customTags.get(tagName);
                    if (allProperties == null) {
                        allProperties = new HashMap();
                        _customTags.put(tagName, allProperties);
                    }

                    // Rules for the same tag accumulate, and later rules overwrite earlier values
                    // for the same property.
                    allProperties.putAll(_properties);
                }
            }            
            
            _properties.clear();
            selectors.clear();
        }

        /**
         * Called after all CSS data has been gathered.  You can begin new
         * processing.
         */
        public void process() {
            for (Iterator i = _customTags.keySet().iterator(); i.hasNext();) {
                String tagName = (String)i.next();
                Map properties = (Map)_customTags.get(tagName);

                // A tag is registered only if some rule gave it a display property. Any value
                // other than block, inline or collapsed is treated as an empty tag.
                if (properties.containsKey("display")) {
                    //Only continue if the display property is correct.
                    boolean isBlock = "block".equals(properties.get("display"));
                    boolean isInline = "inline".equals(properties.get("display"));
                    boolean isCollapsed = "collapsed".equals(properties.get("display"));
                    
                    //We get the basic Tag type, and verify it.
                    HTML.Tag tag = ETag.getETag(tagName, isBlock, isCollapsed || (!isBlock && !isInline));

                    // Names that map to an existing standard HTML tag rather than an ETag are
                    // skipped, so standard tags are never redefined.
                    if (!(tag instanceof ETag)) {
                        continue;
                    }

                    if (_info.getCustomTagController().getCustomViews().get(tag) != null) {
                        //We are already registered.
                        continue;
                    }

                    String iconURL = (String)properties.get("lorvoria-icon");
                    String startIconURL = (String)properties.get("lorvoria-start-icon");
                    String endIconURL = (String)properties.get("lorvoria-end-icon");

                    // A specific start or end icon overrides the shared lorvoria-icon; otherwise both
                    // ends use it.
                    if (startIconURL == null) {
                        startIconURL = iconURL;
                    }
                    if (endIconURL == null) {
                        endIconURL = iconURL;
                    }

                    //Create the icons now.
                    Icon startIcon = null;
                    if (startIconURL != null) {
                        // Icons resolve against the base URL that is current when process runs,
                        // not the base of the stylesheet that declared them.
                        URL url = CSSUtils.getURL(_baseURL, startIconURL);
                        // An icon that fails to load is logged and left null; the tag is still
                        // registered, just without that icon.
                        try {
                            startIcon = new ImageIcon(url);
                        }
                        catch (Exception e) {
                            log.error("Failed to create start icon.", e);
                        }
                    }

                    Icon endIcon = null;
                    if (endIconURL != null) {
                        URL url = CSSUtils.getURL(_baseURL, endIconURL);
                        try {
                            endIcon = new ImageIcon(url);
                        }
                        catch (Exception e) {
                            log.error("Failed to create end icon.", e);
                        }
                    }

                    String label = (String)properties.get("lorvoria-label");
                    String startLabel = (String)properties.get("lorvoria-start-label");
                    String endLabel = (String)properties.get("lorvoria-end-label");

                    // Labels follow the same fallback as icons: specific start or end labels
                    // override lorvoria-label.
                    if (startLabel == null) {
                        startLabel = label;
                    }
                    if (endLabel == null) {
                        endLabel = label;
                    }

                    //Determine the view to use.
                    int jdomType;
                    Class viewClass;
                    if (isBlock) {
                        jdomType = 1;
                        viewClass = labelBlockViewClass == null ? (labelBlockViewClass = classForName("com.lorvoria.editlive.java2.editor.views.LabelBlockView")) : labelBlockViewClass;

                        TagTable.getDefaultTagTable().defineBlockTag(tagName);
                    }
                    else if (isInline) {
                        jdomType = 0;
                        viewClass = labelInlineViewClass == null ? (labelInlineViewClass = classForName("com.lorvoria.editlive.java2.editor.views.LabelInlineView")) : labelInlineViewClass;

                        TagTable.getDefaultTagTable().defineInlineTag(tagName);
                    }
                    else if (isCollapsed) {
                        jdomType = 3;
                        viewClass = labelEmptyViewClass == null ? (labelEmptyViewClass = classForName("com.lorvoria.editlive.java2.editor.views.LabelEmptyView")) : labelEmptyViewClass;

                        TagTable.getDefaultTagTable().defineCollapsableTag(tagName);

                    }
                    else {
                        jdomType = 2;
                        viewClass = labelEmptyViewClass == null ? (labelEmptyViewClass = classForName("com.lorvoria.editlive.java2.editor.views.LabelEmptyView")) : labelEmptyViewClass;

                        TagTable.getDefaultTagTable().defineEmptyTag(tagName);
                    }

                    // The order of this array is start icon, start label, end icon, end label, an
                    // unused slot, and the tag. It must match what the registered view class
                    // expects.
                    Object[] additionalData = new Object[] {
                        startIcon, startLabel,
                        endIcon, endLabel,
                        null, tag};
                    
                    log.debug("Register: "+tagName);
                    _info.getCustomTagController().addCustomView(tagName, jdomType,
                        viewClass, additionalData);
                }
            }
        }
    }

    /**
     * These view classes are looked up lazily on first use and cached for all parser instances.
     */
    static Class labelBlockViewClass;
    
    static Class labelInlineViewClass;
    
    static Class labelEmptyViewClass;
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            // A missing class is rethrown as an Error with the original cause attached, since the
            // view classes are required to register tags.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(x);
            throw error;
        }
    }
}
