package ooxml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The relationships of a package part, by relationship id, in the order they were read.
 */
public class Relationships {
    private final Map<String, RelationshipTarget> relations = new LinkedHashMap<String, RelationshipTarget>();

    public void Add(String id, RelationshipTarget target) {
        relations.put(id, target);
    }

    public RelationshipTarget getRelation(String id) {
        return relations.get(id);
    }

    /**
     * The target of the relationship with the given id, or null.
     */
    public String getTarget(String id) {
        RelationshipTarget relation = relations.get(id);
        return (relation != null) ? relation.getTarget() : null;
    }

    /**
     * The target of the first relationship of the given type, or null.
     */
    public String FindRelationByContentType(String type) {
        for (RelationshipTarget relation : relations.values()) {
            if (type.equals(relation.getType())) {
                return relation.getTarget();
            }
        }
        return null;
    }

    /**
     * The targets of all relationships of the given type.
     */
    public List FindRelationByContentTypes(String type) {
        ArrayList<String> targets = new ArrayList<String>();
        for (RelationshipTarget relation : relations.values()) {
            if (type.equals(relation.getType())) {
                targets.add(relation.getTarget());
            }
        }
        return targets;
    }
}
