package com.zalvorio.Client.Modules.Salary.SalaryPlan.ReportComponent;

import com.zalvorio.ClientServer.Interfaces.Searchable;

import javax.swing.Icon;

/**
 * This is the object placed in the Report side list.  It consists of an indent number and a flag
 * to indicate if it can be selected.  The object is the string in most cases.  But it could be 
 * a ClientElement or anything.
 */
public class ReportObject implements Searchable {

    private Object object;
    private int indents;
    private boolean selectable;
    private Icon icon;
    
    public ReportObject(Object object) {
        this(object, 0, true);
    }
    
    public ReportObject(Object object, int indents, boolean selectable) {
        this.object = object;
        this.indents = indents;
        this.selectable = selectable;
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof ReportObject)) {
            return false;
        }
        // Equality compares only the wrapped objects, ignoring indents, selectability and icon, so
        // a stored selection can match a rebuilt list entry. A null wrapped object throws here,
        // and hashCode is not overridden to match.
        return ((ReportObject)o).getObject().equals(getObject());
    }
    
    public Object getObject() {
        return object;
    }
    
    public int getIndents() {
        return indents;
    }
    
    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
    
    /*
     * Returns a string that accurately represents the mix of indents and string.
     */
    public String toString() {
        StringBuilder x = new StringBuilder();
        
        // Unindented items show the bare text. Otherwise indents plus one blocks of five spaces
        // are added, so indent 1 gives 10 spaces and indent 2 gives 15.
        if(indents == 0)
            return object.toString();
        
        for(int i = 0; i <= indents; i++) {
            x.append("     ");
        }
        x.append(object.toString());
        return x.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
    
    /**
     * See if this object matches the input string.  It can be case-sensitive or not.  It can
     * also check for match at start of string or anywhere in string.  For exact matches, call 
     * equals() instead.
     */
    public boolean isMatch(String searchString, boolean isCaseSensitive,
                           boolean isStartsWith) {
        // null objects never match.
        if(getObject() == null) {
            return false;
        }

        // if the object is searchable, call its match.
        if(getObject() instanceof Searchable) {
            // Searchable wrapped objects decide the match themselves, so the case and
            // start-of-string options are only applied here for plain objects.
            return ((Searchable)getObject()).isMatch(searchString, isCaseSensitive, isStartsWith);
        }
        
        String s = getObject().toString();
        String ss = searchString;

        // Want to make case-insensitive?
        if(!isCaseSensitive) {
            // Both sides are upper-cased so that a case-insensitive match becomes a plain
            // comparison; a null search string throws here.
            ss = ss.toUpperCase();
            s = s.toUpperCase();
        }

        // OK, regular old check  to see if the object matches.
        if((isStartsWith && s.startsWith(ss)) ||
           (!isStartsWith && s.indexOf(ss) >= 0))
           return true;
        
        return false;        
    }
}
