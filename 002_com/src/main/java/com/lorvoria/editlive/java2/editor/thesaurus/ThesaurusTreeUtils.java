package com.lorvoria.editlive.java2.editor.thesaurus;

import com.lorvoria.editlive.languages.Languages;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds thesaurus tree nodes whose children are filled lazily, using a single "LorvoriaNullNode"
 * child as the marker for a node that has not been looked up yet.
 */
public class ThesaurusTreeUtils {

    public final static String NOT_FOUND =       Languages.getString(1448);

    public static void populateNodeWithSynonyms(DefaultMutableTreeNode node) {
	List lookupList;
	// Only the null user object falls back to an empty list; a null node still reaches
	// removeAllChildren below and throws.
	if (node != null && node.getUserObject() != null) {
	    lookupList = EThesaurus.getInstance().lookupWord(node.getUserObject());
	} else {
	    lookupList = Collections.EMPTY_LIST;
	}
	// Existing children are cleared first, so calling this again replaces the synonyms instead of
	// appending them.
	node.removeAllChildren();
	for (Iterator i = lookupList.iterator(); i.hasNext();) {
	    Object word = i.next();
	    DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(word);
	    // placeholder child so the node can be expanded and looked up lazily
	    if (!word.toString().equals(NOT_FOUND))
		subNode.add(new DefaultMutableTreeNode("LorvoriaNullNode"));
	    node.add(subNode);
	}
    }
    
    public static boolean isFakeSubList(DefaultMutableTreeNode node) {
	// True only for exactly one child whose text equals the marker; a node with real synonyms, or
	// with no children, is false.
	return node.getChildCount() == 1 && ((DefaultMutableTreeNode)node.getChildAt(0)).toString().equals("LorvoriaNullNode");
    
    }
}
