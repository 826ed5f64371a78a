package com.lorvoria.editlive.java2.editor.actionhandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.ImageCallback;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
   This is an ImageCallback that sets a loaded image as the small icon 
   of an action.
*/
public class BackgroundActionImageLoader implements ImageCallback
{

    private static final Log log = LogFactory.getLog(BackgroundActionImageLoader.class); 
     
    Action _action;

    public BackgroundActionImageLoader(Action action)
    {
        _action = action;
    }
    
    public void imageLoaded(Image image, boolean errorOnLoading)
    {

        Icon icon = null;
        
        // The errorOnLoading flag is not consulted; only a null image triggers the fallback.
        if (image != null)
        {
                log.debug("valid icon");
                // Loaded a valid icon.
                icon = new ImageIcon(image);

        }
        else
        {

                log.debug("using default");
                // No image was loaded so
                // use a blank icon.
                icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
        }
        
                
        // Setting SMALL_ICON fires a property change, so components bound to the action pick up
        // the new icon.
        _action.putValue(Action.SMALL_ICON, icon);

        
    }


}
