package com.lorvoria.editlive.osx;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ASCallback {    
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.osx.ASCallback");
    
    /**
     * This class is not meant to be instantiated.
     */
    private ASCallback() {}
    
    /**
     * Create a shell process (tcsh).
     */
    public static Process createShellProcess() throws IOException {
        String[] command = { "/bin/tcsh", "-f"};
        return Runtime.getRuntime().exec(command);
    }
    
    /**
     * Do a callback (meant for single callbacks from a single applet).  This method will
     * write out any required files and call the method in the browser's window.  This method
     * also registers the files for deletion.
     */
    public static boolean doCallback(EditorCommandHandler edCommand, String function, String jsObjectString) {
        return doCallback(edCommand, new String[]{function}, jsObjectString);
    }
    
    /**
     * Do a callback (meant for multiple callbacks from a single applet).  This method will
     * write out any required files and call the method in the browser's window.  This method
     * also registers the files for deletion.
     */
    public static boolean doCallback(EditorCommandHandler edCommand, String[] functions, String jsObjectString) {
        try {
            Set files = doCallback(jsObjectString, edCommand.getCharset(), edCommand.getShellInput(), EditorCommandHandler.IS_SAFARI, functions);
            Iterator i = files.iterator();
            while(i.hasNext()) {
                edCommand.addFileForDeletion((File)i.next());
            }
            
            return true;
        } catch(Exception exp) {
            log.fatal("Error while running AppleScript.", exp);
            return false;
        }
    }
        
    /**
     * Do a calback (meant for a single applet callback). Note that the caller is responsible
     * for disposing of the files described in files.  This method will write out any required
     * files and call the method in the browser's window.
     */    
    public static Set doCallback(String sJSWindowLoc, String charset, OutputStream shellInput, boolean isSafari, String[] functions) throws Exception {
        List funcList = new ArrayList();
        funcList.add(functions);
        
        List charsetList = new ArrayList();
        charsetList.add(charset);
        
        return doCallback(sJSWindowLoc, shellInput, isSafari, funcList, charsetList);
    }
        
    /**
     * Do a calback for multiple applets.  The indexes of functionList and charsets should match-
     * The first entry of functionList should have a set of functions with the first entry in charsets
     * (that charset would be used writing that function set)
     * 
     * Note that the caller is responsible for disposing of the files described in files.  This
     * method will write out any required files and call the method in the browser's window.
     * The files to delete will be in files.
     */    
    public static Set doCallback(String sJSWindowLoc, OutputStream shellInput, boolean isSafari, List functionList, List charsets) throws Exception{
        Set files = new HashSet();
        
        String userFiles = "/tmp";
        
        File path = new File(userFiles);
        
        // Every temp file is created in /tmp and added to the returned set, so the caller can
        // delete them even when the AppleScript later fails.
        File htmlFile = File.createTempFile("eljtemp", ".html", path);
        files.add(htmlFile);
        
        File asFile = File.createTempFile("eljtemp", ".scr", path);
        files.add(asFile);

        String filePath;
        // The browser loads the files through a file URL; /tmp is reached as /private/tmp, and
        // Safari gets the form without a host while Internet Explorer gets "localhost".
        if (isSafari) {
            filePath = "file:///private/tmp/";
        } else {
            filePath = "file://localhost/private/tmp/";
        }

        // write a temp html file
        StringBuffer html = new StringBuffer();
        
        html.append("<html><head></head><body>");
        
        // functionList and charsets are read by the same index, so charsets needs at least as many
        // entries as functionList or get(i) throws.
        for (int i=0; i < functionList.size(); i++){
            String [] functions = (String [])functionList.get(i);
            
            String charset = (String)charsets.get(i);
            
            // write a temp js file
            File fJSFile = File.createTempFile("eljtemp", ".js", path);
            
            files.add(fJSFile);
            
            // The page runs the calls in its opener window, so each call reaches the page that
            // holds the applet.
            String openerRef = "window.opener.";

            StringBuffer buf = new StringBuffer();

            log.debug("JS File: "+fJSFile);

            for (int j=0; j < functions.length; j++) {
                buf.append(openerRef);
                buf.append(functions[j]);
                buf.append(";\n");
            }
            String javascript = buf.toString();
        
            OutputStreamWriter fJSStream = null;
            // A null charset writes the file in the platform default encoding, and the script tag
            // below then carries the text "null" as its charset.
            if (charset != null){
                fJSStream = new OutputStreamWriter(new FileOutputStream(fJSFile), charset);
            }else{
                fJSStream = new OutputStreamWriter(new FileOutputStream(fJSFile));
            }
        
            fJSStream.write(javascript, 0, javascript.length());
        
            fJSStream.flush();
        
            fJSStream.close();
  
            html.append("<script charset=\"" + charset + "\" language=\"JavaScript\" src=\"" + filePath + fJSFile.getName() + "\" ></script>");
        }

        // The helper page closes itself 10 ms after its scripts have run.
        html.append("<script language=\"JavaScript\">setTimeout('window.close();', 10);</script>");

        html.append("</body></html>");
        
        OutputStreamWriter htmlWriter = new OutputStreamWriter(new FileOutputStream(htmlFile));
        String htmlStr = html.toString();
        
        htmlWriter.write(htmlStr, 0, htmlStr.length());
        htmlWriter.flush();
        htmlWriter.close();

        // write a temp applescript
        String browserName;
        if (isSafari) {
            browserName = "Safari";
        } else {
            browserName = "Internet Explorer";
        }

        StringBuffer asBuf = new StringBuffer();
        asBuf.append("tell application \"");
        asBuf.append(browserName);
        
        // The window location is escaped so it stays inside the AppleScript string literal that
        // the script below builds.
        String windowLoc = quoteForAppleScriptString(sJSWindowLoc);
        if (isSafari) {
            // Both branches call EditLiveCommon_safariSubmit with the helper page URL; Safari runs
            // it in the front window's document, while Internet Explorer uses do script.
            asBuf.append("\"\nset this_item to the front window\ndo JavaScript \"" + windowLoc + "EditLiveCommon_safariSubmit(\\\"");
        } else {
            asBuf.append("\"\ndo script \"" + windowLoc + "EditLiveCommon_safariSubmit(\\\"");
        }

        asBuf.append(filePath);
        asBuf.append(htmlFile.getName());
        asBuf.append("\\\");\"");
    
        if (isSafari) {
            asBuf.append(" in the document of this_item\n");
        } else {
            asBuf.append("\n");
        }
        
        asBuf.append("end tell");

        String as = asBuf.toString();
        
        OutputStreamWriter asWriter = new OutputStreamWriter(new FileOutputStream(asFile));
        
        asWriter.write(as, 0, as.length());
    
        asWriter.flush();
        
        asWriter.close();

        // A failure to send the script is only logged, so the method still returns the file set
        // and callers still get the files for deletion.
        try{
            runOSAScript(shellInput, isSafari, false, asFile);
        }catch(Exception exp){
            log.error("Failed to send callback to the browser.", exp);
        }
        return files;
    }
    
    /**
     * Escapes backslashes and double quotes so the text stays inside an AppleScript string literal.
     */
    private static String quoteForAppleScriptString(String text) {
        // String.valueOf turns a null into the text "null" instead of throwing.
        String value = String.valueOf(text);
        StringBuffer buf = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"') {
                buf.append('\\');
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Run osascript using a tcsh shell process.
     */
    private static void runOSAScript(OutputStream shell, boolean isSafari, boolean isIngeniux, File file) throws Exception {
        // The command goes to the tcsh shell's stdin as one line ending in a newline; the shell
        // runs osascript, and the script's result is never read here.
        String[] command = {"/usr/bin/osascript " + file.toString() + "\n"};

        shell.write(command[0].getBytes());
    
        shell.flush();
    }
    
}
