package render3d;

import com.mirafen.paint.Line;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferKey;

/**
 * Representation of geometric line segment.
 */
public class LineSegment extends Line {

  private Vector3 start;
  private Vector3 end;


  /**
   * Default constructor
   */
  public LineSegment() {
    super();
    
    start = new Vector3();
    end = new Vector3();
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


  public Vector3 getPoint1() {
    return start;
  }

  public Vector3 getPoint2() {
    return end;
  }
  
  /**
   * Determine if this line intersects another line
   * @return true if it intersects
   */
  public boolean intersect(LineSegment inputLine, Vector3 intersectionPoint, boolean restrictToLines) {

    Vector3 point1 = inputLine.getPoint1();
    Vector3 point2 = inputLine.getPoint2();
    
    float x1 = start.x; 
    float x2 = end.x;       
    float y1 = start.y; 
    float y2 = end.y; 
    double a1 = (double) y1 - y2;
    double b1 = (double) x2 - x1;
    
    float x3 = point1.x;       
    float y3 = point1.y;       
    float x4 = point2.x;       
    float y4 = point2.y;       
    double a2 = (double) y3 - y4;
    double b2 = (double) x4 - x3;

    // A zero determinant means the lines are parallel or coincident, and no point is reported.
    // Only x and y are used; z is ignored and the result gets z = 0.
    double det = a1 * b2 - a2 * b1;
    if (det != 0) {
      double c1 = a1 * x1 + b1 * y1; 
      double c2 = a2 * x3 + b2 * y3; 

      // Cramer's rule on a*x + b*y = c. For (0,0)-(2,2) and (0,2)-(2,0) this gives the point (1,
      // 1).
      double x = (c1 * b2 - c2 * b1) / det;
      double y = (c2 * a1 - c1 * a2) / det;
      // The point is written even when false is returned because it lies outside a segment.
      intersectionPoint.set((float) x, (float) y, 0);
      
      boolean outsideLineSegments = false;
      if (restrictToLines) {
        // Compare the point against both line segments.
        outsideLineSegments = !isWithinSegment(x, y)
          || !inputLine.isWithinSegment(x, y);
      }

      
      // The point must lie on both segments when restricted.
      if (outsideLineSegments) {
        return false;
      }
      
      return true;
    }
    return false;
  }

  /**
   * Determine if two line segments are parallel.
   * 
   * @return true if segments are parallel or the same.
   */
  public boolean isParallel(LineSegment testLine) {

    Vector3 tp1 = testLine.getPoint1();
    Vector3 tp2 = testLine.getPoint2();
    float x1 = start.x;
    float x2 = end.x;
    float y1 = start.y;
    float y2 = end.y;

    float xchange = x2 - x1;
    float ychange = y2 - y1;
    float txchange = tp2.x - tp1.x;
    float tychange = tp2.y - tp1.y;

    float firstRatio;
    float secondRatio;
    // The slope is taken against the larger change to avoid dividing by a near-zero value. A zero
    // segment with no length is treated as a ratio of 1; a test segment with no change on that
    // axis alone gets an infinite ratio.
    if (Math.abs(xchange) >= Math.abs(ychange)) {
      firstRatio = xchange == 0 ? 1 : ychange / xchange;
      secondRatio = txchange == 0 ? (tychange == 0 ? 1 : Float.POSITIVE_INFINITY) : tychange / txchange;
    }
    else {
      firstRatio = ychange == 0 ? 1 : xchange / ychange;
      secondRatio = tychange == 0 ? (txchange == 0 ? 1 : Float.POSITIVE_INFINITY) : txchange / tychange;
    }

    // Absolute tolerance on the ratio, so nearly parallel lines also count as parallel.
    return Math.abs(firstRatio - secondRatio) < .001d ? true : false;
  }

  /**
   * Sets the start and end point coordinates of the line segment. Copies the values.
   */
  public void set(Vector3 startIn, Vector3 endIn) {
    start.set(startIn);
    end.set(endIn);
  }

  /**
   * Sets the start and end point of the line segment. 
   */
  public void set(float x1, float y1, float z1, float x2, float y2, float z2) {
    start.set(x1, y1, z1);
    end.set(x2, y2, z2);
  }

  /**
   * Convert axes and rotate to device.
   */
  public void toDevice(Renderer renderer) {
    // Both points are converted before the set call. The z values are dropped and the coordinates
    // become whole pixels.
    Vector3 point1 = renderer.toDevice(start);
    int ix1 = (int) point1.x;
    int iy1 = (int) point1.y;
    Vector3 point2 = renderer.toDevice(end);
    set(ix1, iy1, (int) point2.x, (int) point2.y);
  }

  /**
   * Determine if the given point is within the line segment
   * @return true if the point is within the line segment
   */
  private boolean isWithinSegment(double x, double y) {

    double x1 = start.x; 
    double x2 = end.x;       
    double y1 = start.y; 
    double y2 = end.y; 

    // Only the dominant axis is checked, since the point is already known to be on the line; this
    // also avoids a test across a zero-width range.
    if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
      if (x1 >= x2) {
        return x2 <= x && x <= x1;
      }
      return x1 <= x && x <=x2;
    }
    if (y1 >= y2) {
      return y2 <= y && y <= y1;
    }
    return y1 <= y && y <= y2;
  }
}
