package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Opens end user help in the interface language, falling back to English when that page does not
 * answer below HTTP 400.
 */
public class LorvoriaHelpAction extends LorvoriaAction {
    private static final Log log = LogFactory.getLog(LorvoriaHelpAction.class);
    static final String MINOR_VERSION = "6.7";
    private EventListener _eventListener;
    String _language;
    private String _downloadDir;
    
    
    public LorvoriaHelpAction(String text, Icon icon, EventListener eventListener, String downloadDir) {
        super(text, icon);
        _eventListener = eventListener;
        _downloadDir = downloadDir;
        _language = Languages.getUserInterfaceLanguage();
    }

    public void actionPerformed(ActionEvent e) {
        String url = getURL(e);
        String baseURL = getBaseURL(url);
        // Legacy URLs already name an index.html page and are used unchanged; any other URL gets
        // the language folder added, e.g. base + "fr/index.html".
        if(!isLegacyURL(url)) {
            url = URLUtils.combineURL(baseURL,_language + "/index.html");
        }
        url = updateUrlIfDoesntReferenceValidLanguage(baseURL, url);
        _eventListener.raiseEvent(new TextEvent(this, TextEvent.LINK_CLICKED,url,-1));
    }

    /**
     * Returns the url that will be used for the help action.
     * @param e the ActionEvent.
     * @return the url that the help should be opened at.
     */
    private String getURL(ActionEvent e) {
        Action action = this;
        if (e.getSource() instanceof Action) {
            action = (Action) e.getSource();
        }
        String url = (String) action.getValue("value");
        return url;
    }

    /**
     * @param url the URL, if relative, it will be relative to the servlet.
     * @return the url to use for the languages folder ( in EditLive v6.7 and later)
     */
    private String getBaseURL(String url) {
        String baseURL = null;
        // Without a configured URL, the public help for MINOR_VERSION is used.
        if (url == null || url.equals("")) {
            baseURL = "http://help.example/enduserhelp/editlive/v" + MINOR_VERSION + "/";
        } else {
            // For legacy URLs baseURL stays null, so the language fallback below is skipped.
            if(isLegacyURL(url)) {
                //EditLive versions v6.6 and earlier: Old configuration.
                log.warn("Note: End User Help specified via configuration file is for EditLive! v6.6 or less.  Consult EditLive! SDK for information on loading internationalized End User Help. ");                
            } else {
                //EditLive version 6.7 upwards.
                if (_downloadDir != null) {
                    // A configured URL is resolved against the download directory when one is
                    // given.
                    baseURL = URLUtils.combineURL(_downloadDir, url);
                } else {
                    baseURL = url;
                }   
            }
        }
        return baseURL;
    }

    /**
     * returns true if the script who knows about internationalized end-user help is not being used.
     */
    private boolean isLegacyURL(String url) {
        // the presence of index.html means that the client is old.. nasty but necessary.
        return url != null && url.indexOf("index.html") > -1;
    }
    
    /**
     * @param baseURL the URL, if relative, it will be relative to the servlet.
     * @param url the url to check and fall back from if required.
     * @return the url loaded from one of the default paths.
     */
    private String updateUrlIfDoesntReferenceValidLanguage(String baseURL, String url) {
        // Order matters: the English fallback runs first, then an empty URL is replaced by the
        // base.
        if (baseURL != null) {
            url = defaultToEnglishIfRequired(baseURL, url);
            url = defaultToBaseIfEmptyString(baseURL, url);
        }
        return url;
    }

    private String defaultToBaseIfEmptyString(String baseURL, String url) {
        if (url.equals("")) {
            log.warn("End User Help URL was not valid, so will use the baseUrl: " + baseURL);
            url = baseURL;
        }
        return url;
    }
    
    /**
     * If we cannot locate the correct help (html) to load, we should resort to just loading 
     * the toolbar help (html) in English.
     * @param absoluteURL the base URL.
     * @param url the URL to help the user.
     * @return the URL to use for help.
     */
    String defaultToEnglishIfRequired(String absoluteURL, String url) {
        try {
            // This makes a network request. An empty URL is skipped here and handled by
            // defaultToBaseIfEmptyString instead.
            if (!"".equals(url) && !isLessThanHttp400ReturnedFromURL(url)) {
                log.warn("Unable to load End User Help from " + url);
                url = URLUtils.combineURL(absoluteURL, "en/index.html");
            }
        } catch (MalformedURLException exception) {
            log.warn("URL specified for End User Help is a malformed URL.", exception);
        }
        return url;
    }
    
    /**
     * A 400 level HTTP error is a client error.
     * @param urlToTest the URL to test
     * @return true if the correct language was loaded.
     */
    boolean isLessThanHttp400ReturnedFromURL(String urlToTest) throws MalformedURLException {
        return HttpUtils.isHttpResponseLessThan400(new URL(urlToTest));
    }
}
