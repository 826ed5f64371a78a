package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

/**Represents the relationship between an element and a tree.
 * This class wraps an element and allows for ordering by element. */
public class ElementRelationship implements Comparable {

    private Element element;
    private boolean related = false; //related to tree
    private boolean def = false;

    public ElementRelationship(Element element) {
       this.element = element;
    }

    /**Implemented so we can sort the data*/
    public int compareTo(Object o) {
        if (o instanceof ElementRelationship) {
            // Ordering and equality both defer to the wrapped element, so two wrappers around
            // equal elements sort together and match each other.
            return (this.getElement().compareTo(((ElementRelationship)o).getElement()));
        } else {
            // Any object that is not an ElementRelationship sorts after this one.
            return -1;
        }
    }

    public boolean equals(Object o) {
        if (o instanceof ElementRelationship) {
            // Only the element is compared; the related and default flags play no part, which lets
            // a fresh wrapper locate an existing row through indexOf.
            return getElement().equals(((ElementRelationship)o).getElement());
        } else {
            return false;
        }
    }

    public Element getElement() {
        return element;
    }

    public boolean isRelated() {
        return related;
    }

    public void setRelated(boolean related) {
        this.related = related;
    }

    public boolean isDefault() {
        return def;
    }

    public void setDefault(boolean def) {
        this.def = def;
    }

}
