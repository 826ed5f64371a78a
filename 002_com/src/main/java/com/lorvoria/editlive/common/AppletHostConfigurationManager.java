package com.lorvoria.editlive.common;

import org.apache.commons.httpclient.HostConfiguration;
import com.lorvoria.apache.commons.httpclient.proxy.HostConfigurationManager;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.VersionUtils;
import com.sun.java.browser.net.ProxyInfo;
import com.sun.java.browser.net.ProxyService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This is a hostConfigurationManager for use within an applet. It reads the
 * proxy settings from the Java plugin, falling back to the system properties.
 */
final class AppletHostConfigurationManager implements HostConfigurationManager {
   private static final Log log = LogFactory.getLog(AppletHostConfigurationManager.class);

   /**
    * Proxy state is static, so values from one parse carry into the next call if that call does
    * not reassign them.
    */
   private static String proxyHost = null;
   private static int proxyPort = -1;
   private static String[] noProxyHosts = new String[0];

   // variables for java 5 and above logic
   private static Method SELECT_PROXY, GET_PROXY_TYPE, GET_PROXY_ADDRESS;
   private static Object PROXY_SELECTOR, DIRECT_PROXY_TYPE;

   /**
    * Runs only once; the null check on PROXY_SELECTOR skips the lookups on later calls. The
    * property is set before the default selector is fetched so that selector uses the system proxy
    * settings.
    */
   private static void cacheProxyMethodsForJava5AndAbove() throws Exception {
      if (PROXY_SELECTOR == null) {
         System.setProperty("java.net.useSystemProxies", "true");

         Class proxyClass = Class.forName("java.net.Proxy");
         Class selectorClass = Class.forName("java.net.ProxySelector");

         Method getDefaultSelector = selectorClass.getDeclaredMethod("getDefault");
         PROXY_SELECTOR = getDefaultSelector.invoke(null, null);

         SELECT_PROXY = selectorClass.getDeclaredMethod("select", new Class[] { URI.class });

         GET_PROXY_TYPE = proxyClass.getDeclaredMethod("type", new Class[] {});
         GET_PROXY_ADDRESS = proxyClass.getDeclaredMethod("address", new Class[] {});

         Class proxyDotType = Class.forName("java.net.Proxy$Type");

         // The DIRECT constant is fetched once so each proxy's type can be compared against it
         // with equals.
         DIRECT_PROXY_TYPE = proxyDotType.getDeclaredField("DIRECT").get(null);

      }
   }

   /**
    * Uses the plugin ProxyService on Java 1.4 and the java.net.ProxySelector API by reflection
    * otherwise; any failure falls back to parsing system properties.
    */
   public void adjustConfiguration(final HostConfiguration config) {
      try {
         // using a url and get proxyinfo rather than host name so
         // that differentiation can be made between http and https
         final URL url = new URL(config.getHostURL());
         if (VersionUtils.isJava4()) {
            final ProxyInfo[] pi = ProxyService.getProxyInfo(url);

            // An empty plugin list clears the proxy (null host, port -1), whereas an empty
            // selector list on Java 5 leaves the configuration untouched.
            if (pi.length > 0) {
               setAndLogProxyDetails(config, pi[0].getHost(), pi[0].getPort());
            } else {
               setAndLogProxyDetails(config, null, -1);
            }
         } else {
            cacheProxyMethodsForJava5AndAbove();
            final List proxies = getProxies(url);

            log.debug("Proxy list: " + proxies);
            if (!proxies.isEmpty()) {
               setProxy(config, proxies);
            } else {
               log.debug("No proxies specified in the Java Control Panel");
            }

         }
      } catch (final Throwable t) {
         // catching throwable instead of the multiple exception types
         // that can be thrown reflectively
         log.debug("Couldn't use sun plugin proxy info classes: ", t);
         // parse the system properties instead
         parseSystemProxies(config);
      }
   }

   /**
    * Applies the first proxy whose address is an InetSocketAddress and stops; DIRECT entries and
    * other address types are skipped. If none qualify, config is left unchanged.
    */
   private void setProxy(final HostConfiguration config, final List proxies) throws Exception {
      for (final Iterator iter = proxies.iterator(); iter.hasNext();) {
         final Object proxy = iter.next();

         if (isDirectProxy(proxy)) {
            // we want to ignore direct proxies
            log.debug("Ignoring direct proxy");
            continue;
         }

         final Object socketAddress = GET_PROXY_ADDRESS.invoke(proxy, null);
         if (socketAddress instanceof InetSocketAddress) {
            final InetSocketAddress socket = (InetSocketAddress) socketAddress;

            // The numeric address is passed instead of the host name when the address is resolved.
            setAndLogProxyDetails(config, socket.isUnresolved() ? socket.getHostName()
                                  : socket.getAddress().getHostAddress(), socket.getPort());
            // ok, we have a proxy to use for this servlet. No point continuing through
            // the list of potential proxies.
            break;

         } else if (log.isDebugEnabled()) {
            final Class socketClass = socketAddress.getClass();
            log.debug("Unable to read proxy address, class type was "
                       + socketClass.getPackage()
                       + "."
                       + socketClass.getName());
         }
      }
   }

   private List getProxies(URL url) throws IllegalAccessException,
                                           IllegalArgumentException,
                                           InvocationTargetException,
                                           URISyntaxException {

      // ProxySelector.select takes a URI, so the URL is converted through its external form, which
      // may throw URISyntaxException.
      final URI uri = new URI(url.toExternalForm());
      return (List) SELECT_PROXY.invoke(PROXY_SELECTOR, new Object[] {uri});
   }


   private boolean isDirectProxy(final Object proxy)  throws IllegalAccessException,
                                                             IllegalArgumentException,
                                                             InvocationTargetException {
      final Object proxyType = GET_PROXY_TYPE.invoke(proxy, null);
      return proxyType.equals(DIRECT_PROXY_TYPE);
   }


   /**
    * Reads http.* properties on Apple VMs and javaplugin.* properties elsewhere, then clears the
    * proxy if the target host matches a bypass entry. Errors are logged and leave config
    * unchanged.
    */
   private void parseSystemProxies(final HostConfiguration config) {
      try {
         String nonProxyHostsString = "";
         String pluginProxyString = "";

         // Apple VMs expose the proxy settings through the standard http.* properties
         if (System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0) {
            proxyHost = System.getProperty("http.proxyHost");
            nonProxyHostsString = System.getProperty("http.nonProxyHosts", "");
            // A missing port property yields -1; a non-numeric one throws and is caught below.
            proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "-1"));
         } else {
            // Sun's proxy detection reads from javaplugin.*
            pluginProxyString = System.getProperty("javaplugin.proxy.config.list", "");
            nonProxyHostsString = System.getProperty("javaplugin.proxy.config.bypass", "");
    
            // Takes the text after the first "http=", cut at the next comma; for example
            // "http=proxy:3128,https=x" gives host "proxy", port 3128.
            if (pluginProxyString.toLowerCase().indexOf("http=") >= 0) {
               // getting the first instance of http proxy servers
               pluginProxyString = pluginProxyString.substring(pluginProxyString
                     .toLowerCase().indexOf("http=")
                     + "http=".length());
               
               // Just in case we have trash
               if (pluginProxyString.indexOf(",") >= 0) {
                  pluginProxyString = pluginProxyString.substring(0, pluginProxyString.indexOf(","));
               }
    
               proxyHost = pluginProxyString;
               // Port 8080 is used when the entry has no ":port" part.
               proxyPort = 8080;
               if (pluginProxyString.indexOf(":") >= 0) {
                  proxyHost = pluginProxyString.substring(0, pluginProxyString.indexOf(":"));
                  proxyPort = Integer.parseInt(pluginProxyString.substring(pluginProxyString.indexOf(":") + 1));
               }
    
            }
         }

         if (nonProxyHostsString.indexOf("<local>") >= 0) {
            final InetAddress local = InetAddress.getLocalHost();
            
            // Add any possible names that we might be known by: exact matches first,
            // then the partial IP address match
            final String ip = local.getHostAddress();
            nonProxyHostsString += "," + ip;
            nonProxyHostsString += "," + local.getHostName();
            if (ip != null && ip.indexOf(".") >= 0) {
               nonProxyHostsString += "," + ip.substring(0, ip.lastIndexOf(".") + 1) + "*";
            }
            nonProxyHostsString += ",localhost,127.0.0.1";
          }

         // Empty tokens are dropped by StringTokenizer, so leading commas or an empty string give
         // no entries.
         StringTokenizer st = new StringTokenizer(nonProxyHostsString, ",");
         noProxyHosts = new String[st.countTokens()];
         for (int i = 0; i < noProxyHosts.length; i++) {
            noProxyHosts[i] = st.nextToken();
         }

         // check whether this is one of the servers that doesn't need
         // a proxy
         if (!EditorCommandHandler.useProxy(config.getHost(), noProxyHosts)) {
            proxyHost = null;
            proxyPort = -1;
         }

         setAndLogProxyDetails(config, proxyHost, proxyPort);
      } catch (final Exception e) {
         log.error("Failed to detect proxy settings.");
         e.printStackTrace();
      }

   }

   private void setAndLogProxyDetails(HostConfiguration config,
                                      String proxyHost,
                                      int proxyPort) {
      log.debug("Setting proxy to: " + proxyHost + "  Port:" + proxyPort);
      config.setProxy(proxyHost, proxyPort);
   }
}
