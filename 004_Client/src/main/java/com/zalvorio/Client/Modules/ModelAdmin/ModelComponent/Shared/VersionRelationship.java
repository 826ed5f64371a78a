package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Shared;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

/** Instances of this class are used as an "extension" to Version objects. Each VersionRelationship
  * object represents one Version and whether it is related somehow to the related container of the
  * VersionRelationship.
 **/
public class VersionRelationship implements Comparable {

private Version version;
/**
 * Starts false; only setRelated changes it.
 */
private boolean related = false;

  public VersionRelationship(Version version) {
    super();
  this.version = version;
  }

  /**
   * Non-VersionRelationship arguments compare as equal (0) instead of throwing, so mixed
   * collections sort without a ClassCastException.
   */
  public int compareTo (Object o) {
    if (o instanceof VersionRelationship)
      return this.getVersion().compareTo(((VersionRelationship)o).getVersion());
  else
    return 0;
  }

  /**
   * Equality depends only on the wrapped Version; the related flag is ignored, so two wrappers of
   * one Version are equal whatever their flag.
   */
  public boolean equals (Object o) {
    if (o instanceof VersionRelationship)
      return this.getVersion().equals(((VersionRelationship)o).getVersion());
  else
    return false;
  }

  public Version getVersion() {
    return version;
  }
  public boolean isRelated() {
    return related;
  }
  public void setRelated(boolean related) {
    this.related = related;
  }

}
