package obnotia.administration.editors;

import java.util.Hashtable;

/**
 * The custom (non HTML) XML tags the editor knows. The reader registers them, the view factory
 * picks their views and the writers decide whether they are written in empty form.
 * The tables are keyed by tag name:
 * grammar: Boolean, true for an empty (leaf) tag;
 * rendering modes: "BLOCK_TAG" or "INLINE_TAG" for a tag with content;
 * component mapping: the name of a GenericEmptyXMLTagComponent class that renders an empty tag.
 */
public class CustomXMLTagsGrammarSpecification {

    static Hashtable grammarSpecification = new Hashtable();
    static Hashtable renderingModesSpecification = new Hashtable();
    static Hashtable grammarComponentMapping = new Hashtable();
    static boolean treatAllBlockTagsAsBlocks = false;

    public static Hashtable getGrammarSpecification() {
        return grammarSpecification;
    }

    public static Hashtable getRenderingModesSpecification() {
        return renderingModesSpecification;
    }

    public static Hashtable getGrammarComponentMapping() {
        return grammarComponentMapping;
    }

    public static boolean isTreatAllBlockTagsAsBlocks() {
        return treatAllBlockTagsAsBlocks;
    }

    public static boolean isTagRegistered(String tagName) {
        return tagName != null && grammarSpecification.containsKey(tagName);
    }

    /**
     * False for a tag that is not registered.
     */
    public static boolean isTagEmpty(String tagName) {
        Object empty = tagName == null ? null : grammarSpecification.get(tagName);
        return empty != null && ((Boolean) empty).booleanValue();
    }
}
