package com.lorvoria.editlive.java2.editor.lists.model;

import java.util.Iterator;
import java.util.SortedSet;

/**
 * Iterates over groups that have similar properties.
 * 
 * Each time a similar group is found, a call to:<br>
 * <pre>
 * {@link #getFirstItemInGroup() getFirstItemInGroup}
 * {@link #getLastItemInGroup() getLastItemInGroup}.
 * </pre>
 * will indicate where it starts and ends in the underlying collection.
 */
public class SimilarListItemIterator
{

    public static final ListItemCriteria SAME_TYPE_AND_INDENT_LEVEL = new ListItemCriteria()
    {
        public boolean similar(ListItem item1, ListItem item2)
        {
            return item1.isSameListType(item2) && item1.getIndentLevel() == item2.getIndentLevel(); 
        }
    };
    
    private Iterator _iterator;
    private ListItem _firstItemInGroup;
    private ListItemCriteria _criteria;
    
    public SimilarListItemIterator(SortedSet items, ListItemCriteria criteria)
    {
        _iterator = items.iterator();
        // For an empty set, the first item stays null.
        if (_iterator.hasNext())
        {
            _firstItemInGroup = (ListItem) _iterator.next();
        }
        _criteria = criteria;
    }
    
    public ListItem getFirstItemInGroup()
    {
        return _firstItemInGroup;
    }
    
    /**
     * Each call consumes the items that belong to the current group and leaves the first
     * non-matching item as the next group's first. Call it once per getFirstItemInGroup.
     */
    public ListItem getLastItemInGroup()
    {
        ListItem lastItem = _firstItemInGroup;
        while (_iterator.hasNext())
        {
            ListItem item = (ListItem) _iterator.next(); 
            // Each item is compared with the group's first item, not with the previous item.
            if (_criteria.similar(_firstItemInGroup, item))
            {
                lastItem = item;
            }
            else
            {
                _firstItemInGroup = item;
                return lastItem;
            }
        }
        // A null first item marks the end. For the items A, A, B the groups are A..A and B..B,
        // then null.
        _firstItemInGroup = null;
        return lastItem;
    }
}
