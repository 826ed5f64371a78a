/*
 * Describes one remote service and how to reach it, with its host, port, context and end point all
 * kept as strings, plus flags for SSL, sync, default, remove and lock. getConnectString joins the
 * connection parts into an http or https address, and toKerberosServiceName builds a principal
 * name from the host and port unless an explicit spn has been set. Identity is the serviceId
 * alone: equals, compareTo and toString all use it, so sorted or deduplicated collections treat
 * two services with the same id as one.
 */
package com.zalvorio.ClientServer.Data.Session;

public class Service implements Comparable {

	private String serviceId;
	private String url;
	private String port;
	private String context;
	private String endPoint;
	private boolean ssl = false;
	private boolean sync = false;
	private boolean def = false;
	private boolean remove = false;
	private boolean lock = false;
	private String spn; // Manually set Service Principal Name
	
	public Service(
			String serviceId,
			String url,
			String port,
			String context,
			String endPoint,
			boolean ssl
			)
	{
		this.serviceId = serviceId;
		this.url = url;
		this.port = port;
		this.context = context;
		this.endPoint = endPoint;
		this.ssl = ssl;
	}

	public Service()
	{
		this.serviceId = "";
		this.url = "localhost";
		this.port = "9080";
		this.context = "FMWWeb";
		this.endPoint = "fmww";
		this.ssl = false;
	}
	
	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
	public String getEndPoint() {
		return endPoint;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getContext() {
		return context;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getPort() {
		return port;
	}
	public void setURL(String url) {
		this.url = url;
	}
	public String getURL() {
		return url;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getServiceId() {
		return serviceId;
	}

	public boolean isSSL() {
		return ssl;
	}


	public void setSSL(boolean ssl) {
		this.ssl = ssl;
	}

	/*
	 * Services are equal if the serviceId's are the same.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Service))
			return false;
		Service in = (Service)o;
		// Only serviceId is compared, so services differing in host or port are still equal; a
		// null serviceId on the argument throws NullPointerException.
		return in.serviceId.equals(this.serviceId);
	}

	/*
	 * Services are compared only on serviceId.
	 */
	@Override
	public int compareTo(Object o)
	{
		// A non-Service argument always sorts after this one.
		if (!(o instanceof Service))
			return -1;
		Service in = (Service)o;
		return this.serviceId.compareTo(in.serviceId);
	}
	
	@Override
	public String toString()
	{
		return serviceId;
	}
	
	public String getConnectString()
	{
		String prefix = (isSSL()) ? "https://" : "http://";
       	String cs = prefix
        + getURL().trim()
        + ":"
        + getPort().trim()
        + "/"
        + getContext().trim()
        + "/"
        + getEndPoint().trim();
       	return cs;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public boolean isDefault() {
		return def;
	}

	public void setDefault(boolean def) {
		this.def = def;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}
	
	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public String toKerberosServiceName() {
        // Format of Kerberos Service Name is FMWWEB/<hostname>[:<port>] unless set manually
		if (spn != null)
			return spn;
		String cs = "FMWWEB/"
        + getURL().trim();
        // The port suffix is added only when the port is non-blank, and is appended as stored: url
        // "srv" with port "8080" gives "FMWWEB/srv:8080", and an empty port gives "FMWWEB/srv".
        if (getPort() != null && getPort().trim().length() != 0)
        	cs += ":" + getPort();
       	return cs;
	}

	public void setSpn(String spn) {
		this.spn = spn;
	}
}
