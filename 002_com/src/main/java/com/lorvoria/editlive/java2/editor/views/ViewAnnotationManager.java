package com.lorvoria.editlive.java2.editor.views;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.View;

/**
 * Responsible for painting and managing any ViewAnnotations
 */
public class ViewAnnotationManager
{
      private static final Log log = LogFactory.getLog(ViewAnnotationManager.class);

      /**
       * Insertion order matters: the first annotation that returns a tooltip or cursor wins.
       */
      private List _annotations = new LinkedList();

      public ViewAnnotationManager(List tagDataList)
      {
            createViewAnnotationsFromClassList(tagDataList);
      }

      public void paint(Graphics g, Shape allocation)
      {
            for (Iterator iter = _annotations.iterator(); iter.hasNext();) {
                  ViewAnnotation annotation = (ViewAnnotation)iter.next();
                  annotation.paint(g, allocation);
            }
      }

      void addAnnotation(ViewAnnotation annotation)
      {
            _annotations.add(annotation);
      }

      public void setPropertiesFromAttributes(View view)
      {
            for (Iterator iter = _annotations.iterator(); iter.hasNext();) {
                  ViewAnnotation annotation = (ViewAnnotation)iter.next();
                  annotation.setPropertiesFromAttributes(view);
            }
      }

      /**
       * A class that fails to instantiate is logged and skipped, so one bad entry doesn't stop the
       * remaining annotations from loading.
       */
      void createViewAnnotationsFromClassList(List tagDataList)
      {
            for (Iterator iter = tagDataList.iterator(); iter.hasNext();) {
                  CustomTagData tagData = (CustomTagData)iter.next();
                  Class clazz = tagData.getViewClass();
                  Object extraData = tagData.getExtraData();
                  try {
                        createViewAnnotationFromClass(clazz, extraData);
                  }
                  catch (Exception e) {
                        log.debug("Unable to create ViewAnnotation", e);
                  }
            }
      }

      /**
       * Tries a public constructor taking Object (passing the extra data) first, then falls back
       * to the no-argument constructor. Classes that aren't ViewAnnotation are created and then
       * silently dropped. Failures in the fallback path propagate to the caller.
       */
      void createViewAnnotationFromClass(Class clazz, Object extraData) throws Exception {
            try {
                  /* new ViewClass(ExtraData) constructor first */
                  Constructor constructor = clazz.getConstructor(new Class [] {Object.class});
                  Object object = constructor.newInstance(new Object[] {extraData});
                  if (object instanceof ViewAnnotation) {
                        addAnnotation((ViewAnnotation)object);
                  }
            }
            catch (NoSuchMethodException nsme) {
                  /* new ViewClass() constructor second */
                  Constructor constructor = clazz.getConstructor(new Class [] { });
                  Object object = constructor.newInstance(new Object[] { });
                  if (object instanceof ViewAnnotation) {
                        addAnnotation((ViewAnnotation)object);
                  }
            }
            catch (Exception e) {
                  log.debug("Unable to create ViewAnnotation", e);
            }
      }

      /**
       * @return String if any of our ViewAnnotations want to specify their own tool tip, leave null if not
       */
      public String getToolTipText(float x, float y, Rectangle allocation)
      {
            for (Iterator iter = _annotations.iterator(); iter.hasNext();) {
                  ViewAnnotation annotation = (ViewAnnotation)iter.next();
                  // Coordinates are truncated to int for the Point.
                  String toolTip = annotation.getToolTipText(new Point((int)x, (int)y), allocation);
                  if (toolTip != null) return toolTip;
            }
            return null;
      }

      /**
       * Returns the cursor to be used for a particular annotation
       * If the various annotations specify contradicting cursors then the first one in the list of annotations wins
       *
       * @param me the MouseEvent in question
       * @param dotPos the text position of the mouse
       * @param rect the bounds of the ViewAnnotation
       * @param p the point representing the mouse
       * @return Cursor the cursor to be used
       */
      public Cursor getCursorFor(MouseEvent me, int dotPos, Rectangle rect, Point p) {
            for (Iterator iter = _annotations.iterator(); iter.hasNext();) {
                  ViewAnnotation annotation = (ViewAnnotation)iter.next();
                  Cursor cursor = annotation.getCursorFor(me, dotPos, p, rect);
                  if (cursor != null) return cursor;
            }

            return null;
      }
}
