/*
 * Handles editor source and page submission for the applet on Mac OS X, using one of two routes
 * back to the browser page. When getJSObject yields a browser JSObject, form fields are set by
 * evaluating calls on it directly. When it yields only the window-location string, every
 * registered applet's store calls go through ASCallback, which writes temp files and runs
 * osascript via the tcsh shell whose input stream is handed to the command handler. The shell is
 * started in jbInit, restarted in componentShown once cleanup has nulled it, and shut down once by
 * partialCleanupForHidden; the _alreadyCleanedUp flag pairs restart and shutdown.
 */
package com.lorvoria.editlive.osx;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.AppletList;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.upload.Uploader;
import com.lorvoria.editlive.util.EscapeUtils;

import java.awt.event.ComponentEvent;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import netscape.javascript.JSObject;
import com.lorvoria.editlive.applets.JSObjectUtils;

public class EditLiveJava extends ELJApplet {		
	/**
	 * Stays null until init runs; getJSObject checks for that, but the other methods assume init
	 * has already run.
	 */
	private Log log = null;
    
    private OutputStream processInput;
    private Process shell;

    /**
     * Lets repeated stop, destroy, cleanUp and componentHidden calls shut the shell down only
     * once; componentShown clears it again after restarting the shell.
     */
    private boolean _alreadyCleanedUp = false;

	public void init() {
        super.init();
		log = LogFactory.getLog("com.lorvoria.editlive.osx.EditLiveJava");
	}
    
    protected void doInit(){
        super.doInit();
    }
    
    /**
     * The shell is created before super.jbInit, so the command handler already holds the shell
     * input when the base initialisation runs; on failure the stack trace is printed and base
     * initialisation still proceeds.
     */
    protected void jbInit() {
        try {
            shell = ASCallback.createShellProcess();
            processInput = shell.getOutputStream();
            getEdCommand().setShellInput(processInput);
        } catch(Exception exp) {
            exp.printStackTrace();
        }        
        
        super.jbInit();
    }
    
	/**
	 * Tries the live window object on Safari or Netscape first; if that lookup fails, returns null
	 * or the browser is neither, it falls back to the decoded JSWindowLoc parameter (a String), or
	 * null without it. Callers pick their route by testing the result's type.
	 */
	public Object getJSObject() {		
		Object result = null;
		
        if (EditorCommandHandler.IS_SAFARI || EditorCommandHandler.IS_NETSCAPE) {
            try {
                Object jsObject = JSObjectUtils.getWindow(this);
                
                if (jsObject != null){
                    if (log != null) log.debug("Successfully retrieved JSObject.");
                    result = jsObject;
                }
            } catch(Exception exp) {
                exp.printStackTrace();
            }
        }
        
        if (result == null){
            if (hasParameter("JSWindowLoc")) {
                result = URLUtils.decode(getParameter("JSWindowLoc"));
            }
        }
		
		return result;
	}
	
	public void storeSource() {	
		log.debug("Store source.");
		
        // With the String fallback this method does nothing; source is then sent by storeSourceAll
        // when callSubmit runs.
        if (getJSObject() instanceof JSObject){
            String appletElementName = getAppletNameWithoutELJ();
        
            new Uploader(getEdCommand()).uploadLocalResources();	
        
            // Two fields are set: the element name receives the source and the same name plus
            // "_styles" receives the styles, so "body" pairs with "body_styles".
            setFormValueForOSX(appletElementName, getSourceAccordingToReturnBodyOnlySetting());
            
            String stylesElementName = new StringBuffer().append(appletElementName).append("_styles").toString();
            String styles = getEdCommand().getStyles();    
            setFormValueForOSX(stylesElementName, styles);
        }
	}    
	
	/**
     * Sets a form field value in the page through the JSObject.
	 */
	private void setFormValueForOSX(String fieldName, String fieldValue)
	{
        StringBuffer call = new StringBuffer();
        
        call.append("setFormValue(\"");
        call.append(fieldName);
        call.append("\", '");
        
        // The value is escaped for JavaScript to sit inside the single-quoted literal opened just
        // before.
        EscapeUtils.escapeForJavaScript(fieldValue, call);
        
        call.append("');");
        
		log.debug("Calling: " + call.toString());
		
        ((JSObject) getJSObject()).eval(call.toString());
	}	
    
    /**
     * Another way to preserve source - for multiple applets on the page at once
     */    
    private void storeSourceAll(){
        // These are parallel lists: entry i of charsets is the encoding ASCallback uses to write
        // the script file for entry i of functions.
        List functions = new ArrayList();
        List charsets = new ArrayList();
        
        // The cast assumes every applet in AppletList is this class; each contributes its source
        // and styles calls.
        Iterator i = AppletList.getAppletIterator();
        
        while(i.hasNext()){
            EditLiveJava elj = (EditLiveJava)i.next();
            
            String[] eljFunctions = elj.createStoreSourceFunctions();
            functions.add(eljFunctions);
            
            charsets.add(elj.getCharset());
        }
        
        // add the "we're done storing source now call submit" function
        functions.add(new String[] {new StringBuffer().append("EditLiveCommonStatic_submitFunction('").append(getAppletName()).append("')").toString()});
        // The closing submit call gets a null charset, so ASCallback writes its file in the
        // platform default encoding.
        charsets.add(null);
        
        try{
            // Only reached from callSubmit's String branch, so the cast holds there; on failure
            // the exception is not logged and the submit call is not run.
            ASCallback.doCallback((String)getJSObject(), processInput, EditorCommandHandler.IS_SAFARI, functions, charsets);
        }catch(Exception exp){
            log.error("Failed to store source and call submit.");
        }
    }
    
    private String getCharset(){
        return getEdCommand().getCharset();
    }
    
    /**
     * Create the list of functions to run when executing store source all
     */
    private String[] createStoreSourceFunctions(){
        String sTempName;
        String[] functions = new String[2];

        sTempName = getAppletName();

        // strip the "_elj" suffix
        if (getAppletName().endsWith("_elj")) {
            // Removes the four-character "_elj" suffix, so applet "content_elj" targets field
            // "content".
            sTempName = getAppletName().substring(0, getAppletName().length() - 4);
        }
        
        new Uploader(getEdCommand()).uploadLocalResources();
        
        String sSource = getEdCommand().getSourceAll();
        
        // Check if the remove head is true.
        if (getEdCommand().getReturnBodyOnly().equalsIgnoreCase("true")
                || (getEdCommand().isHeadIncluded() == false
                    && getEdCommand().getReturnBodyOnly().equals("auto")
                    && ((sSource.toLowerCase().indexOf("<body") >= 0)
                        && (sSource.toLowerCase().indexOf("</body") >= 0)))) {
            // Extract the body data (excluding the 'body' tags) from sSource.
            sSource = sSource.substring(sSource.toLowerCase().indexOf("<body"));
            // Skips to just past the opening tag's ">", so "<body class=x>Hi</body>" becomes
            // "Hi</body>" and then "Hi".
            sSource =  sSource.substring(sSource.toLowerCase().indexOf(">")+1);
            sSource = sSource.substring(0, sSource.toLowerCase().indexOf("</body"));
        
            // Trim the source as appropriate, removing any white space before or after the body content.
            sSource = sSource.trim();

            // An editor holding only one empty paragraph is sent as an empty string.
            if ((sSource.equalsIgnoreCase("<p>&nbsp;</p>")) || 
                (sSource.equalsIgnoreCase("<p>&#160;</p>")) ) { // if there is no content
                sSource= "";
            }
        }        
        
        StringBuffer buf = new StringBuffer();

        buf.append("setFormValue(\"");
        buf.append(sTempName);
        buf.append("\",\"");
    
        // This uses AppleScript escaping inside a double-quoted literal, unlike
        // setFormValueForOSX, which uses JavaScript escaping inside single quotes.
        EscapeUtils.escapeForAppleScript(sSource, buf);
    
        buf.append("\")");
    
        functions[0] = buf.toString();
        
        buf = new StringBuffer();

        sSource = getEdCommand().getStyles();
    
        buf.append("setFormValue(\"");
    
        sTempName = getAppletName();
        
        if (getAppletName().endsWith("_elj")) {
            sTempName = getAppletName().substring(0, getAppletName().length() - 4);
        }
        sTempName = new StringBuffer().append(sTempName).append("_styles").toString();
        
        buf.append(sTempName);
        buf.append("\",\"");
        
        EscapeUtils.escapeForAppleScript(sSource, buf);
        
        buf.append("\")");
        
        functions[1] = buf.toString();
        
        return functions;
    }
    
	public void callSubmit() {
		log.debug("Calling submit");
        
        // A String means only the window location is known, so all applets' sources and the submit
        // go through one AppleScript callback; otherwise submit is evaluated directly on the
        // JSObject.
        if (getJSObject() instanceof String){
            storeSourceAll();
        }else{
            JSObject obj = (JSObject) getJSObject();
            obj.eval("EditLiveCommonStatic_submitFunction('" + getAppletName() + "');");
        }
		log.debug("Source stored and submit called.");
	}
    
    public void componentShown(ComponentEvent e){
    	// A new shell is started only after cleanup has nulled both fields, and the
    	// AppletList.semaphore lock serialises the restart with other code holding that lock.
    	if (shell == null && processInput == null) {
            synchronized(AppletList.semaphore) {
                try {
                    String[] command = { "/bin/tcsh", "-f"};
                    shell = Runtime.getRuntime().exec(command);
                    processInput = shell.getOutputStream();
                    getEdCommand().setShellInput(processInput);

                    _alreadyCleanedUp = false;
                } catch(Exception exp) {
                    log.fatal("Failed to restart shell.", exp);
                }
            }
        }
		
		// Registering on every show puts the applet back in the list storeSourceAll walks.
		com.lorvoria.editlive.java2.AppletList.register(this);
    }
	
	public void componentHidden(ComponentEvent e) {
        // Cleanup if the page is unloaded        
       partialCleanupForHidden();
    }

	public void stop() {
		partialCleanupForHidden();
	}
	
    public void destroy() {	
    	partialCleanupForHidden();
    	
    	super.destroy();
	}
    
	public void cleanUp() {
        partialCleanupForHidden();
        
		super.cleanUp();
	}

	/**
	 * Caches the source and shuts down the shell process, once until the shell is restarted.
	 */
	private synchronized void partialCleanupForHidden() {
		if (_alreadyCleanedUp)
			return;
		
		_alreadyCleanedUp = true;
		cacheSource();
        
        try {
            // Asks tcsh to exit via its input; if that fails, the process is killed with destroy.
            // Both fields are nulled either way so componentShown can start a fresh shell.
            processInput.write("exit\n".getBytes());
            processInput.flush();
            processInput.close();
        } catch(Exception exp) {
            shell.destroy();
            exp.printStackTrace();
        }
        
        shell = null;
        processInput = null;
	}
}
