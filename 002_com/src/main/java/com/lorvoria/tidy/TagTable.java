package com.lorvoria.tidy;

import java.util.Properties;

import org.w3c.tidy.Dict;

/**
 * The tag table that all Tidy instances share: jtidy's own table (org.w3c.tidy.TagTable, one per
 * jtidy instance) with the custom tags the editor defines. Tidy hands the defined names on to each
 * jtidy instance it parses with (getDefinedTagNames).
 */
public final class TagTable {

  private static TagTable defaultTagTable;

  private final org.w3c.tidy.Tidy owner = new org.w3c.tidy.Tidy();
  private final org.w3c.tidy.TagTable table =
    (org.w3c.tidy.TagTable) NodeUtils.read(owner.getConfiguration(), "tt");
  private final Properties definedTagNames = new Properties();

  /** The editor's own tags: the places of equations, custom tags and embedded scripts. */
  private TagTable() {
    defineInlineTag("elmath");
    defineInlineTag("eljcustomtag");
    defineInlineTag("eljembeddedscript");
  }

  public static synchronized TagTable getDefaultTagTable() {
    if (defaultTagTable == null)
      defaultTagTable = new TagTable();
    return defaultTagTable;
  }

  public Dict lookup(String name) {
    return table.lookup(name);
  }

  public void setXmlTags(boolean xmlTags) {
    owner.setXmlTags(xmlTags);
  }

  public void defineBlockTag(String name) {
    define(Dict.TAGTYPE_BLOCK, "new-blocklevel-tags", name);
  }

  public void defineInlineTag(String name) {
    define(Dict.TAGTYPE_INLINE, "new-inline-tags", name);
  }

  public void defineEmptyTag(String name) {
    define(Dict.TAGTYPE_EMPTY, "new-empty-tags", name);
  }

  /** A collapsable tag keeps its content, so it is parsed as a block. */
  public void defineCollapsableTag(String name) {
    define(Dict.TAGTYPE_BLOCK, "new-blocklevel-tags", name);
  }

  private synchronized void define(short type, String option, String name) {
    name = name.toLowerCase();
    table.defineTag(type, name);
    String names = definedTagNames.getProperty(option);
    if (names == null)
      definedTagNames.setProperty(option, name);
    else if (!(" " + names + " ").contains(" " + name + " "))
      definedTagNames.setProperty(option, names + " " + name);
  }

  /** The defined tags, as jtidy's new-*-tags options. */
  synchronized Properties getDefinedTagNames() {
    return (Properties) definedTagNames.clone();
  }
}
