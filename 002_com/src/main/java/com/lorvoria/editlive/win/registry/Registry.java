/*
 * Keeps settings in a java.util.Properties object that is read once from a file when the registry
 * is constructed. loadRegistry hands back that same in-memory object, and storeRegistry writes it
 * back over the file. The file is looked up by name through RegistryUtils, with a file in the
 * system temp directory used when that lookup returns null. Read, create and write failures are
 * logged and rethrown as the registry's own checked exceptions.
 */
package com.lorvoria.editlive.win.registry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToWriteRegistryException;
import com.lorvoria.editlive.util.RegistryUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * This class represents a registry based on a java properties file.
 */
public class Registry extends AbstractRegistry {

    private static final Log log = LogFactory.getLog(Registry.class);

    /**
     * Set only after a successful load; loadRegistry returns this same object, so changes made to
     * it are what storeRegistry writes.
     */
    private Properties _props;

    public Registry() throws UnableToCreateRegistryException, UnableToReadRegistryException {

        File file = getRegistryFile();
        Properties props = new Properties();

        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            props.load(in);
            in.close();
        }
        catch(Exception ex) {
            log.fatal("Encountered an error while loading the registry.", ex);

            throw new UnableToReadRegistryException();
        }
        _props = props;
    }

    private File getRegistryFile() throws UnableToCreateRegistryException {
        File file = RegistryUtils.getRegistryFile("EditLiveForJava.ini");

        try {
            if(file==null) {
                log.error("Failed to create registry. It is likely that user preferences will be lost.");
                // Fallback location used when no registry file could be provided.
                file = new File(System.getProperty("java.io.tmpdir"), "EditLiveJava.ini");
            }
            // Does nothing when the file already exists, so saved settings are kept; an
            // IOException becomes UnableToCreateRegistryException.
            file.createNewFile();
            return file;
        } catch(IOException ex) {
            log.fatal("Failed to allocate registry file", ex);
            throw new UnableToCreateRegistryException();
        }
    }

    protected void storeRegistry() throws UnableToCreateRegistryException, UnableToWriteRegistryException {

        // Resolved again on each store, so the file is recreated if it was removed.
        File file = getRegistryFile();

        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            // Rewrites the whole file from the in-memory properties.
            _props.store(out, "EditLive!");
            out.close();
        } catch(Exception ex) {
            log.error("Failed to write registry.", ex);
            throw new UnableToWriteRegistryException();
        }
    }

    protected Properties loadRegistry() throws UnableToCreateRegistryException {
        log.trace("enter loadRegistry()");

        if(_props==null) throw new UnableToCreateRegistryException();
        return _props;
    }
}
