/*
 * One entry in a class key's concatenation list: an element, a useDescription flag that starts
 * true, and a sequence number. Equality and hashing use only the element, whereas ordering uses
 * only the sequence number, so two entries for different elements with the same seqNo compare as 0
 * yet are not equal. cloneStripped produces an independent entry for a copied key.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

public class ClassKeyConcatElement implements java.io.Serializable, XMLConvert, Comparable
{
    private static final long serialVersionUID = 50000L;

    private Element element;
    private boolean useDescription = true;
    private int seqNo = 0;

    public ClassKeyConcatElement(Element element)
    {
        this.setElement(element);
    }

    public boolean equals(Object o)
    {
        if (o instanceof ClassKeyConcatElement == false)
            return false;

        ClassKeyConcatElement in = (ClassKeyConcatElement)o;
        // Only the elements are compared; the flag and sequence number are ignored.
        if (in.getElement().equals(this.getElement()))
            return true;
        else
            return false;
    }
    
    public int hashCode()
    {
        return this.element == null ? 0 : this.element.hashCode();
    }

    public String toString()
    {
        return this.element.toString();
    }
    
    public boolean isUseDescription()
    {
        return useDescription;
    }

    public void setUseDescription(boolean useDescription)
    {
        this.useDescription = useDescription;
    }

    public Element getElement()
    {
        return element;
    }

    public void setElement(Element element)
    {
        this.element = element;
    }

    /**
     * A non-entry argument sorts this entry first; otherwise, e.g., seqNo 2 against 5 gives -1 and
     * equal seqNo gives 0.
     */
    public int compareTo(Object o)
    {
        if (o instanceof ClassKeyConcatElement == false)
            return -1;

        ClassKeyConcatElement in = (ClassKeyConcatElement)o;
        if (this.getSeqNo() > in.getSeqNo())
            return 1;
        else
            if (this.getSeqNo() < in.getSeqNo())
                return -1;
            else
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

    public int getSeqNo()
    {
        return seqNo;
    }

    public void setSeqNo(int seqNo)
    {
        this.seqNo = seqNo;
    }
    
    /**
     * Copies the element through its own cloneStripped and carries over the flag and sequence
     * number.
     */
    public ClassKeyConcatElement cloneStripped()
    {
        ClassKeyConcatElement ce = new ClassKeyConcatElement(this.element.cloneStripped());

        ce.setUseDescription(this.useDescription);
        ce.setSeqNo(this.seqNo);

        return ce;
    }
}
