/*
 * Adds Kerberos single sign-on to the JAAS password policy. Without a service ticket, it runs the
 * parent's user id and password login against a fallback JAAS entry and marks the password for
 * update. With a ticket, it logs the service itself in under the configured entry and decodes the
 * ticket within that Subject through SSOServiceTicketDecoder; a non-null result counts as success.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

import com.zalvorio.ClientServer.Data.SecurityAdmin.JAASAuthentication.JAASDefaultPasswordPolicy;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

public class SSOKerberosPasswordPolicy extends JAASDefaultPasswordPolicy
{
  private static final long serialVersionUID = 50000L;
  /**
   * Records whether the latest authenticateExternal used a password rather than a ticket; read by
   * updatePassword.
   */
  private boolean updatePassword = false;
  public SSOKerberosPasswordPolicy()
  {
    super();
  }

  @Override
  public boolean authenticateExternal(String ssoServiceName, boolean useSSOServiceTicket, String userId, String password, byte[] ssoServiceTicket, StringBuilder messages)
  {
    updatePassword = false;
    if (!useSSOServiceTicket)
    {
      updatePassword = true;

      String existingConfigKey = getProperties().getProperty("configKey");
      // userid / password logins use the "<configKey>-fallback" entry of the JAAS config;
      // the original configKey is restored afterwards
      String configKey = existingConfigKey + "-fallback";
      getProperties().setProperty("configKey", configKey);
      // The parent reads configKey from these shared Properties and catches login failures itself,
      // so the restore below runs after both success and failure. Example: Server becomes
      // Server-fallback, then Server again.
      boolean ret = super.authenticateExternal(ssoServiceName, useSSOServiceTicket, userId, password, ssoServiceTicket, messages);
      getProperties().setProperty("configKey", existingConfigKey);
      return ret;
    }

    if (!configure(messages))
      return false;
    
    // Must follow configure, whose JAAS step sets this property to false; true limits decoding to
    // the service Subject's credentials.
    System.setProperty("javax.security.auth.useSubjectCredsOnly", "true");

    setAuthenticationException(null);

    try
    {
      // No callback handler, so the service entry must obtain its credentials without prompting.
      LoginContext lc = new LoginContext( getProperties().get("configKey").toString(), null, null, getJAASConfig());
      lc.login();
      
      Subject serviceSubject = lc.getSubject();
      SSOServiceTicketDecoder decoder = new SSOServiceTicketDecoder(ssoServiceTicket, ssoServiceName);
      Object result = Subject.doAs(serviceSubject, decoder);

      if (result != null)
        return true;
      return false;
    }
    catch (Exception ex)
    {
      setAuthenticationException(ex);

      String lineSep = System.getProperty("line.separator");
      messages.append(lineSep).append("(Security) login.configuration.provider ").append(java.security.Security.getProperty("login.configuration.provider"));
      messages.append(lineSep).append("(Security) policy.allowSystemProperty ").append(java.security.Security.getProperty("policy.allowSystemProperty"));
      messages.append(lineSep).append("(Security) security.overridePropertiesFile ").append(java.security.Security.getProperty("security.overridePropertiesFile"));
      messages.append(lineSep).append("(System) java.security.auth.login.config ").append(System.getProperty("java.security.auth.login.config"));
      messages.append(lineSep).append("(System) java.security.properties ").append(System.getProperty("java.security.properties"));

      return false;
    }
  }

  @Override
  public boolean updatePassword()
  {
    return updatePassword;
  }
}
