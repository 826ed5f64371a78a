package com.lorvoria.editlive.linux.registry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToWriteRegistryException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class Registry extends AbstractRegistry {
	private static final Log log = LogFactory.getLog(Registry.class);

	// The entries as first read; addProperty and removeProperty change them, storeRegistry writes them.
	private Properties _props;
	
	protected void storeRegistry() throws UnableToCreateRegistryException, UnableToWriteRegistryException,
			BackingStoreException {
		try{
			Preferences prefs = Preferences.userRoot();
			

			// Every entry is written under the same "Lorvoria" user node that loadRegistry reads
			// from.
			prefs = prefs.node("Lorvoria");
			// The entries written are those loadRegistry holds, with the caller's change; the node
			// is cleared first so that a removed entry goes too.
			Properties props = loadRegistry();
			prefs.clear();
			Enumeration enumerator = props.propertyNames();
			while( enumerator.hasMoreElements() ){
				String sName = (String)enumerator.nextElement();
				prefs.put( sName, props.getProperty(sName) );
			}
			// Flushing pushes the puts to the backing store; any failure here or above surfaces as
			// UnableToWriteRegistryException without a cause.
			prefs.flush();	
		}catch(Exception exp){
			throw new UnableToWriteRegistryException();
		}
	}

	/**
	 * loadRegistry reads the EditLive entries stored under the "Lorvoria" user preferences node.
	 * @return The EditLive entries, keyed by entry name.
	 */
	protected Properties loadRegistry() throws UnableToCreateRegistryException, UnableToReadRegistryException {
		if (_props != null)
			return _props;
		Properties props = new Properties();
		Preferences prefs = Preferences.userRoot();
		String[] sKeys;
		
		prefs = prefs.node("Lorvoria");
	    
		try{
			// keys() can throw BackingStoreException; it is logged and rethrown as
			// UnableToReadRegistryException.
			sKeys = prefs.keys();
		}catch(Exception exp){
			log.error("An error occurred while trying to read from the registry.", exp);
			throw new UnableToReadRegistryException();
		}
		
		int iLength = Array.getLength( sKeys );
		// Copies each key with its stored value into the Properties; a key that has vanished since
		// keys() was read comes back as an empty string.
		for( int i=0;i<iLength;i=i+1){			
			props.put( sKeys[i], prefs.get( sKeys[i], new String() ) );
		}
		_props = props;
	    return props;
	}
}
