/*
 * Holds a custom tag's name, numeric type, view class and extra data. The constructor also
 * resolves the name to an HTML.Tag through ETag, and that resolved tag alone decides equality and
 * hashing.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.parser.ETag;

import javax.swing.text.html.HTML;

public class CustomTagData {

  private String _tagName;

  private int _type;

  private Class _viewClass;

  private Object _extraData;

  private HTML.Tag _etag;

  public CustomTagData(String tagName, int type, Class viewClass, Object extraData) {
    this._tagName = tagName;
    this._type = type;
    this._viewClass = viewClass;
    this._extraData = extraData;
    // Type 1 sets ETag's first flag and types 2 and 3 set the second; any other type, such as 0,
    // passes false for both.
    _etag = ETag.getETag(tagName, type == 1, type == 2 || type == 3);
  }

  public String getTagName() {
    return _tagName;
  }

  public int getType() {
    return _type;
  }

  public Class getViewClass() {
    return _viewClass;
  }

  public Object getExtraData() {
    return _extraData;
  }

  /**
   * Hashing and equality go through the resolved HTML.Tag, so equals is true for another
   * CustomTagData of that same tag.
   */
  public int hashCode() {
    return _etag.hashCode();
  }

  public boolean equals(Object o) {
    return o instanceof CustomTagData && _etag == ((CustomTagData) o)._etag;
  }
}
