package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.parser.ETag;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rebuilds a SetElementPropertiesOperation from its stored setproperties element, the reverse of
 * SetElementPropertiesOperation.serializeChanges. The document holds the element as changed, so
 * the operation takes its added values from the "new" values, and its replaced and removed values
 * (which undo restores) from the "original" ones.
 * <ul>
 * <li>elementchange new/original: the element's tag changed;</li>
 * <li>propertychange name|css, new, original: an attribute (of the inline tag given by tag, if
 * any) was added (new only), changed (both) or removed (original only);</li>
 * <li>propertychange tag with new="" or original="" and no name: the inline tag was added or
 * removed with no attributes of its own.</li>
 * </ul>
 */
class SetPropertiesOperationUnserializer {

    private final LorvoriaHTMLDocument _document;

    SetPropertiesOperationUnserializer(LorvoriaHTMLDocument document, XMLConfig config) {
        _document = document;
    }

    SetElementPropertiesOperation unserializeSetPropertiesOperation(javax.swing.text.Element element,
            org.w3c.dom.Element opData, XMLConfig config) {
        MutableAttributeSet add = new SimpleAttributeSet();
        MutableAttributeSet replaced = new SimpleAttributeSet();
        MutableAttributeSet removed = new SimpleAttributeSet();
        Collection remove = new ArrayList();

        NodeList changes = opData.getChildNodes();
        for (int i = 0; i < changes.getLength(); i++) {
            Node node = changes.item(i);
            if (!(node instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element change = (org.w3c.dom.Element) node;
            if ("elementchange".equals(change.getNodeName())) {
                add.addAttribute(StyleConstants.NameAttribute, ETag.getDeclaredETag(change.getAttribute("new")));
                if (change.hasAttribute("original")) {
                    replaced.addAttribute(StyleConstants.NameAttribute, ETag.getDeclaredETag(change.getAttribute("original")));
                }
            } else if ("propertychange".equals(change.getNodeName())) {
                readPropertyChange(change, add, replaced, removed, remove);
            }
        }
        if (add.getAttributeCount() == 0 && remove.isEmpty()) {
            return null;
        }
        SetElementPropertiesOperation op = new SetElementPropertiesOperation(element, add, remove, config);
        op._replacedAttributes = replaced;
        op._removedAttributes = removed;
        return op;
    }

    private void readPropertyChange(org.w3c.dom.Element change, MutableAttributeSet add, MutableAttributeSet replaced,
                                    MutableAttributeSet removed, Collection remove) {
        HTML.Tag tag = change.hasAttribute("tag") ? ETag.getDeclaredETag(change.getAttribute("tag")) : null;
        boolean hasNew = change.hasAttribute("new");
        boolean hasOriginal = change.hasAttribute("original");
        Object key = getKey(change);

        if (key == null) {
            // An inline tag added or removed with no attributes of its own.
            if (tag != null && hasNew) {
                nested(add, tag);
            } else if (tag != null && hasOriginal) {
                remove.add(tag);
                removed.addAttribute(tag, new SimpleAttributeSet());
            }
            return;
        }
        MutableAttributeSet addTarget = tag == null ? add : nested(add, tag);
        if (hasNew) {
            put(addTarget, key, change.getAttribute("new"));
            if (hasOriginal) {
                put(tag == null ? replaced : nested(replaced, tag), key, change.getAttribute("original"));
            }
        } else if (hasOriginal) {
            put(tag == null ? removed : nested(removed, tag), key, change.getAttribute("original"));
            if (tag == null) {
                remove.add(key);
            }
        }
    }

    private static Object getKey(org.w3c.dom.Element change) {
        if (change.hasAttribute("css")) {
            return CSS.getAttribute(change.getAttribute("css"));
        }
        if (change.hasAttribute("name")) {
            String name = change.getAttribute("name");
            HTML.Attribute attr = HTML.getAttributeKey(name);
            return attr != null ? (Object) attr : name;
        }
        return null;
    }

    /** The attribute set held under tag in parent, created when missing. */
    private static MutableAttributeSet nested(MutableAttributeSet parent, HTML.Tag tag) {
        Object value = parent.getAttribute(tag);
        MutableAttributeSet set = value instanceof AttributeSet ? new SimpleAttributeSet((AttributeSet) value) : new SimpleAttributeSet();
        parent.addAttribute(tag, set);
        return set;
    }

    /** CSS values go through the style sheet so that they get the style sheet's value objects. */
    private void put(MutableAttributeSet target, Object key, String value) {
        if (key instanceof CSS.Attribute) {
            _document.getStyleSheet().addCSSAttribute(target, (CSS.Attribute) key, value);
        } else {
            target.addAttribute(key, value);
        }
    }
}
