/*
 * Keeps the editor's registry settings in the Java Preferences store, under a fixed node of the
 * current user's root. loadRegistry refills one shared Properties object from that node and
 * returns it. storeRegistry writes every entry of that same object back, so a store saves what the
 * last load produced plus any changes made to the returned object.
 */
package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToWriteRegistryException;

import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class LorvoriaCustomRegistry extends AbstractRegistry {

    private Preferences lorvoriaRegistry;
    private Properties p=new Properties();

    public LorvoriaCustomRegistry() {
      lorvoriaRegistry=
        Preferences.userRoot().node("com/zalvorio/lorvoria");
    }


    /**
     * storeRegistry. Store the current Registry
     *
     * @throws UnableToCreateRegistryException
     * @throws UnableToWriteRegistryException
     */
    protected void storeRegistry() throws UnableToCreateRegistryException,
                                          UnableToWriteRegistryException,
                                          BackingStoreException  {

      // Keys and values are stored as their toString forms; keys absent from p are not removed
      // from the node.
      for (Object k: p.keySet()) {
        lorvoriaRegistry.put(k.toString(),p.get(k).toString());
      }
    }

    /**
     * Loads the registry from the user preferences.
     * @return Properties
     * @throws UnableToCreateRegistryException
     * @throws UnableToReadRegistryException
     */
    protected Properties loadRegistry() throws UnableToCreateRegistryException,
                                               UnableToReadRegistryException {

        // Cleared first so keys removed from the node since the last load do not linger.
        p.clear();
        try {
          String[] keys=lorvoriaRegistry.keys();
          for(String k:keys) {
            String val=lorvoriaRegistry.get(k,"");
            p.put(k,val);
          }
        } catch (Exception ex) {
          // Any failure, including a BackingStoreException from keys(), is printed and rethrown as
          // UnableToReadRegistryException.
          ex.printStackTrace();
          throw new UnableToReadRegistryException();
        }
       return p;
    }


}
