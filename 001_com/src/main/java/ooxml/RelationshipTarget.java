package ooxml;

/**
 * The target of a relationship between package parts, with the relationship's type.
 */
public class RelationshipTarget {
    private final String target;
    private final String type;

    public RelationshipTarget(String target, String type) {
        this.target = target;
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }
}
