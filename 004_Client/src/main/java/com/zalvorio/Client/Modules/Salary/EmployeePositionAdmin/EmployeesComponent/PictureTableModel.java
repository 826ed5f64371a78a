/*
 * Shows one employee's picture as a single read-only table cell, and uses the row insert and
 * delete actions to choose and remove the image. setEmployee stores the employee and calls
 * fireTableDataChanged. That method loads the picture through the data model when the employee has
 * none, then sizes the row and column to the image, or to the scroll viewport when there is no
 * image. Inserting reads a user-chosen gif or jpg file into a GalleryImage and sends it to the
 * data model. Deleting clears the image bytes and sends the same picture back, and both actions
 * toggle the assembly's delete-row button.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.File.SelectiveFileFilter;
import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.ImageIcon;

public class PictureTableModel extends SalaryPlanTableModel {
    /**
     * The employee whose picture is shown; until setEmployee is called it is null, and every
     * method that reads it returns null, false or nothing.
     */
    private Employee employee;

    public PictureTableModel(Application application, SalaryPlanDataModel dm,
        ComponentState componentState) {
        super(application, dm, componentState);
    }

    public Class getColumnClass(int col) {
        return ImageIcon.class;
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        return false;
    }

    public int getColumnCount() {
        return 1;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        return 400;
    }

    public String getColumnName(int columnIndex) {
        return getApplication().getLocalName("Picture");
    }

    public int getRowCount() {
        return 1;
    }

    public int getPopulatedRowCount() {
        return 1;
    }

    /**
     * Only cell (0,0) has a value, and it is null when there is no employee, no picture, or a
     * picture without image data (as after deleteRow), so the cell stays empty instead of drawing
     * a blank icon.
     */
    public Object getValueAt(int row, int col) {
        if ((row == 0) && (col == 0)) {
            if (employee == null)
                return null;
            GalleryImage picture = employee.getPicture();
            if (picture == null || picture.getImageData() == null)
                return null;
            else
                return picture.getImageIcon();
        } else 
            return null;
    }

    /**
     * Only a GalleryImage aimed at cell (0,0) reaches the data model; unlike insertRowAbove, this
     * does not set the picture on the employee.
     */
    public void setValueAt(Object aValue, int row, int col) {
        if ((row == 0) && (col == 0)) {
            if(employee == null || !(aValue instanceof GalleryImage))
                return;
            dm.updateEmployeePicture(employee, (GalleryImage)aValue);
        } else 
            return;
    }

    public boolean canInsertRowAbove(int row) {
        // Insert acts as the "choose picture" action, so it is offered only while the component is
        // locked for update and an employee is loaded.
        return isLockedForUpdate() && employee!=null;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        // Delete is allowed only when there are image bytes to remove, the same case in which
        // getValueAt returns an icon.
        return isLockedForUpdate() && employee!=null && employee.getPicture()!=null && employee.getPicture().getImageData()!=null;
    }


    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void insertRowAbove(int row) {
        if(employee == null)
            return;
        // Any active cell editor is removed before the file chooser opens.
        getBaseTable().removeEditor();
        String[] fileTypes = {"gif","jpg"};
        SelectiveFileFilter sff = new SelectiveFileFilter(fileTypes);
        File file = null;
        FileManager fileManager = new FileManager(getApplication());
        try{
            file = fileManager.chooseFile(sff);
            // A null or blank path means no file was chosen; the panel is repainted and nothing
            // else changes.
            if(file==null || file.getPath().trim().length()==0){
               getApplication().repaintAppPanelNow();
               return;
            }
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from the file length cast to int and filled by a single read
            // call.
            byte[] bytes = new byte[(int)file.length()];
            fis.read(bytes);
            GalleryImage picture = new GalleryImage(bytes);
            dm.updateEmployeePicture(employee, picture);
            // Setting the picture on the employee as well lets the following fireTableDataChanged
            // size the row to the new image instead of loading from the data model again.
            employee.setPicture(picture);
            fireTableDataChanged();
            getBaseTable().getAssembly().getDeleteRowButton().setEnabled(true);
        }catch(Exception ex){
            getApplication().setCursorDefault();
            getApplication().setMessageBarReset();
            ex.printStackTrace();
            getApplication().Msg("Choose file failed");
        }
    }

    public void insertRowBelow(int row) {
    }

    public void deleteRow(int row, boolean warning) {
        if(employee == null || employee.getPicture()==null){
            return;
        }
        // The GalleryImage object is kept with null data, so fireTableDataChanged sees a picture
        // and does not fetch it again.
        employee.getPicture().setImageData(null);
        dm.updateEmployeePicture(employee, employee.getPicture());
        fireTableDataChanged();
        getBaseTable().getAssembly().getDeleteRowButton().setEnabled(false);
    }

    public void appendRow(int row) {
    }

    public Object getRowObject(int rowNo) {
        return null;
    }
    /**
     * Example: with a 300 by 200 image the row height becomes 200 and the column's preferred width
     * 300; with no image the row takes the viewport height, or 20 pixels while the viewport still
     * has zero height.
     */
    public void fireTableDataChanged() {
        int h = 0;
        // load the picture lazily the first time it is needed
        if(employee != null && employee.getPicture()==null){
            employee.setPicture(dm.loadEmployeePicture(employee));
        }
        GalleryImage picture = null;
        picture = employee == null ? null : employee.getPicture();
        if(employee != null && picture!=null && picture.getImageData()!=null){
            getBaseTable().setRowHeight(picture.getImageIcon().getIconHeight());
            getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(picture.getImageIcon().getIconWidth());
        } else{
            h = getBaseTable().getAssembly().getScrollPane().getViewport().getHeight();
            getBaseTable().setRowHeight(h > 0 ? h : 20);
            getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(getBaseTable().getAssembly().getScrollPane().getViewport().getWidth());
        }
        // The base notification comes after the sizes are set, so the redraw uses them.
        super.fireTableDataChanged();
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
        fireTableDataChanged();
    }

}
