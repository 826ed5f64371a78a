package com.mirafen.drawing;

import com.mirafen.util.LocaleBase;
import com.mirafen.util.LocaleCache;
import com.mirafen.util.LocaleFactory;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.LocalizedResources;
import com.mirafen.util.ThreadLocale;

/**
 * The localized strings of the drawing classes (shape errors, default shape names). Ids are
 * 0x40000000 plus the index. The strings of this product are not part of the sources, so every
 * entry is empty and callers fall back to their plain behaviour.
 */
public class DrawingResources extends LocalizedResources implements LocalizedResources.UIClassGroup
{
   protected static final String resourceKeys[] =
   {
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      ""
   };

   protected static final String additionalKeys[] = new String[0];

   private static final String[] localizedData = new String[]
   {
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      ""
   };

   private static int classGroupId = nextClassIndex();
   private static LocaleCache cache = new LocaleCache(4);

   public DrawingResources() { super(classGroupId); }

   public static DrawingResources getResources(ThreadLocale threadObj)
   {
      return getResources(threadObj, null != threadObj ? threadObj.getUILocale() : 0);
   }

   public static DrawingResources getResources(ThreadLocale threadObj, int localeID)
   {
      if (0 == localeID)
         localeID = LocaleUtil.getDefault();
      DrawingResources resources = null;
      LocaleBase localeObj = (null != threadObj) ? threadObj.getLocaleObj(classGroupId, 0, localeID) : null;

      if (null == localeObj)
      {
         synchronized (cache)
         {
            localeObj = cache.get(0, localeID);
            if (null == localeObj)
            {
               try {
                     resources = (DrawingResources)(LocaleFactory.createLocalizedInstance(DrawingResources.class, localeID));
                  }
               catch (Throwable ignored) {
                     resources = new DrawingResources();
                  }
               resources.m_lcidUI = localeID;
               cache.add(resources);
            }
            else
            {
               resources = (DrawingResources)localeObj;
            }
         }

         if (null != threadObj)
         {
            threadObj.addLocaleObj(resources);
         }
      }
      else
      {
         resources = (DrawingResources)localeObj;
      }

      return resources;
   }

   @Override
   public String getResourceData(int index)
   {
      int ui = localIndex(index, 1<<30);
      return (ui >= 0 && ui < localizedData.length) ? localizedData[ui] : null;
   }
}
