/*
 * Triggers one of two page actions through AppletList, driven by applet parameters, once the
 * applet is shown on screen. init registers the applet as its own component listener, and
 * componentShown then calls jbInit on every show event, not from init or start. jbInit runs
 * AppletList.customAction when "CustomAction" is set, otherwise AppletList.callUpload when
 * "GetContent" is set, and logs an error when neither is present. Exceptions are logged and
 * printed rather than rethrown.
 */
package com.lorvoria.editlive.java2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JApplet;

public class POSTApplet extends JApplet implements ComponentListener{
    boolean isStandalone = false;
    Log log = LogFactory.getLog("com.lorvoria.editlive.java2.POSTApplet");
    //Get a parameter value
    public String getParameter(String key, String def) {
        // When isStandalone is true, the value comes from system properties; otherwise it comes
        // from the applet parameter, with def returned when that parameter is absent.
        return isStandalone ? System.getProperty(key, def) : (getParameter(key) != null ? getParameter(key) : def);
    }

    public POSTApplet() {
        log.trace("enter POSTApplet()");
    }


    public void init() {
        log.debug("Using POST Applet instead of LiveConnect.");
        // This registration is what makes componentShown, and so jbInit, run; without it no action
        // would ever be performed.
        addComponentListener(this);
    }

    //Start the applet
    public void start() {
    }

    //Component initialization
    private void jbInit() throws Exception{
        log.trace("enter jbInit()");
        // CustomAction takes precedence, so if both CustomAction and GetContent are supplied, only
        // the custom action runs.
        if(this.getParameter("CustomAction") != null){
            log.debug("Performing custom action.");
            final Runnable doCustomAction = new Runnable(){
                public void run() {
                    log.trace("enter doCustomAction.run()");
                    AppletList.customAction(getParameter("CustomActionPageID"),
                                            getParameter("CustomActionTarget"),
                                            getParameter("CustomAction"));
                    log.trace("Exit doCustomAction.run()");
                }
            };
            try {
                // run() is called directly on the current thread rather than on a new one; the
                // catch only handles runtime exceptions raised by AppletList.
                doCustomAction.run();
            }
            catch (Exception e) {
                log.error("Error while trying to call a custom action.");
                e.printStackTrace();
            }
        }else if(this.getParameter("GetContent") != null){
            log.debug("Retrieving content.");
            final Runnable doGetContent = new Runnable(){
                public void run() {
                    log.trace("enter doGetContent.run()");
                    // The upload reuses the CustomActionPageID parameter as its page identifier.
                    AppletList.callUpload(getParameter("CustomActionPageID"));
                    log.trace("exit doGetContent.run()");
                }
            };
            
            try {
                doGetContent.run();
            }
            catch (Exception e) {
                log.error("Error while trying to get content.");
                e.printStackTrace();
            }
        }else{
            log.error("No action to perform.");
        }
    }

    //Get Applet information
    public String getAppletInfo() {
        return "Applet Information";
    }

    //Get parameter info
    public String[][] getParameterInfo() {
        return null;
    }

    //implementation of ComponentListener interface.
    public void componentHidden(ComponentEvent componentEvent) {
    }

    public void componentMoved(ComponentEvent componentEvent) {
    }

    public void componentResized(ComponentEvent componentEvent) {
    }

    public void componentShown(ComponentEvent componentEvent) {
        log.trace("enter componentShown()");
        try {
            // Anything jbInit throws is logged as fatal here and swallowed, so a failed action
            // does not propagate out of the event callback.
            jbInit();
        }
        catch (Exception ex) {
            log.fatal("Exception thrown while setting up POSTApplet.", ex);
            ex.printStackTrace();
        }        
    }
}
