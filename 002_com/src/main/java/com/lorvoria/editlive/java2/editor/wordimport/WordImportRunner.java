/*
 * Imports a document by running an external filter program while a please-wait runner is shown.
 * doRun copies the document to a temp .doc file and extracts a bundled program resource into the
 * user's home directory. It runs that program with the temp file path and counts exit code 0 as
 * success. The extracted program and the temp copy are deleted in a finally block whether or not
 * the run succeeds. The temp copy goes next to the original when that folder is writable,
 * otherwise into the system temp folder.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.ui.PleaseWaitRunner;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.FileUtils;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WordImportRunner extends PleaseWaitRunner {

  private final static Log log = LogFactory.getLog(WordImportRunner.class);

  private final File _importDoc;

  public WordImportRunner(Component parent, File importDoc)
  {
    super(parent, getPleaseWaitString(importDoc));
    _importDoc = importDoc;
  }

  private static String getPleaseWaitString(File importDoc)
  {
    String getFilename = FileUtils.getFilenameForPleaseWait(importDoc);
    return Languages.getString(1607, getFilename);
  }

  public Object doRun() throws Exception {
    boolean returnCode = false;
    returnCode = runImport(_importDoc);
    return new Boolean(returnCode);
  }

  private boolean runImport(File importDoc) throws IOException,
          FileNotFoundException, InterruptedException {
    File tempFile = getTempImportFile(importDoc);
    boolean returnCode;
    try {
      // The finally block still runs here, deleting any previously extracted program.
      if(tempFile == null)
        return false;
      log.debug(new StringBuffer().append("Copying file to ").append(tempFile).append(" for importing").toString());
      FileUtils.copy(importDoc, tempFile);
      writeImportExe();
      List args = new ArrayList();
      // The first argument is the quoted path of the extracted program in the home directory; the
      // second is the temp copy's path.
      args.add(new StringBuffer().append("\"").append(System.getProperty("user.home")).append("\\").append("wordimportfilter.elj").append("\"").toString());
      args.add(tempFile.getAbsolutePath());
      String[] command = (String[])args.toArray(new String[args.size()]);
      log.debug("Loading word to get document contents");
      // waitFor blocks this thread until the external process exits.
      returnCode = Runtime.getRuntime().exec(command).waitFor() == 0;
    } finally {
      log.debug("Deleting temporary files");
      deleteImportExe();
      if(tempFile != null)
        tempFile.delete();
    }
    return returnCode;
  }

  private static void deleteImportExe() {
      getImportExeFile().delete();
  }

  private static File getImportExeFile() {
    return createFileInHomeDirectory("wordimportfilter.elj");
  }

  private static void writeImportExe() throws IOException, FileNotFoundException {
    File file = getImportExeFile();
    // Any earlier copy is replaced by a new empty file before the resource is written into it.
    ensureFileIsEmpty(file);
    BufferedInputStream inputStream = new BufferedInputStream(EPane.class.getResourceAsStream("wordimportfilter.elj"));
    HttpUtils.writeStreamToFile(inputStream, file);
    inputStream.close();
  }

  private static void ensureFileIsEmpty(File file) throws IOException {
    if (file.exists()) {
      file.delete();
      file.createNewFile();
    } else {
      file.createNewFile();
    }
  }

  private static File createFileInHomeDirectory(String filename) {
    return new File(System.getProperty("user.home"), filename);
  }

  private static File getTempImportFile(File importDoc) {
    try {
      File tempFile = File.createTempFile("eljImport", ".doc", new File(importDoc.getParent()));
      if(FileUtils.canActuallyWrite(tempFile))
        return tempFile;
    } catch (IOException e) {
      log.debug("Unable to create temporary file", e);
    }
    log.debug("No access to create a temporary file within the document folder, falling back to the temp folder.  file:// hyperlinks in the document will be corrupted");
    try {
      // Last resort: null is returned if even the system temp folder fails, and runImport then
      // reports failure.
      return File.createTempFile("eljImport", ".doc");
    } catch (IOException e) {
      log.error("Unable to create temporary file for Word Import", e);
    }
    return null;
  }

}
