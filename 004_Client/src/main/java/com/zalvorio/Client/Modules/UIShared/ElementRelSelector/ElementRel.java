/*
 * Pairs a base element with one element related to it; the selector table edits this pair and
 * stores it in the wired data model.
 */
package com.zalvorio.Client.Modules.UIShared.ElementRelSelector;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

public class ElementRel  {
    private Element baseElement;
    private Element relatedElement;


    public ElementRel() {
        // A new instance starts with empty-named elements instead of nulls, so both getters return
        // an element.
        setBaseElement(new Element(""));
        setRelatedElement(new Element(""));
    }

    public ElementRel(Element baseElement, Element relatedElement) {
        setBaseElement(baseElement);
        setRelatedElement(relatedElement);
    }


    public Element getBaseElement() {
        return baseElement;
    }

    public void setBaseElement(Element baseElement) {
        this.baseElement = baseElement;
    }

    public Element getRelatedElement() {
        return relatedElement;
    }

    public void setRelatedElement(Element relatedElement) {
        this.relatedElement = relatedElement;
    }
}
