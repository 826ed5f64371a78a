/*
 * Holds the state shared by the drawings of one client: the drawing list, colours, image table,
 * layout listeners, and the handle factories and record clusters that give out shape slots. A
 * shape index splits into a cluster number in its upper bits and a 10-bit slot. Each cluster is
 * bound to the handle factory that made it, and a mismatch raises the RunawaySpids recovery
 * cookie. Copies go through the copy constructor plus copyEx, which copies each member under the
 * given CopyStrategy. The group's ThreadLocale selects the DrawingCache that supplies the null
 * copy context.
 */
package com.mirafen.drawing;

import com.mirafen.mvc.CopyableGroupMember;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CookieHolder;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CopyStrategy;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.ThreadLocale;

 public class DrawingGroup extends CopyableGroupMember implements DrawingGroupOwner
 {
   public static final Object COPY_SUBSET = new Object();

   /**
    * Null in a copy whose copy context holds no copy of the source's client.
    */
   public final DrawingClient m_client;
   Array drawings = new Array(Drawing.class);
   public final Array m_handleFactories = new Array(HandleFactory.class, 1, true);
   /**
    * Record pools indexed by cluster number; growAndSetObject can leave gaps, so lookups check for
    * null.
    */
   public final Array m_clusters = new Array(ShapeRecordPool.class, 1, true);
   /**
    * Slot array; removed listeners leave null holes that addLayoutListener refills before growing
    * it.
    */
   ObjectLayoutListener[] layoutListeners = new ObjectLayoutListener[2];

   public int[] m_mruColors = new int[8];
   public int m_nMruColors = 0;
   public int m_nMruPos = 0;
   public ImageTable m_imageTable = new ImageTable();
   /**
    * One past the largest instance passed to updateHighestIndex.
    */
   int highestIndex = 0;

   /**
    * Null while no group is set; setGroup replaces it.
    */
   public DrawingCache m_cache;

   private DrawingGroup(ThreadLocale group, DrawingClient client)
   {
     setGroup(group);
     m_client = client;
   }

   public DrawingGroup(DrawingClient client)
   {
     this(client.getGroup(), client);
   }

   /**
    * Calls setGroup with the group the superclass copy set, so m_cache is looked up for it; copyEx
    * does not copy the cache.
    */
   protected DrawingGroup(DrawingGroup source, CopyContext cc)
   {
     super(source, cc);

     setGroup(getGroup());

     m_client = (source.m_client == null || !source.m_client.hasDstCopy(cc)) ?
                null : (DrawingClient)source.m_client.getDstCopy(cc);
   }

   @Override
   public void setGroup(ThreadLocale group)
   {
     // Cleared first so that a null group leaves no cache from the previous group.
     m_cache = null;
     super.setGroup(group);

     if (group != null)
       m_cache = DrawingCache.getInstance(group);
   }

   int getDrawingCount()
   {
     return drawings.getSize();
   }

   Drawing getDrawing(int index)
   {
     return (Drawing)drawings.getObject(index);
   }

   /**
    * True when every drawing is transient, including when there are none.
    */
   public boolean isTransient()
   {
     for (int i  = 0; i < getDrawingCount(); i++)
       if (getDrawing(i).isTransient() == false)
         return false;
     return true;
   }

   /**
    * Reference counts are cleared, rebuilt from every drawing, and only then compacted, so compact
    * runs on counts from the current drawings.
    */
   public void prepareForWrite()
   {
     m_imageTable.clearRefCounts();

     for (int i = 0; i < getDrawingCount(); i++)
     {
       getDrawing(i).setRefCounts();
     }

     m_imageTable.compact();
   }

   public final CopyContext getNullCopyInfo()
   {
     return m_cache.getNullCopyInfo();
   }

   @Override
   protected CloneableNode newInstanceEx(CopyContext cc)
   {
     return new DrawingGroup(this, cc);
   }

   /**
    * The client is copied with the borrowed-final method and the other members with the full
    * method. For an undo copy, the image table is only shallow-copied. The superclass part is
    * copied last.
    */
   @Override
   protected void copyEx(BufferKey source, CopyContext cc, CopyStrategy cs)
   {
     DrawingGroup dg = (DrawingGroup)source;
     cs.borrowedFinal().copy(dg.m_client, m_client, cc);

     CopyStrategy.CopyMethod m = cs.full();

     if (cs.isCopy() && cc.isUndo())
     {
       m_imageTable.shallowCopy(dg.m_imageTable, cc);
     }
     else
     {
       m.copy(dg.m_imageTable, m_imageTable, cc);
     }

     m.copy(dg.m_handleFactories, m_handleFactories, cc);
     m.copy(dg.drawings, drawings, cc);
     m.copy(dg.m_clusters, m_clusters, cc);
     m_mruColors = m.clone(dg.m_mruColors, m_mruColors, cc);
     m_nMruColors = m.assign(dg.m_nMruColors, m_nMruColors, cc);
     m_nMruPos = m.assign(dg.m_nMruPos, m_nMruPos, cc);
     highestIndex = m.assign(dg.highestIndex, highestIndex, cc);

     super.copyEx(source, cc, cs);
   }

   public void addDrawing(Drawing drawing)
   {
     drawings.add(drawing);
   }

   public void addDrawing(Drawing drawing, int index, FileRecoverable context)
   {
     drawings.add(drawing);
   }

   /**
    * Scans from the end for an empty slot. When none is free, the array grows by two and the
    * listener takes the first new slot, e.g. a full array of 2 becomes 4 with the listener at
    * index 2.
    */
   void addLayoutListener(ObjectLayoutListener listener)
   {
     for (int i = layoutListeners.length; --i >= 0;)
       if (layoutListeners[i] == null)
       {
         layoutListeners[i] = listener;
         return;
       }

     ObjectLayoutListener[] newListeners =
     new ObjectLayoutListener[layoutListeners.length + 2];
     System.arraycopy(layoutListeners, 0, newListeners, 0, layoutListeners.length);
     newListeners[layoutListeners.length] = listener;
     layoutListeners = newListeners;
   }

   /**
    * The new factory's index is its position in m_handleFactories.
    */
   HandleFactory newHandleFactory(HandleFactory.Client client)
   {
     int index = m_handleFactories.getSize();
     HandleFactory set = new HandleFactory(this, client, index);
     m_handleFactories.add(set);
     return set;
   }

   /**
    * Under the runaway cookie, a fresh factory is appended and clusterIndex is ignored. Otherwise
    * the factory at clusterIndex is created if missing, growing the array as needed. If it already
    * exists, it gets the client attached when one is given.
    */
   HandleFactory getOrCreateHandleFactory(HandleFactory.Client client,
                                          int clusterIndex,
                                          FileRecoverable context)
   {
     if (DrawingRecovery.RunawaySpids.isRunawayCookie(context))
       return newHandleFactory(client);

     HandleFactory factory = clusterIndex < m_handleFactories.getSize() ? (HandleFactory)m_handleFactories.getObject(clusterIndex) : null;
     if (factory == null)
     {
       m_handleFactories.growAndSetObject(clusterIndex, factory = new HandleFactory(this, client, clusterIndex));
     }
     else if (client != null)
     {
       factory.attachClient(client, context);
     }

     return factory;
   }

   HandleFactory getHandleFactory(int clusterIndex, FileRecoverable context)
   {
     return getOrCreateHandleFactory((HandleFactory.Client)null, clusterIndex, context);
   }

   /**
    * Under the runaway cookie, the record comes from the recovery path. Otherwise, for example,
    * index 1500 gives cluster 1 (1500 >>> 10) and slot 476 (1500 & 0x3ff).
    */
   ShapeCopyTask getShape(HandleFactory factory, int localIndex,
                          FileRecoverable context) throws Exception
   {
     int globalIndex = localIndex;

     if (DrawingRecovery.RunawaySpids.isRunawayCookie(context))
       return DrawingRecovery.RunawaySpids.getOrCreateRecord(factory, localIndex, context);

     // the upper bits select the cluster, the low 10 bits the slot within it
     int clusterIndex = (globalIndex >>> 10);
     ShapeRecordPool cluster = getCluster(factory, clusterIndex, context);

     localIndex &= 0x3ff;
     return cluster.allocate(localIndex, context);
   }

   /**
    * A missing pool is created for the factory; an existing pool owned by another factory throws a
    * CookieHolder carrying a RunawaySpids cookie.
    */
   ShapeRecordPool getCluster(HandleFactory factory, int clusterIndex, FileRecoverable context) throws Exception
   {
     ShapeRecordPool pool = clusterIndex < m_clusters.getSize() ? (ShapeRecordPool)m_clusters.getObject(clusterIndex) : null;
     if (pool == null)
     {
       pool = new ShapeRecordPool(this, clusterIndex, factory);
       m_clusters.growAndSetObject(clusterIndex, pool);
     }
     else if (pool.getSharedCopy() != factory)
     {
       throw new CookieHolder(new DrawingRecovery.RunawaySpids());
     }

     return pool;
   }

   /**
    * Appends and returns a new cluster owned by the given cluster's factory.
    */
   ShapeRecordPool getClusterOf(ShapeRecordPool cluster)
   {
     return newCluster(cluster.getSharedCopy());
   }

   ShapeRecordPool newCluster(HandleFactory copyOwner)
   {
     int index = m_clusters.getSize();
     ShapeRecordPool cluster = new ShapeRecordPool(this, index, copyOwner);
     m_clusters.add(cluster);
     return cluster;
   }

  /**
   * For example, slot 5 with two earlier same-factory clusters gives 2053. If the shape's cluster
   * is not in the list, every same-factory cluster is counted.
   */
  int getShapeIndex(ShapeImpl shape)
   {
     int index = shape.idHandle.getInstance();
     ShapeRecordPool cluster = shape.idHandle.getCopyOwner();
     ShapeRecordPool v = null;
     int len = m_clusters.getSize();

     // every earlier cluster of the same factory adds 1024 slots
     for (int i = 0; i < len; i++)
     {
       v = (ShapeRecordPool)m_clusters.getObject(i);

       if (v == cluster)
         break;

       if (v != null && v.getSharedCopy() == cluster.getSharedCopy())
       {
         index += 1024;
       }
     }

     return index;
   }

   /**
    * Notifies every non-null listener, last slot first.
    */
   void invalidateLayouts()
   {
     for (int i = layoutListeners.length; --i >= 0;)
       if (layoutListeners[i] != null)
         layoutListeners[i].invalidateObjLayout();
   }

   boolean containsDrawing(Drawing drawing)
   {
     return drawings.contains(drawing);
   }

   void removeDrawing(Drawing drawing)
   {
     drawings.remove(drawing);
   }

   /**
    * Clears every slot holding the listener, leaving holes for reuse.
    */
   void removeLayoutListener(ObjectLayoutListener listener)
   {
     for (int i = layoutListeners.length; --i >= 0;)
     {
       if (layoutListeners[i] == listener)
         layoutListeners[i] = null;
     }
   }

   /**
    * For example, instance 7 raises highestIndex to 8 unless it is already higher.
    */
   void updateHighestIndex(int instance)
   {
     if (instance >= highestIndex)
     {
       highestIndex = instance + 1;
     }
   }

   public DrawingGroup getDrawingGroup() {return this;}
 }
