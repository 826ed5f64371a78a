package com.lorvoria.editlive.java2.registry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

/**
 * An abstract class for platform specific implementations of a registry.
 *
 */
public abstract class AbstractRegistry {

	/**
	 * Shared by every registry subclass; errors are logged here before being rethrown as registry
	 * exceptions.
	 */
	private static final Log log = LogFactory.getLog(AbstractRegistry.class);

	/*
	 * Public methods - start
	 */

	/**
	 * A list of registry entry names.
	 * @return an enumeration of entry names in the registry
	 * @throws UnableToReadRegistryException
	 */
	public Enumeration propertyNames() throws UnableToReadRegistryException {
		Properties props = new Properties();
		try {
			// load the registry
			props = loadRegistry();
		} catch (Exception e) {
			// The cause is kept so callers can see why the platform load failed.
			throw new UnableToReadRegistryException(e);
		}
		// Names come from a fresh load on each call, so they reflect the store at this moment, not
		// a cached copy.
		Enumeration enumerator = props.propertyNames();
		// return the list as an enumeration
		return enumerator;
	}

	/**
	 * Add a new property (entry) to the registry.
	 * @param name The entry's name.
	 * @param value The entry's value.
	 * @return <code>true</code> if the entry is added successfully.
	 * @throws UnableToWriteRegistryException If the register could not be written to.
	 */
	public boolean addProperty(String name, String value)
	throws UnableToWriteRegistryException {
		try {
			// load the registry
			Properties props = loadRegistry();
			// add the property
			props.setProperty(name, value);
			// store the registry
			storeRegistry();
			// True is the only value returned; every failure ends in an exception instead.
			return true;
		} catch ( Exception e ) {
            if (log.isErrorEnabled()) {
                log.error("An error occurred while trying to write to the registry.", e);
            }
			// The cause is only logged above, not attached to the thrown exception.
			throw new UnableToWriteRegistryException();
		}
	}

	/**
	 * Base method to remove an entry from the registry.
	 * @param name The entry's name.
	 * @return Returns the number of entries removed (i.e. 1 if the registry entry
	 * was previously stored, or 0 if the operation failed).
	 */
	public int removeProperty(String name) {
		try {
			// load the registry
			Properties props = loadRegistry();
			// remove the selected path
			props.remove(name);
			// store the updated registry
			storeRegistry();
			// Returns 1 even when no entry with this name existed, since Properties.remove simply
			// does nothing then.
			return 1;
		} catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("An error occurred while trying to remove an entry from the registry.", e);
            }
            // Failures are swallowed here and reported only through the log and the 0 result.
            return 0;
		}
	}

	/**
	 * This method can be used to check if a registry entry already exists before
	 * performing an expensive operation (such as opening up another path if
	 * a known path already contains the entry.
	 * @param name The entry name to check for.
	 * @return <code>true</code> if the registry contains a record with the
	 * specified name, or <code>false</code> if the record does not exist.
	 * @throws UnableToReadRegistryException
	 */
	public boolean contains(String name) throws UnableToReadRegistryException {
		boolean returnVal = false;
		try {
			// fetch the property names (entry names) in the registry
			Enumeration enumerator = propertyNames();
			while (enumerator.hasMoreElements()) {
				// Matching ignores case, so "Path" and "path" count as the same entry; a null name
				// throws and ends as a read exception.
				if (name.equalsIgnoreCase(enumerator.nextElement().toString())) {
					returnVal = true;
				}
			}
		} catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("An error occurred while trying to read from the registry.", e);
            }
			// Any failure, including a read exception from propertyNames, is rethrown without its
			// cause.
			throw new UnableToReadRegistryException();
		}
		return returnVal;
	}

	/**
	 * Retrieve the value for a specific property.
	 * @param name The registry entry's name.
	 * @return a string value for the entry, or an emtpy string if the entry was not
	 * found in the registry.
	 * @throws UnableToReadRegistryException
	 */
	public String getProperty(String name) throws UnableToReadRegistryException {
		// An empty string, never null, is returned when no name matches.
		String returnVal = new String();
		try {
			// fetch the property names (entry names) in the registry
			Enumeration enumerator = propertyNames();
			while (enumerator.hasMoreElements()) {
				Object entry = enumerator.nextElement();
				// when we find a match, return its value
				if (name.equalsIgnoreCase(entry.toString())) {
					// load the registry so we can read the value for
					// the located entry
					Properties props = loadRegistry();
					// The registry is loaded again for each match; with several case-variant
					// names, the last one enumerated wins.
					returnVal = props.getProperty(entry.toString(), new String());
				}
			}
		} catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("An error occurred while trying to read from the registry.", e);
            }
			throw new UnableToReadRegistryException();
		}
		return returnVal;
	}

	/*
	 * Public methods - end
	 */

	/*
	 * Protected abstract methods - start
	 */

	/**
	 * Store registry (platform specific).
	 * @throws UnableToCreateRegistryException
	 * @throws UnableToWriteRegistryException
	 * @throws BackingStoreException
	 */
	protected abstract void storeRegistry() throws UnableToCreateRegistryException,
		UnableToWriteRegistryException, BackingStoreException;

	/**
	 * Load a registry implementation (platform specific).
	 * @return the contents of the registry as a properties object.
	 * @throws UnableToCreateRegistryException
	 * @throws UnableToReadRegistryException
	 */
	protected abstract Properties loadRegistry() throws UnableToCreateRegistryException,
		UnableToReadRegistryException;

	/*
	 * Protected abstract methods - end
	 */

}
