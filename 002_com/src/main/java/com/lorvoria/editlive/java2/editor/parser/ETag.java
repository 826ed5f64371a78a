package com.lorvoria.editlive.java2.editor.parser;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * A tag that Swing's HTML.Tag does not know (custom tags, and the editor's own tags such as the
 * track changes marker). Each name is registered once, so that tags can be compared by identity
 * like HTML.Tag constants.
 */
public class ETag extends HTML.Tag {

    /** Registered tags (and the implied paragraph) by lower case name. */
    private static final Map _tags = new HashMap();

    static {
        // The implied paragraph ("p-implied") is asked for by name, and Swing's HTML.getTag does
        // not know it.
        _tags.put(IMPLIED.toString(), IMPLIED);
    }

    /** Standard tags without content or end tag. */
    private static final HTML.Tag[] EMPTY_HTML_TAGS = { BR, HR, IMG, INPUT, META, LINK, BASE, AREA, PARAM, ISINDEX,
            BASEFONT };

    /** Marks the start or end of a tracked change in the document's content. */
    public static final ETag TRACK_CHANGES_MARKER = register("trackchangesmarker", false, true);
    public static final ETag MATHML = register("math", false, true);
    public static final ETag LABEL = register("label", false, false);
    public static final ETag BLINK = register("blink", false, false);
    public static final ETag MARQUEE = register("marquee", false, false);
    public static final ETag NOBR = register("nobr", false, false);

    private final boolean _empty;

    protected ETag(String name, boolean block, boolean empty) {
        super(name, block, block);
        _empty = empty;
    }

    private static synchronized ETag register(String name, boolean block, boolean empty) {
        ETag tag = new ETag(name.toLowerCase(), block, empty);
        _tags.put(tag.toString(), tag);
        return tag;
    }

    /**
     * The tag of that name: a standard HTML tag, a tag registered before, or else a new tag that
     * is block or empty as given and is registered from now on.
     */
    public static synchronized HTML.Tag getETag(String name, boolean block, boolean empty) {
        HTML.Tag tag = getDeclaredETag(name);
        if (tag == null) {
            tag = register(name, block, empty);
        }
        return tag;
    }

    /** The standard or registered tag of that name, or null when there is none. */
    public static synchronized HTML.Tag getDeclaredETag(String name) {
        if (name == null) {
            return null;
        }
        String key = name.toLowerCase();
        HTML.Tag tag = (HTML.Tag) _tags.get(key);
        return tag != null ? tag : javax.swing.text.html.HTML.getTag(key);
    }

    public static boolean isEmptyTag(HTML.Tag tag) {
        if (tag instanceof ETag) {
            return ((ETag) tag).isEmpty();
        }
        for (int i = 0; i < EMPTY_HTML_TAGS.length; i++) {
            if (EMPTY_HTML_TAGS[i] == tag) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return _empty;
    }

    public boolean isInline() {
        return !isBlock() && !_empty;
    }
}
