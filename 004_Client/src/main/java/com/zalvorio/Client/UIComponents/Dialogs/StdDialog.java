package com.zalvorio.Client.UIComponents.Dialogs;

import com.zalvorio.Client.Application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

/**
 * The standard dialog of the client: a top panel holding a tabbed pane, and a button panel with
 * OK and Cancel below it. Closing it by OK, Cancel or the window records the status that the
 * caller reads once the dialog is gone.
 */
public class StdDialog extends JDialog
{
	public static final int ST_UNDETERMINED=0;
	public static final int ST_OK=1;
	public static final int ST_CANCEL=2;

	/**
	 * How the dialog was closed, and the object chosen in it, if any.
	 */
	public static class Status
	{
		private int code;
		private Object selectedObject;

		public Status(int code, Object selectedObject)
		{
			this.code=code;
			this.selectedObject=selectedObject;
		}

		public int getCode()
		{
			return code;
		}

		public Object getSelectedObject()
		{
			return selectedObject;
		}
	}

	private Application application;
	private JPanel topPanel=new JPanel(new BorderLayout());
	private JTabbedPane tabbedPane=new JTabbedPane();
	private JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT,4,4));
	private JButton okButton=new JButton();
	private JButton cancelButton=new JButton();
	private Status status=new Status(ST_UNDETERMINED,null);
	private JComponent focusComponentOnOpen;
	private JComponent focusComponentOnClose;
	private MouseInputAdapter dragger;
	private MouseInputAdapter resizer;

	public StdDialog(Frame frame, Application application, boolean modal)
	{
		this(frame,application,"",modal);
	}

	public StdDialog(Frame frame, Application application, String title, boolean modal)
	{
		super(frame,title,modal);
		this.application=application;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		tabbedPane.setFont(Application.getStandardFont());
		topPanel.add(tabbedPane,BorderLayout.CENTER);
		okButton.setText(application.getLocalName("OK"));
		cancelButton.setText(application.getLocalName("Cancel"));
		okButton.setFont(Application.getStandardFont());
		cancelButton.setFont(Application.getStandardFont());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel content=new JPanel(new BorderLayout());
		content.add(topPanel,BorderLayout.CENTER);
		content.add(buttonPanel,BorderLayout.SOUTH);
		setContentPane(content);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jOK_actionPerformed(e);
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jCancel_actionPerformed(e);
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				if (focusComponentOnOpen!=null) focusComponentOnOpen.requestFocusInWindow();
			}

			public void windowClosing(WindowEvent e)
			{
				StdDialog.this.windowClosing(e);
			}

			public void windowClosed(WindowEvent e)
			{
				if (focusComponentOnClose!=null) focusComponentOnClose.requestFocusInWindow();
			}
		});
	}

	public Application getApplication()
	{
		return application;
	}

	/**
	 * Makes OK the default button and lets Escape cancel.
	 */
	public void setupWindow() throws Exception
	{
		getRootPane().setDefaultButton(okButton);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"cancel");
		getRootPane().getActionMap().put("cancel",new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				jCancel_actionPerformed(e);
			}
		});
		setResizable(false);
	}

	/**
	 * Called by the button that opens the dialog, before it is shown.
	 */
	public void init()
	{
	}

	public JPanel getTopPanel()
	{
		return topPanel;
	}

	public JTabbedPane getTabbedPane()
	{
		return tabbedPane;
	}

	public JPanel getButtonPanel()
	{
		return buttonPanel;
	}

	public JButton getOkButton()
	{
		return okButton;
	}

	public JButton getCancelButton()
	{
		return cancelButton;
	}

	public Status getStatus()
	{
		return status;
	}

	protected void setStatus(Status status)
	{
		this.status=status;
	}

	/**
	 * Closing by the window's frame cancels, unless the status was set already.
	 */
	public void windowClosing(WindowEvent e)
	{
		if (status.getCode()==ST_UNDETERMINED) setStatus(new Status(ST_CANCEL,null));
	}

	/**
	 * Whether the dialog may close with OK; it then holds the OK status. Subclasses that check or
	 * finish their input first end with this.
	 */
	public boolean canClose()
	{
		setStatus(new Status(ST_OK,status.getSelectedObject()));
		return true;
	}

	public void jOK_actionPerformed(ActionEvent e)
	{
		closeOK();
	}

	public void closeOK()
	{
		if (canClose()) dispose();
	}

	public void jCancel_actionPerformed(ActionEvent e)
	{
		setStatus(new Status(ST_CANCEL,null));
		dispose();
	}

	public void setFocusComponentOnOpen(JComponent component)
	{
		focusComponentOnOpen=component;
	}

	public void setFocusComponentOnClose(JComponent component)
	{
		focusComponentOnClose=component;
	}

	public void setAllowExpand(boolean allowExpand)
	{
		setResizable(allowExpand);
	}

	public void centerDialog()
	{
		setLocationRelativeTo(getOwner());
		adjustToFrame();
	}

	/**
	 * CENTER puts the dialog over the middle of the component; any other position puts it just
	 * below the component.
	 */
	public void setLocationRelativeTo(Component component, int position)
	{
		if (position==SwingConstants.CENTER || component==null || !component.isShowing())
		{
			setLocationRelativeTo(component);
		}
		else
		{
			Point p=component.getLocationOnScreen();
			setLocation(p.x,p.y+component.getHeight());
		}
		adjustToFrame();
	}

	/**
	 * Moves the dialog, where it can, so that it lies inside the owner frame.
	 */
	public void adjustToFrame()
	{
		Window owner=getOwner();
		if (owner==null || !owner.isShowing()) return;
		Rectangle f=owner.getBounds();
		Rectangle d=getBounds();
		if (d.x+d.width>f.x+f.width) d.x=f.x+f.width-d.width;
		if (d.y+d.height>f.y+f.height) d.y=f.y+f.height-d.height;
		if (d.x<f.x) d.x=f.x;
		if (d.y<f.y) d.y=f.y;
		setLocation(d.x,d.y);
	}

	/**
	 * A draggable dialog moves with the mouse dragged over its top panel, which undecorated
	 * dialogs need since they have no title bar.
	 */
	public void setDraggable(boolean draggable)
	{
		if (draggable && dragger==null)
		{
			dragger=new MouseInputAdapter()
			{
				private Point start;

				public void mousePressed(MouseEvent e)
				{
					start=e.getLocationOnScreen();
				}

				public void mouseDragged(MouseEvent e)
				{
					if (start==null) return;
					Point p=e.getLocationOnScreen();
					setLocation(getX()+p.x-start.x,getY()+p.y-start.y);
					start=p;
				}
			};
			topPanel.addMouseListener(dragger);
			topPanel.addMouseMotionListener(dragger);
		}
		else if (!draggable && dragger!=null)
		{
			topPanel.removeMouseListener(dragger);
			topPanel.removeMouseMotionListener(dragger);
			dragger=null;
		}
	}

	/**
	 * A drag-resizeable dialog grows and shrinks with the mouse dragged over the button panel.
	 */
	public void setDragResizeable(boolean resizeable)
	{
		if (resizeable && resizer==null)
		{
			resizer=new MouseInputAdapter()
			{
				private Point start;

				public void mousePressed(MouseEvent e)
				{
					start=e.getLocationOnScreen();
				}

				public void mouseEntered(MouseEvent e)
				{
					buttonPanel.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				}

				public void mouseExited(MouseEvent e)
				{
					buttonPanel.setCursor(Cursor.getDefaultCursor());
				}

				public void mouseDragged(MouseEvent e)
				{
					if (start==null) return;
					Point p=e.getLocationOnScreen();
					Dimension s=getSize();
					setSize(Math.max(50,s.width+p.x-start.x),Math.max(50,s.height+p.y-start.y));
					validate();
					start=p;
				}
			};
			buttonPanel.addMouseListener(resizer);
			buttonPanel.addMouseMotionListener(resizer);
		}
		else if (!resizeable && resizer!=null)
		{
			buttonPanel.removeMouseListener(resizer);
			buttonPanel.removeMouseMotionListener(resizer);
			resizer=null;
		}
	}
}
