package com.lorvoria.editlive.java2.http;

import java.io.File;

/**
 * Called by the HttpManager when the state of the download of the spelling jar changes.
 */
public interface SpellCheckerCallback {

   /**
    * Called by the HttpManager when the remote
    * file has been retrieved and is ready to 
    * use. The supplied file object can be the
    * temp file retrieved from the server or 
    * the appropriate local disk cache file.
    */
   void spellingJarReady(File localSpellingJar);

   /**
    * The local file is up-to-date.
    */
   void spellingJarNotModified(File localSpellingJar);

   /**
    * The remote file has been modified or was
    * not in the local cache.
    */
   void spellingJarModified();
}
