/*
 * Models one node of a Tree. A node is either a plain node, with its own unique id, node id,
 * description, level, parent and sequence, or a wrapper around an ElementItem, and the
 * isElementItem flag decides which of these fields count. equals and hashCode give a node its
 * identity from its tree plus either its unique id or its element item. compareTo and the four
 * nested comparators each order nodes differently. Display text, masking and validation all read
 * the TreeLevel that getTreeLevel finds in the tree from levelNo. Notes are kept per version and
 * year in a vector that is created on first use, and the cached isNotes result only changes when
 * setNotesFlag runs again.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.RangeItem;
import com.zalvorio.ClientServer.Interfaces.Searchable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.text.MaskFormatter;

/**
 * Comparable is implemented raw, so compareTo accepts any Object and answers -1 for anything that
 * is not a TreeNode.
 */
public class TreeNode implements Serializable, XMLConvert, Comparable, ConvertStringArray, RangeItem, Searchable {

    private static final long serialVersionUID = 50000L;
    // persisted fields
    private Tree tree;
    /**
     * Plain nodes are told apart by this id. The element-item constructor and cloneStripped set it
     * to 0 for element-item nodes.
     */
    private int nodeUniqueId = 0;
    /**
     * Selects which identity counts in equals, hashCode, compareTo and the comparators: the unique
     * id for plain nodes, elementItem for wrapped items.
     */
    private boolean isElementItem = false;
    private ElementItem elementItem;
    private String nodeId = "";
    private String nodeDescription = "";
    /**
     * Looked up in the tree's level list by getTreeLevel. A negative value makes that lookup
     * return null, and so does a number the tree has no level for.
     */
    private int levelNo = 1;
    private int seqWithinParent = 0;
    /**
     * After the tree, this is the first key compareTo uses, so children of the same parent sort
     * next to each other.
     */
    private int parentUniqueId = 0;
    private boolean changed = false;
    private boolean isHighlighted = false;
    private Vector<TreeNodeNote> notes;
    private boolean notesChanged = false;
    private TreeNodeNote currentNote = null;
    // convenience fields
    private boolean wrappedElementItem = false;
    /**
     * Read here only by TreePositionComparator. Nothing in this class sets it apart from its
     * setter.
     */
    private int seqWithinTree = 0;
    private boolean attached = false;
    /**
     * A cached answer for isNotes. It stays as it is until setNotesFlag is called again.
     */
    private boolean validnotes = false;
    // place holder
    public static final TreeNode placeHolderTreeNode = new TreeNode(new Tree(""), -1);

    //CONSTRUCTORS
    public TreeNode(Tree tree, int nodeUniqueId) {
        this.tree = tree;
        this.nodeUniqueId = nodeUniqueId;
    }

    /**
     * Element-item node: its unique id is 0 and its identity comes from the wrapped ElementItem.
     */
    public TreeNode(Tree tree, ElementItem elementItem) {
        this.tree = tree;
        this.nodeUniqueId = 0;
        this.elementItem = elementItem;
        this.isElementItem = true;
    }

    //CLASS METHODS
    public TreeLevel getTreeLevel() {
        if (levelNo < 0) {
            return null;
        }
        TreeLevel tl = new TreeLevel(tree, levelNo);
        int i = tree.getLevels().indexOf(tl);
        if (i < 0) {
            return null;
        }
        return tree.getLevels().elementAt(i);
    }

    /**
     * Always false for element items, and false when no level can be found. Otherwise the level
     * decides whether nodes at this depth carry a node id.
     */
    public boolean isNodeId() {
        if (isElementItem()) {
            return false;
        }
        TreeLevel tl = getTreeLevel();
        if (tl == null) {
            return false;
        }
        return tl.isNodeId();
    }

    @Override
    public int compareTo( Object o) {

        if (!(o instanceof TreeNode)) {
            return -1;
        }
        TreeNode in = (TreeNode) o;
        int i = getTree().compareTo( in.getTree());
        if (i != 0) {
            return i;
        }
        if (equals( in)) {
            return 0;
        }


        if (getParentUniqueId() > in.getParentUniqueId()) {
            return 1;
        }
        if (getParentUniqueId() < in.getParentUniqueId()) {
            return -1;
        }

        if (!isElementItem() && in.isElementItem()) {
            return -1;
        }
        if (isElementItem() && !in.isElementItem()) {
            return 1;
        }
        if (isElementItem() && in.isElementItem()) {
            return getElementItem().compareTo( in.getElementItem());
        }

        if (getSeqWithinParent() > in.getSeqWithinParent()) {
            return 1;
        }
        if (getSeqWithinParent() < in.getSeqWithinParent()) {
            return -1;
        }

        if (isNodeId() && in.isNodeId()) {
            if (!getNodeId().equals(in.getNodeId())) {
                return getNodeId().compareTo(in.getNodeId());
            }
        }

        if (!getNodeDescription().equals(in.getNodeDescription())) {
            return getNodeDescription().compareTo(in.getNodeDescription());
        }

        if (getNodeUniqueId() > in.getNodeUniqueId()) {
            return 1;
        }
        if (getNodeUniqueId() < in.getNodeUniqueId()) {
            return -1;
        }

        return 0;
    }

    /**
     * Unlike compareTo, element items come first here, then nodes are ordered by tree and unique
     * id. Two element-item nodes in the same tree that both keep the constructor's id 0 compare as
     * 0.
     */
    public static class NodeOnlyComparator implements Comparator {

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        @Override
        public int compare( Object o1,  Object o2) {
            if (!(o1 instanceof TreeNode) || !(o2 instanceof TreeNode)) {
                return -1;
            }
            TreeNode tn1 = (TreeNode) o1;
            TreeNode tn2 = (TreeNode) o2;
            if (tn1.isElementItem() && !tn2.isElementItem()) {
                return -1;
            }
            if (!tn1.isElementItem() && tn2.isElementItem()) {
                return 1;
            }
            int i = tn1.getTree().compareTo(tn2.getTree());
            if (i != 0) {
                return i;
            }

            if (tn1.getNodeUniqueId() > tn2.getNodeUniqueId()) {
                return 1;
            }
            if (tn1.getNodeUniqueId() < tn2.getNodeUniqueId()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Same outer order as NodeOnlyComparator, but two element items are compared by their items.
     * ElementItem.NaturalSort is used when both elements enable display reordering, and
     * ElementItem.compareTo otherwise.
     */
    public static class NodeItemComparator implements Comparator {

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        @Override
        public int compare( Object o1,  Object o2) {
            if (!(o1 instanceof TreeNode) || !(o2 instanceof TreeNode)) {
                return -1;
            }
            TreeNode tn1 = (TreeNode) o1;
            TreeNode tn2 = (TreeNode) o2;
            if (tn1.isElementItem() && !tn2.isElementItem()) {
                return -1;
            }
            if (!tn1.isElementItem() && tn2.isElementItem()) {
                return 1;
            }
            int i = tn1.getTree().compareTo(tn2.getTree());
            if (i != 0) {
                return i;
            }

            if (tn1.isElementItem() && tn2.isElementItem()) {
                if (tn1.getElementItem().getElement().isEnableDisplayReordering() && tn2.getElementItem().getElement().isEnableDisplayReordering()) {
                    return new ElementItem.NaturalSort().compare(tn1.getElementItem(), tn2.getElementItem());
                } else {
                    return tn1.getElementItem().compareTo(tn2.getElementItem());
                }
            }

            if (tn1.getNodeUniqueId() > tn2.getNodeUniqueId()) {
                return 1;
            }
            if (tn1.getNodeUniqueId() < tn2.getNodeUniqueId()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Orders nodes by their position in the whole tree. Example: seqWithinTree 3 against 7 gives
     * -4, so the first node comes first.
     */
    public static class TreePositionComparator implements Comparator {

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        @Override
        public int compare( Object o1,  Object o2) {
            if (!(o1 instanceof TreeNode) || !(o2 instanceof TreeNode)) {
                return -1;
            }
            TreeNode tn1 = (TreeNode) o1;
            TreeNode tn2 = (TreeNode) o2;
            return tn1.getSeqWithinTree() - tn2.getSeqWithinTree();
        }
    }

    /**
     * Element items come first. Two plain nodes on node-id levels compare by trimmed node id, two
     * element items by their item strings, and any other pair by unique id difference. The tree is
     * not compared here.
     */
    public static class NodeIdComparator implements Comparator {

        @Override
        public int compare( Object o1,  Object o2) {
            if (!(o1 instanceof TreeNode) || !(o2 instanceof TreeNode)) {
                return -1;
            }
            TreeNode tn1 = (TreeNode) o1;
            TreeNode tn2 = (TreeNode) o2;
            if (tn1.isElementItem() && !tn2.isElementItem()) {
                return -1;
            }
            if (!tn1.isElementItem() && tn2.isElementItem()) {
                return 1;
            }
            if (tn1.isNodeId() && tn2.isNodeId()) {
                return tn1.getNodeId().compareTo(tn2.getNodeId());
            }
            if (tn1.isElementItem() && tn2.isElementItem()) {
                return tn1.getElementItem().getItem().compareTo(tn2.getElementItem().getItem());
            }
            return tn1.getNodeUniqueId() - tn2.getNodeUniqueId();
        }
    }

    @Override
    public boolean equals( Object o) {
        if (!(o instanceof TreeNode)) {
            return false;
        }
        TreeNode in = (TreeNode) o;
        if (!getTree().equals(in.getTree())) {
            return false;
        }
        if (!isElementItem() && !in.isElementItem()) {
            if (getNodeUniqueId() == in.getNodeUniqueId()) {
                return true;
            }
            return false;
        }

        if (isElementItem() && in.isElementItem()) {
            if (getElementItem().equals(in.getElementItem())) {
                return true;
            }
            return false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Plain nodes hash by unique id, element items by their ElementItem, as equals compares.
        if (isElementItem()) {
            return getElementItem().hashCode();
        }
        return getNodeUniqueId();
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML( String xml) {
        return false;
    }

    @Override
    public String[] toStringArray() {
        if (isElementItem()) {
            return getElementItem().toStringArray();
        } else {
            TreeLevel tl = getTreeLevel();
            if (tl != null && tl.isNodeId()) {
                String[] sa = new String[2];
                sa[0] = getMaskedNodeId();
                sa[1] = getNodeDescription();
                return sa;
            } else {
                String[] sa = new String[1];
                sa[0] = getNodeDescription();
                return sa;
            }
        }
    }

    @Override
    public String toString() {
        String[] sa = toStringArray();
        if (sa.length == 1) {
            return sa[0];
        }
        if (sa.length == 2) {
            return sa[0] + " " + sa[1];
        }
        return "";
    }

    //GETTER & SETTER METHODS
    public Tree getTree() {
        return tree;
    }

    public int getNodeUniqueId() {
        return nodeUniqueId;
    }

    /**
     * @param nodeUniqueId the nodeUniqueId to set
     */
    public void setNodeUniqueId( int nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

    public boolean isElementItem() {
        return isElementItem;
    }

    public void setIsElementItem( boolean isElementItem) {
        this.isElementItem = isElementItem;
    }

    public ElementItem getElementItem() {
        // Creates a blank ElementItem on first call, so this never returns null. Calling it on a
        // plain node therefore also fills the field.
        if (elementItem == null) {
            elementItem = new ElementItem(new Element(" "), " ");
        }
        return elementItem;
    }

    public void setElementItem( ElementItem elementItem) {
        this.elementItem = elementItem;
    }

    public String getNodeId() {
        // The setter stores the raw value, and trimming is applied on every read. Comparisons,
        // length checks and masking all see the trimmed id.
        return nodeId.trim();
    }

    @Override
    public String getMaskedItem() {
        return getMaskedNodeId();
    }

    public String getMaskedNodeId() {
        return getMaskedNodeId(true);
    }

    /**
     * For plain nodes: no level gives the raw id, a level without ids gives "", an unmasked level
     * gives the raw id, and otherwise the id is run through the level's mask. When
     * stripTrailingLiterals is true, trailing mask literals are removed afterwards. Element items
     * delegate, passing false as the first argument.
     */
    public String getMaskedNodeId( boolean stripTrailingLiterals) {
        TreeLevel tl = getTreeLevel();
        if (!isElementItem()) {
            if (tl == null) {
                return getNodeId();
            }
            if (!tl.isNodeId()) {
                return "";
            }
            if (!tl.isMasked()) {
                return getNodeId();
            }
            String mtn = CommonUtilities.getMaskedString(getNodeId(), tl.getMask());
            if (!stripTrailingLiterals) {
                return mtn;
            } else {
                return CommonUtilities.stripTrailingMaskLiterals(mtn, tl.getMask());
            }
        } else {
            return getElementItem().getMaskedElementItem(false, stripTrailingLiterals);
        }
    }

    public void setNodeId( String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeDescription() {
        return nodeDescription.trim();
    }

    public void setNodeDescription( String nodeDescription) {
        this.nodeDescription = nodeDescription;
    }

    public int getLevelNo() {
        return levelNo;
    }

    public void setLevelNo( int levelNo) {
        this.levelNo = levelNo;
    }

    public int getSeqWithinParent() {
        return seqWithinParent;
    }

    public void setSeqWithinParent( int seqWithinParent) {
        this.seqWithinParent = seqWithinParent;
    }

    public int getParentUniqueId() {
        return parentUniqueId;
    }

    public void setParentUniqueId( int parentUniqueId) {
        this.parentUniqueId = parentUniqueId;
    }

    public Vector<TreeNodeNote> getTreeNotes() {
        if (notes == null) {
            notes = new Vector<TreeNodeNote>();
        }
        return notes;
    }

    public void setTreeNotes( Vector<TreeNodeNote> treeNotes) {
        this.notes = treeNotes;
    }

    public boolean isNotesChanged() {
        return notesChanged;
    }

    public void setNotesChanged( boolean notesChanged) {
        this.notesChanged = notesChanged;
    }

    public TreeNodeNote getCurrentNote() { return currentNote;}

    public void setCurrentNote(TreeNodeNote n) {
        currentNote = n;
    }

    /**
     * Makes a probe note with empty text and looks it up with indexOf, so the match follows
     * TreeNodeNote.equals. If the probe equals the current note nothing changes. If no stored note
     * matches, the probe itself is appended and becomes current; otherwise the stored note becomes
     * current.
     */
    public void setCurrentNote(Version version, Year year) {
        TreeNodeNote n = new TreeNodeNote(this, version, year, "");
        if (n.equals(currentNote)) {
            return;
        }
        int i = getTreeNotes().indexOf(n);
        if (i < 0) {
            getTreeNotes().addElement(n);
            currentNote = n;
        } else {
            currentNote = getTreeNotes().elementAt(i);
        }
    }


    /**
     * Uses the same probe lookup as setCurrentNote but never adds a note, returning null when no
     * match exists.
     */
    public TreeNodeNote findNote(Version version, Year year) {
        TreeNodeNote n = new TreeNodeNote(this, version, year, "");
        int i = getTreeNotes().indexOf(n);
        if (i < 0) {
            return null;
        } else {
            return getTreeNotes().elementAt(i);
        }
    }

    /**
     * Points every note back at this node so that the notes and the node stay linked after the
     * tree changes.
     */
    public void setTree( Tree tree) {
        this.tree = tree;
        for (TreeNodeNote note : getTreeNotes()) {
            note.setTreeNode(this);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged( boolean changed) {
        this.changed = changed;
    }

    public boolean edit(  StringBuffer errors) {
        return true;
    }

    /**
     * Checks a node before it is saved. On node-id levels the trimmed id must fit the level's min
     * and max length and, if masked, be accepted by the mask. Other plain nodes need a non-blank
     * description. Element items always pass. Example: with min 2 and max 4, id "12345" fails.
     */
    public boolean editNode() {
        if (!isElementItem() && isNodeId()) {

            TreeLevel tl = getTreeLevel();
            if (tl == null) {
                return false;
            }

            if (getNodeId().length() < getTreeLevel().getNodeIdMinLength()) {
                return false;
            }
            if (getNodeId().length() > getTreeLevel().getNodeIdMaxLength()) {
                return false;

            }
            // A MaskFormatter built with setValueContainsLiteralCharacters(false) treats the id as
            // holding only the placeholder characters. valueToString throws when the id does not
            // fit, and an unparsable mask is caught here the same way.
            if (tl.isMasked()) {
                try {
                    MaskFormatter mf = new MaskFormatter(tl.getMask().trim());
                    mf.setValueContainsLiteralCharacters(false);
                    mf.valueToString(getNodeId());
                } catch ( Exception ex) {
                    return false;
                }
            }
        }
        if (!isElementItem() && !isNodeId()) {
            if (getNodeDescription().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted( boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    /**
     * Builds a new vector holding each note's clone, so the returned list is separate from this
     * node's vector.
     */
    public Vector<TreeNodeNote> cloneNotes() {
        Vector<TreeNodeNote> nv = new Vector<TreeNodeNote>();
        for (TreeNodeNote note : getTreeNotes()) {
            nv.addElement( note.clone());
        }

        return nv;
    }

    @Override
    public String getDescription() {
        if (!isElementItem()) {
            return getNodeDescription();
        } else {
            return getElementItem().getDescription();
        }
    }

    @Override
    public String getItem() {
        if (!isElementItem()) {
            return getNodeId();
        } else {
            return getElementItem().getElementItem();
        }
    }

    /*
    (non-Javadoc)
     * @see com.zalvorio.ClientServer.Interfaces.Searchable#isMatch(java.lang.String, boolean, boolean)
     */
    @Override
    public boolean isMatch(String searchString, boolean isCaseSensitive, boolean isStartsWith) {
        // Element items delegate. A plain node on a node-id level is matched against its raw id,
        // masked id and description, and any other plain node against its description only.
        // Case-insensitive search upper-cases both sides first. Example: "sal" matches description
        // "Sales" as a substring, but not as a prefix of id "100".
        if (isElementItem) {
            return getElementItem().isMatch(searchString, isCaseSensitive, isStartsWith);
        }
        String ss = searchString;
        Vector<String> comparisons = new Vector<String>();
        if (getTreeLevel() != null && getTreeLevel().isNodeId()) {
            comparisons.addElement(getNodeId());
            comparisons.addElement(getMaskedNodeId());
            comparisons.addElement(getNodeDescription());
        } else {
            comparisons.addElement(getNodeDescription());
        }
        if (!isCaseSensitive) {
            ss = ss.toUpperCase();
            // setElementAt only replaces an entry in place, so the for-each loop goes on without a
            // ConcurrentModificationException, and i follows the loop's position.
            int i = 0;
            for (String s : comparisons) {
                comparisons.setElementAt(s.toUpperCase(), i);
                i++;
            }
        }
        for (String s : comparisons) {
            if ((isStartsWith && s.startsWith(ss)) || (!isStartsWith && s.indexOf(ss) >= 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the node into the given cloned tree. An element item gets a stripped clone of its
     * item rebound to the supplied element and has its unique id reset to 0, while a plain node
     * gets a blank item. Id and description are copied trimmed. Notes are rebuilt with the new
     * node as owner, and setNotesFlag then recomputes the flag. Highlight, wrap, attachment, tree
     * position and current note are not copied.
     */
    public TreeNode cloneStripped( Tree cloned_tree,  Element cloned_element_of_related_item) {
        TreeNode tn = new TreeNode(cloned_tree, nodeUniqueId);
        tn.setIsElementItem(isElementItem());
        if (isElementItem()) {
            ElementItem ei = getElementItem().cloneStripped();
            ei.setElement(cloned_element_of_related_item);
            tn.setElementItem(ei);
            tn.setNodeUniqueId(0);
        } else {
            tn.setElementItem(new ElementItem(new Element(" "), " "));
        }
        tn.setNodeId(getNodeId());
        tn.setNodeDescription(getNodeDescription());
        tn.setLevelNo(getLevelNo());
        tn.setSeqWithinParent(getSeqWithinParent());
        tn.setParentUniqueId(getParentUniqueId());
        tn.setChanged(isChanged());
        tn.setNotesChanged(isNotesChanged());
        for (TreeNodeNote note : getTreeNotes()) {
            TreeNodeNote nn = new TreeNodeNote(tn, note.getVersion(), note.getYear(), note.getNote());
            tn.getTreeNotes().addElement(nn);
        }
        tn.setNotesFlag();
        return tn;
    }

    /**
     * Clones the tree and, for element items, the element, then empties the copied notes after the
     * two-argument clone has run.
     */
    public TreeNode cloneStripped() {
        Element e = new Element(" ");
        if (isElementItem()) {
            e = getElementItem().getElement().cloneStripped();
        }
        TreeNode out = cloneStripped(tree.cloneStripped(), e);
        out.getTreeNotes().removeAllElements();
        return out;
    }

    public static TreeNode getPlaceHolder() {
        return new TreeNode(new Tree(""), 0);
    }

    public boolean isWrappedElementItem() {
        return wrappedElementItem;
    }

    public void setWrappedElementItem( boolean wrappedElementItem) {
        this.wrappedElementItem = wrappedElementItem;
    }

    public int getSeqWithinTree() {
        return seqWithinTree;
    }

    public void setSeqWithinTree( int seqWithinTree) {
        this.seqWithinTree = seqWithinTree;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached( boolean attached) {
        this.attached = attached;
    }

    /**
     * Clears the flag first, then sets it on the first note that reports itself valid. No notes,
     * or no valid note, leaves it false.
     */
    public void setNotesFlag() {
        validnotes = false;

        if (getTreeNotes() == null || getTreeNotes().isEmpty()) {
            return;
        }

        for (TreeNodeNote note : getTreeNotes()) {
            if (note.isNoteValid()) {
                validnotes = true;
                return;
            }
        }

    }

    public boolean isNotes() { return validnotes;}

    /**
     * Returns a new sorted list of notes that are valid and whose version and year are both among
     * the tree's versions and years for notes. The list is empty when no note qualifies.
     */
    public List<TreeNodeNote> getValidNotes() {
        List<TreeNodeNote> validNotes = new ArrayList<TreeNodeNote>();

        if (getTreeNotes() == null || getTreeNotes().isEmpty()) {
            return validNotes;
        }

        for (TreeNodeNote note : getTreeNotes()) {
            if (note.isNoteValid() && getTree().getVersionsForNotes().contains(note.getVersion())
                    && getTree().getYearsForNotes().contains(note.getYear())) {
                validNotes.add(note);
            }

        }

        Collections.sort(validNotes);
        return validNotes;
    }
}
