/*
 * Validates a Kerberos service ticket on the server side. authenticateServiceTicket points the
 * JVM's Kerberos and JAAS system properties at the given settings, logs the service in under
 * jaasLoginKey, then decodes the ticket within that Subject, keeping the decoded client name for
 * getUserId.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

import com.zalvorio.ClientServer.Data.Session.Service;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

public class SSOServer
{
  private String userId = "";
  
  public SSOServer()
  {

  }
  
  public boolean authenticateServiceTicket(Service service, byte[] serviceTicket, String krb5Realm, String krb5Kdc, String krb5ConfigPath, String jaasConfigPath, String jaasLoginKey)
  {
    try
    {
      System.setProperty("javax.security.auth.useSubjectCredsOnly", "true");
      
      // An explicit realm and KDC pair wins; otherwise krb5ConfigPath is used.
      if (krb5Realm != null && krb5Realm.trim().length() > 0 && krb5Kdc != null && krb5Kdc.trim().length() > 0)
      {
        System.setProperty("java.security.krb5.realm", krb5Realm.toUpperCase());
        System.setProperty("java.security.krb5.kdc", krb5Kdc);
      }
      else
        System.setProperty("java.security.krb5.conf", krb5ConfigPath);
      
      System.setProperty("java.security.auth.login.config", jaasConfigPath);
      
      // Clears the JVM-wide Configuration so the LoginContext below reads jaasConfigPath.
      Configuration.setConfiguration(null);

      LoginContext lc = new LoginContext(jaasLoginKey);
      lc.login();
      Subject serviceSubject = lc.getSubject();

      SSOServiceTicketDecoder decoder = new SSOServiceTicketDecoder(serviceTicket, service.toKerberosServiceName());
      String decodedUserId = Subject.doAs(serviceSubject, decoder);
      // On a null result userId keeps its previous value.
      if (decodedUserId == null)
        return false;
      userId = decodedUserId;

      return true;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
  }

  public String getUserId()
  {
    // Strips the realm part, as on the client.
    if (userId.contains("@"))
      return  userId.split("@")[0];
    else
      return userId;
  }
}
