package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.editlive.util.CSSUtils;

/**
 * Wrapper class for a url style attribute, keeping the original url and its
 * rendered form.
 */
public class URLValue
{
    private String _url;
    private String _renderedValue;

    /**
     * Create a new wrapper
     * @param url the url as extracted from the original style attribute
     */
    public URLValue(String url)
    {
        _url = url;
        // Rendered once at construction; later changes to the URL are impossible since there is no
        // setter.
        _renderedValue = CSSUtils.renderURLValue(_url);
    }

    public String getURL() {
      return _url;
    }

    public String toString() {
      return _renderedValue;
    }
}
