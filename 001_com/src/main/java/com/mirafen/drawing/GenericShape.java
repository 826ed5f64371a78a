package com.mirafen.drawing;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * The base of the shapes a client defines outside the drawing package (a sheet's charts and form
 * controls): it opens ShapeImpl's constructors to them.
 */
public class GenericShape extends ShapeImpl {

    protected GenericShape(GenericShape src, CopyContext copyContext) {
        super(src, copyContext);
    }

    protected GenericShape(Drawing drawing, GroupShape parent, short shapeType) {
        super(drawing, parent, shapeType);
    }

    protected GenericShape(Drawing drawing, ClientAnchor anchor, short shapeType) {
        super(drawing, anchor, shapeType);
    }

    /**
     * The real shape for a stub read from a file: it takes over the stub's drawing, id, parent and
     * what was read into the stub so far (properties, anchors, flips).
     */
    protected GenericShape(ShapeLoader.Stub stub, short shapeType) {
        super(stub.m_dg, stub.idHandle, stub.getParentGroupShape(), shapeType, false);
        super.sharedCopy((BufferKey) stub, new CopyContext());
        m_eType = shapeType;
    }
}
