// Stand-in for the Java Web Start API (javax.jnlp), which no served package holds: called
// members only.
package javax.jnlp;

import java.net.URL;

public interface BasicService {

	URL getCodeBase();

}
