/*
 * Holds a placement style and a print flag for one or more shapes, with each property marked
 * defined in the property set. put reads both values from a shape, and add clears a property's
 * defined mark when another shape disagrees. get writes the values back to a shape. Placement maps
 * onto the client anchor's two flags: move-and-size clears both, move sets only don't-size, and
 * free-floating sets both.
 */
package com.mirafen.ss;

import com.mirafen.drawing.ArrowheadOwner;
import com.mirafen.drawing.DrawingGroupHolder;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertySet;
import com.mirafen.util.PropertySetBase;

public class ShapeAnchorProperty extends PropertySetBase implements ObjectProperties, ArrowheadOwner {

   protected ShapeAnchor.EPlacement placementStyle;

   protected boolean printObject;

   public ShapeAnchorProperty(DrawingGroupHolder objectWithDrawingGroupHolder) {
      super(objectWithDrawingGroupHolder);
   }


   /**
    * Copying is not supported; both methods throw.
    */
   @Override
   public CloneableNode newInstance(CopyContext copyContext) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void copy(BufferKey bufferKey, CopyContext copyContext) {
      throw new UnsupportedOperationException();
   }

   public ShapeAnchor.EPlacement getPlacementStyle() {
      return placementStyle;
   }


   public boolean isPrintObject() {
      return printObject;
   }


   public void setPlacementStyle(ShapeAnchor.EPlacement placementStyle) {
      this.placementStyle = placementStyle;
      this.setDefineProp(ePlacement, true);
   }

   public void setPrintObject(boolean printObject) {
      this.printObject = printObject;
      this.setDefineProp(ePrintObject, true);
   }

   @Override
   public void validateProperty(PropertySet.EProperty property) throws CellUtilException {
      if (!(property instanceof ObjectProperties.EProperty))
         throw new CellUtilException();
   }

   public void get(ShapeImpl shape) {
      // getClientAnchor is paired with releaseClientAnchor below. A placement that matches none of
      // the three styles leaves the flags unchanged.
      ClientAnchorImpl clientAnchor = (ClientAnchorImpl) shape.getClientAnchor();
      if (placementStyle == ShapeAnchor.eMoveAndSize) {
         clientAnchor.m_bDontSize = false;
         clientAnchor.m_bDontMove = false;
      } else if (placementStyle == ShapeAnchor.eMove) {
         clientAnchor.m_bDontSize = true;
         clientAnchor.m_bDontMove = false;
      } else if (placementStyle == ShapeAnchor.eFreeFloating) {
         clientAnchor.m_bDontMove = true;
         clientAnchor.m_bDontSize = true;
      }
      shape.releaseClientAnchor();
      if (isDefineProp(ePrintObject))
         shape.m_cd.setPrint(this.printObject);
   }

   public void put(ShapeImpl shape) {
      // Only top-level shapes mark placement defined, and a nested shape is always read as
      // move-and-size.
      if (shape.isTopLevel())
         setDefineProp(ePlacement, true);
      setDefineProp(ePrintObject, true);

      ClientAnchorImpl clientAnchor = (ClientAnchorImpl) shape.getClientAnchorReadOnly();
      // Don't-move without don't-size still reads as move-and-size.
      if (shape.isTopLevel() && clientAnchor.m_bDontSize) {
         if (clientAnchor.m_bDontMove)
            placementStyle = ShapeAnchor.eFreeFloating;
         else
            placementStyle = ShapeAnchor.eMove;
      } else
         placementStyle = ShapeAnchor.eMoveAndSize;
      printObject = shape.m_cd.isPrint();
   }

   public void add(ShapeImpl shape) {
      // A property stays defined only while each added shape matches the stored value; once
      // cleared, it is no longer checked.
      if (isDefineProp(ePlacement)) {
         ClientAnchorImpl clientAnchor =(ClientAnchorImpl)shape.getClientAnchorReadOnly();
         ShapeAnchor.EPlacement placement;
         if( shape.isTopLevel() && clientAnchor.m_bDontSize) {
            if( clientAnchor.m_bDontMove )
               placement = ShapeAnchor.eFreeFloating;
            else
               placement = ShapeAnchor.eMove;
         }
         else
            placement = ShapeAnchor.eMoveAndSize;
         setDefineProp(ePlacement, placementStyle == placement);
      }
      if (isDefineProp(ePrintObject))
         setDefineProp(ePrintObject, printObject == shape.m_cd.isPrint());
   }
}
