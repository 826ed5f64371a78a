/*
 * Pairs a type label with a comparable related value. Equality needs both fields to match, and
 * ordering compares the type first and then the value.
 */
package com.zalvorio.Client.Modules.Salary.Common;

public class DeletionRelatedObject implements Comparable {
  private String objectType;
  private Comparable objectRelated;
  
  public DeletionRelatedObject(String objectType, Comparable objectRelated) {
    this.objectType = objectType;
    this.objectRelated = objectRelated;
  }
    
  public boolean equals(Object o) {
    if (!(o instanceof DeletionRelatedObject)) return false;
    
    DeletionRelatedObject in = (DeletionRelatedObject)o;
    if (in.objectRelated.equals(objectRelated) && in.objectType.equals(objectType)) return true;
    
    return false;
  }

  public int compareTo(Object o) {
    // Any other kind of object makes this one compare as smaller.
    if (!(o instanceof DeletionRelatedObject)) return -1;
    
    DeletionRelatedObject in = (DeletionRelatedObject)o;
    // Type decides first: for types "A" and "B", the result is negative whatever the related
    // values are.
    if (objectType.compareTo(in.objectType) != 0) return objectType.compareTo(in.objectType);
    return objectRelated.compareTo(in.objectRelated);    
  }
  
  public String getObjectType() {
    return objectType;
  }
  
  public Comparable getObjectRelated() {
    return objectRelated;
  }
  
}
