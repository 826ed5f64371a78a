/*
 * Holds the staff and academic dates that the extract-date add-in saves, each wrapped in a
 * ConstantDate. Both start at the moment the object is created, and each setter replaces the
 * wrapper with a new one around the given date.
 */
package com.zalvorio.AddIns.UCSC.SLSetExtractDate;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Utilities.ConstantDate;

import java.util.Date;

public class SLExtractDateStaticParams implements AddInRoutineStaticParams{
    //Custom members ...
    private ConstantDate staffDate = new ConstantDate(new Date());
    private ConstantDate academicDate = new ConstantDate(new Date());

    //Constructor(s) ...
    public SLExtractDateStaticParams(){
    }

    public Date getAcademicDate() {
        return academicDate.getDate();
    }

    public void setAcademicDate(Date academicDate) {
        this.academicDate = new ConstantDate(academicDate);
    }

    public Date getStaffDate() {
        return staffDate.getDate();
    }

    public void setStaffDate(Date staffDate) {
        this.staffDate = new ConstantDate(staffDate);
    }
}
