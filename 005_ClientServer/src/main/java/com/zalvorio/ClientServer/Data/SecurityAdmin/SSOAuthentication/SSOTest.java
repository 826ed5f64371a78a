/*
 * Runs a client and server round trip in one JVM. It builds an SSOClient with a fixed realm, KDC
 * and debug output, generates a ticket for a sample Service, then has SSOServer validate that
 * ticket and prints the user names each side sees.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

import com.zalvorio.ClientServer.Data.Session.Service;

import java.util.Properties;

public class SSOTest
{
  public SSOTest()
  {
    super();
  }
  
  public static void main(String[] args)
  {
    Properties p = new Properties();
    p.put("krb5-realm", "CORP.EXAMPLE");
    p.put("krb5-kdc", "kdc.corp.example");
    p.put("debug", "true");

    SSOClient client = new SSOClient(p);

    Service service = new Service();
    service.setContext("FMWWeb");
    service.setEndPoint("fmww-orcl");
    service.setPort("9080");
    service.setURL("workstation.corp.example");

    System.out.println("Service : " + service.toKerberosServiceName());

    boolean tgt = client.generateServiceTicket(service);

    if (!tgt)
    {
      System.out.println("Service ticket not generated");
      return;
    }
    else
    {
      byte[] serviceTicket = client.getServiceTicket();
      String userId = client.getUserId();
      System.out.println("Client : " + userId);
      
      SSOServer server = new SSOServer();
      // No krb5 path is needed because realm and KDC are given; the server's JAAS entry named
      // Server comes from a local file.
      boolean authenticated = server.authenticateServiceTicket(service, serviceTicket, "CORP.EXAMPLE", "kdc.corp.example", null, "C:\\jaas-login-server.conf", "Server");
      
      if (!authenticated)
      {
        System.out.println("Ticket not authenticated on server");
        return;
      }
      
      userId = server.getUserId();
      System.out.println("Server authenticated user : " + userId);
    }

    // Reached only on success; the early returns skip the explicit exit.
    System.exit(0);
  }
}
