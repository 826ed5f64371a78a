/*
 * Supplies localized name strings for fill patterns, textures and shape kinds, and hands out one
 * shared instance per UI locale. getResources looks first in the ThreadLocale's own cache, then in
 * a class-wide pool under a lock. On a miss it builds a localized instance through the factory, or
 * a plain one if that throws, and registers it in both places. getResourceData maps a cardinal
 * through localIndex to an entry of resourceData.
 */
package app.resources;

import com.mirafen.util.LocaleCache;
import com.mirafen.util.LocaleFactory;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.LocalizedResources;
import com.mirafen.util.ThreadLocale;

/**
 * The string resource class for fill pattern names.
 */
public class PatternResources extends LocalizedResources implements LocalizedResources.FeatureClassGroup
{
   /**
    * Names are positional, so the empty entries hold their slots and every later name keeps its
    * position.
    */
   protected final static String[] patternNames =
   {
      "rsc5Percent", "rsc10Percent", "rsc20Percent", "rsc25Percent",
      "rsc30Percent", "rsc40Percent", "rsc50Percent", "rsc60Percent",
      "rsc70Percent", "rsc75Percent", "rsc80Percent", "rsc90Percent",
      "rscLightDownwardDiagonal", "rscLightUpwardDiagonal", "rscDarkDownwardDiagonal", "rscDarkUpwardDiagonal",
      "rscWideDownwardDiagonal", "rscWideUpwardDiagonal", "rscLightVertical", "rscLightHorizontal",
      "rscNarrowVertical", "rscNarrowHorizontal", "rscDarkVertical", "rscDarkHorizontal",
      "rscDashedDownwardDiagonal", "rscDashedUpwardDiagonal", "rscDashedHorizontal", "rscDashedVertical",
      "rscSmallConfetti", "rscLargeConfetti",
      "",
      "",
      "rscDiagonalBrick", "rscHorizontalBrick",
      "rscWeave", "rscPlaid", "rscDivot", "rscDottedGrid",
      "rscDottedDiamond", "rscShingle", "rscTrellis", "rscSphere",
      "rscSmallGrid", "rscLargeGrid", "rscSmallCheckerBoard", "rscLargeCheckerBoard",
      "rscOutlinedDiamond", "rscSolidDiamond",
      "rscAutoShapeName", "rscRectangleName", "rscOvalName", "rscLineName",
      "rscTextBoxName", "rscGroupName", "rscPictureName",
      "rscNewsprint", "rscRecycledPaper", "rscParchment", "rscStationery",
      "rscGreenMarble", "rscWhiteMarble", "rscBrownMarble", "rscGranite",
      "rscBlueTissuePaper", "rscPinkTissuePaper", "rscPurpleMesh", "rscBouquet",
      "rscPapyrus", "rscCanvas", "rscDenim",
      "",
      "rscWaterDroplets",
      "",
      "rscFishFossil",
      "",
      "",
      "rscWalnut",
      "",
      "rscMediumWood",
   };

   protected final static String[] extraNames =
   {
   };

   /**
    * Each trailing comment gives the index of the first entry on its row, so this table has 79
    * slots.
    */
   private final static String[] resourceData =
   {
      "", "", "", "", // 0 -
      "", "", "", "", // 4 -
      "", "", "", "", // 8 -
      "", "", "", "", // 12 -
      "", "", "", "", // 16 -
      "", "", "", "", // 20 -
      "", "", "", "", // 24 -
      "", "", "", "", // 28 -
      "", "", "", "", // 32 -
      "", "", "", "", // 36 -
      "", "", "", "", // 40 -
      "", "", "", "", // 44 -
      "", "", "", "", // 48 -
      "", "", "", "", // 52 -
      "", "", "", "", // 56 -
      "", "", "", "", // 60 -
      "", "", "", "", // 64 -
      "", "", "", "", // 68 -
      "", "", "", "", // 72 -
      "", "", "",     // 76 -
   };

   /**
    * The id of this resource class, used to look up its localized instances.
    */
   private static int featureId = nextFeatureId();

   /**
    * The pool of localized resource instances.
    */
   private static LocaleCache pool = new LocaleCache(4);

   public PatternResources()
   {
      // Every instance carries the same class-wide id, which getResources also passes to
      // getLocaleObj to find cached instances.
      super(featureId);
   }

   @Override
   public String getResourceData(int cardinal)
   {
      int index = localIndex(cardinal, 1073741824);

      // A negative index from localIndex yields null instead of an out-of-range array access.
      return index >= 0 ? (resourceData[index]) : null;
   }

   public static PatternResources getResources(ThreadLocale threadLocale)
   {
      // A null threadLocale gives 0, which the overload then replaces with the default locale.
      int lcid = threadLocale != null ? threadLocale.getUILocale() : 0;

      return getResources(threadLocale, lcid);
   }

   public static PatternResources getResources(ThreadLocale threadLocale, int lcid)
   {
      if (lcid == 0)
      {
         lcid = LocaleUtil.getDefault();
      }

      PatternResources dialog = null;
      // The per-thread cache is checked without taking the pool lock, so repeat calls from one
      // thread stay cheap.
      PatternResources patternResource =
         (PatternResources)(threadLocale != null ? threadLocale.getLocaleObj(
         featureId, 0, lcid) : null);

      if (patternResource == null)
      {
         // Locking the pool keeps two threads that miss on the same lcid from both creating and
         // adding an instance.
         synchronized (pool)
         {
            PatternResources res = (PatternResources)pool.get(0, lcid);

            if (res == null)
            {
               try
               {
                  res = (PatternResources)LocaleFactory.createLocalizedInstance(PatternResources.class, lcid);
               }
               catch (Throwable th)
               {
                  // Any failure in the factory falls back to an unlocalized instance, so this
                  // branch never leaves patternResource null.
                  res = new PatternResources();
               }

               // The requested lcid is stamped on the instance, including the fallback one, before
               // it enters the pool.
               res.m_lcidUI = lcid;
               pool.add(res);
            }

            patternResource = res;
         }

         if (threadLocale != null)
         {
            // Registering here lets later calls on this thread return at the first lookup.
            threadLocale.addLocaleObj(patternResource);
         }
      }

      return patternResource;
   }

   public static PatternResources lockAndGetResources(ThreadLocale threadLocale)
   {
      // Unlike getResources, this needs a non-null threadLocale and holds its lock across the
      // whole lookup and registration.
      threadLocale.getLock();
      PatternResources resources = getResources(threadLocale,
         threadLocale.getUILocale());
      threadLocale.releaseLock();

      return resources;
   }
}
