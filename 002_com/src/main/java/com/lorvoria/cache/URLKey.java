/*
 * Wraps a URL as a hash key whose equality and hash come only from the URL's external form string,
 * not from URL's own equals. A null URL gives a key equal only to other null-URL keys, with hash
 * 0.
 */
package com.lorvoria.cache;

import java.net.URL;

class URLKey {

  private final URL _url;

  private String _externalForm;

  public URLKey(URL url) {
    _url = url;
    if (_url != null) {
      _externalForm = url.toExternalForm();
    }
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof URLKey)) {
      return false;
    }

    URLKey other = (URLKey) obj;

    if (_externalForm == null) {
      return other._externalForm == null;
    } else {
      return _externalForm.equals(other._externalForm);
    }
  }

  public int hashCode() {
    if (_externalForm == null) {
      return 0;
    } else {
      return _externalForm.hashCode();
    }
  }

  public Object getURL() {
    return _url;
  }

  public String toString() {
    return _externalForm;
  }

}
