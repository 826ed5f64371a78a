/*
 * Reads VML shapes for a sheet's header and footer pictures. ParseShape follows the relationship
 * id on a shape's v:imagedata child to a package part, loads its bytes and stores them under the
 * shape's id, while ParseShapeType only records a shape-type id. Relationship targets are resolved
 * against /xl/.
 */
package com.mirafen.ss;

import com.mirafen.drawing.ShapeImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Element;

import ooxml.PartSource;
import ooxml.RelationshipTarget;
import com.mirafen.ss.DomHelper;

/**
 * This class parser of general vml:shape node
 */
public class VmlShapeParser {
  protected Sheet sheet;

  public boolean ParseShape(PartSource packageInfo, Element element, Sheet pSheet, Hashtable refs) {
    String idStr = null;
    if(DomHelper.hasAttribute(element, "id")) {
      idStr = DomHelper.getAttribute(element, "id");
    }

    Element vImageNode = DomHelper.getChildNodeByTagName(element, "v:imagedata");
    String relIdStr = null;
    if(DomHelper.hasAttribute(vImageNode, "o:relid")) {
      relIdStr = DomHelper.getAttribute(vImageNode, "o:relid");
    }
    // Without an o:relid, or with one absent from refs, no picture is stored and false is
    // returned.
    RelationshipTarget ref = relIdStr == null ? null : (RelationshipTarget) refs.get(relIdStr);
    if(ref == null) {
      return false;
    }
    String target = ref.getTarget();
    target = resolvePartPath(target);
    byte[] temp = null;
    try {
      InputStream bis = packageInfo.GetPart(target);
      // The part is read in 2048-byte chunks, and the collected bytes replace the
      // available()-sized array once the stream ends.
      temp = new byte[bis.available()];
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] temp2 = new byte[2048];
      while(true) {
        int bytesRead = bis.read(temp2);
        if(bytesRead == -1) {
          break;
        }
        else {
          bos.write(temp2, 0, bytesRead);
        }
      }
      temp = bos.toByteArray();
    } catch(Exception e) {
      e.printStackTrace();
    }

    // The picture is flagged as EMF from the target's .emf suffix.
    boolean emf = target.endsWith(".emf");
    pSheet.getHeaderFooterShapes().SetPicture(idStr, temp, -1, emf);
    return true;
  }

  /**
   * Resolves relative paths specified in relationIds.
   */
  private String resolvePartPath(String path) {
    // Example: ../media/image1.emf strips the trailing slash of /xl/ and gives
    // /xl/media/image1.emf, while ../../x.png gives /x.png.
    String relativeDir = "/xl/";
    String parentDirMarker = "../";
    String absolutePath = "";
    // each leading ../ moves the relative dir up one level
    while(path.startsWith(parentDirMarker)) {
      int sep = relativeDir.lastIndexOf('/');
      if(sep >= 0) {
        path = path.substring(parentDirMarker.length());
        relativeDir = relativeDir.substring(0, sep);
      }
      else {
        break;
      }
    }
    if(!path.startsWith("/")) { // absolute targets are used as given
      // combine adjusted relative path with the path target
      absolutePath = relativeDir + '/' + path;
    }
    else {
      absolutePath = path;
    }
    return absolutePath;
  }

  /**
   * Maps the element's id to type 75 in the context's shape-type table and keeps the sheet; it
   * always returns null.
   */
  public ShapeImpl ParseShapeType(Element parent, Sheet pSheet, ParserContext context) {
    String idString;
    sheet = pSheet;
    idString = DomHelper.getAttribute(parent, "id");
    int typeId = 75;
    context.shapeTypeIds.put(idString, (typeId + ""));
    return null;
  }
}
