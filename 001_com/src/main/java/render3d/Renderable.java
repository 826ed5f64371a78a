package render3d;

/**
 * contains is tested in device (pixel) coordinates. getViewDistance is the value used to order
 * objects when drawing back to front.
 */
public interface Renderable {

  /**
   * Determine if point is inside of the renderer object.
   */
  boolean contains(int xPos, int yPos);
  
  void drawPrimary(Renderer renderer);
  
  void drawSecondary(Renderer renderer);
  
  float getViewDistance();
}
