/*
 * Shows a modal file picker and returns the chosen file, or null when the user cancels. The
 * starting directory comes from a registry property keyed by the current OS user name, and after a
 * pick the chosen file's parent directory is written back under the same key, so the next call
 * opens where the last one ended. On Mac an AWT FileDialog is used; elsewhere a Swing JFileChooser
 * whose dialog type follows chooserType. Registry failures are only logged at debug level and do
 * not stop the dialog.
 */
package com.lorvoria.editlive.util.guiutils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.VersionUtils;

import java.awt.Component;
import java.awt.FileDialog;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class FileChooser {

    private static final Log log = LogFactory.getLog(FileChooser.class);

    public static File showFileChooser(Component parent,
        String windowTitle, CrossPlatformFileFilter fileFilter, String chooserType) {

        File currentDirectory = null;
        try {
            AbstractRegistry registry = EditorCommandHandler.getRegistry();
            // The key is "lastLocalChooserDirectory." plus the user.name property, so each OS user
            // keeps a separate last directory.
            String lastImageDirectoryString = registry.getProperty("lastLocalChooserDirectory." + System.getProperty("user.name"));
            if (lastImageDirectoryString != null) {
                currentDirectory = new File(lastImageDirectoryString);
            }
        }
        catch (Exception e) {
            log.debug("Failed to retrieve last directory for file chooser.", e);
        }

        File file = null;
        if (VersionUtils.IS_MAC) {
           FileDialog macChooser = new FileDialog(JOptionPane.getFrameForComponent(parent), windowTitle);
           if (fileFilter != null) {
             macChooser.setFilenameFilter(fileFilter);
           }
           if (currentDirectory != null) {
              macChooser.setDirectory(currentDirectory.getAbsolutePath());
           }
           // Any other chooserType, including "insert" and null, opens in LOAD mode.
           if ("save".equals(chooserType)) {
             macChooser.setMode(FileDialog.SAVE);
           }
           else {
             macChooser.setMode(FileDialog.LOAD);
           }
           // The dialog is modal, so this blocks until it closes; getFile() is null when the user
           // cancels.
           macChooser.show();
           if (macChooser.getFile() != null) {
              // getFile() holds only the file name, so it is joined to the chosen directory.
              file = new File(macChooser.getDirectory(), macChooser.getFile());
           }
          macChooser.dispose();
        }
        else {
          JFileChooser fileChooser = new JFileChooser();
          if (currentDirectory != null) {
              fileChooser.setCurrentDirectory(currentDirectory);
          }

          // The current default filter is removed so the supplied filter is the only one offered.
          FileFilter defFilter = fileChooser.getFileFilter();
          if (fileFilter != null) {
            fileChooser.removeChoosableFileFilter(defFilter);
            fileChooser.addChoosableFileFilter(fileFilter);
          }
          fileChooser.setDialogTitle(windowTitle);
          fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          // An unrecognised chooserType leaves the JFileChooser's default dialog type unchanged.
          if ("save".equals(chooserType)) {
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
          }
          else if("open".equals(chooserType)) {
              fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
          }
          else if ("insert".equals(chooserType)) {
            fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
            fileChooser.setApproveButtonText(Languages.getString(309));
          }
          // A null approve text keeps any text already set, such as the localized one for
          // "insert".
          int returnVal = fileChooser.showDialog(parent, null);
          if(returnVal == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
          }
        }
        // Only a completed pick updates the stored directory; a cancel keeps the previous one.
        if (file != null) {
          try {
            AbstractRegistry registry = EditorCommandHandler.getRegistry();
            // The parent directory is stored, not the file; a file with no parent fails here and
            // is caught and logged below.
            registry.addProperty("lastLocalChooserDirectory." + System.getProperty("user.name"), file.getParentFile().getAbsolutePath());

          }
          catch (Exception e) {
            log.debug("Failed to store last directory for file chooser.", e);
          }
        }
        return file;
    }
}
