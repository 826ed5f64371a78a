/*
 * Abstract JasperReports rewindable datasource that resolves the fields shared by free-form
 * reports: run date, run date-time, the translated organization name, images from the classpath or
 * a URL, and underscore-prefixed translation keys. getFieldValue splits each field name with
 * splitFieldName and picks a case from the first part. Any name it does not recognise yields null.
 * Row movement (next, moveFirst) is left to subclasses, since this class does not implement it.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting;

import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Managers.Translator;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public abstract class FreeFormReportDatasource implements JRRewindableDataSource {
    private Application application;
    private Locale locale;
    private MessageTranslator ts;
    /**
     * Set once in the constructor, so every RunDate and RunDateTime field in one datasource shows
     * the same moment.
     */
    private Date runDate;

    public FreeFormReportDatasource(Application app, Locale locale) {
        this.runDate = new Date();
        this.application = app;
        this.locale = locale;
        // The translator is built only when both the application and the locale are given;
        // otherwise ts stays null and getLocalName passes names through unchanged.
        if (app != null && locale != null) {
            this.ts = new Translator(this.getApplication(), this.getLocale());
        }

    }

    public MessageTranslator getTranslator() {
        return this.ts;
    }

    public Application getApplication() {
        return this.application;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public String getLocalName(String name) {
        return this.ts == null ? name : this.ts.getLocalName(name);
    }

    // Field names are "key0-key1-key2-key3"; a String field starting with "_" is a translation key kept whole.
    public String[] splitFieldName(JRField field) {
        if (field.getName().startsWith("_") && field.getValueClass().equals(String.class)) {
            return new String[]{field.getName(), "", "", ""};
        } else {
            // Splitting "Image-logo.png" gives {"Image","logo.png","",""}; missing parts are
            // padded with "", parts past the fourth are dropped, and a hyphen inside a path also
            // splits it.
            String[] parts = field.getName().split("-");
            String part1 = parts.length != 0 && parts[0] != null ? parts[0] : "";
            String part2 = parts.length >= 2 && parts[1] != null ? parts[1] : "";
            String part3 = parts.length >= 3 && parts[2] != null ? parts[2] : "";
            String part4 = parts.length >= 4 && parts[3] != null ? parts[3] : "";
            String[] keys = new String[]{part1, part2, part3, part4};
            return keys;
        }
    }

    public Object getFieldValue(JRField field) throws JRException {
        String[] parts = this.splitFieldName(field);
        if (parts[0].equalsIgnoreCase("RunDate")) {
            // Style 2 is DateFormat.MEDIUM, formatted in the datasource locale rather than the
            // server default.
            DateFormat dformatter = DateFormat.getDateInstance(2, this.locale);
            return dformatter.format(this.runDate);
        } else if (parts[0].equalsIgnoreCase("RunDateTime")) {
            DateFormat dformatter = DateFormat.getDateTimeInstance(2, 2, this.locale);
            return dformatter.format(this.runDate);
        } else if (parts[0].equalsIgnoreCase("Organization")) {
            return this.getLocalName("ORGANIZATION");
        } else if (parts[0].equalsIgnoreCase("Image")) {
            // loadImage never returns null; a missing resource makes the ImageIcon constructor
            // fail, which is caught and gives an empty icon whose image is null.
            return this.loadImage(parts[1]).getImage();
        } else if (parts[0].equalsIgnoreCase("ImageURL")) {
            ImageIcon icon = this.loadImageFromURL(parts[1]);
            return icon == null ? null : icon.getImage();
        } else {
            // A String field "_Total" returns getLocalName("Total"); any other unmatched field
            // returns null.
            return parts[0].startsWith("_") && field.getValueClass().equals(String.class) ? this.getLocalName(parts[0].substring(1)) : null;
        }
    }

    private ImageIcon loadImage(String localpath) {
        try {
            // Class.getResource resolves a path without a leading "/" relative to the runtime
            // subclass's package.
            java.net.URL imgURL = this.getClass().getResource(localpath);
            ImageIcon img = new ImageIcon(imgURL);
            return img;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ImageIcon();
        }
    }

    private ImageIcon loadImageFromURL(String imgpath) {
        try {
            // ImageIO.read returns null when no reader handles the format; a malformed URL or read
            // failure is an IOException and also yields null.
            Image img = ImageIO.read(new URL(imgpath));
            if (img == null) {
                return null;
            } else {
                ImageIcon imageIcon = new ImageIcon(img);
                return imageIcon;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
