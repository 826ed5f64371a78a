package render3d;

import com.mirafen.paint.IntPolygon;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.Array;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferKey;

public class Facet extends BufferBase {

  /**
   * Vertices are owned by the facet and updated in place by setVertexCoords; callers get live
   * references.
   */
  private Array vertices = new Array(Vector3.class);
  private IntPolygon devicePolygon;
  private boolean viewable;

  Solid owner;

  /**
   * Create a new facet with 4 vertices.
   */
  Facet(Solid inputOwner) {
    this(inputOwner, 4);
  }

  /**
   * Create a new Facet given the number of vertices. Calculating the true normal is possible if
   * there are three or more vertices.
   */
  Facet(Solid solid, int inputVertexCount) {
    setVertexCount(inputVertexCount);
    devicePolygon = new IntPolygon();
    owner = solid;
  }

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


  public void copyDevicePolygon(Facet facet) {
    this.viewable = facet.viewable;
    devicePolygon.set(facet.devicePolygon);
  }


  public void getCenterPoint(Vector3 vector3) {
    // Midpoint of vertex 0 and the vertex halfway round. For a quad this is the midpoint of the
    // diagonal from 0 to 2.
    vector3.mid(getVertex(0), getVertex(getVertexCount() / 2));
  }

  
  public Vector3 getFirstVertex() {
    return getVertex(0);
  }

  
  public Vector3 getLastVertex() {
    return getVertex(getVertexCount() - 1);
  }
  
  
  public Vector3 getVertex(int indexIn) {
    return (Vector3) vertices.getObject(indexIn);
  }


  public int getVertexCount() {
    return vertices.getSize();
  }


  /*
   * Set the number of vertices for this facet.
   */
  public void setVertexCount(int newVertexCount) {
    // Pad or truncate array depending on need
    int oldVertexCount = getVertexCount();
    // New slots get fresh vectors, so every index below the count holds a vector. Shrinking keeps
    // the earlier entries.
    if (oldVertexCount != newVertexCount) {
      vertices.setSize(newVertexCount, true);

      for (int i = oldVertexCount; i < newVertexCount; i++) {
        vertices.setObject(i, new Vector3());
      }
    }
  }
  

  /**
   * Determine if point is inside of the renderer object.
   */
  public boolean contains(int xPos, int yPos) {
    return viewable && devicePolygon.contains(xPos, yPos);
  }


  /**
   * Return the polygon property
   */
  public IntPolygon getDevicePolygon() {
    return devicePolygon;
  }


  /**
   * Return the unit normal of the facet.
   */
  Vector3 computeDeviceNormal(Renderer renderer, boolean includeCurt) {
    MatrixStack transform = renderer.getTransform();
    // The owner may map this facet to another facet whose vertices are used instead.
    Facet adoptedFacet = owner.adoptFacet(this);
    // Only the first three vertices are used, so the normal assumes they are not collinear.
    // Collinear points give a zero normal.
    Vector3 normal = renderer.getGlobalPoint(0, adoptedFacet.getVertex(0));
    Vector3 t1 = renderer.getGlobalPoint(1, adoptedFacet.getVertex(1));
    Vector3 t2 = renderer.getGlobalPoint(2, adoptedFacet.getVertex(2));
    // Chooses which MatrixStack transform is applied before the normal is computed.
    // updateDevicePolygon always passes false.
    if (includeCurt) {
      transform.transformByFrameMatrix(normal);
      transform.transformByFrameMatrix(t1);
      transform.transformByFrameMatrix(t2);
    }
    else {
      transform.transformByDistanceMatrix(normal);
      transform.transformByDistanceMatrix(t1);
      transform.transformByDistanceMatrix(t2);

    }

    Vector3.computeNormal(normal, t1, t2);

    return normal;
  }


  public boolean isViewable() {
    return viewable;
  }


  /**
   * Set the vertex at a given position.
   */
  void setVertex(int indexIn, Vector3 vector3In) {
    setVertexCoords(indexIn, vector3In.x, vector3In.y, vector3In.z);
  }


  /**
   * Set the vertex at a given position given 3D coordinates.
   */
  void setVertexCoords(int indexIn, float xIn, float yIn, float zIn) {
    getVertex(indexIn).set(xIn, yIn, zIn);
  }
  
  
  /**
   * Set whether the facet is viewable.
   */
  void setViewable(boolean visible) {
    viewable = visible;
  }

  
  /**
   * Compute whether the facet faces the viewer and convert the vertices to the device polygon.
   */
  void updateDevicePolygon(Renderer renderer) {
    // Facets with fewer than three vertices stay not viewable but still get their device points.
    viewable = false;
    
    devicePolygon.npoints = 0;
    int vertexCount = getVertexCount();
    if (vertexCount > 2) {
      // Facets whose normal points away are not viewable.
      Vector3 normal = computeDeviceNormal(renderer, false); 
      // Back-face test: only facets whose device normal has positive z are viewable.
      viewable = normal.z > 0;
    }

    for (int i = 0; i < vertexCount; i++) {
      Vector3 vector3 = renderer.toDevice(getVertex(i));
      // Truncated toward zero to whole pixels.
      int x = (int) vector3.x;
      int y = (int) vector3.y;
      devicePolygon.addPoint(x, y);
    }
  }


  /**
   * Translate the polygon by a given delta.
   */
  void translateDevicePolygon(int x, int y) {
    devicePolygon.translate(x, y);
  }
}
