/*
 * Holds one key of a class outline: the key element, a physical and a display sequence number, one
 * of the three GENERATE_OPTION codes, a list of concatenation entries and an add-in. Equality and
 * hashing rest on the element, and sorting puts the display sequence before the element.
 * cloneStripped copies a key with its concatenation list onto another outline, and getKeyElements
 * flattens a collection of keys to their elements.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.util.Collection;
import java.util.Vector;

public class ClassKey implements java.io.Serializable, XMLConvert, Comparable
{
    private static final long serialVersionUID = 50000L;

    public static final int GENERATE_OPTION_PREDEFINED_ELEMENT = 0;
    public static final int GENERATE_OPTION_CONCATENATE_ELEMENTS = 1;
    public static final int GENERATE_OPTION_ADD_IN = 2;

    private ClassOutline pClass;            // Parent
    private Element element;
    private int physicalSeqNo;
    /**
     * Defaults to 999, so in compareTo a key never given a display number sorts after keys
     * numbered below 999.
     */
    private int displaySeqNo = 999;
    /**
     * setGenerateOption stores any int without checking it against these codes.
     */
    private int generateOption = GENERATE_OPTION_PREDEFINED_ELEMENT;

    /**
     * Starts as an empty vector that cloneStripped fills on the copy; setConcatElements installs
     * the caller's vector itself rather than copying it.
     */
    private Vector<ClassKeyConcatElement> concatElements = new Vector<ClassKeyConcatElement>();
    private AddIn addIn;

    public ClassKey(ClassOutline pClass, Element element, int physicalSeqNo)
    {
        this.pClass = pClass;
        this.element = element;
        this.physicalSeqNo = physicalSeqNo;
    }            

    public String toString()
    {
        return this.element.getElementId();
    }
    
    public boolean equals(Object o)
    {
        if (o instanceof ClassKey == false)
            return false;
        
        ClassKey in = (ClassKey)o;
        if (in.getClass().equals(this.getClass()) && in.getElement().equals(this.getElement()))
            return true;
        else
            return false;
    }
    
    public int hashCode()
    {
        // A null element hashes to 0; equal keys have equal elements, so they share a hash.
        return (this.element == null) ? 0 : this.element.hashCode();
    }

    public int compareTo(Object o)
    {
        if (o instanceof ClassKey == false)
            return -1;
        
        ClassKey in = (ClassKey)o;
        
        // Compare classes...
        if (this.getClass().equals(in.getClass()) == false)
            return this.getPClass().compareTo(in.getPClass());
        
        // Compare display sequence numbers next...
        if (this.getDisplaySeqNo() != in.getDisplaySeqNo())
        {
            if (this.getDisplaySeqNo() > in.getDisplaySeqNo())
                return 1;
            else
                if (this.getDisplaySeqNo() < in.getDisplaySeqNo())
                    return -1;
        }

        // Compare elements next...
        if (this.getElement().equals(in.getElement()) == false)
            return this.getElement().compareTo(in.getElement());
            
        return 0;
    }

    public String toXML()
    {
        return "";
    }

    public boolean fromXML(String xml)
    {
        return false;
    }

    public ClassOutline getPClass()
    {
        return pClass;
    }

    public void setPClass(ClassOutline pClass)
    {
        this.pClass = pClass;
    }

    public Element getElement()
    {
        return element;
    }

    public void setElement(Element element)
    {
        this.element = element;
    }

    public int getPhysicalSeqNo()
    {
        return physicalSeqNo;
    }

    public void setPhysicalSeqNo(int physicalSeqNo)
    {
        this.physicalSeqNo = physicalSeqNo;
    }

    public int getDisplaySeqNo()
    {
        return displaySeqNo;
    }

    public void setDisplaySeqNo(int displaySeqNo)
    {
        this.displaySeqNo = displaySeqNo;
    }

    public int getGenerateOption()
    {
        return generateOption;
    }

    public void setGenerateOption(int generateOption)
    {
        this.generateOption = generateOption;
    }

    public AddIn getAddIn()
    {
        return addIn;
    }

    public void setAddIn(AddIn addIn)
    {
        this.addIn = addIn;
    }

    public Vector<ClassKeyConcatElement> getConcatElements()
    {
        return concatElements;
    }

    public void setConcatElements(Vector<ClassKeyConcatElement> concatElements)
    {
        this.concatElements = concatElements;
    }

    /**
     * The element and each concatenation entry are copied through their cloneStripped and appended
     * in the same order to the new key's own list; the add-in reference is shared with the
     * original.
     */
    public ClassKey cloneStripped(ClassOutline co)
    {
        Element el = this.element.cloneStripped();

        ClassKey ck = new ClassKey(co, el, this.physicalSeqNo);

        ck.setDisplaySeqNo(this.displaySeqNo);
        ck.setGenerateOption(this.generateOption);
        ck.setAddIn(this.addIn); 
        
        for (ClassKeyConcatElement ce : this.concatElements)
            ck.getConcatElements().addElement(ce.cloneStripped());

        return ck;
    }
    
    /**
     * Returns one element per key in the collection's iteration order, nulls included; an empty
     * collection gives an empty vector.
     */
    public static Vector<Element> getKeyElements(Collection<ClassKey> keys)
    {
        Vector<Element> elements = new Vector<Element>();
        for (ClassKey key : keys)
            elements.addElement(key.getElement());
        
        return elements;
    }
}
