/*
 * Uploads one file into a folder by driving page requests on a single PutFile that shares the
 * caller's cookie map. Send loads the files app, stops if a sign-on form appears, changes to the
 * root folder and then the target folder, opens the upload page, posts the file to the form action
 * found there, and looks for the file name in the resulting page. Each folder and upload request
 * embeds the $CS token from the page before it, so the steps must run in this order.
 */
package com.lorvoria.oracle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.InputStream;
import java.util.Map;

/**
 * Class to upload files.
 */
public class UploadFile {

    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.oracle.UploadFile");

    PutFile pf;

    /**
     * Set only on a -3 result and never cleared, so it can hold an older message after a success.
     */
    public String ErrorMessage;

    public UploadFile(Map hmc, String sProtocol, String sHostname, int iPort) {
        log.debug("Upload File.  Hostname: " + sHostname + "  Port: " + iPort);
        pf = new PutFile(hmc);
        pf.setProtocol(sProtocol);
        pf.setHostname(sHostname);
        pf.setPort(iPort);
    }

    /**
     * Returns 1 when the name is found, -2 when a sign-on form appears, and -3 with ErrorMessage
     * set otherwise. Return values from the page requests are not checked.
     */
    public int Send(InputStream fileInputStream, String sFilename, String sFolder, String sDescription) {
        log.debug("Send filename: " + sFilename + "   sFolder: " + sFolder + "  Description: " + sDescription);

        pf.get("/files/app/");

        if (CheckForBadState(pf.getPageBody())) {
            return -2;
        }

        // CD into Root Folder
        pf.get("/files/app/FileBrowsePage" + "$PP=$|files$|page$|FileBrowse$CS=" + pf.getCurrentCS() + "?event=ChangeDir&FBP=/");
        // CD into Destination Folder
        pf.get("/files/app/FileBrowsePage" + "$PP=$|files$|page$|FileBrowse$CS=" + pf.getCurrentCS() + "?event=ChangeDir&FBP=" + sFolder);
        // Upload File page
        pf.get("/files/app/UploadFile" + "$PP=$|files$|page$|FileBrowse$CS=" + pf.getCurrentCS() + "?event=UploadFileBegin");
        // The upload path comes from the action attribute of the form on the upload page.
        pf.put(pf.GetUploadURL(pf.currentPageBody) + "?event=DoFileUpload", fileInputStream, sFilename, sDescription);

        int iReturn = CheckReturn(pf.currentPageBody, sFilename);
        return iReturn;
    }

    private int CheckReturn(String sHtml, String sFilename) {
        if (sHtml.indexOf("Upload Files Error") > -1) {
            ErrorMessage = "Upload Files Error";
            return -3;
        } else {
            // For "docs/a.txt" this gives "a.txt". A name without '/' gives -1 + 1, so the whole
            // name is used.
            String sName = sFilename.substring(sFilename.lastIndexOf('/') + 1);
            if (sHtml.indexOf(sName) > -1) {
                return 1;
            } else {
                ErrorMessage = "Could not file: " + sName + " in the folder";
                return -3;
            }
        }
    }

    /**
     * A page containing "SsoServerForm" counts as a sign-on form, meaning the session cookies were
     * not accepted.
     */
    private boolean CheckForBadState(String sHtml) {
        if (sHtml.indexOf("SsoServerForm") > -1) {
            return true;
        }
        return false;
    }
}
