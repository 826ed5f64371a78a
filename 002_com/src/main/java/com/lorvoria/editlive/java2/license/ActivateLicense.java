/*
 * Activates a license for its domain with a remote activation server and stores the returned key
 * in the editor registry. The constructor does all the work. If a key for the domain is already
 * stored it returns at once. Otherwise it shows a small status dialog, may ask the user to
 * confirm, and sends a GET request through attemptRegister. It reads the ERRORCODE and KEY fields
 * from the reply with getFormValue, saves the key, then sends a second request with Locked=1.
 * Replies of 401 and 407 go through doAuthentication, which caches credentials in the HttpClient
 * state under a realm found by parseRealmFromChallenge.
 */
package com.lorvoria.editlive.java2.license;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.java2.http.AuthManager;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.languages.Languages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * A dialog that exists only to show progress while the constructor runs the activation exchange;
 * it is hidden and disposed before the constructor returns, unless an exception escapes.
 */
public class ActivateLicense extends JDialog{
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.license.ActivateLicense");
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    int errCode;
    /**
     * The HttpClient from EditorCommandHandler; credentials that doAuthentication stores in its
     * state are reused by later requests made on the same client.
     */
    private HttpClient client;

    public ActivateLicense(ErrorReporter errorReporter, EditorCommandHandler ech, License license){
        super();
        errCode = -2;
        String version = "6.0";
        String regLicensePrefix = "License_";
        String productName = "EditLive%20for%20Java";
        // The client must be set before attemptRegister runs, since it executes every request and
        // holds any cached credentials.
        client = EditorCommandHandler.getHttpClient();
        try{
            AbstractRegistry reg = EditorCommandHandler.getRegistry();
            // The registry key is "License_" plus the license domain, so each domain is activated
            // at most once per registry; if the key exists, no dialog is shown.
            if (reg.contains(regLicensePrefix+ license.getDomain())){
                return;
            }
            // This shows the dialog, so it only appears once activation is actually needed.
            jbInit();

            int confirmRegister = 0;
            // A forced activation skips the prompt and leaves confirmRegister at 0, the value that
            // is treated as the user agreeing.
            if (!license.isActivationForced()){
                confirmRegister = errorReporter.displayConfirmation(this, Languages.getString(247), "EditLive!");
            }
            if (confirmRegister==0){
                String machineID = "";
                String activateURLStr = "";
                String serverResponse = "";
                machineID = reg.getProperty("Component ID");
                jLabel3.setText(Languages.getString(44));
                // The request URL is the activation URL followed by AccountID, Domain, MachineID
                // (the registry's "Component ID") and Version, which is the URL-encoded product
                // name, a "|", and "6.0".
                activateURLStr = license.getActivationURL() + "?" + "AccountID=" + license.getAccountID() + "&Domain=" + license.getDomain() + "&MachineID=" + machineID + "&Version=" + productName + "|" + version;
                serverResponse = attemptRegister(activateURLStr);
                jLabel3.setText(Languages.getString(204));
                // An empty reply means attemptRegister failed or gave up, and the message for
                // string 100 is shown instead.
                if (!serverResponse.equals("")){
                    String serverErr = getFormValue("ERRORCODE",serverResponse);
                    // ERRORCODE "0" marks success; any other value, including an empty one when
                    // the field is absent, leads to the error message built from ERRORCODE and
                    // ERRORDESC.
                    if (serverErr.equals("0")){
                        String tempKey = getFormValue("KEY", serverResponse);
                        jLabel3.setText(Languages.getString(263));
                            // The lock request is sent only after the key is saved in the
                            // registry, so the server is told the machine is locked only when the
                            // key is stored locally.
                            if (reg.addProperty(regLicensePrefix+ license.getDomain(), tempKey)){
                            //send confirmation lock
                                activateURLStr = license.getActivationURL() + "?AccountID=" + license.getAccountID() + "&Domain=" + license.getDomain() + "&MachineID=" + machineID + "&Locked=1" + "&Version=" + productName + "|" + version;
                                serverResponse = attemptRegister(activateURLStr);
                                if (!serverResponse.equals("")){
                                    errorReporter.displayMessage(this, Languages.getString(266));
                                }
                            }
                            else{
                                errorReporter.displayMessage(this, Languages.getString(101));
                            }
                    }
                    else{
                        errorReporter.displayMessage(this, Languages.getString(99, new String[]{getFormValue("ERRORCODE",serverResponse), getFormValue("ERRORDESC",serverResponse)}));
                    }

                }
                else{
                    errorReporter.displayMessage(this, Languages.getString(100));
                }
            }
            // Reached both after activation and when the user declines the prompt; it closes the
            // status dialog.
            setVisible(false);
            dispose();
        }
        catch (Exception e){
            // Any exception in the exchange is only printed, so the constructor never throws and
            // the dialog may stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the status dialog: jLabel3, in the second column, is the status line that
     * the constructor later updates through Languages strings 44, 204 and 263.
     */
    private void jbInit(){
        this.setSize(400,120);
        jLabel1.setText(Languages.getString(66));
        getContentPane().setLayout(gridBagLayout1);
        jLabel2.setText(Languages.getString(233));
        jLabel3.setText(Languages.getString(221));
        this.setTitle("EditLive!");
        getContentPane().add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, -37, 9, 57), 0, 0));
        getContentPane().add(jLabel3, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 9, 0, 0), 42, 0));
        // show() makes the dialog visible right away, before the network calls, so the user sees
        // progress while the constructor blocks.
        this.show();
    }

    /** Connect to the activation server
     *
     * @param sURL to connect to
     * @return the response the server gave
     */
    private String attemptRegister(String sURL){
        URL postURL;
        int resultCode =-1;
        String responseBody = null;
        int tries=0;//number of tries
        // A malformed URL is reported by returning "", which the constructor treats as no server
        // reply.
        try {
            postURL = new URL(sURL);
        }
        catch(Exception e){
            log.error("An error occured generating the server URL in Activate License",e);
            return "";
        }

            // Retry loop
        for (; tries < 3 && resultCode == -1; tries++)
        {
            // Try the retrieve the URL
            GetMethod method = null;
            try
            {
                method = new GetMethod(sURL.toString());
                // Requests are sent as HTTP/1.0 rather than HTTP/1.1.
                method.setHttp11(false);
                // Executing the request and reading its body happen in one block locked on the
                // client, so no other thread using the same client can run between the two steps.
                synchronized (client)
                {
                    resultCode = client.executeMethod(method);
                    responseBody = method.getResponseBodyAsString();
                }
            }
                // If there's a transient exception, then warn and try again
            catch (HttpRecoverableException e)
            {
                if (tries < 3)
                {
                        // Report transient errors
                    log.warn("Recoverable exception thrown while downloading, retrying.", e);
                }
                else
                {
                        // Report permanent errors
                    log.error(
                            "Exception thrown while downloading resource: " + postURL,
                            e);
                    return (responseBody);
                }
            }
            catch (HttpException e)
            {
                    // Report permanent errors
                log.error(
                        "Exception thrown while downloading resource: " + postURL,
                        e);
                e.printStackTrace();
                return (responseBody);
            }
            catch (ConnectException e)
            {
                    // Report finished because host could not be contacted
                log.error(
                        "Exception thrown while downloading resource: " + postURL,
                        e);
                e.printStackTrace();
                return responseBody;
            }
            catch (IOException e)
            {
                    // Report broken pipes as warnings only
                if (tries < 3 && e.getMessage().indexOf("broken pipe")>=0)
                {
                    log.warn("IOException thrown while downloading , retrying.", e);
                }
                else
                {
                        // Report permanent errors
                    log.error(
                            "IOException thrown while downloading resource: " + postURL,
                            e);
                    e.printStackTrace();
                }
            }

            // Handle success
            if (resultCode >= 200 && resultCode < 300)
            {
                return responseBody;
            }
                // Handle authentication required
            else if (resultCode == 401)
            {
                boolean proxy = false;
                // The WWW-Authenticate challenge text both chooses NTLM handling and gives the
                // realm used as the credential cache key in doAuthentication.
                String realm = method.getResponseHeader("WWW-Authenticate").getValue();
                tries = 0;
                resultCode = -1;
                responseBody = "";
                    // If no credentials are obtained, the method returns "" (responseBody was just
                    // cleared), ending the exchange.
                    if (!doAuthentication(realm, postURL, proxy, method.getHostConfiguration().getProxyHost())){
                        return responseBody;
                    }
            }
                // Handle authentication required by the proxy
            else if (resultCode == 407)
            {
                boolean proxy = true;
                // The same as the 401 branch, but it reads Proxy-Authenticate and caches the
                // credentials as proxy credentials.
                String realm = method.getResponseHeader("Proxy-Authenticate").getValue();
                tries = 0;
                resultCode = -1;
                responseBody = "";
                if (!doAuthentication(realm, postURL, proxy, method.getHostConfiguration().getProxyHost())){
                    return responseBody;
                }
            }
                // Report other error
            else
            {
                log.debug("Received error while downloading file.\nSrc: " + postURL.toString() + "\nResponse: " + method.getStatusLine());
                return responseBody;
            }
        }
        return responseBody;
    }

    /** Get the value of a form element
     *
     * @param name of the form element
     * @param form to parse
     * @return the value
     */
    private String getFormValue(String name, String form){
        // An example: for the reply fragment NAME="KEY" VALUE="abc", the search moves past
        // NAME="KEY", finds VALUE=", moves 7 characters further, and stops at the next quote,
        // giving "abc". If NAME="name" is absent, endindex stays 0 and the method returns an empty
        // string.
        String returnVal = new String();
        int startindex = form.indexOf("NAME=\"" + name + "\"");
        int endindex = 0;
        if (startindex != -1){
            startindex = startindex + (new String("NAME=\"" + name + "\"")).length();
            startindex = form.indexOf("VALUE=\"", startindex);
            startindex = startindex + (new String("VALUE=\"")).length();
            endindex = form.indexOf("\"", startindex);
        }
        if (endindex !=0){
            returnVal = form.substring(startindex, endindex);
        }
        return returnVal;
    }

    private boolean doAuthentication(String realm, URL src, boolean proxy, String proxyHost){
        log.debug("enter doAuthentication()");
        //grab credentials
        boolean isNTLM = (realm!=null && realm.toLowerCase().indexOf("ntlm") >= 0);

        String message;
        if (proxy){
            message = Languages.getString(304, proxyHost);
        }
        else{
            message = Languages.getString(304, src.getHost());
        }

        //parse the realm name for name/pass caching
        String tmpRealm;
        // NTLM credentials are keyed by host, either the proxy host or the URL host. Other schemes
        // are keyed by the realm parsed from the challenge.
        if (isNTLM){
            if (proxy){
                tmpRealm = proxyHost;
            }
            else{
                tmpRealm = src.getHost();
            }
        }
        else{//do the usual parse
            tmpRealm = parseRealmFromChallenge(realm);
        }

        //get the user password (if it is cached, this will be correct)
        UsernamePasswordCredentials cred = null;
        log.debug("Requesting credentials.");
        cred = (UsernamePasswordCredentials)client.getState().getCredentials(tmpRealm);

        log.debug("Creds: "+ cred);

        // For a proxy challenge, the proxy credentials for that realm replace the ones looked up
        // just before.
        if(proxy){
            cred = (UsernamePasswordCredentials)client.getState().getProxyCredentials(tmpRealm);
        }

        // The cached credentials, possibly null, are passed to AuthManager with the message, and a
        // null result means none were provided.
        Credentials creds = AuthManager.getAuthManager().getCredentials(tmpRealm,cred,isNTLM,proxy, message,client);
        if (creds != null){
            //cache user name and password with domain
            if (proxy){
                // The credentials are stored under both the realm and null, so they serve as a
                // default for any realm as well as for the named one.
                client.getState().setProxyCredentials(tmpRealm, creds);
                client.getState().setProxyCredentials(null, creds);
            }
            else{
                client.getState().setCredentials(tmpRealm, creds);
                client.getState().setCredentials(null, creds);
            }
            // Returning true tells attemptRegister to resend the request with the stored
            // credentials.
            return true;
        }
        else{
            return false;
        }
    }



    /**
    * parse the realm from HTTP result code 401 or 407
    */
    private String parseRealmFromChallenge(String challenge){
		log.trace("enter parseRealmFromChallenge(String challenge)");
        try{
            // This keeps the trimmed text before the first "=". If that text has a first and last
            // quote with at least one character between them, only the text between them is kept;
            // for example, "x"=y gives x. Any exception, such as an empty challenge that leaves no
            // token, makes the method return null.
            StringTokenizer strtok = new StringTokenizer(challenge, "=");
            String realm=strtok.nextToken().trim();
            int firstq=realm.indexOf('\"');
            int lastq=realm.lastIndexOf('\"');
            if (firstq+1 < lastq){
                realm = realm.substring(firstq+1, lastq);
            }
            return realm;
        }catch (Exception ex){
            log.error("Failed to parse realm: "+challenge + " - " + ex.getMessage(), ex);
            return null;
        }
    }

}
