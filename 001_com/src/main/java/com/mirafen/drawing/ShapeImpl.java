package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.EmuRect;
import com.mirafen.paint.EmuSize;
import com.mirafen.paint.Rect;
import com.mirafen.ss.ClientData;
import com.mirafen.ss.ClientTextData;
import com.mirafen.ss.Formula;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.ThreadLocalValue;
import com.mirafen.util.ThreadLocale;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * The Shape implementation.
 */
public class ShapeImpl extends PropertyBag

        implements DrawingModeSource {
    private static final ReferenceQueueFactory queues = new ReferenceQueueFactory();
    /**
     * Marks the shape as pending to be added.
     */
    boolean markedForAdd = false;
    private API api;
    private WeakShapeViewRef firstViewRef = null;
    EmuRect paintGroup;
    // / <summary>
    // / Shape has been deleted.
    // / </summary>
    boolean deleted = false;
    // / <summary>
    // / Shape is transient.
    // / </summary>
    boolean transientShape;
    // / <summary>
    // / The associated client data.
    // / </summary>
    public ClientData m_cd;
    public ClientTextData m_ct;
    public short m_eType;
    public short m_eShape = -1;
    public boolean m_bFlipH = false;
    public boolean m_bFlipV = false;
    Rect bounds = new Rect(0, 0, 21600, 21600);
    private ClientAnchor clientAnchor;
    private Rect childAnchor;
    final ShapeCopyTask idHandle;
    public final Drawing m_dg;

    private GroupShape parentGroup;

    /**
     * Shape is visible.
     */
    public boolean m_visible;
    private byte[] formulaBuffer;

    /**
     * The linked formula.
     */
    private Formula linkedFormula;
    private BorderColor borderColor;


    /**
     * ShapeImpl Constructor.
     */
    protected ShapeImpl(ShapeImpl srcShape, CopyContext copyContext) {
        // The copy constructor copies identity and ownership only. Its drawing, id handle and
        // parent are mapped to their copies in the destination context, and the rest comes from
        // sharedCopy.
        super(srcShape, copyContext);

        transientShape = srcShape.transientShape;

        m_dg = (Drawing) DrawingUtil.getDstCopy(srcShape.m_dg, copyContext);

        m_cd = (ClientData) DrawingUtil.newInstance(srcShape.m_cd, copyContext);
        m_ct = (ClientTextData) DrawingUtil.newInstance(srcShape.m_ct, copyContext);
        idHandle = (ShapeCopyTask) DrawingUtil.getDstCopy(srcShape.idHandle, copyContext);
        parentGroup = (GroupShape) DrawingUtil.getDstCopy(srcShape.parentGroup, copyContext);
        m_visible = true;

    }


    /**
     * Constructor.
     *
     * @param drawing : The drawing that the shape belongs to.
     * @param shapeType The shape type.
     */
    ShapeImpl(Drawing drawing, short shapeType) {
        this(drawing, shapeType, false);
    }


    /**
     * Constructor.
     *
     * @param drawing   : The drawing that the shape belongs to.
     * @param shapeType The shape type.
     * @param transient1
     */
    ShapeImpl(Drawing drawing, short shapeType, boolean transient1) {
        this(drawing, drawing.getPatriarchGroupShape(), shapeType, transient1);
    }


    /**
     * Create the shape with a copy of the given client anchor.
     *
     * @param drawing      : The drawing that the shape belongs to.
     * @param anchor
     * @param shapeType    The shape type.
     */
    ShapeImpl(Drawing drawing, ClientAnchor anchor, short shapeType) {
        this(drawing, anchor, shapeType, false);
    }


    /**
     * Create the shape with a copy of the given client anchor.
     *
     * @param drawing      : The drawing that the shape belongs to.
     * @param anchor
     * @param shapeType    The shape type.
     * @param transient1
     */
    ShapeImpl(Drawing drawing, ClientAnchor anchor, short shapeType, boolean transient1) {
        this(drawing, shapeType, transient1);

        initClientAnchor((ClientAnchor) anchor.clone(null));
    }


    ShapeImpl(Drawing drawing, GroupShape group, short shapeType) {
        this(drawing, group, shapeType, false);
    }


    ShapeImpl(Drawing drawing, ShapeCopyTask idHandle2, GroupShape group, short shapeType) {
        this(drawing, idHandle2, group, shapeType, false);
    }


    ShapeImpl(Drawing drawing, int id, GroupShape group, short shapeType,
              FileRecoverable buffer) throws Exception {
        this(drawing, drawing.createHandle(id, buffer), group, shapeType, false);
    }


    /**
     * Constructor.
     *
     * @param drawing   : The drawing that the shape belongs to.
     * @param shapeType The shape type.
     */
    ShapeImpl(Drawing drawing, GroupShape group, short shapeType, boolean transient1) {
        this(drawing, drawing.getHandleFactory().createHandle(), group, shapeType, transient1);
    }


    ShapeImpl(Drawing drawing, ShapeCopyTask idHandle2, GroupShape group,
              short shapeType, boolean transient1) {

        transientShape = transient1;
        this.m_dg = drawing;
        idHandle = idHandle2;
        m_eType = shapeType;
        parentGroup = group;
        m_visible = true;
    }

    /**
     * Creates a copy of this shape.
     *
     * @param copyContext
     * @return
     */
    @Override
    protected CloneableNode sharedNewInstance(CopyContext copyContext) {

        return new ShapeImpl(this, copyContext);

    }

    /**
     * Copies the shape state from src. The parent is mapped to its copy in the destination, so it
     * is not shared with the source.
     */
    @Override
    protected void sharedCopy(BufferKey src, CopyContext copyContext) {
        ShapeImpl srcShape = (ShapeImpl) src;
        m_cd = (ClientData) DrawingUtil.makeClone(srcShape.m_cd, copyContext);
        m_ct = (ClientTextData) DrawingUtil.makeClone(srcShape.m_ct, copyContext);

        m_eType = srcShape.m_eType;
        m_eShape = srcShape.m_eShape;
        m_bFlipH = srcShape.m_bFlipH;
        m_bFlipV = srcShape.m_bFlipV;
        bounds.copy(srcShape.bounds);

        clientAnchor = (ClientAnchor) DrawingUtil.clone(srcShape.clientAnchor, copyContext);
        childAnchor = (Rect) DrawingUtil.clone(srcShape.childAnchor, copyContext);

        super.sharedCopy(src, copyContext);

        parentGroup = (GroupShape) DrawingUtil.getDstCopy(srcShape.parentGroup, copyContext);

        m_visible = srcShape.m_visible;
    }

    public void sharedCopy(ShapeImpl srcShape, CopyContext copyContext) {
        sharedCopy((BufferKey) srcShape, copyContext);
    }

    /**
     * When this shape is a copy, the flag goes on the shape it was copied from, so markUndeleted
     * and markDeleted must be called on that source to see it.
     */
    void markForAdd() {

        if ((getCopySource() == null)) {
            markedForAdd = true;
        } else {
            ((ShapeImpl) getCopySource()).markedForAdd = true;
        }


    }

    /**
     * Only shapes that are marked for add can be undeleted; for any other shape this does nothing.
     */
    void markUndeleted() {

        if (markedForAdd) {
            markedForAdd = true;
            deleted = false;
        }

    }


    /**
     * A shape that is still only pending add just loses its mark and is neither invalidated nor
     * flagged deleted. Any other shape is repainted first and then flagged deleted.
     */
    void markDeleted() {
        if (markedForAdd) {

            markedForAdd = false;
        } else {

            invalidate();

            deleted = true;

        }
    }

    // /<summary>
    // /Moves a shape forward in the z order.
    // /</summary>
    public void bringForward() throws CryptException, CellException {
        parentGroup.bringForward(this);
    }

    // /<summary>
    // /Moves a shape to the front in the z order.
    // /</summary>
    public void bringToFront() throws CryptException, CellException {
        parentGroup.bringToFront(this);
    }

    // /<summary>
    // /An opportunity to provide an alternative API object.
    // /</summary>
    protected API createAPI() {
        return new API();
    }

    // /<summary>
    // /Removes a shape from the drawing.
    // /</summary>
    public void delete() throws CryptException, CellException {
        m_dg.getClient().checkAllowChanges(this);
        m_dg.deleteShape(this);
    }

    // /<summary>
    // /Removes a shape from the drawing - no client check.
    // /</summary>
    public void deleteNoCheck() throws CellException {
        m_dg.deleteShape(this);
    }

    // /<summary>
    // /Flips the shape horizontally
    // /</summary>
    public void flipHorizontal() throws CryptException {
        m_dg.getClient().checkAllowChanges(this);
        invalidate();
        m_bFlipH = !m_bFlipH;
        invalidateObjLayout();

    }

    // /<summary>
    // /Flips the shape vertically
    // /</summary>
    public void flipVertical() throws CryptException {
        m_dg.getClient().checkAllowChanges(this);
        invalidate();
        m_bFlipV = !m_bFlipV;
        invalidateObjLayout();

    }

    /**
     * Finds a ShapeImpl for the corresponding API Shape.
     *
     * @param shape
     * @return Returns a ShapeImpl for the corresponding API Shape.
     */
    public static ShapeImpl fromShape(Shape shape) {
        return ((ShapeImpl.API) shape).getShapeImpl();
    }

    public Shape getAPI() {

        if (api == null) {
            api = createAPI();
        }

        return api;

    }

    public short getAutoShapeType() {
        return m_eShape;

    }

    public Rect getChildAnchorReadOnly() {
        return childAnchor;
    }

    /**
     * Returns the client anchor, notifying the client first.
     *
     * @return Returns the client anchor.
     */
    public ClientAnchor getClientAnchor() {
        return getClientAnchor(true);
    }

    /**
     * @param before
     * @return Returns the client anchor.
     */
    public ClientAnchor getClientAnchor(boolean before) {

        if (before) {
            m_dg.getClient().onPlacingShape(this);
        }
        return clientAnchor;

    }

    public ClientAnchor getClientAnchorReadOnly() {
        return clientAnchor;
    }

    // /<summary>
    // /Returns the associated client data.
    // /</summary>
    public ClientData getClientData() {
        return m_cd;
    }

    public int getID() {
        return idHandle.getShapeId();
    }

    // /<summary>
    // /Returns null
    // /</summary>
    public Drawing getInnerDrawing() {
        return null;
    }

    public CharBuffer getName(CharBuffer cfbReturn) {

        // Property 896 holds the name. When it is empty, the default name is used instead.
        cfbReturn = getString((short) 896, cfbReturn);

        if (cfbReturn.getLength() == 0) {
            cfbReturn.append(getDefaultName());
        }

        return cfbReturn;

    }

    // /<summary>
    // /Returns the default name of the shape.
    // /</summary>
    protected String getDefaultName() {

        return "";
    }

    protected int getShapeNbr() {

        return m_dg.m_dgg.getShapeIndex(this);

    }

    protected ThreadLocale getGroup() {

        return getDrawingGroup().getGroup();
    }


    protected DrawingGroup getDrawingGroup() {
        return this.m_dg.m_dgg;
    }

    public void setName(CharBuffer sVal) {

        putString((short) 896, sVal);
    }

    /**
     * Set the name of the shape.
     *
     * @param sVal
     */
    public void setName(String sVal) {

        putString((short) 896, sVal);
    }

    // /<summary>
    // /Returns the size of the shape in pixels.
    // /</summary>
    public void getOriginalSizePixels(EmuSize pt) {

        m_dg.getClient().getSizePixels(clientAnchor, pt);
    }

    // /<summary>
    // /Returns the size of the shape in EMU units.
    // /</summary>
    public void getOriginalSizeEMUs(EmuSize pt) {

        m_dg.getClient().getSizeEMUs(clientAnchor, pt);
    }

    // /<summary>
    // /Returns the parent group shape.
    // /</summary>
    public GroupShape getParentGroupShape() {
        return parentGroup;
    }

    public short getType() {

        return m_eType;
    }

    public int getZOrderPosition() throws CellException {

        return m_dg.getZOrderPosition(this);

    }

    // /<summary>
    // /Returns false; a plain shape has no inner drawing.
    // /</summary>
    public boolean hasInnerDrawing() {
        return false;
    }

    // /<summary>
    // /Sets the client anchor without notifying the client.
    // /</summary>
    public void initClientAnchor(ClientAnchor anchor) {

        clientAnchor = anchor;

    }

    public void initChildAnchor(Rect rc) {

        childAnchor = rc;

    }

    @Override
    public void invalidate() {

        super.invalidate();

        // getView can return null once a view has been collected but before the queue reports it,
        // so this loop skips those links.
        for (WeakShapeViewRef ref = getFirstViewRef(); ref != null; ref = ref.getNext()) {
            ShapeView view = ref.getView();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void invalidateObjLayout() {

        for (WeakShapeViewRef ref = getFirstViewRef(); ref != null; ref = ref.getNext()) {
            ShapeView view = ref.getView();
            if (view != null) {
                view.invalidateView();
            }
        }

        m_dg.invalidateObjLayout();
    }

    /**
     * Any throwable from the client's permission check counts as "not allowed".
     */
    public boolean isAllowChanges() {
        try {
            m_dg.getClient().checkAllowChanges(this);
            return true;
        } catch (Throwable th) {
            return false;
        }

    }

    /**
     * Only shapes of type 1 whose auto-shape is 0, 1 or 3 may have their type changed.
     */
    public boolean isAllowChangeType() {

        if (m_eType == 1) {
            switch (m_eShape) {
                case 0:

                case 1:

                case 3:
                    return true;
            }
        }

        return false;
    }

    public boolean isAllowSelection() {
        try {
            m_dg.getClient().checkAllowSelection(this, (short) 0);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Transforms are blocked while boolean property 119 is set.
     */
    public boolean isAllowTransform() {
        return !(getBool((short) 119));
    }

    public boolean isAllowText() {
        return false;
    }

    public boolean isGroup() {
        return m_eType == 4;
    }

    public boolean isPatriarchGroup() {

        return getParentGroupShape() == null;

    }


    public boolean isTopLevel() {

        // Top level means the shape is the patriarch itself or a direct child of it. parentGroup
        // must not be null here unless this is the patriarch.
        return isPatriarchGroup() || parentGroup.isPatriarchGroup();

    }


    public boolean hasAnchor() {
        return clientAnchor != null || childAnchor != null;
    }

    /**
     * Checks if this shape has text.
     *
     * @return Returns if the shape has text.
     */
    public boolean hasClientTextbox() {

        return m_ct != null;

    }

    /**
     * Output the text.
     *
     * @return Returns the shape text.
     */
    public String getText() {

        return hasClientTextbox() ? m_ct.getText() : null;
    }


    public void setParentGroupShape(GroupShape value) {
        this.parentGroup = value;
    }

    /**
     * Nothing happens unless a subclass allows text. A text box is created on demand before the
     * text is set.
     */
    public void setText(String sText) {

        if (isAllowText()) {
            createClientTextbox();
            m_ct.setText(sText);
            invalidateObjLayout();
        }
    }

    /**
     * Property 139 is set to 2 only when the text box is first created.
     */
    public void createClientTextbox() {

        if (!hasClientTextbox()) {
            m_ct = m_dg.getClient().createClientTextbox();
            putInt((short) 139, 2);

        }

    }

    // /<summary>
    // /Returns true if the Shape is deleted.
    // /</summary>
    public boolean isDeleted() {

        return deleted;
    }

    public boolean isHorizontalFlip() {
        return m_bFlipH;
    }

    public boolean isVerticalFlip() {
        return m_bFlipV;
    }

    // /<summary>
    // /Returns true if the shape is transient.
    // /</summary>
    public boolean isTransient() {

        return transientShape;
    }

    /**
     * @param transient1
     */
    public void setTransient(boolean transient1) {

        transientShape = transient1;

    }

    /**
     * Controls if rect is used for hit test.
     *
     * @return Returns if rect is used for hit test.
     */
    public boolean isHitTestAsFilled() {
        return hasClientTextbox()

                || getBool((short) 443)

                || getBool((short) 447);
    }

    /**
     * Only a request for type 0 with shape 1 is changed, to type 1. All other inputs are returned
     * as they came. bTransform is not used.
     */
    public short pickSelectionType(short eShape, short eType, boolean bTransform) {
        if (eType == 0) {
            if (eShape == 1) {
                eType = eShape;
            }
        }

        return eType;
    }

    public void releaseClientAnchor() {
        releaseClientAnchor(true);
    }

    // /<summary>
    // /Invokes onPlacedShape for the shape.
    // /</summary>
    public void releaseClientAnchor(boolean notify) {
        if (notify) {
            m_dg.getClient().onPlacedShape(this);
        }
    }

    /**
     * Regroups shapes.
     *
     * @param anchorUpdater
     * @return Returns the new group shape.
     */
    public GroupShape regroupShapes(AnchorUpdater anchorUpdater)
            throws CryptException, RegroupException, CellException {
        // Regrouping collects every shape whose regroup id equals the pending item's new id into a
        // new group. That group goes in at the z position of the last matching shape, or at the
        // end if none matched.
        int frid = getRegroupID();

        ShapeIdChange pidt = m_dg.getRegroupItem(frid);

        GroupShape grp = new GroupShape(m_dg);
        int index = m_dg.getShapeCount();

        for (int i = 0; i < m_dg.getShapeCount(); ++i) {

            ShapeImpl shapeImpl = m_dg.getShapeImpl(i);
            int frid2 = shapeImpl.getRegroupID();

            if (pidt.m_fridNew == frid2) {
                index = i;
                // The patriarch's list shifts down after a delete, so i is decremented to look at
                // the shape that moved into this slot. This assumes the drawing's shape indices
                // are the patriarch's children.
                m_dg.getPatriarchGroupShape().m_shapes.delete(i--, 1);

                // add the shape to the group
                grp.addShape(shapeImpl, anchorUpdater);
            }
        }

        // No shape carried the item's id, so nothing can be regrouped. The new group has not been
        // added to the drawing at this point.
        if (grp.getShapeCount() == 0) {
            throw new RegroupException(RegroupException.eRegroupUnavailable);
        }

        m_dg.addShape(grp, index);

        m_dg.removeRegroupItem(pidt);

        // The group takes the id it had before ungrouping, so an outer regroup level can find it
        // again.
        if (pidt.m_fridOld > 0) {
            grp.setRegroupID(pidt.m_fridOld);
        }

        // This recurses while this shape's own id differs from the item just used. Each call
        // removes one regroup item, which is what lets the recursion end.
        if ((frid > 0) && (frid != pidt.m_fridNew)) {
            grp = regroupShapes(anchorUpdater);
        }

        return grp;
    }

    // /<summary>
    // /Moves the shape one step back in the z order.
    // /</summary>
    public void sendBackward() throws CryptException, CellException {
        parentGroup.sendBackward(this);
    }

    // /<summary>
    // /Move the shape as far back in the z order as possible.
    // /</summary>
    public void sendToBack() throws CryptException, CellException {
        parentGroup.sendToBack(this);
    }

    public void setAutoShapeType(short value) {
        m_eShape = value;
        invalidateObjLayout();

    }

    /**
     * A child anchor and a client anchor exclude each other, so setting one drops the other.
     */
    public void setChildAnchor(Rect pt) {
        childAnchor = pt;
        clientAnchor = null;
    }

    // /<summary>
    // /Sets the child anchor of the shape.
    // /</summary>
    public void setChildAnchor(int l, int t, int r, int b) {

        if (childAnchor == null) {
            childAnchor = new Rect();
        }

        childAnchor.set(l, t, r, b);

        clientAnchor = null;
    }

    /**
     * Sets the client anchor of the shape.
     * Set the client anchor - we don't call initClientAnchor since we want to invoke onPlacingShape/onPlacedShape.
     *
     * @param pt
     */
    public void setClientAnchor(ClientAnchor pt) throws CryptException {

        m_dg.getClient().checkAllowChanges(this);
        invalidate();

        m_dg.getClient().onPlacingShape(this);

        // The first placement stores a clone. Later placements copy into the existing anchor
        // object, so anyone holding it sees the change.
        if (clientAnchor == null) {
            clientAnchor = (ClientAnchor) pt.clone(m_dg.m_dgg.getNullCopyInfo());
        } else {
            clientAnchor.copy(pt, m_dg.m_dgg.getNullCopyInfo());
        }


        // The client is notified on both sides of the change. childAnchor is cleared because a
        // shape is positioned by only one kind of anchor.
        m_dg.getClient().onPlacedShape(this);

        childAnchor = null;
        invalidateObjLayout();

    }

    /**
     * Stores pt itself without a copy, so the caller must not go on changing it.
     */
    public void setClientAnchorDirect(ClientAnchor pt) throws CryptException {

        m_dg.getClient().checkAllowChanges(this);
        invalidate();

        m_dg.getClient().onPlacingShape(this);
        clientAnchor = pt;
        m_dg.getClient().onPlacedShape(this);

        childAnchor = null;
        invalidateObjLayout();

    }

    /**
     * Property 4 holds degrees, and this returns radians. For example, 90 stored gives 90*2π/360 =
     * π/2.
     */
    public double getRotation() {
        return getDouble((short) 4) * 2 * Math.PI / 360;

    }

    /**
     * Converts radians back to degrees for storage. For example, π gives 180.
     */
    public void setRotation(double dVal) {
        invalidate();
        putDouble((short) 4, dVal * 360 / (2 * Math.PI));
        invalidateObjLayout();

    }

    // /<summary>
    // /Returns the regroup id of the shape.
    // /</summary>
    public int getRegroupID() {

        return getInt((short) 904);
    }


    public void setRegroupID(int regGrp) {

        putInt((short) 904, regGrp);
    }

    /**
     * Set the z-order for the shape.
     *
     * @param zOrder
     * @return Returns the new zorder position.
     */
    public short setZOrder(short zOrder) throws CryptException, CellException {

        // Values 0 to 3 map to forward, front, backward and back. Any other value leaves the order
        // as it is and just reports the position.
        switch (zOrder) {
            case 0:
                bringForward();
                break;

            case 1:
                bringToFront();
                break;

            case 2:
                sendBackward();
                break;

            case 3:
                sendToBack();
                break;

        }

        return (short) getZOrderPosition();

    }


    public void ungroupShapes(AnchorUpdater anchorUpdater) throws CryptException, CellException {

    }

    // /<summary>
    // /Checks if the shape object uses an arrow format.
    // /</summary>
    public boolean usesArrowFormat() {

        return getBool((short) 507);

    }

    // /<summary>
    // /Checks if the shape object uses a fill format.
    // /</summary>
    public boolean usesFillFormat() {

        return getBool((short) 383);

    }

    // /<summary>
    // /Checks if the shape object uses an line format.
    // /</summary>
    public boolean usesLineFormat() {

        return getBool((short) 380);

    }

    // /<summary>
    // /Return true if the shape supports grouping.
    // /</summary>
    boolean supportsGrouping() {
        return false;
    }

    // /<summary>
    // /Return true if the shape can be selected.
    // /</summary>
    boolean supportsSelection() {
        return true;
    }

    /**
     * The new link adds itself to the list in its constructor, so the result is not kept.
     */
    public void addShapeView(ShapeView view) {
        drainQueue();
        new WeakShapeViewRef(view);
    }

    /**
     * findViewRef returns null for a view that was never added or was already removed, and unlink
     * would then throw a NullPointerException.
     */
    public void removeShapeView(ShapeView view) {
        drainQueue();
        findViewRef(view).unlink();

    }

    WeakShapeViewRef getFirstViewRef() {
        drainQueue();
        return firstViewRef;
    }

    public void setFontsAsUsed() {
        if (hasClientTextbox()) {
            m_ct.setFontsAsUsed();
        }
    }

    /**
     * Compares by identity. Returns null when no live link holds the view.
     */
    private WeakShapeViewRef findViewRef(ShapeView view) {
        for (WeakShapeViewRef ref = firstViewRef; ref != null; ref = ref.next) {
            if (view == ref.get()) {
                return ref;
            }
        }

        return null;
    }

    // unlinks references to views that have been garbage collected
    private void drainQueue() {

        WeakShapeViewRef ref;

        ReferenceQueue refQ = getQueue();

        while ((ref = (WeakShapeViewRef) refQ.poll()) != null) {
            ref.unlink();
        }

    }

    /**
     * Looks up the reference queue for this shape's group, so every shape in a group shares a
     * single queue.
     */
    private ReferenceQueue getQueue() {
        return (ReferenceQueue) queues.get(getGroup());
    }

    /**
     * The public Shape view of this implementation.
     */
    public class API implements Shape {


        public void bringForward() throws CryptException, CellException {
            getLock();

            try {
                ShapeImpl.this.bringForward();
            } finally {
                releaseLock();
            }
        }


        public void bringToFront() throws CryptException, CellException {
            getLock();

            try {
                ShapeImpl.this.bringToFront();
            } finally {
                releaseLock();
            }
        }


        public boolean canChangeType() {
            getLock();

            boolean canChangeType = getShapeImpl().isAllowChangeType();

            releaseLock();

            return canChangeType;
        }

        /**
         * Returns true is this Object can be flipped.
         *
         * @return Returns true if the object can be flipped.
         */
        public boolean canFlip() {
            getLock();

            boolean eShape = getShapeImpl().isAllowTransform();

            releaseLock();

            return eShape;
        }

        /**
         * Checks to see if the drawing contains group items which can be regrouped.
         *
         * @return Returns true if the drawing contains group items which can be regrouped.
         */
        public boolean canRegroup() {
            getLock();

            boolean hasRegroupItems = ShapeImpl.this.m_dg.hasRegroupItems();

            releaseLock();

            return hasRegroupItems;
        }

        /**
         * Checks to see if you can ungroup the shape.
         *
         * @return Returns true if you can ungroup the shape.
         */
        public boolean canUngroup() {
            getLock();


            // When getType throws, the lock is released and false is returned.
            try {
                boolean isGroup = (getType() == ShapeTypes.eGroup);
                releaseLock();
                return isGroup;
            } catch (CellException e) {
                releaseLock();
                return false;
            }


        }

        /**
         * Delete the Shape.
         * @throws CryptException
         * @throws ShapeError If the shape is part of a group.
         * @throws CellException
         *
         * @see ShapeError#eNotSupportedByGroupedShape
         */

        public void delete() throws CryptException, ShapeError, CellException {
            // Only top-level shapes can be deleted through the API. The ShapeError is thrown while
            // the lock is held, and the lock is released on the way out.
            getLock();

            try {
                if (!ShapeImpl.this.isTopLevel()) {
                    throw new ShapeError(ShapeError.eNotSupportedByGroupedShape);
                } else {
                    ShapeImpl.this.delete();
                }
            } finally {
                releaseLock();
            }
        }

        /**
         * Flips the shape horizontally.
         * @throws CryptException
         * @throws ShapeError
         */
        public void flipHorizontal() throws CryptException, ShapeError {
            getLock();

            try {
                if (!(ShapeImpl.this.isAllowTransform())) {
                    throw new ShapeError(ShapeError.eNotSupportedByObject);
                } else {
                    ShapeImpl.this.flipHorizontal();
                }
            } finally {
                releaseLock();
            }
        }

        /**
         * Flips the shape vertically.
         * @throws CryptException
         * @throws ShapeError
         */
        public void flipVertical() throws CryptException, ShapeError {
            getLock();

            try {
                if (!(ShapeImpl.this.isAllowTransform())) {
                    throw new ShapeError(ShapeError.eNotSupportedByObject);
                } else {
                    ShapeImpl.this.flipVertical();
                }
            } finally {
                releaseLock();
            }
        }

        /**
         * Gets the Auto Shape Type.
         *
         * @return Returns the Auto Shape Type.
         */
        public ShapeOption getAutoShapeType() throws CellException {
            getLock();

            ShapeOption eAutoShape = DrawingUtil.getEAutoShape(ShapeImpl.this.getAutoShapeType());

            releaseLock();

            return eAutoShape;
        }

        /**
         * Gets the Format of the Shape.
         * @return Returns the format of the Shape.
         */
        public ShapeFormats getFormat() {
            getLock();

            ShapeFormats ff = null;

            // On a CellException the stack trace is printed and null is returned.
            try {
                ShapeFormat format = ShapeImpl.this.m_dg.getClient().createShapeFormat(ShapeImpl.this.m_dg.m_dgg);
                format.put(ShapeImpl.this);
                ff = (ShapeFormats) format;
                releaseLock();
            } catch (CellException e) {
                e.printStackTrace();
                releaseLock();
            }

            return ff;
        }

        /**
         * Gets the Id of the shape.
         *
         * @return Returns the Id of the shape.
         */
        public int getID() {
            getLock();

            int id = ShapeImpl.this.getID();

            releaseLock();

            return id;
        }

        // /<summary>

        // /Marks the beginning of a nested Read and acquires the API lock.

        // /</summary>

        public void getLock() {

            // Every API method brackets its work with this lock and releaseLock on the drawing. The
            // editing methods release it in a finally block; elsewhere an exception in between
            // skips the release.
            ShapeImpl.this.m_dg.getLock();
        }

        /**
         * Gets the name of the shape.
         *
         * @return Returns the name of the shape.
         */
        public String getName() {
            getLock();

            String s = ((ShapeImpl.this)).getName(null).toString();

            releaseLock();

            return s;
        }

        /**
         * Gets the Anchor of the shape.
         */
        public DrawingTag getShapeAnchor() {
            getLock();

            DrawingTag drawingTag = ShapeImpl.this.m_dg.getClient().getShapeAnchor(ShapeImpl.this.clientAnchor);

            releaseLock();

            return drawingTag;
        }

        public ShapeImpl getShapeImpl() {

            return ShapeImpl.this;
        }

        /**
         * Gets the Text of the Shape
         *
         * @return Returns the Text of the Shape.
         */
        public String getText() {
            getLock();

            String shapeLabel = ShapeImpl.this.getText();

            releaseLock();

            return shapeLabel;
        }

        /**
         * Returns the type of this shape.
         */
        public ShapeKind getType() throws CellException {
            getLock();

            ShapeKind eShape = DrawingUtil.getEShape(ShapeImpl.this.getType());

            releaseLock();

            return eShape;
        }

        /**
         * Gets the z order position of the Shape.
         *
         * @return Returns the z order position of the Shape.
         */
        public int getZOrderPosition() throws CellException {
            getLock();

            int zOrderPosition = ShapeImpl.this.getZOrderPosition();

            releaseLock();

            return zOrderPosition;
        }

        /**
         * Checks if this Shape has text.
         *
         * @return Returns if the shape has text.
         */
        public boolean hasText() {
            getLock();

            boolean b = ShapeImpl.this.hasClientTextbox();

            releaseLock();

            return b;
        }

        /**
         * Checks if the client allows you to modify the Shape.
         *
         * @return Returns true if the client allows you to modify the Shape.
         */
        public boolean isAllowChanges() {
            getLock();

            boolean b = ShapeImpl.this.isAllowChanges();

            releaseLock();

            return b;

        }

        /**
         * Checks if the Shape will allow you to select it.
         *
         * @return Returns true if the Shape will allow you to select it.
         */
        public boolean isAllowSelection() {
            getLock();

            boolean b = ShapeImpl.this.isAllowSelection();

            releaseLock();

            return b;
        }

        /**
         * Checks if the Shape allows text.
         *
         * @return Returns true if the Shape allows text.
         */
        public boolean isAllowText() {
            getLock();

            boolean b = ShapeImpl.this.isAllowText();

            releaseLock();

            return b;
        }

        /**
         * Checks if the Shape has been flipped horizontally.
         *
         * @return Returns true if the Shape has been flipped horizontally.
         */
        public boolean isHorizontalFlip() {
            getLock();

            boolean b = ShapeImpl.this.isHorizontalFlip();

            releaseLock();

            return b;
        }

        /**
         * Checks if the Shape has been flipped vertically.
         *
         * @return Returns true if the Shape has been flipped vertically.
         */
        public boolean isVerticalFlip() {
            getLock();

            boolean b = ShapeImpl.this.isVerticalFlip();

            releaseLock();

            return b;
        }

        // /<summary>

        // /Marks the end of a nested Read and releases the API lock.

        // /</summary>

        public void releaseLock() {

            ShapeImpl.this.m_dg.releaseLock();
        }

        /**
         * Moves the Shape one step back in the z order.
         * @throws CryptException
         * @throws CellException
         */
        public void sendBackward() throws CryptException, CellException {
            getLock();

            try {
                ShapeImpl.this.sendBackward();
            } finally {
                releaseLock();
            }
        }

        /**
         * Move the Shape as far back in the z order as possible.
         * @throws CryptException
         * @throws CellException
         */
        public void sendToBack() throws CryptException, CellException {
            getLock();

            try {
                ShapeImpl.this.sendToBack();
            } finally {
                releaseLock();
            }
        }

        public void setAutoShapeType(ShapeOption shapeOption) {
            getLock();

            ShapeImpl.this.setAutoShapeType(shapeOption.getValue());

            releaseLock();
        }

        /**
         * Sets the format of the Shape.
         * @param shapeFormat
         */
        public void setFormat(ShapeFormats shapeFormat) {
            getLock();

            ((ShapeFormat) shapeFormat).get(ShapeImpl.this);
            ShapeImpl.this.m_dg.setModified();

            releaseLock();
        }

        /**
         * Sets the name of the shape.
         * @param sVal
         */
        public void setName(String sVal) {
            getLock();

            ShapeImpl.this.setName(sVal);

            releaseLock();
        }

        /**
         * Sets the rotation of the shape, in radians.
         *
         * @param value
         * @throws CryptException
         * @throws ShapeError If the method is not supported for this type of Shape.
         */
        public void setRotation(double value) throws CryptException, ShapeError {
            getLock();

            try {
                ShapeImpl.this.m_dg.getClient().checkAllowChanges(ShapeImpl.this);

                if (!(ShapeImpl.this.isAllowTransform())) {
                    throw new ShapeError(ShapeError.eNotSupportedByObject);
                } else {
                    ShapeImpl.this.setRotation(value);
                }
            } finally {
                releaseLock();
            }
        }

        /**
         * Sets the anchor of the shape.
         */
        public void setShapeAnchor(DrawingTag drawingTag) throws CryptException, AreaRef {
            getLock();

            try {
                ShapeImpl.this.setClientAnchorDirect(
                        ShapeImpl.this.m_dg.getClient().getClientAnchor(ShapeImpl.this.clientAnchor, drawingTag));
            } finally {
                releaseLock();
            }
        }

        /**
         * Sets the Text of the Shape.
         *
         * @param sText
         */
        public void setText(String sText) {
            getLock();

            ShapeImpl.this.setText(sText);

            releaseLock();
        }

        /**
         * Sets the z order position of the Shape
         *
         * @param zOrder Where to move the Shape in the z order.
         *
         * @return Returns the z order position of the Shape.
         * @throws CryptException
         * @throws CellException
         *
         * @see ZOrder
         */
        public short setZOrder(ZOrder zOrder) throws CryptException, CellException {
            getLock();

            try {
                return ShapeImpl.this.setZOrder(zOrder.getValue());
            } finally {
                releaseLock();
            }
        }


    }

    // /<summary>
    // /Weak link to a view of this shape, kept in a doubly linked list.
    // /</summary>
    class WeakShapeViewRef extends WeakReference {

        private WeakShapeViewRef previous;

        private WeakShapeViewRef next;

        ShapeView getView() {
            return (ShapeView) this.get();
        }

        WeakShapeViewRef getNext() {
            return next;
        }

        /**
         * Removes this link from the view list in constant time, advancing firstViewRef when this
         * was the head. Both neighbour pointers are cleared so a second unlink, such as one
         * arriving again through the reference queue, changes nothing.
         */
        void unlink() {

            if (firstViewRef == this) {
                firstViewRef = next;
            }
            if (previous != null) {
                previous.next = next;
            }
            if (next != null) {
                next.previous = previous;
            }
            next = null;
            previous = null;

        }

        /**
         * Registers the link with the group's reference queue and pushes it onto the head of this
         * shape's list. Once the view is collected, the link shows up in that queue and drainQueue
         * unlinks it.
         */
        WeakShapeViewRef(ShapeView view) {
            super(view, getQueue());
            this.next = firstViewRef;
            if (next != null) {
                next.previous = this;
            }
            firstViewRef = this;
        }

    }

    // /<summary>
    // /Supplies one reference queue per group.
    // /</summary>
    private static class ReferenceQueueFactory extends ThreadLocalValue {
        @Override
        protected Object initialValue(ThreadLocale tg) {

            return new ReferenceQueue();

        }

    }

    public byte[] getLinkedFormulaBuffer() {
        return formulaBuffer;
    }

    /**
     * Brings the properties up to date before the shape is written: a shape that is not visible
     * is written with its hidden flag (boolean property 958) set.
     */
    void beforeWrite() {
        if (!m_visible) {
            putBool((short) 958, true);
        }
    }

    /**
     * Gets the linked formula.
     *
     * @return Returns the linked formula.
     */
    public Formula getLinkedCalcformula() {
        return linkedFormula;
    }

    /**
     * Associate a Shape with the value of a cell formula.
     * @param buffer
     * @param formula
     */
    public void setLinkedFormulaBuffer(byte[] buffer, Formula formula) {
        this.formulaBuffer = buffer;
        this.linkedFormula = formula;
    }

    /**
     * An explicit RGB set through setFillColor is used first. Otherwise the palette index in
     * property 385 is resolved through the client palette.
     */
    public int getFillColor() {

        if ((borderColor != null) && (!borderColor.isIndexOnly())) {
            return borderColor.getRGB();
        } else {
            int index = getInt((short) 385);
            return DrawingUtil.getRGB(m_dg.m_dgg.m_client.getPalette(), index, index);
        }
    }

    /**
     * Sets the Fill Color for the Shape.
     *
     * @param color
     */
    public void setFillColor(int color) {
        // Keeps both the requested RGB and its nearest palette index, so the exact colour survives
        // even though only the index is stored.
        int index = DrawingUtil.getMsoColor(m_dg.m_dgg.m_client.getPalette(), color);
        borderColor = new BorderColor(color, index);
        putInt((short) 385, index);

    }

    /**
     * Gets the line color.
     *
     * @return Returns the line color.
     */
    public int getLineColor() {

        int index = getInt((short) 448);

        return DrawingUtil.getRGB(m_dg.m_dgg.m_client.getPalette(), index, index);
    }

    public void setLineColor(int color) {

        int index = DrawingUtil.getMsoColor(m_dg.m_dgg.m_client.getPalette(), color);

        putInt((short) 448, index);

    }

    /**
     * Gets the line width.
     *
     * @return Returns the line width.
     */
    public int getLineWidth() {

        return getInt((short) 459);

    }

    public void setLineWidth(int width) {

        putInt((short) 459, width);

    }

}
