package com.lorvoria.editlive.java2.editor.lists.model;

/**
 * Determines whether two list items are similar and can be grouped together.
 * 
 */
public interface ListItemCriteria
{
    /**
     * Returns true if <code>item1</code> is similar to <code>item2</code>
     * @param item1 the first item to compare
     * @param item2 the second item to compare
     * @return true if the two items are similar.
     */
    public boolean similar(ListItem item1, ListItem item2);
}
