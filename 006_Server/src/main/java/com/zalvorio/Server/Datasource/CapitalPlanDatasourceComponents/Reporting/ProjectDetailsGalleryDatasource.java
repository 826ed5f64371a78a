/*
 * Supplies a project's gallery images to a JasperReports report one record at a time. next() moves
 * a cursor through the gallery's image list, and getFieldValue reads the image and description at
 * that position. The cursor starts before the first entry, and moveFirst puts it back there so a
 * rerun starts over. When the params ask for the first image only, exactly one record is produced.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.JRScaledImageRenderer;
import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.awt.Image;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectDetailsGalleryDatasource extends FreeFormReportDatasource
{
    private CapitalProject project;
    /**
     * -1 means there is no current record yet; the first next() moves it to 0.
     */
    private int index = -1;
    private ProjectDetailsReportParams params;


    public ProjectDetailsGalleryDatasource(Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject project)
    {
        super(application, locale);
        this.project = project;
        this.params = params;
    }

    public boolean next() throws JRException
    {
        index++;
        // Only index 0 passes here, so one record is produced even when the gallery is empty. Its
        // Image and Description then come back null from the range checks below.
        if(params.isIncludeFirstImageOnly())
            return index <= 0;
        return index < project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().size();
    }

    /**
     * Rewinds to -1 so the following next() moves to the first image again on a rerun.
     */
    public void moveFirst() throws JRException
    {
        index = -1;
    }

    public Image getCurrentImage()
    {
        // Returns null when the cursor is before the first next() or past the end of the list.
        if(index >= 0 && index < project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().size())
        {
            GalleryImage gi = project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().get(index).getImage();
            return gi.getNonscaledImageIcon().getImage();
        }
        return null;
    }

    public String getCurrentImageDescription()
    {
        if(index >= 0 && index < project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().size())
            return project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().get(index).getDescription();
        return null;
    }

    @Override
    public Object getFieldValue(JRField field) throws JRException
    {
        // Field names match case-insensitively. The image is wrapped in a JRScaledImageRenderer,
        // and any other name falls through to the superclass.
        if(field.getName().equalsIgnoreCase("Image"))
        {
            java.awt.Image image = getCurrentImage();
            if(image == null)
                return null;
            return new JRScaledImageRenderer(image);
        }
        else if(field.getName().equalsIgnoreCase("Description"))
        {
            return getCurrentImageDescription();
        }
        else
        {
            return super.getFieldValue(field);
        }
    }

}
