package com.zalvorio.Client.UIComponents.Image;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.General.ScaledGraphic;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Shows a picture and takes a new one pasted from the clipboard, as an image or as a picture
 * file. Given a data model and an id, it keeps the picture in the model's slot.
 */
public class GraphicPanel extends JPanel implements WiredComponent
{
	private static final String[] PICTURE_EXTENSIONS={"gif","jpg","jpeg","png","bmp"};

	private Application application;
	private int id;
	private WiredDataModel dataModel;
	private ScaledGraphic graphic=new ScaledGraphic();
	private JLabel imageLabel=new JLabel("",SwingConstants.CENTER);

	public GraphicPanel(Application application)
	{
		this(application,-1,null);
	}

	public GraphicPanel(Application application, int id, WiredDataModel dataModel)
	{
		super(new BorderLayout());
		this.application=application;
		this.id=id;
		this.dataModel=dataModel;
		add(imageLabel,BorderLayout.CENTER);
	}

	public ScaledGraphic getGraphic()
	{
		return graphic;
	}

	public void setGraphic(ScaledGraphic graphic)
	{
		this.graphic=graphic==null ? new ScaledGraphic() : graphic;
		imageLabel.setIcon(this.graphic.getImageIcon());
		revalidate();
		repaint();
	}

	private static Clipboard getClipboard()
	{
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	public static boolean isImageInClipboard()
	{
		try
		{
			return getClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public static boolean isPictureFileInClipboard()
	{
		return getPictureFileInClipboard()!=null;
	}

	private static File getPictureFileInClipboard()
	{
		try
		{
			if (!getClipboard().isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) return null;
			List files=(List)getClipboard().getData(DataFlavor.javaFileListFlavor);
			if (files.size()!=1) return null;
			File file=(File)files.get(0);
			String name=file.getName().toLowerCase();
			for(String ext : PICTURE_EXTENSIONS) if (name.endsWith("."+ext)) return file;
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * Takes the image, or the picture file, on the clipboard as the panel's picture.
	 */
	public void paste()
	{
		try
		{
			if (isImageInClipboard())
			{
				Image image=(Image)getClipboard().getData(DataFlavor.imageFlavor);
				setGraphic(new ScaledGraphic(new ImageIcon(image)));
			}
			else
			{
				File file=getPictureFileInClipboard();
				if (file==null) return;
				setGraphic(new ScaledGraphic(Files.readAllBytes(file.toPath())));
			}
			updateModelFromComponent();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			application.Msg("The clipboard holds no picture");
		}
	}

	/**
	 * Ctrl+V pastes into the panel, until endClipboard.
	 */
	public void startClipboard()
	{
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_V,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),"pasteGraphic");
		getActionMap().put("pasteGraphic",new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				paste();
			}
		});
	}

	public void endClipboard()
	{
		getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_V,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		getActionMap().remove("pasteGraphic");
	}

	public void updateModelFromComponent()
	{
		if (dataModel!=null && id>=0) dataModel.updateObject(id,graphic);
	}

	public void updateComponentFromModel()
	{
		if (dataModel==null || id<0) return;
		Object o=dataModel.getObject(id);
		setGraphic(o instanceof ScaledGraphic ? (ScaledGraphic)o : null);
	}

	public JComponent getBaseComponent()
	{
		return this;
	}

	public int getBaseComponentId()
	{
		return id;
	}

	public WiredDataModel getDataModel()
	{
		return dataModel;
	}
}
