package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.Copyable;
import com.mirafen.util.TypeToken;

import java.util.Arrays;

/**
 * An R-tree of rectangular items which pools its nodes, leaves and iterators.
 */
public class RTree extends BufferBase implements Copyable {

    /**
     * The item type for nodes in the tree
     *
     */
    static final Item.EType nodeType = new Item.EType();

    /**
     * The item type for leaves in the tree
     *
     */
    static final Item.EType leafType = new Item.EType();

    /**
     * The minimum number of children within a node
     */
    int minFill;

    /**
     * The maximum number of children within a node
     */
    int maxFill;

    /**
     * Nonzero while a split is in progress
     */
    short splitDepth;

    /**
     * Nonzero while a condense is in progress
     */
    short condenseDepth;

    /**
     * The root node of the tree
     */
    Node root;

    /**
     * The height of the tree
     */
    int height;

    /**
     * The number of items in the tree
     */
    int count;

    /**
     * The number of iterators currently open
     */
    int openIterators;

    private boolean clear;

    private boolean clone;

    RTree.Iterator iteratorPool;
    Node nodePool;
    Leaf leafPool;

    @Override
    public void clear() {
        clear(true);
    }

    public void deepClear() {
        throw new UnsupportedOperationException();
    }



    /**
     * Empties the tree, optionally notifying the removed items
     */
    public void clear(boolean sendNotification) {
        // The whole tree is cleared, with optional rtOnRemove on each item. Then the root is
        // released and replaced by an empty leaf of height 1.
        root.clear(sendNotification);
        root.release();
        root = newLeaf(null);
        height = 1;
        count = 0;
    }

    public void preallocateForCopy(BufferKey source, CopyContext sci) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void copy(BufferKey source, CopyContext si) {
        throw new UnsupportedOperationException();
    }

    public void shallowCopy(BufferKey source,CopyContext si)
    {
        RTree st = (RTree) source;

        // This is read later by clear() and copyFrom(). On an undo save, the leaves record their
        // source children in undoItems.
        clear = si != null && si.isUndoSave();
        clone = false;
        // Items that are cleared away are notified, except during an undo.
        clear(!si.isUndo());
        minFill = st.minFill;
        maxFill = st.maxFill;
        height = st.height;
        count = st.count;

        root.release();
        // The new root is the same kind as the source root, so copyFrom() dispatches to Leaf or
        // Node.
        root = st.root.asLeaf() != null ? newLeaf(null) : newNode(null);
        root.copyFrom(st.root, si);
    }

    public void directCopy(BufferKey source,CopyContext si)
    {
        RTree st = (RTree) source;

        clear = si != null && si.isUndoSave();
        clone = false;

        // Items are not notified when copying directly
        clear(false);

        minFill = st.minFill;
        maxFill = st.maxFill;
        height = st.height;
        count = st.count;

        root.release();
        root = st.root.asLeaf() != null ? newLeaf(null) : newNode(null);
        root.directCopy(st.root, si);
    }

    public int getItemCount() {
        return count;
    }

    /**
     * Creates a new item of the same type as the specified item and populates its internal data via standard methods
     *
     * @param item is the source object that will be cloned
     * @return the cloned copy of the specified item
     */
    protected Item copyItem(Item item, CopyContext si) {
        return (Item) item.clone(si);
    }

    /**
     * Constructs a new instance with a default minFill of 4 and a maxFill of 20
     */
    public RTree() {
        // Nodes may hold between 4 and 20 children.
        this(4, 20);
    }


    /**
     * Constructs a new instance with the given minimum and maximum fill levels
     */
    public RTree(int minFill, int maxFill) {
        this.minFill = minFill;
        this.maxFill = maxFill;

        resetRoot();
    }

    /// Cloning constructor
    protected RTree(RTree st, CopyContext si) {
        // The cloning constructor starts with an empty leaf root. A shallow or direct copy then
        // fills it.
        super(st,si);
        resetRoot();
        clone = true;
        clear = si != null && si.isUndoSave();
    }

    private void resetRoot() {
        root = newLeaf(null);
        height = 1;
        count = 0;
    }

    @Override
    public CloneableNode newInstance(CopyContext si) {
        return new RTree(this,si);
    }

    public final CloneableNode deepNewInstance(CopyContext si) {
        // preallocateForCopy is called right after creation, before any copy.
        RTree clone = (RTree) newInstance(si);
        clone.preallocateForCopy(this, si);
        return clone;
    }



    public BufferKey shallowClone(CopyContext si) {
        RTree obj = (RTree) newInstance(si);
        obj.shallowCopy(this,si);
        return obj;
    }

    public BufferKey directClone(CopyContext si) {
        RTree obj = (RTree) newInstance(si);
        obj.directCopy(this,si);
        return obj;
    }

    /**
     * Synchronized so that concurrent opens and closes keep the counter consistent.
     */
    void iteratorOpened() {
        synchronized (this) {
            openIterators++;
        }
    }

    void iteratorClosed() {
        synchronized (this) {
            openIterators--;
        }
    }


    /**
     * Queries the tree for the first item of the specified type intersecting the specified rectangle
     *
     * @param left   coordinate
     * @param top    coordinate
     * @param right  coordinate
     * @param bottom coordinate
     * @return the first matching item, or null if the rectangle does not intersect any items
     */
    public Item findItem(long left, long top, long right, long bottom, Item.EType itemType) {
        // Uses a pooled iterator and returns it to the pool at once, so only the first match is
        // kept.
        Iterator i = getIterator(itemType, left, top, right, bottom);
        Item item = i.getNext();
        i.release();
        return item;
    }

    /**
     * Inserts the specified item into the tree
     *
     * @param item the item to insert
     */
    public void insert(Item item) {
        root.findLeafFor(item).insertItem(item);
        ++count;
    }

    /**
     * Grows the root by making a new root and adding oldRoot and node as children
     *
     * @param node to add to the root
     */
    void growRoot(Node node) {
        // The old root and the split-off sibling become the two children of a fresh root, so the
        // height goes up by one.
        Node oldRoot = root;
        root = newNode(null);
        root.makeChild(oldRoot);
        root.makeChild(node);
        ++height;
    }

    /**
     * Deletes an item from the tree
     *
     * @param item the item to delete
     */
    public void delete(Item item) {
        // If the item is not found, the tree and count are left unchanged.
        Leaf leaf = root.findLeaf(item);
        if (leaf != null) {
            leaf.removeChild(item);
            // Condensing runs from the leaf up to the root before shrink(), so the root's child
            // count is final when shrink() checks it.
            leaf.condense();
            shrink();
            --count;
        }
    }

    /**
     * Shrinks the tree
     */
    @Override
    public void shrink() {
        // A non-leaf root with a single child adds a level for nothing, so that child is promoted
        // to root. Only one level is removed per call.
        if (root.count == 1 && root.asLeaf() == null) {
            Node node = root;
            // The child of a non-leaf root is a node, so rtGetNode() returns it.
            root = root.children[0].rtGetNode();
            // The old root is cleared shallowly, which leaves its promoted child attached to the
            // tree.
            root.setParent(null);
            --height;
            node.shallowClear();
            node.release();
        }
    }

    /**
     * Returns an iterator over all items in the tree
     *
     * @return an iterator over all items in the tree
     */
    public Iterator getIterator() {
        return getIterator(null);
    }

    /**
     * Returns an iterator over items of a particular type within this tree
     *
     * @param itemType to iterate over.
     * @return an iterator over all items of the given type
     */
    public Iterator getIterator(Item.EType itemType) {
        Iterator i = null;
        if (iteratorPool == null)
            i = new Iterator(this);
        else {
            i = iteratorPool;
            iteratorPool = iteratorPool.nextFree;
        }

        // In NONE mode the rectangles are ignored, so zeros are passed.
        i.configure(itemType, BaseIterator.ITERATOR_MODE_NONE,
                0, 0, 0, 0, // copy left, top, right, bottom
                0, 0, 0, 0); // fill left, top, right, bottom

        return i;
    }

    /**
     * Returns an iterator over items beneath a given rectangle
     *
     * @param itemType to iterate over.
     * @param left     coordinate
     * @param top      coordinate
     * @param right    coordinate
     * @param bottom   coordinate
     * @return an iterator over items beneath the given rectangle
     */
    public Iterator getIterator(Item.EType itemType, long left, long top, long right, long bottom) {
        Iterator i = null;
        if (iteratorPool == null)
            i = new Iterator(this);
        else {
            i = iteratorPool;
            iteratorPool = iteratorPool.nextFree;
        }

        i.configure(itemType, BaseIterator.ITERATOR_MODE_COPY,
                left, top, right, bottom, // copy left, top, right, bottom
                left, top, right, bottom); // fill left, top, right, bottom

        return i;
    }


    /**
     * Returns an iterator over items beneath a given rectangle, working on a copy of the tree
     *
     * @param itemType to iterate over.
     * @param left     coordinate
     * @param top      coordinate
     * @param right    coordinate
     * @param bottom   coordinate
     * @return an iterator over items beneath the given rectangle
     */
    public VolatileIterator getVolatileIterator(Item.EType itemType, long left, long top, long right, long bottom) {
        // A new tree copy is built on every call, so the cost grows with the size of the tree.
        VolatileIterator vi = new VolatileIterator(this);
        vi.configure(itemType, BaseIterator.ITERATOR_MODE_COPY,
                left, top, right, bottom, // copy left, top, right, bottom
                left, top, right, bottom); // fill left, top, right, bottom

        return vi;
    }

    /**
     * Returns an iterator over items intersecting the union of the copy and fill rectangles
     * and intersecting at least one of them
     *
     * @param itemType   to iterate over.
     * @param copyLeft   coordinate
     * @param copyTop    coordinate
     * @param copyRight  coordinate
     * @param copyBottom coordinate
     * @param fillLeft   coordinate
     * @param fillTop    coordinate
     * @param fillRight  coordinate
     * @param fillBottom coordinate
     * @return an iterator over the matching items
     */
    public Iterator getIterator(Item.EType itemType, long copyLeft, long copyTop, long copyRight, long copyBottom, long fillLeft, long fillTop, long fillRight, long fillBottom) {
        Iterator i = null;
        if (iteratorPool == null)
            i = new Iterator(this);
        else {
            i = iteratorPool;
            iteratorPool = iteratorPool.nextFree;
        }

        i.configure(itemType, BaseIterator.ITERATOR_MODE_BOTH,
                copyLeft, copyTop, copyRight, copyBottom, // copy left, top, right, bottom
                fillLeft, fillTop, fillRight, fillBottom); // fill left, top, right, bottom

        return i;
    }

    Node newNode(Node parent) {
        Node node = null;
        if (nodePool == null)
            node = new Node();
        else {
            node = nodePool;
            nodePool = node.getNextFree();
            node.setNextFree(null);
        }
        node.initNode(parent, maxFill);
        return node;
    }

    Leaf newLeaf(Node parent) {
        Leaf leaf = null;
        if (leafPool == null)
            leaf = new Leaf();
        else {
            leaf = leafPool;
            Node next = leaf.getNextFree();
            // The free list is chained through Node links, so the next entry is narrowed back to
            // Leaf. Only leaves are pushed onto leafPool, so the result is null only at the end of
            // the list.
            leafPool = (next != null) ? next.asLeaf() : null;
            leaf.setNextFree(null);
        }
        leaf.initNode(parent, maxFill);
        return leaf;
    }


    /// BaseIterator ===================================================================================================================

    /**
     * An R-Tree iterator
     * <p/>
     * <code>BaseIterator.ITERATOR_MODE_NONE</code>
     * no rectangles are evaluated, all tree elements are traversed.
     * <p/>
     * <code>BaseIterator.ITERATOR_MODE_COPY</code>
     * elements stored on the tree are tested against the copy rectangle to determine whether they intersect.
     * <p/>
     * <code>BaseIterator.ITERATOR_MODE_BOTH</code>
     * elements must intersect the union of the copy and fill rectangles and intersect either the copy or the fill rectangle.
     */
    static abstract public class BaseIterator {

        /**
         * No rectangle test
         */
        static final int ITERATOR_MODE_NONE = 0;

        /**
         * A test for an item having bounds which intersect a specified rectangle
         */
        static final int ITERATOR_MODE_COPY = 1;

        /**
         * A test for an item intersecting the combined rectangle and either the copy or the fill rectangle
         */
        static final int ITERATOR_MODE_BOTH = 2;


        /**
         * When not null only items of this type will be returned by the iterator
         */
        Item.EType itemType;

        /**
         * True if the itemType member field has been set and items will be checked against it as we iterate
         */
        boolean itemTypeFiltered;

        /**
         * The iterator mode
         */
        int mode;

        EmuRect copyRect = new EmuRect();
        EmuRect fillRect = new EmuRect();

        EmuRect combinedRect = new EmuRect();

        int[] childIndices;

        Item nextGet;

        protected abstract RTree getRTree();

        void configure(Item.EType itemType, int mode,
                       long copyLeft, long copyTop, long copyRight, long copyBottom,
                       long fillLeft, long fillTop, long fillRight, long fillBottom) {
            this.nextGet = null;

            this.itemType = itemType;
            this.itemTypeFiltered = itemType != null;

            this.mode = mode;
            copyRect.set(copyLeft, copyTop, copyRight, copyBottom);
            fillRect.set(fillLeft, fillTop, fillRight, fillBottom);

            if (mode == ITERATOR_MODE_BOTH) {
                combinedRect.copy(fillRect);
                combinedRect.union(copyRect);
            }

            // childIndices holds the resume position for each level. It grows in steps of 4 until
            // it covers the tree height. For example, height 6 with no array gives 8 slots, and an
            // existing 8-slot array is kept.
            int arraySize = childIndices != null ? childIndices.length : 0;
            if (arraySize < getRTree().height) {
                do
                    arraySize += 4;
                while (arraySize < getRTree().height);
                childIndices = new int[arraySize];
            }

            Arrays.fill(childIndices, 0);
            // The leaf level starts at -1 because the leaf scan pre-increments. Its first test is
            // then child 0. The inner levels start at 0, which the do/while loop in searchFrom
            // reads directly.
            childIndices[getRTree().height - 1] = -1;
        }

        /**
         * Returns the current item
         */
        public Item get() {
            return nextGet;
        }

        /**
         * Returns the next item matching the search criteria, or null when no more items remain
         */
        public Item getNext() {
            nextGet = searchFrom(getRTree().root, 0);
            return nextGet;
        }

        public boolean next() {
            return getNext() != null;
        }

        /**
         * Restores the start state while keeping the type and rectangles. For a pooled Iterator,
         * the open count is not raised again.
         */
        public void rewind() {
            configure(itemType, mode,
                    copyRect.left, copyRect.top, copyRect.right, copyRect.bottom,
                    fillRect.left, fillRect.top, fillRect.right, fillRect.bottom);
        }

        /**
         * Resumable depth-first search. childIndices[depth] holds the child where the last hit was
         * found, so each call carries on after the item it returned last time.
         */
        Item searchFrom(Node node, int depth) {
            // An empty tree has a root leaf with no children. Returning early here avoids reading
            // children[0] in the inner loop.
            if (getRTree().count == 0)
                return null;

            int nodeIndex = childIndices[depth];

            if (node.asLeaf() != null) {
                    // The pre-increment skips the item returned last time. From the -1 start it
                    // begins at child 0.
                    while (++nodeIndex < node.count) {
                        Item child = node.children[nodeIndex];

                        boolean testItem = true;
                        if (itemTypeFiltered)
                            testItem &= child.rtGetType() == itemType;

                        if (testItem)
                            switch (mode) {
                                case ITERATOR_MODE_COPY:
                                    testItem &= child.rtIntersects(copyRect);
                                    break;
                                case ITERATOR_MODE_BOTH:
                                    // The combined-rectangle test comes first and rejects quickly.
                                    // An item must also touch the copy or the fill rectangle, so
                                    // an item that lies only in the gap of the union is skipped.
                                    testItem &= child.rtIntersects(combinedRect) && (child.rtIntersects(copyRect) || child.rtIntersects(fillRect));
                                    break;
                            }

                            if (testItem) {
                                childIndices[depth] = nodeIndex;
                                return child;
                            }
                    }

                    // the next leaf visited starts again from its first child
                    childIndices[depth] = -1;
                    return null;
            }
            else {
                    do {
                        Item child = node.children[nodeIndex];

                        boolean testItem = true;
                        switch (mode) {
                            case ITERATOR_MODE_COPY:
                                testItem &= child.rtIntersects(copyRect);
                                break;
                            case ITERATOR_MODE_BOTH:
                                testItem &= child.rtIntersects(combinedRect) && (child.rtIntersects(copyRect) || child.rtIntersects(fillRect));
                                break;
                        }

                        if (testItem) {
                            // The inner levels store the index of the branch that produced the
                            // hit, without advancing it. The next call goes back down the same
                            // branch, and the leaf's own index moves on.
                            Item foundChild = searchFrom(child.rtGetNode(), depth + 1);
                            if (foundChild != null) {
                                childIndices[depth] = nodeIndex;
                                return foundChild;
                            }
                        }
                        ++nodeIndex;
                    } while (nodeIndex < node.count);
             }

            // Reset so the next visit to this node starts at child 0. When the root runs out, the
            // index is 0 again and the following call returns null.
            childIndices[depth] = 0;
            return null;
        }
    }

    public static final class Iterator extends BaseIterator {

        private final RTree owner;


        /**
         * A pointer to the next iterator in this iterator's pooled free list
         */
        Iterator nextFree;

        boolean counted = false;

        /**
         * Releases this iterator back to its parent pool.
         */
        public void release() {
            // The iterator goes back onto its tree's pool and takes one off the open count. Using
            // it after release() would share it with the next getIterator() caller.
            nextGet = null;
            nextFree = getRTree().iteratorPool;
            getRTree().iteratorPool = this;

            getRTree().iteratorClosed();
            counted = false;
        }

        @Override
        void configure(Item.EType itemType, int mode,
                       long copyLeft, long copyTop, long copyRight, long copyBottom,
                       long fillLeft, long fillTop, long fillRight, long fillBottom) {
            super.configure(itemType, mode, copyLeft, copyTop, copyRight, copyBottom, fillLeft, fillTop, fillRight, fillBottom);
            // counted makes sure that configure(), called again by rewind(), does not raise
            // openIterators a second time for the same iterator.
            if (!counted)
                getRTree().iteratorOpened();
            counted = true;
        }

        @Override
        protected RTree getRTree() {
            return owner;
        }

        Iterator(RTree owner) {
            this.owner = owner;
        }
    }

    /**
     * Volatile Iterators iterate over a direct copy of the tree
     */
    public static final class VolatileIterator extends BaseIterator {
        private RTree directCopy;

        @Override
        protected RTree getRTree() {
            return directCopy;
        }

        VolatileIterator(RTree originalTree) {
            this.directCopy = new RTree();
            directCopy.directCopy(originalTree, CopyContext.getCopyInfo());
        }
    }

    /// Interfaces ===================================================================================================================

    /**
     * The interface which a class must implement to be insertable into an <code>RTree</code>.
     */
    public static interface Item extends CloneableNode{

        /**
         * Fires a notification after the item has been added to an <code>RTree</code>
         */
        public void rtOnAdd(RTree tree);

        /**
         * Fires a notification after the item has been removed from an <code>RTree</code>
         */
        public void rtOnRemove(RTree tree);

        /**
         * Returns a reference to the item's node or null for no node
         */
        public Node rtGetNode();

        /**
         * Returns the type of this object
         */
        public EType rtGetType();

        /**
         * Computes the area of an item united with the argument
         *
         * @param otherObject the items whose area is to be considered when computing the area of the item
         * @return the area of the item united with the argument
         */
        public long rtGetUnionArea(Item otherObject);

        /**
         * Computes the area of an item intersected with the argument
         *
         * @param otherObject the item whose area is to be considered when computing the area of the item
         * @return the area of the item intersected with the argument
         */
        public long rtGetIntersectionArea(Item otherObject);

        /**
         * Returns the area of the item's bounding rectangle
         */
        public long rtGetArea();

        /**
         * Returns the item's bounding rectangle by filling the specified rect
         *
         * @param rect the EmuRect to fill with the coordinates of this item
         */
        public void rtGetRect(EmuRect rect);

        /**
         * Computes the area of the union of an item and the argument
         *
         * @param rect the EmuRect whose area is to be considered when computing the area of the item
         * @return the area of the union of an item and the argument
         */
        public long rtGetUnionArea(EmuRect rect);

        /**
         * Unites this item with a EmuRect
         *
         * @param rect the EmuRect to be united
         */
        public void rtUnion(EmuRect rect);

        /**
         * Computes whether the item's bounding rectangle intersects the given EmuRect
         *
         * @param rect EmuRect
         * @return whether the item's bounding rectangle intersects the given EmuRect
         */
        public boolean rtIntersects(EmuRect rect);

        /**
         * Computes whether this item's bounding rectangle is completely contained by the EmuRect parameter
         *
         * @param rect EmuRect
         * @return whether the item's bounding rectangle is completely contained by the EmuRect parameter
         */
        public boolean rtIsContainedBy(EmuRect rect);

        /**
         * Computes whether this item contains the specified Formula
         *
         * @param rect Formula
         * @return whether this item contains the Formula
         */
        public boolean rtContains(Formula rect);

        /**
         * The type of an Item
         */
        class EType extends TypeToken {
        }
    }

    /// Nodes / Leaves ===================================================================================================================

    /**
     * The <code>Node</code> class represents an R-Tree node which may contain children
     */
    public class Node extends EmuRect implements Item {

        /**
         * The parent node, or the next free node while pooled
         */
        private Node link;

        /**
         * Returns this node's parent
         *
         * @return the parent of this node
         */
        Node getParent() {
            return link;
        }

        /**
         * Sets the parent
         *
         * @param parent the parent of this node
         */
        void setParent(Node parent) {
            link = parent;
        }

        /**
         * Gets the next node in the linked list of free nodes
         *
         * @return the next node in the linked list of free nodes
         */
        Node getNextFree() {
            return link;
        }

        /**
         * Sets the next node in the linked list of free nodes
         *
         * @param next the next node in the linked list of free nodes
         */
        void setNextFree(Node next) {
            link = next;
        }

        public CloneableNode newInstance(CopyContext si) {
            throw new UnsupportedOperationException();
        }

        /**
         * A cast helper
         */
        Leaf asLeaf() {
            return null;
        }

        /**
         * The fixed-size vector of child objects
         */
        Item children[];

        /**
         * The number of children
         */
        int count;

        void release() {
            setNextFree(nodePool);
            nodePool = this;
        }

        public void copy(BufferKey source, CopyContext si) {
            throw new UnsupportedOperationException();
        }

        void copyFrom(BufferKey source, CopyContext si) {
            Node node = (Node) source;
            copy(node);

            count = node.count;
            for (int i = 0; i < count; ++i) {
                Item child = node.children[i];
                Node childNode = child.rtGetNode();

                Node newChild;
                if (childNode.asLeaf() != null)
                    newChild = newLeaf(this);
                else
                    newChild = newNode(this);
                newChild.copyFrom(childNode, si);
                children[i] = newChild;
            }
        }

        void directCopy(Node node, CopyContext si) {
            copy(node);

            count = node.count;
            for (int i = 0; i < count; ++i) {
                Item child = node.children[i];
                Node childNode = child.rtGetNode();

                Node newChild;
                if (childNode.asLeaf() != null)
                    newChild = newLeaf(this);
                else
                    newChild = newNode(this);
                newChild.directCopy(childNode, si);

                children[i] = newChild;
            }
        }

        /**
         * Recursively clears this node's children
         *
         */
        public void clear(boolean sendNotification) {
            for (int i = 0; i < count; ++i) {
                Node child = children[i].rtGetNode();
                child.clear(sendNotification);
                child.release();
            }
            shallowClear();
        }

        public void shallowClear() {
            Arrays.fill(children, null);

            count = 0;
            setParent(null);
            setUndefinedRect();
        }

        public boolean isUndefinedRect() {
            return left == Long.MIN_VALUE && top == Long.MIN_VALUE && right == Long.MIN_VALUE && bottom == Long.MIN_VALUE;
        }

        public void setUndefinedRect() {
            set(Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE);
        }

        /**
         * Re-initializes the node parent and the maximum number of children
         */
        void initNode(Node parent, int maxChildren) {
            setParent(parent);
            // There is one slot more than maxChildren. This lets a node hold maxFill + 1 children
            // for a moment before split() runs. An array from a pool is reused only if it is
            // already larger than maxChildren.
            if (children == null || children.length <= maxChildren)
                children = new Item[maxChildren + 1];
            count = 0;
            // Long.MIN_VALUE in all four sides marks "no bounds yet". The first makeChild then
            // copies the child's rectangle instead of joining it with this sentinel.
            setUndefinedRect();
        }

        /**
         * Finds the leaf which contains the given item
         *
         * @param item the item to be found
         * @return the leaf which contains the given item or null if none was found
         */
        Leaf findLeaf(Item item) {
            for (int i = 0; i < count; ++i) {
                Node child = children[i].rtGetNode();
                // Only subtrees whose bounds fully contain the item can hold it, so the others are
                // skipped.
                if (item.rtIsContainedBy(child)) {
                    Leaf result = child.findLeaf(item);
                    if (result != null)
                        return result;
                }
            }

            return null;
        }

        /**
         * Finds the best node in which to place the specified item
         *
         * @param item the item to place within the returned node
         * @param depth the number of levels to descend, stopping early at a leaf
         * @return the node in which the item should be placed
         */
        Node chooseLeaf(Item item, int depth) {
            // depth counts the levels still to descend. Integer.MAX_VALUE means "go all the way to
            // a leaf", because Leaf.chooseLeaf always returns itself.
            int d = depth - 1;

            if (depth == 0)
                return this;

            Node bestChild = children[0].rtGetNode();
            long bestObject = item.rtGetArea();
            // The child whose rectangle needs the least enlargement to take the item is chosen.
            // For example, a union of 120 for an item of area 20 gives an enlargement of 100.
            long bestExpansion = item.rtGetUnionArea((EmuRect) bestChild) - bestObject;

            for (int i = 1; i < count; ++i) {
                Node child = children[i].rtGetNode();
                long childObject = item.rtGetArea();
                long childExpansion = item.rtGetUnionArea((EmuRect) child) - childObject;

                if (childExpansion < bestExpansion || (childExpansion == bestExpansion && childObject < bestObject)) {
                    bestChild = child;
                    bestObject = childObject;
                    bestExpansion = childExpansion;
                }
            }

            return bestChild.chooseLeaf(item, d);
        }

        /**
         * An Item variant of the chooseLeaf method
         */
        Leaf findLeafFor(Item item) {
            // The search always descends to a leaf, so the cast result is never null.
            return chooseLeaf(item, Integer.MAX_VALUE).asLeaf();
        }

        /**
         * Reparents the specified child and enlarges this Node's bounding rectangle to completely contain the child's bounding rectangle
         *
         * @param child the Node to insert as a new descendant
         */
        public void makeChild(Item child) {
            children[count++] = child;

            // Joining with the undefined sentinel would stretch the bounds out to Long.MIN_VALUE,
            // so the first child's rectangle is copied instead.
            if (isUndefinedRect())
                child.rtGetRect(this);
            else
                child.rtUnion(this);

            child.rtGetNode().setParent(this);
        }

        /**
         * An item variant of the makeChild method - also initiates the insertion callbacks
         *
         * @param item the Item to be inserted
         */
        void insertItem(Item item) {
            Node node = null;
            makeChild(item);

            if (count > maxFill)
                node = split();

            // Runs even when there was no split, so the ancestors' rectangles grow to cover the
            // new item.
            node = _condense(node);
            if (node != null)
                growRoot(node);
        }

        /**
         * Null slots left by distribute() are skipped, and the entries that remain are kept in
         * list order.
         */
        void reinsertItems(Item[] items) {
            for (int i = 0; i < items.length; ++i) {
                Item item = items[i];
                if (item == null)
                    continue;
                makeChild(item);
            }
        }

        /**
         * Splits the node into a new sibling or leaf
         *
         * @return the newly splitted node
         */
        Node split() {
            Node newNode = newNode(getParent());
            return splitInto(newNode);
        }

        Node splitInto(Node node) {
            // splitDepth stays raised through distribute() so that moving leaf items through
            // makeChild does not fire rtOnAdd.
            ++splitDepth;
            Node result = distribute(node);
            --splitDepth;
            return result;
        }

        /**
         * Quadratic split. The old children array becomes the work list and this node gets a fresh
         * array. Each round, the entry with the strongest preference is assigned, and its slot in
         * the list is set to null.
         */
        Node distribute(Node node)   // Quadratic algorithm
        {

            setUndefinedRect();
            Item[] list = children;
            // The new array has the same length as the old one, so it keeps the extra overflow
            // slot.
            children = new Item[list.length];

            int numberToSplit = count;
            count = 0;
            pickSeeds(list, node);
            numberToSplit -= 2;

            while (numberToSplit > 0) {
                //if next group is at minimum, dump the list and call it a day
                if (count + numberToSplit == minFill) {
                    reinsertItems(list);
                    break;
                }

                if (node.count + numberToSplit == minFill) {
                    node.reinsertItems(list);
                    break;
                }

                long thisArea = this.getArea();
                long nodeArea = node.getArea();

                int bestIndex = -1;
                Item bestItem = null;
                long bestExpandedVolume1 = -1;
                long bestExpandedVolume2 = -1;
                long bestDifferenceExpandedVolumes = -1;

                for (int i = 0; i < list.length; ++i) {
                    Item item = list[i];
                    if (item == null)
                        continue;
                    long expandedVolume1 = item.rtGetUnionArea((EmuRect) this) - thisArea;
                    long expandedVolume2 = item.rtGetUnionArea((EmuRect) node) - nodeArea;
                    // The entry whose two enlargement costs differ most is placed first, because
                    // it has the clearest preference. For example, costs of 10 and 50 give 40,
                    // which beats costs of 5 and 8, which give 3.
                    long differenceExpandedVolumes = Math.abs(expandedVolume2 - expandedVolume1);
                    if (differenceExpandedVolumes > bestDifferenceExpandedVolumes) {
                        bestIndex = i;
                        bestItem = item;
                        bestExpandedVolume1 = expandedVolume1;
                        bestExpandedVolume2 = expandedVolume2;
                        bestDifferenceExpandedVolumes = differenceExpandedVolumes;
                    }
                }

                // Ties are broken by least enlargement, then by smaller current area, then by
                // fewer children.
                if (bestExpandedVolume1 != bestExpandedVolume2) {
                    if (bestExpandedVolume1 < bestExpandedVolume2)
                        makeChild(bestItem);
                    else
                        node.makeChild(bestItem);
                }
                else if (thisArea != nodeArea) {
                    if (thisArea < nodeArea)
                        makeChild(bestItem);
                    else
                        node.makeChild(bestItem);
                }
                else if (count < node.count)
                    makeChild(bestItem);
                else
                    node.makeChild(bestItem);

                list[bestIndex] = null;
                --numberToSplit;
            }

            return node;
        }

        /**
         * Picks the two seed entries whose combined box wastes the most area. For example, with
         * union 100, areas 20 and 30, and overlap 0, the waste is 50. Both seeds are removed from
         * the list so the distribution loop does not place them twice.
         */
        void pickSeeds(Item[] list, Node node) {
            int index1 = -1;
            int index2 = -1;
            Item seed1 = null;
            Item seed2 = null;

            long greatestWaste = -1;
            for (int i = 0; i < list.length; ++i) {
                Item ii = list[i];
                if (ii == null)
                    continue;

                long aii = ii.rtGetArea();
                for (int j = i + 1; j < list.length; ++j) {
                    Item jj = list[j];
                    if (jj == null)
                        continue;
                    long waste = ii.rtGetUnionArea(jj) - aii - jj.rtGetArea() + ii.rtGetIntersectionArea(jj);
                    if (waste > greatestWaste) {
                        greatestWaste = waste;

                        index1 = i;
                        index2 = j;
                        seed1 = ii;
                        seed2 = jj;
                    }
                }
            }

            this.makeChild(seed1);
            node.makeChild(seed2);
            list[index2] = null;
            list[index1] = null;
        }

        /**
         * Enlarges the bounding rectangles of the ancestors and adds split-off nodes to them, up to the root
         *
         * @param node a node split off below this one, or null
         * @return a node split off the root, or null
         */
        Node _condense(Node node) {
            // This walks up from a node that gained a child. It widens each ancestor's bounds and
            // places any node split off below into the parent, which may split in turn. A split
            // that reaches the root is returned so the caller can grow the root.
            Node parent = getParent();

            if (parent == null)
                return node;

            // maintain this node's bounding rectangle
            rtUnion(parent);

            Node splitNew = null;
            if (node != null) {
                // handle overage from previous split
                parent.makeChild(node);
                if (parent.count > maxFill) // check for overage
                    splitNew = parent.split();
            }

            return parent._condense(splitNew);
        }

        /**
         * Removes the given child Item
         *
         * @param child to remove
         */
        void removeChild(Item child) {
            for (int i = 0; i < count; ++i) {
                if (children[i] == child) {
                    // The trailing entries shift left by one. Shifting the whole array tail
                    // carries the nulls past count along with them, so the slot at the old count
                    // ends up null.
                    System.arraycopy(children, i + 1, children, i, children.length - i - 1);
                    --count;
                    return;
                }
            }
        }

        /// Detects underused nodes
        public void condense() {
            // condenseDepth stays raised for the whole recursive pass, including the reinsertions,
            // so moved leaf items get no rtOnAdd.
            ++condenseDepth;
            _condense();
            --condenseDepth;
        }

        /**
         * Condenses this Node:
         * 1. Locates this node's parent.
         * 2. If this node has too few children and its parent has others, this node is removed from its parent and its children are re-inserted into the tree.
         * 3. Otherwise, readjusts this node's bounding rectangle.
         * 4. Condenses the parent.
         */
        public void _condense() {
            // A node below minFill is removed from its parent unless it is the parent's only
            // child. Otherwise its bounds are rebuilt from its children, or set to undefined when
            // it has none.
            Node parent = getParent();
            boolean eliminate = false;

            if (parent != null && count < minFill && parent.count > 1) {
                eliminate = true;
                parent.removeChild(this);
            }
            else if (count > 0) {
                // The bounds are rebuilt from scratch, so they can shrink after a removal.
                children[0].rtGetRect(this);
                for (int i = 1; i < count; ++i)
                    children[i].rtUnion(this);
            }
            else
                setUndefinedRect();

            if (parent != null) {
                // Counts the ancestors of this node before the parent is condensed, because the
                // parent may be removed or moved. The children are then reinserted at the same
                // level by stopping chooseLeaf after that many steps. For example, a node two
                // levels below the root gives depth 2.
                int depth = 0;
                Node d = parent;

                while (d != null) {
                    ++depth;
                    d = d.getParent();
                }

                // The parent is condensed before the orphaned children are reinserted, so the
                // reinsertion sees up-to-date ancestor bounds.
                parent.condense();

                if (eliminate) {
                    for (int i = 0; i < count; ++i) {
                        Item entry = children[i];
                        Node leaf = root.chooseLeaf(entry, depth);
                        leaf.insertItem(entry);
                    }
                    // The children now belong to other nodes, so this node is emptied and detached
                    // before release() reuses its link field for the free list.
                    shallowClear();
                    release();
                }
            }
        }


        ///--- Item members ---

        public void rtOnAdd(RTree tree) {
        }

        public void rtOnRemove(RTree tree) {
        }

        public Node rtGetNode() {
            return this;
        }


        public Item.EType rtGetType() {
            return nodeType;
        }

        /**
         * Computes the area of an item united with the argument
         *
         * @param object the items whose area is to be considered when computing the area of the item
         * @return the area of the item united with the argument
         */
        public long rtGetUnionArea(Item object) {
            EmuRect rect = (EmuRect) object;
            return rtGetUnionArea(rect);
        }

        /**
         * Computes the area of an item intersected with the argument
         *
         * @param object the item whose area is to be considered when computing the area of the item
         * @return the area of the item intersected with the argument
         */
        public long rtGetIntersectionArea(Item object) {
            EmuRect rect = (EmuRect) object;
            if (intersects(rect)) {
                long xLeft = left > rect.left ? left : rect.left;
                long yTop = top > rect.top ? top : rect.top;
                long xRight = right < rect.right ? right : rect.right;
                long yBottom = bottom < rect.bottom ? bottom : rect.bottom;
                // The overlap area. For example, (0,0,10,10) and (5,5,20,20) overlap on
                // (5,5,10,10), which gives 25.
                return (xRight - xLeft) * (yBottom - yTop);
            }
            else
                return 0;
        }

        /**
         * Returns the area of the item's bounding rectangle
         *
         * @return the area of the item's bounding rectangle
         */
        public long rtGetArea() {
            return getArea();
        }

        public void rtGetRect(EmuRect rect) {
            rect.copy(this);
        }

        /**
         * Computes the area of the union of an item and the argument
         *
         * @param rect the EmuRect whose area is to be considered when computing the area of the item
         * @return the area of the union of an item and the argument
         */
        public long rtGetUnionArea(EmuRect rect) {
            long xLeft = (left < rect.left ? left : rect.left);
            long yTop = (top < rect.top ? top : rect.top);

            long xRight = (right > rect.right ? right : rect.right);
            long yBottom = (bottom > rect.bottom ? bottom : rect.bottom);

            // The area of the smallest box that covers both rectangles. For example, (0,0,10,10)
            // and (5,5,20,20) give 20 × 20 = 400.
            return (xRight - xLeft) * (yBottom - yTop);
        }

        /**
         * Unites this item with a EmuRect
         *
         * @param rect the EmuRect to be united
         */
        public void rtUnion(EmuRect rect) {
            rect.union(this);
        }

        /**
         * Computes whether the item's bounding rectangle intersects the given EmuRect
         *
         * @param inputRect EmuRect to check
         * @return whether this item intersects the input EmuRect
         */
        public boolean rtIntersects(EmuRect inputRect) {
            return this.intersects(inputRect);
        }

        /**
         * Computes whether this item's bounding rectangle is completely contained by the EmuRect parameter
         *
         * @param rect EmuRect
         * @return whether the item's bounding rectangle is completely contained by the EmuRect parameter
         */
        public boolean rtIsContainedBy(EmuRect rect) {
            return rect.contains(this);
        }

        public boolean rtContains(Formula inputRect) {
            return this.contains(inputRect);
        }
    }

    
    class Leaf extends Node {
        /**
         * The source leaf's children recorded on an undo save; reused on an undo rollback
         */
        Item[] undoItems;

        /**
         * A leaf goes to leafPool, not nodePool, so that newLeaf() always hands back a Leaf and
         * newNode() hands back a plain Node.
         */
        void release() {
            setNextFree(leafPool);
            leafPool = this;
        }

        public CloneableNode newInstance(CopyContext si) {
            throw new UnsupportedOperationException();
        }

        /**
         * @see Node#asLeaf()
         */
        Leaf asLeaf() {
            return this;
        }

        public void copy(BufferKey source, CopyContext si) {
            throw new UnsupportedOperationException();
        }

        void copyFrom(BufferKey source, CopyContext si) {
            Leaf leaf = (Leaf) source;
            copy(leaf);

            count = leaf.count;
            for (int i = 0; i < count; ++i) {
                Item child = leaf.children[i];

                // On rollback, the item object recorded during the undo save is reused and
                // refreshed from the source, so outside references to it stay valid.
                if (si.isUndoRollback()) {
                    Item undoForm = leaf.undoItems[i];
                    if (undoForm != child)
                        undoForm.copy(child, si);
                    children[i] = undoForm;
                }
                else if (si.isUndoSave()) {
                    Item clone = copyItem(child, si);
                    children[i] = clone;
                    // NB: No notification.
                }
                else {
                    Item clone = copyItem(child, si);
                    children[i] = clone;
                    clone.rtOnAdd(RTree.this);
                }
            }
            if (si.isUndoSave()) {
                // This records the source's items at the same positions, for use on a later
                // rollback.
                undoItems = new Item[children.length];
                System.arraycopy(leaf.children, 0, undoItems, 0, count);
            }
        }

        public void directCopy(Node source, CopyContext si) {
            Leaf leaf = (Leaf) source;
            copy(leaf);
            count = leaf.count;
            // Shares the source's item objects instead of cloning them. Nothing is notified.
            System.arraycopy(leaf.children, 0, children, 0, count);
        }


        public void clear(boolean sendNotification) {
            // Leaf items are notified one by one. Node.clear only recurses and releases the child
            // nodes.
            if (sendNotification)
                for (int i = 0; i < count; ++i)
                    children[i].rtOnRemove(RTree.this);
            shallowClear();
        }

        public void shallowClear() {
            super.shallowClear();
            undoItems = null;
        }

        /**
         * A leaf matches only by identity, not by rectangle.
         */
        Leaf findLeaf(Item item) {
            for (int i = 0; i < count; ++i)
                if (children[i] == item)
                    return this;
            return null;
        }

        Node chooseLeaf(Item item, int depth) {
            return this;
        }

        public void makeChild(Item item) {
            children[count++] = item;
            // While a split or condense is running, items only move between leaves. rtOnAdd fires
            // only for a real insertion, when both depth counters are zero.
            if ((splitDepth | condenseDepth) == 0)
                item.rtOnAdd(RTree.this);

            if (isUndefinedRect())
                item.rtGetRect(this);
            else
                item.rtUnion(this);
        }

        Node split() {
            Node newLeaf = newLeaf(getParent());
            return splitInto(newLeaf);
        }

        void removeChild(Item child) {
            // The item is told it was removed before it is taken out of the array. Leaf.makeChild
            // re-adds it without rtOnAdd while condenseDepth is nonzero, so a moved item sees one
            // remove and no add.
            child.rtOnRemove(RTree.this);
            super.removeChild(child);
        }

        public RTree.Item.EType rtGetType() {
            return leafType;
        }
    }

}
