package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.util.Map;

import javax.swing.text.Element;

/**
 * The removal of one whole element (such as a table or a list) with its content. It is a removal
 * of the element's range whose markers are placed around the element itself, and it is stored
 * with the type "element" so that loading removes the element again.
 */
public class RemoveElementOperation extends RemoveOperation {

    private final Element _element;

    public RemoveElementOperation(Element element, Map customTagData, XMLConfig config) {
        super(element.getStartOffset(), element.getEndOffset(), customTagData, config);
        _element = element;
    }

    public String getRemoveType() {
        return "element";
    }

    protected void calculatePushAndPopDepth(LorvoriaHTMLDocument document) {
        calculatePushAndPopDepth(document, _element);
    }
}
