package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

import java.security.PrivilegedExceptionAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Run as the service's logged-in Kerberos Subject (Subject.doAs): accepts the service ticket a
 * client generated and returns the client's principal name, or null when the context was not
 * established.
 */
public class SSOServiceTicketDecoder implements PrivilegedExceptionAction<String> {

  private byte[] serviceTicket;
  private String serviceName;

  public SSOServiceTicketDecoder(byte[] serviceTicket, String serviceName) {
    this.serviceTicket = serviceTicket;
    this.serviceName = serviceName;
  }

  public String run() throws Exception {
    GSSManager manager = GSSManager.getInstance();
    Oid kerberos = new Oid(SSOServiceTicketGenerator.KERBEROS_OID);
    GSSName service = SSOServiceTicketGenerator.createServiceName(manager, serviceName);
    GSSCredential credential = manager.createCredential(service, GSSCredential.INDEFINITE_LIFETIME, kerberos,
        GSSCredential.ACCEPT_ONLY);
    GSSContext context = manager.createContext(credential);
    try {
      context.acceptSecContext(serviceTicket, 0, serviceTicket.length);
      if (!context.isEstablished())
        return null;
      return context.getSrcName().toString();
    }
    finally {
      context.dispose();
    }
  }
}
