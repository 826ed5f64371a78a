package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

import java.security.PrivilegedExceptionAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Run as the client's logged-in Kerberos Subject (Subject.doAs): asks for a service ticket for
 * the named service and returns the Kerberos token that carries it, to be handed to the server.
 */
public class SSOServiceTicketGenerator implements PrivilegedExceptionAction<byte[]> {

  /** The Kerberos V5 mechanism */
  static final String KERBEROS_OID = "1.2.840.113554.1.2.2";

  /** Kerberos principal names, such as HTTP/host@REALM */
  static final String KERBEROS_PRINCIPAL_NAME_OID = "1.2.840.113554.1.2.2.1";

  private String userId;
  private String serviceName;

  public SSOServiceTicketGenerator(String userId, String serviceName) {
    this.userId = userId;
    this.serviceName = serviceName;
  }

  public byte[] run() throws Exception {
    GSSManager manager = GSSManager.getInstance();
    GSSName server = createServiceName(manager, serviceName);
    GSSContext context = manager.createContext(server, new Oid(KERBEROS_OID), null, GSSContext.DEFAULT_LIFETIME);
    try {
      context.requestMutualAuth(false);
      context.requestCredDeleg(false);
      return context.initSecContext(new byte[0], 0, 0);
    }
    finally {
      context.dispose();
    }
  }

  public String getUserId() {
    return userId;
  }

  /**
   * A name with a slash is a Kerberos principal (HTTP/host@REALM); otherwise it is a host based
   * service name (HTTP@host).
   */
  static GSSName createServiceName(GSSManager manager, String serviceName) throws Exception {
    if (serviceName.indexOf('/') >= 0) {
      return manager.createName(serviceName, new Oid(KERBEROS_PRINCIPAL_NAME_OID));
    }
    return manager.createName(serviceName, GSSName.NT_HOSTBASED_SERVICE);
  }
}
