/*
 * Sends linked style sheets from link tags to the styles manager, then adds the tag as a simple
 * tag. Only a link whose media is absent, screen or all is considered. A rel of stylesheet imports
 * the sheet; otherwise a link with a title is registered as an alternate style sheet under that
 * title. The href is combined with the base URL given at construction, when there is one.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.htmlreader.StylesManager;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * LinkAction handles link tags.
 */
public class LinkAction extends TagAction {
  private static final Log log = LogFactory.getLog(LinkAction.class);
  
  private StylesManager _stylesManager;
  private URL _baseUrl;
  
  public LinkAction(URL baseUrl, StylesManager manager) {
    _baseUrl = baseUrl;
    _stylesManager = manager;
  }
  
  public void actionSimpleTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    String rel = getAttribute(attrs, HTML.Attribute.REL);

    // The media check compares whole values, ignoring case, so a value such as "screen, print" is
    // not applicable.
    if (isMediaApplicable(attrs)) {
      if (rel != null && rel.equalsIgnoreCase("stylesheet")) {
        _stylesManager.importStyleSheet(getUrl(attrs));
      } else {
        // Any rel other than stylesheet, including no rel at all, reaches this branch; a link
        // without a title is ignored.
        String styleName = getAttribute(attrs, HTML.Attribute.TITLE);
        if (styleName != null) {
          _stylesManager.addAlternateStyleSheet(styleName, getUrl(attrs));
        }
      }
    }

    super.actionSimpleTag(engine, tag, attrs);
  }

  private boolean isMediaApplicable(MutableAttributeSet attrs) {
    String media = getAttribute(attrs, HTML.getAttributeKey("media"));
    boolean mediaIsApplicable = (media == null ||
                                 media.equalsIgnoreCase("screen") ||
                                 media.equalsIgnoreCase("all"));
    return mediaIsApplicable;
  }

  private URL getUrl(MutableAttributeSet attrs) {
    String url = getAttribute(attrs, HTML.Attribute.HREF);
    try {
      // Without a base URL the href must already be absolute, or URL construction fails.
      if (_baseUrl != null) {
        url = URLUtils.combineURL(_baseUrl.toString(), url);
      }
      return new URL(url);
    } catch (MalformedURLException e) {
      log.error("Invalid URL to linked stylesheet: "+url);
      // On failure, null is the URL that importStyleSheet or addAlternateStyleSheet receives.
      return null;
    }
  }

  private String getAttribute(MutableAttributeSet attrs, HTML.Attribute name) {
    return (String) attrs.getAttribute(name);
  }
}
