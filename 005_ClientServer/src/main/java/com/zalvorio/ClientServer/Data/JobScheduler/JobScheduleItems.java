/*
 * Describes one kind of schedulable item. It holds a type name, whether extra parameters are
 * needed, the names of the class that runs it and of its UI class, a list of string-array entries
 * and optional initial parameters. Entries are added only through addItem, which skips an array
 * already in the list.
 */
package com.zalvorio.ClientServer.Data.JobScheduler;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class JobScheduleItems implements Serializable, XMLConvert {

    private static final long serialVersionUID = 50000L;

    private String type;
    /**
     * Both class names default to empty strings rather than null.
     */
    private String schedulableClass = "";
    private String UIClass = "";
    private boolean addParams;
    private Vector<String[]> items = new Vector<String[]>();
    /**
     * Null until setInitAdditionalParams is called.
     */
    private Cloneable initAdditionalParams = null;


    public JobScheduleItems(String type, boolean addParams) {
        this.type = type;
        this.addParams = addParams;
    }

    public String getType() {
        return type;
    }

    /**
     * Alternate spelling that returns the same value as getSchedulableClass.
     */
    public String getScheduleableClass() {
        return getSchedulableClass();
    }

    public boolean needAdditionalParams() {

        return addParams;
    }

    public Vector<String[]> getItems() {
        return items;
    }

    /**
     * Vector.indexOf compares arrays by identity, so passing the same array twice adds it once,
     * while a new array with equal contents is added again.
     */
    public void addItem(String[] item) {

        if (items.indexOf(item) < 0)
            items.addElement(item);
    }


    public String toXML() {
        // TODO - Write toXML in JobScheduleItems
        return "";
    }

    public boolean fromXML(String xml) {
        // TODO - Write fromXML in JobScheduleItems
        return false;
    }

    public String getUIClass() {
        return UIClass;
    }

    public Cloneable getInitAdditionalParams() {
        return initAdditionalParams;
    }

    public void setInitAdditionalParams(Cloneable initAdditionalParams) {
        this.initAdditionalParams = initAdditionalParams;
    }

    public String getSchedulableClass() {
        return schedulableClass;
    }

    public void setSchedulableClass(String schedulableClass) {
        this.schedulableClass = schedulableClass;
    }

    public void setUIClass(String UIClass) {
        this.UIClass = UIClass;
    }
}
