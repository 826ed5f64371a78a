/*
 * Obtains a Kerberos service ticket on the client side. The constructor reads settings from a
 * Properties set, or from -sso command-line arguments, and creates the local directory. It then
 * writes or downloads the krb5 and JAAS configuration files there, points JVM system properties at
 * them and loads the JAAS Configuration once, optionally installing unlimited-strength crypto
 * policy jars. generateServiceTicket logs in with the configured JAAS entry, takes the first
 * principal as the user, and runs SSOServiceTicketGenerator inside that Subject to produce the
 * ticket bytes that getServiceTicket and getUserId expose. Failures are printed or reported as
 * false rather than thrown.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

import com.zalvorio.ClientServer.Data.Session.Service;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.Principal;
import java.util.Iterator;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

public class SSOClient
{
  /**
   * Set only when configure has loaded a JAAS Configuration; generateServiceTicket returns false
   * while it is false.
   */
  private boolean configured = false;
  /**
   * Null until generateServiceTicket succeeds; a later failed call leaves the previous ticket in
   * place.
   */
  private byte[] serviceTicket = null;
  private String userId = "";
  private Configuration jaasConfig;
  private boolean debug = false;
  private Properties properties;
  /**
   * When non-blank, replaces the name derived from the Service for ticket requests.
   */
  private String spn = null;
  private boolean unlimitedCryptoInstalled = false;

  public SSOClient(String[] args)
  {
    // Only arguments starting with -sso contribute properties.
    this(extractPropertiesFromArgs(args));
  }
  
  public SSOClient(Properties properties)
  {
    this.properties = properties;
    String krb5Realm = properties.getProperty("krb5-realm");
    String krb5Kdc = properties.getProperty("krb5-kdc");
    String krb5configURL = properties.getProperty("krb5-conf-url"); 
    String jaasLoginURL = properties.getProperty("jaas-conf-url");
    jaasLoginKey = properties.getProperty("jaas-conf-key");
    spn = properties.getProperty("spn");
    String debugS = properties.getProperty("debug");
    debug = false;
    if (debugS != null && debugS.equalsIgnoreCase("true"))
      debug = true;
    
    boolean installUnlimitedCrypto = false;
    if (properties.getProperty("crypto") != null && "unlimited".equalsIgnoreCase(properties.getProperty("crypto")))
      installUnlimitedCrypto = true;
    
    // localdir defaults to the user's home directory; mkdir creates only the final directory, not
    // missing parents.
    String localdir = properties.getProperty("localdir", CommonUtilities.getUserHomeDirectory());
    File ldf = new File(localdir);
    if (!ldf.exists())
      ldf.mkdir();
    
    try
    {
      // Any exception, including a failed download, is printed and leaves configured false, so the
      // object is still built but generateServiceTicket returns false.
      configure(krb5Realm, krb5Kdc, krb5configURL, jaasLoginURL, jaasLoginKey, debug, localdir);
      
      // Reached only when configure did not throw.
      if (installUnlimitedCrypto)
        installUnlimitedEncrytion();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  

  /**
   * Does nothing when AES 256 is already allowed. Otherwise the current policy jars are renamed to
   * ".old" once the bundled jars are found, and on a failed copy the originals are put back.
   */
  private void installUnlimitedEncrytion()
  {
    final String success = "Unlimited crypto installed";
    final String fail = "Failed to install unlimited crypto";
    
    unlimitedCryptoInstalled = false;
    
    try
    {
      // A maximum of at least 256 bits leaves unlimitedCryptoInstalled false, since this instance
      // copied nothing.
      if (Cipher.getMaxAllowedKeyLength("AES") >= 256)
      {
        return;
      }
      
      String javaHomeDir = System.getProperty("java.home");
      String sep = File.separator;
      
      String pathToPolicyJar = javaHomeDir + sep + "lib" + sep + "security" + sep;
            
      File usJar  = new File(pathToPolicyJar,  "US_export_policy.jar");
      File localJar = new File(pathToPolicyJar, "local_policy.jar");
      
      File usJarOld  = new File(pathToPolicyJar,  "US_export_policy.jar.old");
      File localJarOld = new File(pathToPolicyJar, "local_policy.jar.old");
      // 
      // remove previous install
      //
      usJarOld.delete();
      // Both leftover .old copies are removed before the version and resource checks, so a run
      // that returns early still deletes them.
      localJarOld.delete();
      
      String jvm = System.getProperty("java.version" );
      String v = null;
      
      // Only 1.6, 1.7 and 1.8 version strings have bundled jars; for example 1.8.0_202 selects the
      // Java8 folder, and any other version returns without changes.
      if (jvm.startsWith("1.6"))  
        v = "6";
      else if (jvm.startsWith("1.7"))  
        v = "7";
      else if (jvm.startsWith("1.8"))  
        v = "8";
      else return;
      
      InputStream us = this.getClass().getResourceAsStream("/com/zalvorio/Client/Resources/Files/Java" + v + "/US_export_policy.jar");
      InputStream local = this.getClass().getResourceAsStream("/com/zalvorio/Client/Resources/Files/Java" + v + "/local_policy.jar");
      // Both resources are checked before anything is renamed, so a missing bundle leaves the
      // installed jars untouched.
      if (us == null || local == null)
      {
        System.out.println(fail);
        return;
      }
      //
      // rename existing jar files
      //
      usJar.renameTo(usJarOld);
      // The rename results are not checked; the restore path below decides by whether each .old
      // file exists.
      localJar.renameTo(localJarOld);

      if (CommonUtilities.copyFileFromStream(us, usJar) == true &&
          CommonUtilities.copyFileFromStream(local, localJar) == true)
      {
        unlimitedCryptoInstalled = true;
        System.out.println(success);
      }
      else
      {
        restorePolicyJar(usJar, usJarOld);
        restorePolicyJar(localJar, localJarOld);
        System.out.println(fail);
      }
    }
    catch (Exception ex)
    {
      System.out.println(fail);
      ex.printStackTrace();
    }
  }

  /**
   * Deletes the possibly partial new jar and renames the .old file over it; nothing happens when
   * no .old file exists.
   */
  private static void restorePolicyJar(File jar, File oldJar)
  {
    if (oldJar.exists())
    {
      jar.delete();
      oldJar.renameTo(jar);
    }
  }

  /**
   * Each call performs a fresh JAAS login with the cached Configuration and no callback handler,
   * so the login module must work without prompting. Returns false when unconfigured, when the
   * Subject has no principal, or on any exception, which is printed only in debug mode.
   */
  public boolean generateServiceTicket(Service service)
  {
    try
    {      
      if (!configured)
        return false;
      
      String serviceName;
      
      LoginContext lc = new LoginContext(jaasLoginKey, null, null, jaasConfig);
      lc.login();
      Subject clientSubject = lc.getSubject();

      if (debug)
        System.out.println("Login successful - retrieved cached Kerberos TGT");

      userId = "";
      Iterator principalIterator = clientSubject.getPrincipals().iterator();
      // Only the first principal the Set's iterator returns is used.
      if (principalIterator.hasNext())
      {
        Principal p = (Principal)principalIterator.next();
        userId = p.getName();
      }
      
      if (userId.equals(""))
        return false;
      
      // The service's own Kerberos name is the default; a configured spn overrides it and is also
      // recorded on the service.
      serviceName = service.toKerberosServiceName();
      
      if (spn != null && spn.trim().length() > 0)
      {
        serviceName = spn;
        service.setSpn(spn);
      }
      if (debug)
      {
        System.out.println("Service Ticket for....");
        System.out.println("Service : " + serviceName);  
        System.out.println("UserId : " + getUserId());
      }

      // getUserId passes the name without its realm. doAs runs the generator with the credentials
      // the login placed in the Subject.
      SSOServiceTicketGenerator gen = new SSOServiceTicketGenerator(getUserId(), serviceName);
      serviceTicket = Subject.doAs(clientSubject, gen);
      if (debug)
        System.out.println("Service ticked generated successfully for " + getUserId());

      return true;
    }
    catch (Exception ex)
    {
      if (debug)
      {
        System.out.println("Failed to login / retrieve cached Kerberos TGT");
        ex.printStackTrace();
      }
      return false;
    }
  }
  
  /**
   * True when any argument, ignoring case and surrounding spaces, starts with -sso; for example "
   * -SSO -debug true" counts.
   */
  public static boolean isSSO(String[] inargs)
  {
    if (inargs == null || inargs.length == 0)
      return false;
    
    for (String s : inargs)
    {
      if (s.toLowerCase().trim().startsWith("-sso"))
        return true;
    }
    
    return false;
  }
  
  /**
   * Options sit in one -sso argument separated by spaces: "-sso -debug true -spn HTTP/host" yields
   * debug=true and spn=HTTP/host. A value is stored only right after a dash-prefixed key. A second
   * key replaces a pending one, stray values are dropped, and a value cannot begin with a dash.
   */
  private static Properties extractPropertiesFromArgs(String[] inargs)
  {
    Properties properties = new Properties();
    
    if (inargs == null || inargs.length == 0)
      return properties;
    
    for (String s : inargs)
    {
      if (s.toLowerCase().trim().startsWith("-sso"))
      {
        String ss = s.replace("-sso", "").trim();
        String[] parts = ss.split(" ");
        String key = "";
        for(String p : parts)
        {
          if (p == null || p.trim().length() == 0)
            continue;
          
          String v = p.trim();
          
          if (v.startsWith("-"))
          {
             key = v;
          }
          else if (key.startsWith("-"))
          {
            properties.put(key.substring(1), v);
            key = "";
          }
        }
      }
    }
    
    return properties;
  }
  
  public byte[] getServiceTicket()
  {
    return serviceTicket;
  }
  
  public String getUserId()
  {
    if (userId.contains("@"))
      return  userId.split("@")[0];
    else
      return userId;
  }
  
  private String jaasLoginKey = "";
  private String fs = System.getProperty("file.separator");
  /**
   * Ends every line written to the generated and downloaded config files.
   */
  private String ls = System.getProperty("line.separator");

  /**
   * Returns true at once when already configured. Kerberos settings come from an explicit realm
   * and KDC pair or from a downloaded krb5 file, never both, and with neither no krb5 property is
   * set. The JAAS file is downloaded when a URL is given, otherwise generated with a default
   * entry.
   */
  private boolean configure(String krb5Realm, String krb5Kdc, String krb5configURL, String jaasLoginURL, String jaasLoginKey, boolean debug, String localdir) throws Exception
  {
    if (configured)
      return true;
    
    System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

    if (krb5Realm != null && krb5Realm.trim().length() > 0 &&
        krb5Kdc != null && krb5Kdc.trim().length() > 0)
    {
      System.setProperty("java.security.krb5.realm", krb5Realm.toUpperCase());
      System.setProperty("java.security.krb5.kdc", krb5Kdc);

      if (debug)
      {
        System.out.println("java.security.krb5.realm " + krb5Realm.toUpperCase());
        System.out.println("java.security.krb5.kdc " + krb5Kdc);
      }
    }
    else if (krb5configURL != null)
    {
      String path = createFileFromURL(krb5configURL, "krb5-login-client.conf", localdir);
      System.setProperty("java.security.krb5.conf", path);
      if (debug)
        System.out.println("java.security.krb5.conf "+ path);
    }
    
    if (jaasLoginURL != null && jaasLoginURL.trim().length() > 0)
    {
      String path = createFileFromURL(jaasLoginURL, "jaas-login-client.conf", localdir);
      System.setProperty("java.security.auth.login.config", path);      
      // The caller's jaas-conf-key is used only with a downloaded file and must name an entry in
      // it.
      this.jaasLoginKey = jaasLoginKey;
    } 
    else
    {
      // create jaas locally from defaults
      //
      this.jaasLoginKey = "SignedOnUserLoginContext";
      // The generated entry uses the ticket cache without prompting, matching the null callback
      // handler in generateServiceTicket; its debug flag follows the debug option.
      String db = debug ? "debug=true" : "debug=false";
      String content = this.jaasLoginKey + ls +
                       "{" + ls +
                       "  com.sun.security.auth.module.Krb5LoginModule required" + 
                       " useTicketCache=true" +
                       " doNotPrompt=true" +
                       " renewTGT=true " +
                       db + ";" + ls +
                       "};";
      
      // The generated file is deleted and rewritten on each configuration, so its content reflects
      // the current debug setting.
      File file = new File(localdir + fs + "jaas-login-client.conf");   
      file.delete();
      file.createNewFile();
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
      out.write(content);
      out.close();
      System.setProperty("java.security.auth.login.config", file.getAbsolutePath());
    }
    
    if (debug)
        System.out.println("java.security.auth.login.config " +  System.getProperty("java.security.auth.login.config"));

    // Clearing the JVM-wide Configuration makes getConfiguration reread the file now named by
    // java.security.auth.login.config.
    javax.security.auth.login.Configuration.setConfiguration(null);
    jaasConfig = javax.security.auth.login.Configuration.getConfiguration();
    
    if (jaasConfig == null)
      return false;
        
    configured = true;
    return true;
  }
  
  /**
   * Copies the URL line by line into localdir/fileName, replacing any existing file, and returns
   * its absolute path. Line endings become the platform separator, the default character set is
   * used both ways, and exceptions propagate to the constructor.
   */
  private String createFileFromURL(String urls, String fileName, String localdir) throws Exception
  {
    File file = new File(localdir + fs + fileName);   
    file.delete();
    file.createNewFile();
    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
    URL url = new URL(urls);
    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
    String str;
    while ((str = in.readLine()) != null) 
    {
      out.write(str + ls);
    }
    in.close();
    out.close();
    return file.getAbsolutePath();
  }

  public Properties getProperties() 
  {
    return properties;
  }

  /**
   * True only when this instance copied both jars.
   */
  public boolean isUnlimitedCryptoInstalled()
  {
    return unlimitedCryptoInstalled;
  }
}
