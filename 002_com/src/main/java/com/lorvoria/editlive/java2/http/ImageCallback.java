package com.lorvoria.editlive.java2.http;

import java.awt.Image;

/**
 * Called whenever an image has been retrieved via the HTTP manager.
 */
public interface ImageCallback {

   /**
    * Called whenever an image is loaded via the HTTP 
    * manager. If an error occurs while loading an image the first
    * parameter will be null. This method facilitates
    * the client code in being able to use multiple threads to load 
    * the images, however multithreading is not necessary. Typically
    * the callback will do something like add the image to a Swing
    * component.
    */
   void imageLoaded(Image image, boolean loadedFromCache);

}
