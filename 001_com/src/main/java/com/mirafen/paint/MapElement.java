/*
 * Builds a tree of map nodes that carry a type, string attributes and coordinate polygons, with
 * children stored as the node's own array entries. Coordinates can be shifted by the node's
 * offset, which each child copies when it is added. Lookups search depth first, node before
 * children, by type with name or index, and return the match's first coordinates or throw
 * CellUtilException.
 */
package com.mirafen.paint;

/**
 * Each node is itself an Array whose entries are its child MapElement nodes, in the order they
 * were added.
 */
public class MapElement extends com.mirafen.util.Array {

    private EElementType elementType;
    private MapElement parent;
    /**
     * Keyed by the attribute type's text, so separate EAttributeType instances with equal text
     * address the same value; created on first write.
     */
    private java.util.Hashtable attributes;
    private com.mirafen.util.Array coordinateList;

    private IntPoint offset; // optional offset applied to coordinates.

    public MapElement() {
        this(eMapElement);
    }

    public MapElement(EElementType elementType) {
        super(MapElement.class);
        setType(elementType);
    }

    /**
     * Resets the node for reuse: the child count is set to zero, the type goes back to map and the
     * offset is replaced, while attributes and coordinates are left as they were.
     */
    public void init(int ox, int oy) {
        setSize(0, false);
        setType(eMapElement);

        setOffset(ox, oy);
    }

    public void setType(EElementType elementType) {
        this.elementType = elementType;
    }

    public MapElement addChild(EElementType type) {
        return addChild(new MapElement(type));
    }

    /**
     * Links the child back to this parent and gives it this node's current offset object;
     * setOffset here later makes a new point, so children added earlier keep the old offset.
     */
    public MapElement addChild(MapElement child) {
        add(child);
        child.parent = this;
        child.offset = offset; // propagate offset

        return child;
    }

    public String getAttribute(EAttributeType nameKey) {
        return attributes == null ? null : (String) attributes.get(nameKey.getText());
    }

    public int getAttributeAsInteger(EAttributeType nameKey) {
        String s = getAttribute(nameKey);
        // A missing attribute reads as 0; a stored value that is not a decimal integer makes
        // Integer.valueOf throw NumberFormatException.
        return s != null ? Integer.valueOf(s).intValue() : 0;
    }

    public void setAttribute(EAttributeType nameKey, String value) {

        if (attributes == null) {
            attributes = new java.util.Hashtable();
        }
        attributes.put(nameKey.getText(), value);
    }

    public void setAttribute(EAttributeType nameKey, int value) {
        setAttribute(nameKey, String.valueOf(value));
    }

    public void setIndexAttribute(int value) {
        setAttribute(eIndexAttribute, value);
    }

    public void setNameAttribute(String name) {
        setAttribute(eNameAttribute, name);
    }

    public void setValueAttribute(String value) {
        setAttribute(eValueAttribute, value);
    }

    public void setUrlAttribute(String value) {
        setAttribute(eURLAttribute, value);
    }

    public MapElement getParent() {
        return parent;
    }

    public MapElement getElement(EElementType elementType, String name) throws com.mirafen.util.CellUtilException {
        MapElement element = findByName(elementType, name);
        if (element == null) {
            throw new com.mirafen.util.CellUtilException();
        }
        return element;
    }

    public MapElement getElement(EElementType elementType, int index) throws com.mirafen.util.CellUtilException {
        MapElement element = findByIndex(elementType, index);
        if (element == null) {
            throw new com.mirafen.util.CellUtilException();
        }
        return element;
    }

    /**
     * Only the first coordinates entry of the match is returned; a matching node with no
     * coordinates still throws.
     */
    public Coordinates getCoordinates(EElementType elementType, String name) throws com.mirafen.util.CellUtilException {
        MapElement element = getElement(elementType, name);
        if (element.hasCoordinates()) {
            return element.coordinatesAt(0);
        } else {
            throw new com.mirafen.util.CellUtilException();
        }
    }

    public Coordinates getCoordinates(EElementType elementType, int index) throws com.mirafen.util.CellUtilException {
        MapElement element = getElement(elementType, index);
        if (element.hasCoordinates()) {
            return element.coordinatesAt(0);
        } else {
            throw new com.mirafen.util.CellUtilException();
        }
    }

    /**
     * Appends rather than replaces and always applies the offset, so after two calls
     * getCoordinates still returns the first polygon.
     */
    public void setCoordinates(IntPolygon poly) {
        Coordinates coord = new Coordinates();
        coord.set(poly);
        appendCoordinates(coord, true);
    }
    public void setCoordinates(SizedRect rect) {

        Coordinates coord = new Coordinates();
        coord.set(rect);
        appendCoordinates(coord, true);
    }

    /**
     * The isCurrid flag decides whether the offset is applied; for example with offset (10, 5),
     * point (3, 4) is stored as (13, 9) when it is true and left at (3, 4) when false.
     */
    public void addCoordinates(int x, int y, String label, boolean isCurrid) {
        Coordinates coord = new Coordinates();
        coord.addPoint(x, y);
        coord.setLabel(label);
        appendCoordinates(coord, isCurrid);
    }

    private void appendCoordinates(Coordinates coord, boolean applyOffset) {

        if (applyOffset && offset != null) {
            coord.translate(offset.x, offset.y);
        }

        if (coordinateList == null) {
            coordinateList = new com.mirafen.util.Array(Coordinates.class);
        }

        coordinateList.add(coord);
    }

    public void setOffset(int ox, int oy) {
        // A zero offset is stored as null so appendCoordinates skips translation; for example
        // setOffset(0, 0) clears any earlier offset.
        if (ox == 0 && oy == 0) {
            offset = null;
        } else {
            offset = new IntPoint(ox, oy);
        }
    }

    private int getIndex() {
        return getAttributeAsInteger(eIndexAttribute);
    }

    private String getName() {
        return getAttribute(eNameAttribute);
    }

    private int pointCount() {
        return coordinateList != null ? coordinateList.getSize() : 0;
    }

    private Coordinates coordinatesAt(int i) {
        return (Coordinates) coordinateList.getObject(i);
    }

    private boolean hasCoordinates() {
        return pointCount() > 0;
    }

    private MapElement findByName(EElementType elementType, String name) {

        // A node of the wanted type matches when either name is null or the names are equal, so an
        // unnamed node of that type matches any name.
        if (this.elementType == elementType) {
            String elementName = getName();
            if (elementName == null || name == null
                    || elementName.equals(name)) {
                return this;
            }
        }

        for (int i = 0; i < getSize(); i++) {
            MapElement elem = getChild(i).findByName(elementType, name);
            if (elem != null) {
                return elem;
            }
        }

        return null;
    }

    private MapElement findByIndex(EElementType elementType, int index) {

        // An element with no index attribute reads as index 0, so searching for index 0 also finds
        // unindexed elements of the type.
        if (this.elementType == elementType && getIndex() == index) {
            return this;
        }

        for (int i = 0; i < getSize(); i++) {
            MapElement elem = getChild(i).findByIndex(elementType, index);
            if (elem != null) {
                return elem;
            }
        }

        return null;
    }

    private MapElement getChild(int i) {
        return (MapElement) getObject(i);
    }

    /**
     * Polygon with an optional label; the private constructor means only MapElement code creates
     * instances.
     */
    public class Coordinates extends IntPolygon {

        private String label;

        private String getLabel() {
            return label;
        }

        private void setLabel(String s) {
            label = s;
        }

        private void scale(double x, double y) {
            for (int i = 0; i < npoints; i++) {
                xpoints[i] = DeviceContext.round(x * xpoints[i]);
                ypoints[i] = DeviceContext.round(y * ypoints[i]);
            }
        }

        private Coordinates() {
        }
    }

    /**
     * Searches compare element types with ==, so lookups work only with the same instance, such as
     * the shared constants below.
     */
    public static class EElementType extends com.mirafen.util.EnumBase {

        public EElementType(String text) {
            this.text = text;
        }
        private String text;
    }

    public static class EAttributeType extends com.mirafen.util.EnumBase {

        public String getText() {
            return text;
        }
        private String text;

        public EAttributeType(String text) {
            this.text = text;
        }
    }

    public static final EElementType eMapElement = new EElementType("map");
    public static final EElementType eCoordsElement = new EElementType("coords");
    public static final EElementType ePointElement = new EElementType("point");

    public static final EAttributeType eURLAttribute = new EAttributeType("url");
    public static final EAttributeType eNameAttribute = new EAttributeType("name");
    public static final EAttributeType eIndexAttribute = new EAttributeType("index");
    public static final EAttributeType eValueAttribute = new EAttributeType("value");
    public static final EAttributeType eXAttribute = new EAttributeType("x");
    public static final EAttributeType eYAttribute = new EAttributeType("y");
}
