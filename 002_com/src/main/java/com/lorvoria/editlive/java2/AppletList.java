package com.lorvoria.editlive.java2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.PostHandler;
import com.lorvoria.editlive.common.WeakRefValueMap;
import com.lorvoria.editlive.util.MapUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Static registry of PostHandler applets keyed as pageID_appletName, for example "10_ELJ". Custom
 * actions for applets not yet registered are cached until they register. Access is guarded by
 * semaphore.
 */
public class AppletList
{

  public static Object semaphore = new Object();
  private static Log log = LogFactory.getLog(AppletList.class);

  // appletname (with pageID prepended) -> set of cached custom actions
  private static Map hCustomActionCache = new HashMap();

  // appletname (prepended with pageID), e.g. 10_ELJ -> applet itself
  // Holds the applets by weak reference.
  private static Map appletMap = new WeakRefValueMap();

  private AppletList()
  {
  }

  /**
   *  Registers reference to the applet with this instance, keyed on <pageID>_<appletName>
   */
  public static void register(final PostHandler applet)
  {
    synchronized (semaphore)
    {
      final String key = getKey(applet);
      if (isNullKey(key))
      {
        if (log.isDebugEnabled())
          log.debug("Applet's key is null - not registering.");
      }
      else
      {
        if (log.isDebugEnabled())
          log.debug("Registering applet '" + key + "': " + applet);
        // An applet with the same key replaces the earlier one. Values are held weakly, so
        // unreferenced applets can drop out of the map.
        appletMap.put(key, applet);
        // Run under the lock so cached actions are sent only once, to the applet being registered
        // now.
        sendCachedActions(applet);
      }
    }
  }

  public static boolean isRegistered(final PostHandler applet)
  {
    synchronized (semaphore)
    {
      return appletMap.containsValue(applet);
    }
  }

  public static void deregister(final PostHandler applet)
  {
    synchronized (semaphore)
    {
      final String key = getKey(applet);
      if (!isNullKey(key))
        appletMap.remove(key);
    }
  }

  /**
   * Returns iterator over _all_ registered applets, irrespective
   * of applet name.
   *
   * @return an Iterator
   */
  public static Iterator getAppletIterator()
  {
    // Not synchronized; callers must hold semaphore while iterating, as callSubmitOnApplets does.
    return appletMap.values().iterator();
  }

  /**
   * Store the content of the applet to its associated textarea, and call
   * submit() on the corresponding applet, if such exists.
   * @param pageID pageID token of applet, matched for Action submission purposes.
   */
  public static void callUpload(final String pageID)
  {
    log.debug("Call upload. Is event dispatch thread: " + SwingUtilities.isEventDispatchThread());
    // Submit directly on the event dispatch thread or on Linux,
    // otherwise hand the submit over to the event dispatch thread.
    final String os = System.getProperty("os.name");
    log.debug("OS is " + os);
    // Runs directly on the event dispatch thread to avoid deadlock with invokeAndWait, which must
    // not be called from that thread.
    if (SwingUtilities.isEventDispatchThread() || "Linux".equals(os))
    {
      callSubmitOnApplets(pageID);
    }
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(new Runnable()
        {
          public void run()
          {
            callSubmitOnApplets(pageID);
          }
        });
      }
      catch (InterruptedException e)
      {
        log.error("InterruptedException calling submit, submission may have failed.", e);
      }
      catch (InvocationTargetException e)
      {
        log.error("InvocationTargetException calling submit, submission may have failed.", e);
      }
    }
  }

  private static void callSubmitOnApplets(final String pageID)
  {
    log.debug("about to call submit on applets");
    // Store the source of every applet with this pageID, but only
    // call submit on the last one found.
    PostHandler finalApplet = null;
    // Every applet with a matching pageID stores its source. Applets with a null pageID are
    // skipped, even when pageID is null. Submit runs outside the lock.
    synchronized (semaphore)
    {
      Iterator i = getAppletIterator();
      while (i.hasNext())
      {
        Object nextApplet = i.next();
        if (nextApplet instanceof PostHandler)
        {
          PostHandler jApplet = (PostHandler) nextApplet;
          String appletID = jApplet.getPageID();
          if (appletID != null)
          {
            final String key = getKey(jApplet);
            log.debug("Found applet " + key);
            if (appletID.equals(pageID))
            {
              log.debug("Storing source of applet: " + key);
              jApplet.storeSource(); //always do this!
              finalApplet = jApplet;
            }
          }
        }
      }
    }
    if (finalApplet != null)
    {
      log.debug("Calling submit on applet: " + getKey(finalApplet));
      finalApplet.callSubmit();
    }
  }


  /**
   * Performs the custom action on the matching applet, or caches it
   * until that applet is registered.
   *
   * @param pageID pageID of the applet
   * @param sTargetName name of the applet
   * @param sMethodName the custom action
   */
  public static void customAction(final String pageID,
                                  final String sTargetName,
                                  final String sMethodName)
  {
    if (log.isDebugEnabled())
    {
      log.debug("PageID: " + pageID);
      log.debug("Target: " + sTargetName);
      log.debug("Action: " + sMethodName);
      log.debug("Found " + appletMap.size() + " copies of ELJ");
    }
    // Read under semaphore, so a register call happening at the same time either finds the action
    // in the cache or is registered before the lookup. A null key, from a blank name, caches under null.
    synchronized (semaphore)
    {
    final String key = getKey(pageID, sTargetName);
    final Object applet = appletMap.get(key);

    if (applet != null)
    {
      ((PostHandler) applet).performCustomAction(sMethodName);
    }
    else
    {
      if (log.isDebugEnabled())
        log.debug("Failed to find applet for key=" + key + ", Caching custom action.");
      cacheCustomAction(key, sMethodName);
    }
    }
  }

  private static void cacheCustomAction(final String sTargetName, final String sAction)
  {
    MapUtils.addToMapSet(sTargetName, sAction, hCustomActionCache);
  }

  /**
   * Each cached action is sent once; removing it from the set and then the key from the map stops
   * it from being replayed on a later registration.
   */
  private static void sendCachedActions(final PostHandler sTarget)
  {
    final String cacheIndex = getKey(sTarget);
    if (hCustomActionCache.containsKey(cacheIndex))
    {
      Set actionSet = (Set) hCustomActionCache.get(cacheIndex);
      Iterator j = actionSet.iterator();
      while (j.hasNext())
      {
        sTarget.performCustomAction((String) j.next());
        j.remove();
      }
      hCustomActionCache.remove(cacheIndex);
    }
  }

  /**
   * Returns the key for lookup into the appletMap
   * (as <b>pageID_appletName</b>).
   * Defaults to appletName if there is no pageID set, and null if appletName is blank.
   *
   * @param applet an applet
   * @return a String
   */
  static String getKey(PostHandler applet)
  {
    return getKey(applet.getPageID(), applet.getAppletName());
  }

  /**
   * A blank name gives null, meaning it cannot be registered. A blank pageID gives just the name,
   * for example ("", "ELJ") gives "ELJ".
   */
  static String getKey(String pageID, String appletName)
  {
    if (appletName == null || "".equals(appletName))
      return null;
    if (pageID == null || "".equals(pageID))
      return appletName;
    return pageID + "_" + appletName;
  }

  static boolean isNullKey(String key)
  {
    return key == null;
  }

  /**
   * Removes the registered applets only; cached custom actions stay.
   */
  public static void clear()
  {
    appletMap.clear();
  }

}
