/*
 * Returns a Java Locale together with a LocaleInfo object to the client. Both public fields are
 * set by the constructor, and isError always reports false.
 */
package com.zalvorio.ClientServer.RequestResponse.Locale;

import com.zalvorio.ClientServer.Data.Locale.LocaleInfo;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Locale;

public class GetLocaleInfoResponse implements Response, Serializable
{

  private static final long serialVersionUID = 50000L;
  public Locale locale;
  public com.zalvorio.ClientServer.Data.Locale.LocaleInfo localeInfo;

  public GetLocaleInfoResponse(Locale locale2, LocaleInfo lci)
  {
    super();
    locale = locale2;
    localeInfo = lci;
  }

  public String toString()
  {
    // When locale is null, the method falls back to the JVM's default locale and returns that
    // locale's text instead of failing.
    if (locale != null)
      return locale.toString();
    return Locale.getDefault().toString();
  }

  public boolean isError()
  {
    return false;
  }

  public String getIdentifier()
  {
    return "GetLocaleInfoResponse";
  }

  public String toXML()
  {
    String strResult = "";
    return strResult;
  }

  public boolean fromXML(String _xml)
  {
    return false;
  }
}
