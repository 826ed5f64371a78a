package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewActionToolbarResponder;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Base of the cell editors of a view table: the view's tool bar asks the editor in use whether it
 * can cut, copy and paste, and hands itself in so the editor can have those buttons reset.
 */
public abstract class ViewAbstractCellEditor extends DefaultCellEditor
{
private Application application;
private ViewActionToolbarResponder toolbarResponder;

public ViewAbstractCellEditor(Application application,JTextField textField)
{
super(textField);
this.application=application;
}

public ViewAbstractCellEditor(Application application,JCheckBox checkBox)
{
super(checkBox);
this.application=application;
}

public Application getApplication()
{
return application;
}

public ViewActionToolbarResponder getToolbarResponder()
{
return toolbarResponder;
}

public void setToolbarResponder(ViewActionToolbarResponder toolbarResponder)
{
this.toolbarResponder=toolbarResponder;
}

public abstract void paste();

public abstract void cut();

public abstract void copy();

public abstract boolean canPaste();

public abstract boolean canCut();

public abstract boolean canCopy();
}
