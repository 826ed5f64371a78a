package com.zalvorio.Client.UIComponents.Text.HTMLEditor;

import com.lorvoria.editlive.custom.HyperlinkDialog;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.File.SelectiveFileFilter;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * This component can be added to the custom tab panel of the hyperlink dialog.
 * It lets the user pick a local file whose path is put into the link field.
 */
public class LorvoriaCustomHyperlinkComponent extends JPanel implements HyperlinkDialogComponent, FileManager.FileSelectionListener {
    private Application application;
    private HyperlinkDialog dlg;
    private boolean showPopup = true;

    public LorvoriaCustomHyperlinkComponent( Object[] params ) {
        super(new BorderLayout());
        
        // params[0] must be the Application; an empty array throws here.
        application = (Application) params[0];

        // showPopup is always true here, so the embedded file chooser is never built and setActive
        // opens a popup instead.
        if (!showPopup) {
            JFileChooser fc = null;
            try {
                fc = new FileManager(application).createFileChooserForPanel(getFileFilters(), this);
            } catch (Exception ex) {
                Logger.getLogger(LorvoriaCustomHyperlinkComponent.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (fc != null) add(fc, BorderLayout.CENTER);
        }
    }

    @Override
    public void setHyperlinkDialog( HyperlinkDialog dlg ) {
        this.dlg = dlg;
    }

    @Override
    public Map getAttributeMap( Map map ) {
        // called when ok is about to be triggered; the map is returned unchanged
        return map;
    }

    
    @Override
    public String getButtonText() {
        return "Choose file";
    }

    @Override
    public ImageIcon getButtonImage() {
        return Application.getInstance().getImage(UIConstants.DUPLICATE);
    }

    @Override
    public JComponent getJComponent() {
        return this;
    }

    // when the custom tab becomes active, a file chooser popup is shown
    @Override
    public void setActive( boolean b ) {
        // Only activation opens the chooser; deactivating the tab does nothing.
        if (b && showPopup) {
            selectFile();
        }
    }

    private void selectFile() {
        try {
            File file = new FileManager(application).chooseFile(getFileFilters());
            // A cancelled or blank selection leaves the link field as it was.
            if (file == null || file.getPath().trim().length() == 0) return;

            // The dialog is set after construction, so a file chosen before setHyperlinkDialog is
            // dropped.
            if (dlg == null) return;
            dlg.getLinkFieldText().setText(file.getAbsolutePath());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void cleanUp() {
        // this method is called when the dialog is about to close so you can clean up if you need to
    }

    private FileFilter[] getFileFilters() {
        // Array size must match the number of filters filled in below; an unset slot would stay
        // null.
        FileFilter[] filters = new FileFilter[9];
        filters[0] = new SelectiveFileFilter("xls", "(*.XLS)");
        filters[1] = new SelectiveFileFilter("doc", "(*.DOC)");
        filters[2] = new SelectiveFileFilter("pdf", "(*.PDF)");
        filters[3] = new SelectiveFileFilter("txt", "(*.TXT)");
        filters[4] = new SelectiveFileFilter(new String[]{"htm", "html"}, "(*.HTM; *.HTML)");
        filters[5] = new SelectiveFileFilter(new String[]{"jpeg", "jpg"}, "(*.JPG; *.JPEG)");
        filters[6] = new SelectiveFileFilter("gif", "(*.GIF)");
        filters[7] = new SelectiveFileFilter("png", "(*.PNG)");
        filters[8] = new SelectiveFileFilter("fwo", "(*.FWO)");
        return filters;
    }

    @Override
    public void pathSelected(File file) {
        // Same rule as selectFile: no dialog, no update.
        if (dlg == null) return;
        dlg.getLinkFieldText().setText(file.getAbsolutePath());
    }

    
}
