/*
 * Builds a spelling session from the dictionary files found at a URL. createSession picks a reader
 * by the form of the URL: a .jar nested inside a jar: URL, a folder inside a jar: URL, a local
 * .jar file, or a plain directory. Each reader passes accepted entries to addResource, which turns
 * .tlx and .clx files into lexicons. The collected lexicons, with any auto-correct dictionary
 * placed first, go with merged properties into init, which creates the session and adds the
 * editor's custom words. Most failures are logged at debug level and end in a null session.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.bralevan.ssce.CompressedLexicon;
import com.bralevan.ssce.Lexicon;
import com.bralevan.ssce.LicenseKey;
import com.bralevan.ssce.MemTextLexicon;
import com.bralevan.ssce.PropSpellingSession;
import com.bralevan.ssce.StreamTextLexicon;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class used to load dictionaries from within a local directory or
 * locally; using the class loader to get the files.
 *
 */
public class SpellingLoader {

    private static final Log log = LogFactory.getLog(SpellingLoader.class.getName());

    /**
     * Matched case-insensitively against the full entry name, so it only picks out a file with
     * this name at the root of the jar.
     */
    private static final String AUTO_CORRECT_DICTIONARY = "correct.tlx";

    /** The SSCE licence key. */
    private static final int LICENSE_KEY = 0;

    private SpellingLoader() {
        // do nothing - prevent instantiation.
    }

    public static boolean isLocalResource(String sJarLoc) {
        return (sJarLoc.startsWith("file:") || sJarLoc.startsWith("jar:"));
    }

    public static PropSpellingSession createSession(Class ref, URL url, EditorCommandHandler edCommand) throws MalformedURLException {
        return createSession(ref, url, edCommand, false);
    }

    /**
     * Returns null when no dictionary could be loaded or session setup throws.
     */
    public static PropSpellingSession createSession(Class ref, URL url, EditorCommandHandler edCommand, boolean loadAutoCorrect) throws MalformedURLException {
        LicenseKey.setKey(LICENSE_KEY);
        // Of the readers below, only loadFileEntries reads through this loader.
        ClassLoader loader = new URLClassLoader(new URL[] { url });
        List resourceList = new ArrayList();
        try {
            String urlFilename = url.getFile();
            if (url.getProtocol().equalsIgnoreCase("jar")) {
                JarURLConnection jarConnection = ((JarURLConnection)url.openConnection());
                JarFile jarFile = jarConnection.getJarFile();
                // For a jar URL, getFile keeps the part after "jar:", so file:/d/s.jar!/dict/
                // becomes dict/; the text after "!/" names either a nested jar or a folder prefix.
                int endOfJar = urlFilename.indexOf("!/")+"!/".length();
                urlFilename = urlFilename.substring(endOfJar);
                // A nested jar can only be streamed, so this path loads every top-level .tlx and
                // .clx entry, the auto-correct one included, whatever loadAutoCorrect says.
                if (urlFilename.endsWith(".jar") && jarFile.getEntry(urlFilename)!=null) {
                    ZipEntry innerJar = jarFile.getEntry(urlFilename);
                    ZipInputStream innerStream = new ZipInputStream(jarFile.getInputStream(innerJar));
                    loadJarEntries(innerStream, resourceList);
                    innerStream.close();
                } else {
                    loadJarEntries(loader, resourceList, jarFile, urlFilename, loadAutoCorrect);
                }
            } else if (urlFilename.endsWith(".jar")) {
                // For a file URL getFile is the local path; passing null as the folder limits
                // loading to entries at the jar root.
                JarFile jarFile = new JarFile(urlFilename);
                loadJarEntries(loader, resourceList, jarFile, null, loadAutoCorrect);
                jarFile.close();
            } else {
                // Any other URL is treated as a directory on disk.
                loadFileEntries(loader, resourceList, urlFilename);
            }
        } catch (IOException e) {
            // Lexicons gathered before the failure are still used below.
            log.debug("Unable to automatically load dictionary files: ", e);
        }
        if (resourceList.size()>0) {
            // Copying keeps list order, so the auto-correct lexicon stays ahead of the other
            // dictionaries.
            Lexicon[] lexArray = new Lexicon[resourceList.size()];
            for (int i = 0; i < resourceList.size(); i++) {
                lexArray[i] = (Lexicon)resourceList.get(i);
            }
            try {
                Properties properties = loadProperties(ref, url);
                return init(edCommand, lexArray, properties);
            } catch (Exception e) {
                log.debug("Unable to initialise background spell checking.", e);
                return null;
            }
        } else {
            log.debug("No dictionary files found to load.");
            return null;
        }
    }

    private static PropSpellingSession init(EditorCommandHandler edCommand, Lexicon[] lexArray, Properties properties) throws Exception {
        PropSpellingSession ssce = new PropSpellingSession(properties);
        ssce.setLexicons(lexArray);
        // Custom words go into the first in-memory text lexicon; if there is none, customLex is
        // null and addWord throws, which the catch below logs, so the session is still returned.
        MemTextLexicon customLex = getTempLex(ssce);
        try {
            Enumeration e = edCommand.getCustomDictionaryWords().elements();
            while (e.hasMoreElements())
                customLex.addWord(e.nextElement().toString());
        } catch (Exception ex) {
            log.debug("Unable to load local custom dictionary words: ", ex);
        }
        // These two session options are switched off only while the alternative string parser is
        // selected.
        if (StringParserFactory.getUseLorvoriaParser()) {
            // These two options are turned off when the Lorvoria parser is used.
            ssce.setOption(65536, false);
            ssce.setOption(16, false);
        }
        return ssce;
    }

    /**
     * Returns the first MemTextLexicon in the session, or null if there is none or the session has
     * no lexicons.
     */
    public static MemTextLexicon getTempLex(PropSpellingSession ssce) {
        Lexicon[] lexSet = ssce.getLexicons();
        if(lexSet == null) return null;
            for (int i = 0; i < lexSet.length; i++) {
            if (lexSet[i] instanceof MemTextLexicon) {
                return (MemTextLexicon)lexSet[i];
            }
        }
        return null;
    }

    private static Properties loadProperties(Class ref, URL url) throws IOException {
        Properties properties = new Properties();
        // Defaults come from Spelling.properties beside ref's class; the copy read below from the
        // root of the dictionary jar then overrides any keys it repeats.
        properties.load(ref.getResourceAsStream("Spelling.properties"));
        InputStream propertiesStream=null;
        try {
            // Wraps the URL as jar:<url>!/ so the properties file is read from inside the jar; if
            // that URL is malformed or the file is missing, the defaults are used silently.
            url = new URL("jar:" + url.toExternalForm() + "!/");
            propertiesStream = new BufferedInputStream(new URL(url + "Spelling.properties").openStream());
            properties.load(propertiesStream);
        } catch (MalformedURLException exception) {
        } catch (IOException exception) {
        }
        return properties;
    }

    private static void loadFileEntries(ClassLoader loader, List resourceList, String urlFilename) {
        File resourceFile = new File(urlFilename);
        // Subdirectories are skipped. Each file is opened by bare name through the URLClassLoader,
        // so this only finds the files when the URL points at this directory.
        if (resourceFile.isDirectory()) {
            File[] files = resourceFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    String name = file.getName();
                    addResource(loader.getResourceAsStream(name), resourceList, name);
                }
            }
        } else {
            log.debug("Unable to get a list of files from " + urlFilename);
        }
    }

    private static void loadJarEntries(ZipInputStream jarFile, List resourceList) throws IOException {
        ZipEntry nextEntry;
        // The stream is positioned on the current entry, and read returns -1 at its end, so each
        // accepted entry is copied into memory. The copy matters because addResource closes the
        // stream it receives, and closing the ZipInputStream would end the whole walk.
        byte[] cache = new byte[2048];
        while ((nextEntry=jarFile.getNextEntry())!=null) {
            String name = nextEntry.getName();
            if (shouldLoadDictionaryFile(null, name)) {
                ByteArrayOutputStream baOs = new ByteArrayOutputStream();
                int len;
                while ((len = jarFile.read(cache)) > 0) {
                    baOs.write(cache, 0, len);
                }
                InputStream dictionary = new ByteArrayInputStream(baOs.toByteArray());
                addResource(dictionary, resourceList, name);
            }
        }
    }

    private static void loadJarEntries(ClassLoader loader, List resourceList, JarFile jarFile, String baseFolder, boolean loadAutoCorrect) {
        // Put the autoCorrect dictionary before the other dictionaries
        // in the list of dictionaries.
        List autoCorrectList = new LinkedList();
        List dictionaryList = new LinkedList();
        for (Enumeration resources = jarFile.entries(); resources.hasMoreElements(); ) {
            JarEntry entry = (JarEntry)resources.nextElement();
            String name = entry.getName();
            if (shouldLoadDictionaryFile(baseFolder, name)) {
                if (AUTO_CORRECT_DICTIONARY.equalsIgnoreCase(name)) {
                    // The auto-correct file is left out unless requested, rather than being
                    // treated as an ordinary dictionary.
                    if (loadAutoCorrect) {
                        addJarResource(jarFile, entry, autoCorrectList, name);
                    }
                } else {
                    addJarResource(jarFile, entry, dictionaryList, name);
                }
            }
        }
        resourceList.addAll(autoCorrectList);
        resourceList.addAll(dictionaryList);
    }

    private static void addJarResource(JarFile jarFile, JarEntry entry, List resourceList, String name) {
        try {
            addResource(jarFile.getInputStream(entry), resourceList, name);
        } catch (IOException e) {
            log.debug("Unable to read dictionary file " + name, e);
        }
    }

    private static boolean shouldLoadDictionaryFile(String baseFolder, String name) {
        // With a folder the test is a plain prefix match, so deeper subfolders count too:
        // dict/en.tlx and dict/x/en.tlx both pass for dict/. Without a folder, only names with no
        // slash pass.
        if (baseFolder!=null)
            return name.startsWith(baseFolder);
        else
            return (name.indexOf('/')<0);
    }

    private static void addResource(InputStream fileStream, List resourceList, String name) {
        try {
            InputStream resourceAsStream = new BufferedInputStream(fileStream);
            // The type is chosen by extension: .tlx becomes a StreamTextLexicon and .clx a
            // CompressedLexicon. Any other file is ignored, but its stream is still closed.
            if (name.endsWith(".tlx")) {
                resourceList.add(new StreamTextLexicon(resourceAsStream));
                log.debug("loaded dictionary " + name);
            } else if (name.endsWith(".clx")) {
                resourceList.add(new CompressedLexicon(resourceAsStream));
                log.debug("loaded dictionary " + name);
            }
            resourceAsStream.close();
        } catch(Exception e) {
            // A dictionary that fails to load is logged and skipped, so the others still load.
            log.debug("Unable to load dictionary file " + name, e);
        }
    }

}
