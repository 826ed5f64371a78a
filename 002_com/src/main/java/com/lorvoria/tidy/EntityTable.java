package com.lorvoria.tidy;

import org.w3c.tidy.Entity;

/**
 * The named character entities, as jtidy's table (org.w3c.tidy.EntityTable) holds them. Names are
 * given without the leading '&'; a trailing ';' is allowed.
 */
public final class EntityTable {

  private static EntityTable defaultEntityTable;

  private final org.w3c.tidy.EntityTable table = org.w3c.tidy.EntityTable.getDefaultEntityTable();
  private final Entity[] entities = (Entity[]) NodeUtils.read(table, "entities");

  private EntityTable() {
  }

  public static synchronized EntityTable getDefaultEntityTable() {
    if (defaultEntityTable == null)
      defaultEntityTable = new EntityTable();
    return defaultEntityTable;
  }

  /** The character code of the named entity, or 0 if the name is unknown. */
  public int entityCode(String name) {
    if (name.endsWith(";"))
      name = name.substring(0, name.length() - 1);
    return table.entityCode(name.startsWith("&") ? name : "&" + name);
  }

  public Entity[] getEntities() {
    return entities;
  }
}
