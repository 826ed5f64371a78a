/*
 * Shows a calendar in a dialog panel. The starting date is taken from a Date or from a
 * medium-style date string in the application's locale, and null, the epoch or unparsable text
 * open on today. getData returns the calendar's Date, and toString formats that same date.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.toedter.calendar.JCalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DatePickerCellEditorPanel extends DialogCellEditorPanel {
  private JCalendar calendar = new JCalendar(true);

  public DatePickerCellEditorPanel(Application application) {
    super( application );

    calendar.setLocale(application.getLocaleManager().getLocale());
    this.add(calendar);
  }

  // The epoch date (0) counts as no date; today is shown instead
  public void setData( Object data ) {
    // No data opens the calendar on today.
    if(data==null) {
      calendar.setDate( new Date() );
      return;
    }

    if( data instanceof String ) {
      try {
        Date date = DateFormat.getDateInstance( DateFormat.MEDIUM, getApplication().getLocaleManager().getLocale() ).parse( (String)data );
        if(date.equals(new Date(0L)))
          calendar.setDate( new Date() );
        else
          calendar.setDate( date );
      }
      // an unparsable date falls back to today
      catch (ParseException ex) {
        calendar.setDate( new Date() );
        return;
      }
    }

    if( data instanceof Date ) {
      Date date = (Date)data;
      if(date.equals(new Date(0L)))
        calendar.setDate( new Date() );
      else
        calendar.setDate( (Date)data );
    }
  }
  public Object getData() {
    return calendar.getDate();
  }
  public void updateData() {
    // take the year from the year chooser
    calendar.getCalendar().set( Calendar.YEAR, calendar.getYearChooser().getYear() );
  }

  public String toString() {
    // Uses the same locale and style that setData parses, so a string from here can be read back.
    Date date = calendar.getDate();
    return DateFormat.getDateInstance( DateFormat.MEDIUM, getApplication().getLocaleManager().getLocale() ).format(date);
  }
  public String getToolTip() {
    return getApplication().getLocalName( "Choose date" );
  }

  public void setDialog( StdDialog dlg ) {
    super.setDialog( dlg );
    // Attaching this panel always gives the dialog a normal window frame.
    dlg.setUndecorated(false);
  }
  public JCalendar getCalendar() { return calendar; }
}
