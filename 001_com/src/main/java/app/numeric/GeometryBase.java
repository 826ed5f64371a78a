package app.numeric;

/**
 * Plane trigonometry in degrees, in screen coordinates: an angle is measured from the positive x
 * axis towards the positive y axis.
 */
public class GeometryBase {
    /**
     * The angle, in degrees from -180 to 180, of the line from (x2, y2) to (x1, y1).
     */
    public static double getAngle(int x1, int y1, int x2, int y2) {
        return Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    /**
     * The distance between (x1, y1) and (x2, y2).
     */
    public static double getRadius(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The x extent of a line of the given length at the given angle.
     */
    public static double getAdjacent(double length, double angle) {
        return length * Math.cos(Math.toRadians(angle));
    }

    /**
     * The y extent of a line of the given length at the given angle.
     */
    public static double getOpposite(double length, double angle) {
        return length * Math.sin(Math.toRadians(angle));
    }
}
