/*
 * Authenticates a user id and password against an external JAAS login, configured from a
 * Properties set supplied through setProperties. authenticateExternal first calls configure.
 * configure checks that configKey and configPath are present and that the path exists, loads a
 * JAAS Configuration once through configureJAAS and caches it, then copies any Kerberos realm, KDC
 * or krb5.conf settings into system properties. The login uses configKey as the entry name and a
 * BasicCallbackHandler holding the credentials. A failed login is stored as the authentication
 * exception and explained by provider settings appended to the caller's message buffer, while
 * password changes and user creation do nothing here.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin.JAASAuthentication;

import com.zalvorio.ClientServer.Data.SecurityAdmin.DefaultPasswordPolicy;
import com.zalvorio.ClientServer.Data.Session.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Security;
import java.util.Properties;

import javax.security.auth.login.LoginContext;

public class JAASDefaultPasswordPolicy extends DefaultPasswordPolicy{

    private static final long serialVersionUID = 50000L;

    /**
     * Holds configKey, configPath, the optional krb5-* keys and the logging switches; null until
     * setProperties is called, which configure reports as insufficient configuration.
     */
    private Properties properties;

    public JAASDefaultPasswordPolicy()
    {
      super();
    }

    @Override
    public boolean authenticateExternal(String ssoServiceName, boolean useSSOServiceTicket, String userId, String password, byte[] ssoServiceTicket, StringBuilder messages)
    {
      // configure runs on every call, but the JAAS Configuration is loaded only once because
      // configureJAAS returns early when one is already cached.
      if (!configure(messages))
        return false;

      // Cleared only after configuration has passed, so the stored exception belongs to this login
      // attempt.
      setAuthenticationException(null);
      
      try
      {
      // configKey names the entry in the JAAS file, and the cached Configuration is passed
      // explicitly so the login does not depend on whatever JVM-wide configuration is current; the
      // handler receives the user id and password.
      LoginContext lc = new LoginContext( getProperties().get("configKey").toString(), null, new BasicCallbackHandler(userId, password), getJAASConfig());
        // login throws when the credentials are rejected, so reaching the return means the user
        // was accepted.
        lc.login();
        return true;
      }
      catch (Exception ex)
      {
        setAuthenticationException(ex);

        // These three settings show which JAAS file and provider were in effect, which is what a
        // caller needs when reading why a login failed.
        messages.append("\n login.configuration.provider ").append(Security.getProperty("login.configuration.provider"));
        messages.append("\n policy.allowSystemProperty ").append(Security.getProperty("policy.allowSystemProperty"));
        messages.append("\n java.security.auth.login.config ").append(System.getProperty("java.security.auth.login.config"));

        return false;
      }
    }

    /**
     * Returns false with a message at the first failed check; later steps read configPath and the
     * cached Configuration, so the order matters. Example: properties with configKey but no
     * configPath stop at the first check.
     */
    protected boolean configure(StringBuilder messages)
    {
      if (getProperties() == null ||
          !properties.containsKey("configKey") ||
          !properties.containsKey("configPath"))
      {
        messages.append("Insufficient configuration options in PasswordPolicy to authenticate user");
        return false;
      }

      // Only existence is checked; the file's content is not validated here.
      if (! new File(properties.get("configPath").toString()).exists())
      {
        messages.append("JAAS config file not valid");
        return false;
      }

      configureJAAS();

      if (getJAASConfig() == null)
      {
        messages.append("JAAS config unsuccessful");
        return false;
      }

      // Kerberos properties are set after the JAAS config loads, so they are in place before the
      // login in authenticateExternal runs.
      configureKerberos();

      return true;
    }

    protected void configureJAAS()
    {
      // Set on every call, even when a cached Configuration makes the rest a no-op.
      System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
      if (getJAASConfig() != null)
        return;

      if (getProperties() == null || !properties.containsKey("configPath"))
        return;

      // register Java to use the JAAS config control file
      System.setProperty("java.security.auth.login.config", getProperties().get("configPath").toString());

      // Load the configuration with the standard config provider,
      // then restore the provider that was set before.
      //
      String existConfigProvider = java.security.Security.getProperty("login.configuration.provider");  // might be null as no property file to read
      // Read from the JRE's own java.security file rather than from Security, whose value may have
      // been changed at runtime.
      String stdConfigProvider = getStandardSecurityProperties().getProperty("login.configuration.provider");
      boolean providerchanged = false;
      // The provider is switched only when one is already set and differs from the standard one.
      // Example: existing provider X and standard ConfigFile gives set ConfigFile, load, then set
      // X back.
      if (existConfigProvider != null && !existConfigProvider.equals(stdConfigProvider))
      {
        providerchanged = true;
        java.security.Security.setProperty("login.configuration.provider", stdConfigProvider == null ? "com.sun.security.auth.login.ConfigFile" : stdConfigProvider);
      }

      // Clearing the JVM-wide Configuration forces getConfiguration to build a new one from the
      // current java.security.auth.login.config path.
      javax.security.auth.login.Configuration.setConfiguration(null);
      setJAASConfig(javax.security.auth.login.Configuration.getConfiguration());

      // Restored after loading so other JAAS users in the JVM keep their provider; the loaded
      // instance stays cached here.
      if (providerchanged)
        java.security.Security.setProperty("login.configuration.provider", existConfigProvider);
    }

    protected void configureKerberos()
    {
        if (getProperties() == null)
          return;

      if (getProperties().containsKey("krb5-realm"))
          System.setProperty("java.security.krb5.realm", getProperties().get("krb5-realm").toString().toUpperCase());

        if (getProperties().containsKey("krb5-kdc"))
          System.setProperty("java.security.krb5.kdc", getProperties().get("krb5-kdc").toString());

        // krb5-conf applies only when realm and KDC are not both given. Example: realm and kdc set
        // means conf is ignored; only realm set means conf is applied too.
        if (getProperties().containsKey("krb5-conf") && (!getProperties().containsKey("krb5-realm") || !getProperties().containsKey("krb5-kdc")))
          System.setProperty("java.security.krb5.conf", getProperties().get("krb5-conf").toString());
    }

  @Override
  public boolean canChangePassword()  {
    return false;
  }

  @Override
  public void changePasswordExternal(String userId, String oldpassword, String newpassword)  {

  }

  @Override
  public void addUserExternal(User user)  {

  }

  @Override
  public String getPolicyDescription(){
    return "Passwords are maintained in a respository external to FMW Web and cannot be changed within this application";
  }

  @Override
  public boolean isExternalAuthentication(){
    return true;
  }

  /**
   * Last login failure from authenticateExternal; null after a successful login.
   */
  private Exception authenticationException;

  @Override
  public Exception getAuthenticationException() {
    return authenticationException;
  }

  public void setAuthenticationException(Exception authenticationException) {
    this.authenticationException = authenticationException;
  }

  /**
   * logExceptions takes precedence over debug: with logExceptions=false and debug=true the result
   * is false. Any value other than true, in any case, gives false.
   */
  @Override
  public boolean logAuthenicationExceptions() {

    if (getProperties().containsKey("logExceptions"))
      return getProperties().get("logExceptions").toString().equalsIgnoreCase("true");
    else if (getProperties().containsKey("debug"))
      return getProperties().get("debug").toString().equalsIgnoreCase("true");
    else return false;
  }

  /**
   * Transient, so it is not serialized; after deserialization it is null and the next configure
   * loads it again.
   */
  private transient javax.security.auth.login.Configuration jaasconfig;

  public javax.security.auth.login.Configuration getJAASConfig() {
      return jaasconfig;
  }

  public void setJAASConfig(javax.security.auth.login.Configuration jaasconfig) {
      this.jaasconfig = jaasconfig;
  }

  public Properties getProperties() {
        return properties;
    }
  @Override
public void setProperties(Properties properties) {
      this.properties = properties;
    }

  @Override
  public boolean updatePassword() {
    return true;
  }
    
  /**
   * Reads JAVA_HOME/lib/security/java.security; a missing file or any read error yields an empty
   * set, so the provider lookup returns null and configureJAAS falls back to ConfigFile.
   */
  private Properties getStandardSecurityProperties()
  {
    Properties props = new Properties();
    try 
    {
      String sep = File.separator;
      File propFile = new File(System.getProperty("java.home") + sep + "lib" + sep + "security" + sep + "java.security"); 
      if (propFile.exists()) {
        FileInputStream fis = new FileInputStream(propFile); 
        InputStream is = new BufferedInputStream(fis); 
        props.load(is); 
        is.close(); 
      }
   } catch (Exception ex) { }
    return props;   
  }

}
