// Stand-in for the Java Web Start API (javax.jnlp), which no served package holds: there is no
// Web Start host here, so no service is available and every lookup says so.
package javax.jnlp;

public final class ServiceManager {

	private ServiceManager() {
	}

	public static Object lookup(String name) throws UnavailableServiceException {
		throw new UnavailableServiceException(name + ": not started by Java Web Start");
	}

}
