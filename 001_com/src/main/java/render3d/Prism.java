package render3d;

import com.mirafen.paint.IntPolygon;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.Array;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferKey;

public class Prism extends Solid {
  
  private Cube innerPrism = new Cube();
  
  private IntPolygon topPolygon;
  private IntPolygon bottomPolygon;
  
  private boolean pointFirst;
  
  
  /**
   * Clone.
   */
  public CloneableNode newInstance(CopyContext copyContext) {
    throw new UnsupportedOperationException();
  }

  /**
   * Copy.
   */
  public void copy(BufferKey inputNode, CopyContext copyContext) {
    throw new UnsupportedOperationException();
  }

  
  /**
   * Sets the view distance used for drawing back to front.
   * @param renderer
   */

  public void calculateViewDistance(Renderer renderer, short maxIndex) {
    // Only the box depth is used, so every prism with the same bounding box sorts at the same
    // depth.
    innerPrism.calculateViewDistance(renderer, maxIndex);
    // The prism uses the inner box's view distance.
    viewDistance = innerPrism.viewDistance;
  }

  
  public boolean contains(int xPos, int yPos) {
    // Cheap box test first. The per-facet test in Solid runs only for points inside the box.
    if (innerPrism.contains(xPos, yPos)) {
      return super.contains(xPos, yPos);
    }
    return false;
  }

  public void drawPrimary(Renderer renderer) {
    renderer.applyFillStyle(paintInfo);
    
    // In pointFirst mode only the top-side facets are drawn. The bottom sides and the left, right,
    // back and front facets are skipped.
    if (pointFirst) {
      drawTopFacets(renderer);
    }
    else {
      // When the elevation is negative, the top sides are drawn first and the bottom sides are
      // painted over them; otherwise the order is reversed. The later group ends up in front.
      if (renderer.getTransform().getElevation() < 0) {
        drawTopFacets(renderer);
        calculateBottomViewDistance(renderer);
      }
      else {
        calculateBottomViewDistance(renderer);
        drawTopFacets(renderer);
      }
      addFacets(renderer);
    }
  }
  

  public void drawSecondary(Renderer renderer) {
    renderer.applyFillStyle(paintInfo);
    calculateBottomViewDistance(renderer);
    addFacets(renderer);
  }
  
  public Facet getBackFacet() {
    return getFacet(1);
  }
  
  public IntPolygon getBottomDevicePolygon(boolean updateFacet) {
    if (bottomPolygon != null) {
      return bottomPolygon;
    }
    return innerPrism.getBottomDevicePolygon(updateFacet);
  }
  
  public Facet getBottomFacet() {
    return innerPrism.getBottomFacet();
  }
  
  public int getBottomStartIndex() {
    return getRightIndex() + 1;
  }
  
  public int getBottomEndIndex() {
    return getFacetCount() - 1;  
  }
  
  public Facet getFrontFacet() {
    return getFacet(0);
  }
  
  public Facet getLeftFacet() {
    return getFacet(getLeftIndex());
  }
    
  public int getLeftIndex() {
    return 2;
  }
  
  public Facet getRightFacet() {
    return getFacet(getRightIndex());
  }
  
  public int getRightIndex() {
    // Facet layout: 0 front, 1 back, 2 left, then the top-side run, the right facet, then the
    // bottom-side run. With 8 facets there are 2 pairs, so right = 2 + 2 + 1 = 5, the top run is
    // 3..4 and the bottom run is 6..7.
    int facetPairs = (getFacetCount() - 4) / 2;
    return getLeftIndex() + facetPairs + 1;
  }
  
  public IntPolygon getTopDevicePolygon(boolean updateFacet) {
    if (topPolygon != null) {
      return topPolygon;
    }
    return innerPrism.getTopDevicePolygon(updateFacet);
  }
  
  public Facet getTopFacet() {
    return innerPrism.getTopFacet();
  }
  
  public int getTopStartIndex() {
    return getLeftIndex() + 1;
  }
  
  public int getTopEndIndex() {
    return getRightIndex() - 1;  
  }
  
  public short getType() {
    return 0;
  }
  
  
  /**
   * Create object from shape dimensions.
   * @param renderer Renderer used to convert to device coordinates
   * @param outline Points representing 2D polygon of outline
   * @param boundingBoxIn Dimensions of the bounding box around the object.
   * @param pointFirst If true, only the top side facets are drawn.
   * @param hideTopFacet Hide the top facets.
   * @param hideBottomFacet Hide the bottom facets.
   */
  public void set(Renderer renderer, Array outline, BoundingBox boundingBoxIn, boolean pointFirst, boolean hideTopFacet, boolean hideBottomFacet) {

    this.pointFirst = pointFirst;
    int vertexCount = outline.getSize();

    // The top and bottom are on the inner box so they don't count here.
    setFacetCount(vertexCount + 2);
    
    // Extrude the outline and set the first two facets.
    Facet frontFacet = getFrontFacet();
    frontFacet.setVertexCount(vertexCount);
    
    Facet backFacet = getBackFacet();
    backFacet.setVertexCount(vertexCount);
    
    float topValue = boundingBoxIn.getMax().z;
    float bottomValue = boundingBoxIn.getMin().z;
    for (int i = 0; i < vertexCount; i++) {
      Vector3 vertex = vertexAt(outline, i);
      // Wraps to vertex 0 so the last side facet closes the outline.
      Vector3 nextVertex = vertexAt(outline, i >= vertexCount - 1 ? 0 : i + 1);

      float x = vertex.x;
      float y = vertex.y;
      float nextX = nextVertex.x;
      float nextY = nextVertex.y;		        
      // The facets called front and back are the extruded caps at the maximum and minimum z of the
      // box. Each side facet is a quad ordered top, next top, next bottom, bottom.
      frontFacet.setVertexCoords(i, x, y, topValue);
      backFacet.setVertexCoords(i, x, y, bottomValue);
      
      Facet facet = getFacet(i + 2);
      facet.setVertexCoords(0, x, y, topValue);
      facet.setVertexCoords(1, nextX, nextY, topValue);
      facet.setVertexCoords(2, nextX, nextY, bottomValue);
      facet.setVertexCoords(3, x, y, bottomValue);
    }

    
    // The box must be set before hideFacets and updateDevicePolygons, which read its top and
    // bottom facets.
    innerPrism.set(renderer, boundingBoxIn);

    
    // Hide any facets that the user doesn't want to draw.
    hideFacets(renderer, hideTopFacet, hideBottomFacet);
    
    updateDevicePolygons();
  }

  /**
   * Map this prism's front and back facets to the inner box's facets.
   */
  Facet adoptFacet(Facet facet) {
    // Cap facets can have many vertices in any order, so their normals are taken from the box's
    // front and back quads instead.
    if (facet == getFrontFacet()) {
      return innerPrism.getFrontFacet();
    }    
    else if (facet == getBackFacet()) {
      return innerPrism.getBackFacet();
    }    
    else {
      return super.adoptFacet(facet);
    }    
  }
  
  /**
   * Recompute the customized points that make up the top and bottom.
   */
  private void updateDevicePolygons() {
    IntPolygon leftPolygon = getLeftDevicePolygon(true);
    IntPolygon rightPolygon = getRightDevicePolygon(true);

    // Use the corner points of the left and right facets.
    if (getTopFacet().isViewable()) {
      if (topPolygon == null) {
        topPolygon = new IntPolygon();
      }
      topPolygon.npoints = 0;
      // The top quad joins corners 1 and 2 of the left facet with corners 3 and 0 of the right
      // facet. The bottom quad uses the other corners. This depends on the vertex order set in
      // set().
      topPolygon.addPoint(leftPolygon.xpoints[1], leftPolygon.ypoints[1]);
      topPolygon.addPoint(leftPolygon.xpoints[2], leftPolygon.ypoints[2]);
      topPolygon.addPoint(rightPolygon.xpoints[3], rightPolygon.ypoints[3]);
      topPolygon.addPoint(rightPolygon.xpoints[0], rightPolygon.ypoints[0]);
    }
    else {
      // Cleared so that the getters fall back to the box's polygons.
      topPolygon = null;
    }

    if (getBottomFacet().isViewable()) {
      if (bottomPolygon == null) {
        bottomPolygon = new IntPolygon();
      }
      bottomPolygon.npoints = 0;
      bottomPolygon.addPoint(leftPolygon.xpoints[0], leftPolygon.ypoints[0]);
      bottomPolygon.addPoint(leftPolygon.xpoints[3], leftPolygon.ypoints[3]);
      bottomPolygon.addPoint(rightPolygon.xpoints[2], rightPolygon.ypoints[2]);
      bottomPolygon.addPoint(rightPolygon.xpoints[1], rightPolygon.ypoints[1]);
    }
    else {
      bottomPolygon = null;
    }
  }

  
  private void calculateBottomViewDistance(Renderer renderer) {
    calculateViewDistance(renderer, getBottomEndIndex(), getBottomStartIndex());
  }
  
  private void addFacets(Renderer renderer) {
    // Draw facets in order: left, right, back then front.
    renderer.drawFacet(getLeftFacet());
    renderer.drawFacet(getRightFacet());
    renderer.drawFacet(getBackFacet());
    renderer.drawFacet(getFrontFacet());
  }


  
   private void drawTopFacets(Renderer renderer) {
    calculateViewDistance(renderer, getTopStartIndex(), getTopEndIndex());
   }
  

   
  private void calculateViewDistance(Renderer renderer, int startIndex, int endIndex) {
    // Reverse the direction if we are in the back half of the rotation compass.
     if (renderer.getTransform().getRotationQuadrant(true) > 4) {
       int temp = startIndex;
       startIndex = endIndex;
       endIndex = temp;
     }
     
     // Increment or decrement depending on forward or reverse direction.
     if (startIndex > endIndex) {
       for (int i = startIndex; i >= endIndex; --i) {
         renderer.drawFacet(getFacet(i));
       }
     }
     else {
       for (int i = startIndex; i <= endIndex; i++) {
         renderer.drawFacet(getFacet(i));
       }
     }
  }
  
  private Vector3 vertexAt(Array poly, int index) {
    return (Vector3) poly.getObject(index);
  }

  /**
   * Make the selected facets not viewable.
   * @param renderer
   * @param top whether the top facets are hidden
   * @param bottom whether the bottom facets are hidden
   */
  
  private void hideFacets(Renderer renderer, boolean top, boolean bottom) {
    
    // Update the device polygons before hiding facets.
    super.toDevice(renderer);
    
    // Hide the top hidden facets first.
    if (top) {
      // Hiding a run also hides the box's matching cap. Hidden facets stay hidden until the next
      // updateDevicePolygon resets their visibility.
      int start = getTopStartIndex();
      int end = getTopEndIndex();
      for (int i = start; i <= end; i++) {
        Facet facet = getFacet(i);
        facet.setViewable(false);
      }
      getTopFacet().setViewable(false);
    }
    
    // Then the bottom facets.

    if (bottom) {
      int start = getBottomStartIndex();
      int end = getBottomEndIndex();
      
      for (int i = start; i <= end; i++) {
        Facet facet = getFacet(i);
        facet.setViewable(false);
      }
      getBottomFacet().setViewable(false);
    }
  }
}
