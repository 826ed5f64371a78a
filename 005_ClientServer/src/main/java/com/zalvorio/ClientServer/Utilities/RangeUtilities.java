/*
 * Decides whether element items or tree nodes fall inside a list of ranges. Each range is either a
 * from/to pair compared as trimmed strings or a wildcard pattern turned into a regular expression.
 * The list filters call the single-entry tests once per entry and keep matches in their input
 * order. A natural-account element item must also pass the range's account-type check.
 */
package com.zalvorio.ClientServer.Utilities;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;

import java.util.List;
import java.util.Vector;

public class RangeUtilities {

    public static Vector<ElementItem> getElementItemsInRange(Vector<ElementItem> items, Vector<Range> ranges) {
        Vector<ElementItem> out = new Vector<ElementItem>();
        for (ElementItem item : items) {
            if (RangeUtilities.isElementItemInRange(item, ranges)) {
                out.addElement(item);
            }
        }
        return out;
    }

    public static boolean isElementItemInRange(ElementItem item, Range range) {
        Vector<Range> ranges = new Vector<Range>();
        ranges.add(range);
        return RangeUtilities.isElementItemInRange(item, ranges);
    }

    /**
     * Returns true on the first range that both contains the item and, for a natural-account item,
     * has type "N/A" or the item's own type. A range that contains the item but fails the type
     * check lets the loop go on to the next range.
     */
    public static boolean isElementItemInRange(ElementItem item, List<Range> ranges) {
        if (ranges == null || ranges.size() == 0 || item == null) {
            return false;
        }

        for (Range range : ranges) {
            boolean withinRange = false;
            if (!range.isWildcard()) {
                if (item.getElement().isNaturalAccount() &&
                    range.getFromRange().trim().length() == 0 &&
                    range.getToRange().trim().length() == 0) {
                    withinRange = true;
                }
                else {

                    // Bounds are inclusive and compared lexicographically, so with from "1000" and
                    // to "1999" both "1500" and "15" fall inside, while "2" does not.
                    if (item.getElementItem().trim().compareTo(range.getFromRange().trim()) >= 0 &&
                        item.getElementItem().trim().compareTo(range.getToRange().trim()) <= 0) {
                        withinRange = true;
                    }
                }
            }
            else {
                try {
                    // "?" becomes one character and "*" any run of characters, so "4*" matches
                    // "4100". Other regex characters pass through unchanged, matches needs the
                    // whole id to fit, and a pattern that fails to compile counts as no match.
                    String regex = range.getWildCard().replace("?", ".").replace("*", ".*").trim();
                    withinRange = item.getElementItem().trim().matches(regex);
                }
                catch (Exception ex) {
                    withinRange = false;
                }
            }
            if (withinRange) {
                if (!item.getElement().isNaturalAccount()) {
                    return true;
                }
                else {
                    if (range.getNatAccountType().equals("N/A")) {
                        return true;
                    }
                    if (range.getNatAccountType().equals(item.getNatAccountType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static Vector<TreeNode> getTreeNodesInRange(Vector<TreeNode> nodes, Vector<Range> ranges) {
        Vector<TreeNode> out = new Vector<TreeNode>();
        for (TreeNode node : nodes) {
            if (RangeUtilities.isTreeNodeInRange(node, ranges)) {
                out.addElement(node);
            }
        }
        return out;
    }

    public static boolean isTreeNodeInRange(TreeNode node, Vector<Range> ranges) {
        if (ranges == null || ranges.size() == 0) {
            return false;
        }

        // A blank node id never matches, even against a wildcard of "*" whose ".*" would accept
        // it.
        if (node.getNodeId().trim().length() == 0) {
            return false;
        }
        //note that we don't support natural account ranges on trees
        for (Range range : ranges) {
            if (!range.isWildcard()) {
                if (node.getNodeId().trim().compareTo(range.getFromRange().trim()) >= 0 &&
                    node.getNodeId().trim().compareTo(range.getToRange().trim()) <= 0) {
                    return true;
                }
            }
            else {
                try {
                    String regex = range.getWildCard().replace("?", ".").replace("*", ".*").trim();
                    if (node.getNodeId().trim().matches(regex)) {
                        return true;
                    }
                }
                catch (Exception ex) {
                    //continue
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list of copies. Any range whose clone throws CloneNotSupportedException is
     * left out after its stack trace is printed.
     */
    public static List<Range> cloneRanges(List<Range> elementRanges) {
        Vector<Range> ranges = new Vector<Range>();

        for (Range range : elementRanges) {
            try {
                ranges.add(range.clone());
            }
            catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }
        }

        return ranges;
    }

}
