/*
 * Stores one project's value for a configurable attribute. It has separate slots for a date, a
 * number, a yes/no flag and text, and the attribute's type code picks which slot counts: 0 looks
 * up a related element item, 1 a related tree node, 2 is numeric, 3 a date, 4 text and 5 yes/no.
 * The plain toString, the translated toString and getAttributeValue all switch on the same codes,
 * so a new type has to be handled in all three. Numeric values with zero decimals are clamped into
 * the attribute's lower and upper limits whenever they are read. Equality and ordering use only
 * the attribute, which lets the owning lists match entries by attribute.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class ProjectAttribute implements Serializable, Comparable
{
    private static final long serialVersionUID = 50000L;

    private Attribute attribute;
    /**
     * The epoch date doubles as "no date": the translated toString prints an empty string for it,
     * just as it does for null.
     */
    private Date date = new Date(0);
    private double value = 0;
    private boolean yesNo = false;
    private String text = "";
    private String comment = "";
    private boolean included = false;

    public ProjectAttribute(Attribute attribute)
    {
        setAttribute(attribute);
    }

    /**
     * Untranslated form: the related element and tree types give an empty string, because their
     * values live in the relation lists that are passed to the other overload.
     */
    public String toString()
    {
        switch(attribute.getType())
        {
            case 0 :
                return "";
            case 1 :
                return "";
            case 2 :
                return Double.toString(value);
            case 3 :
                return date.toString();
            case 4 :
                return text;
            case 5 :
                return (new Boolean(yesNo)).toString();
        }
        return "";
    }

    /**
     * Types 0 and 1 scan the given relation lists for the first item whose element, or the first
     * node whose tree, matches the attribute's related element or tree. They return an empty
     * string when nothing matches.
     */
    public String toString(MessageTranslator t, Vector<TreeNode> treeRels, Vector<ElementItem> elementRels)
    {
        Element relElement;
        ElementItem ei;
        Tree relTree;
        TreeNode tn;
        switch(attribute.getType())
        {
            case 0 :
                relElement = getAttribute().getRelatedElement();
                for (Iterator<ElementItem> i = elementRels.iterator(); i.hasNext();)
                {
                    ei = i.next();
                    if (ei.getElement().equals(relElement)) return ei.getDescription();
                }
                return "";
            case 1 :
                relTree = getAttribute().getRelatedTree();
                for (Iterator<TreeNode> i = treeRels.iterator(); i.hasNext();)
                {
                    tn = i.next();
                    if (tn.getTree().equals(relTree)) return tn.toString();
                }
                return "";
            case 2 :
                // A negative decimal count is formatted as zero decimals, but any nonzero count,
                // negative included, takes the decimal branch.
                int nodecimals = (getAttribute().getNoDecimals() < 0) ? 0 : getAttribute().getNoDecimals();
                if (getAttribute().getNoDecimals() != 0) return (new CurrencyFormat(nodecimals, "").format(getValue()));
                // Whole-number branch: getValue has already clamped the value, and truncation
                // keeps it inside the limits. For example, with limits 1 to 5 a stored 3.9 gives 3
                // and a stored 7.6 gives 5.
                int min = getAttribute().getLowerLimit();
                int max = getAttribute().getUpperLimit();
                int val = (new Double(getValue())).intValue();
                if (val < min) val = min;
                if (val > max) val = max;
                return (new CurrencyFormat(0, "").format(val));
            case 3 :
                // The date is shown in the translator's locale, using the medium style.
                if ((getDate() == null) || (getDate().equals(new Date(0)))) return "";
                Locale locale = t.getLocale();
                return (DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).format(getDate());
            case 4 :
                return (text);
            case 5 :
                return (isYesNo() ? t.getLocalName("Yes") : t.getLocalName("No"));
        }
        return "";
    }

    /**
     * Returns the typed value rather than text: the matching ElementItem or TreeNode (null if none
     * matches), a Double when decimals are allowed and a clamped Integer otherwise, the Date, the
     * text, or a Boolean. Unknown types give null.
     */
    public Object getAttributeValue(Vector<TreeNode> treeRels, Vector<ElementItem> elementRels)
    {
        Element relElement;
        ElementItem ei;
        Tree relTree;
        TreeNode tn;
        switch(attribute.getType())
        {
            case 0 :
                relElement = getAttribute().getRelatedElement();
                for (Iterator<ElementItem> i = elementRels.iterator(); i.hasNext();)
                {
                    ei = i.next();
                    if (ei.getElement().equals(relElement)) return ei;
                }
                return null;
            case 1 :
                relTree = getAttribute().getRelatedTree();
                for (Iterator<TreeNode> i = treeRels.iterator(); i.hasNext();)
                {
                    tn = i.next();
                    if (tn.getTree().equals(relTree)) return tn;
                }
                return null;
            case 2 :
                int nodecimals = (getAttribute().getNoDecimals() < 0) ? 0 : getAttribute().getNoDecimals();
                if (getAttribute().getNoDecimals() != 0) return (new Double(getValue()));
                int min = getAttribute().getLowerLimit();
                int max = getAttribute().getUpperLimit();
                int val = (new Double(getValue())).intValue();
                if (val < min) val = min;
                if (val > max) val = max;
                return new Integer(val);
            case 3 :
                return getDate();
            case 4 :
                return (text);
            case 5 :
                return (isYesNo());
        }
        return null;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ProjectAttribute)) return false;
        ProjectAttribute that = (ProjectAttribute)o;
        return getAttribute().equals(that.getAttribute());
    }

    public int compareTo(Object o)
    {
        if (!(o instanceof ProjectAttribute)) return -1;
        ProjectAttribute that = (ProjectAttribute)o;
        return (getAttribute().compareTo(that.getAttribute()));
    }

    public Attribute getAttribute()
    {
        return attribute;
    }

    public void setAttribute(Attribute attribute)
    {
        this.attribute = attribute;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public boolean isYesNo()
    {
        return yesNo;
    }

    public void setYesNo(boolean yesNo)
    {
        this.yesNo = yesNo;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Clamping applies only when the attribute allows no decimals. For example, with limits 0 to
     * 10 a stored -3 reads as 0 and a stored 12 reads as 10, while the field itself keeps the raw
     * value.
     */
    public double getValue()
    {
        if ((getAttribute().getNoDecimals() == 0) && (value < getAttribute().getLowerLimit()))
            return(getAttribute().getLowerLimit());
        if ((getAttribute().getNoDecimals() == 0) && (value > getAttribute().getUpperLimit()))
            return(getAttribute().getUpperLimit());
        return(value);
    }

    public void setValue(double value)
    {
        this.value = value;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public boolean isIncluded()
    {
        return included;
    }

    public void setIncluded(boolean included)
    {
        this.included = included;
    }
}
