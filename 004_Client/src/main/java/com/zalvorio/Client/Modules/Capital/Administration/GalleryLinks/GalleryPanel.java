/*
 * Shows a project's image gallery as a toolbar above a tabbed pane whose left-side tabs hold a
 * large image view and a grid of thumbnails. The images live in the list reached through dm's
 * current project, and currentImageIndex points into it. setCurrentImageIndex reloads the image
 * view, rebuilds the thumbnail grid and selects the matching cell, then refreshes the description
 * field and the enabled state of the toolbar buttons. Adding, deleting, reordering or
 * re-describing an image changes that list or the current image, then calls wiring.updateObject
 * with componentId so the outer data model learns of it. The description field is bound under id
 * 100 to an inner GalleryWiredDataModel, which reads and writes the current image's description.
 */
package com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.File.SelectiveFileFilter;
import com.zalvorio.Client.UIComponents.Image.VTextIcon;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;
import com.zalvorio.ClientServer.Data.General.GalleryImage;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;

public class GalleryPanel extends AbstractWiredPanel implements WiredComponent
{
	private CapitalPlanDataModel dm;
	private AdministrationWiredDataModel wiring;
	private Module module;
	private int componentId;
	
	private JButton previousButton, nextButton, addButton, deleteButton;
	private JTextField descriptionTextField;
	private JCheckBox fitCheckBox;
	
	private ImagePanel imagePanel;
	private ThumbnailsTable thumbnailsTable;
	private JTabbedPane imageTabbedPane;
	
	/**
	 * Position in getProjectImages(); it can fall outside the list, for example when the list is
	 * empty, and then getCurrentProjectImage returns null and the views show nothing.
	 */
	private int currentImageIndex = 0;
	
	public GalleryPanel(Application application, CapitalPlanDataModel dm, AdministrationWiredDataModel wiring, Module module, int componentId)
	{
		super(application, null);
		this.dm = dm;
		this.wiring = wiring;
		this.module = module;
		this.componentId = componentId;
		
		// Runs after all fields are set, because the thumbnails table needs dm and the
		// drag-and-drop handler needs wiring and componentId.
		setupPanel();
	}
	
	public void setupPanel()
	{
		// This inner model answers id 100, which createToolBar gives to the description field, so
		// that field reads and writes through it rather than through the outer wiring.
		setWiring(new GalleryWiredDataModel());
		
		JToolBar toolBar = createToolBar();
		imagePanel = new ImagePanel(getApplication());
		thumbnailsTable = new ThumbnailsTable(getApplication(), dm);
		thumbnailsTable.addMouseListener(new ThumbnailMouseListener());
		JScrollPane thumbnailsScrollPanel = new JScrollPane(thumbnailsTable);
		// The handler registers itself on the table as drag source and drop target in its
		// constructor, so no reference to it is kept here.
		new ImageDNDTransferHandler(thumbnailsTable, wiring, componentId);
        
        // The tab gap and insets in UIManager are tightened only while this pane is created and
        // are put back right after, so tabbed panes created later get the old values again.
        Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
        Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
        UIManager.put("TabbedPane.textIconGap", new Integer(0));
        UIManager.put("TabbedPane.tabInsets", new Insets(1, 1, 1, 1));
        imageTabbedPane = ComponentFactory.createStandardTabbedPane();
        UIManager.put("TabbedPane.textIconGap", textGap);
        UIManager.put("TabbedPane.tabInsets", tabInsets);
        // stateChanged reloads the image when the user returns to the image tab.
        imageTabbedPane.addChangeListener(this);
        imageTabbedPane.setTabPlacement(JTabbedPane.LEFT);
        imageTabbedPane.add(imagePanel);
        imageTabbedPane.add(thumbnailsScrollPanel);
        // Tab titles are drawn as vertical text icons to suit the left placement; index 0 is the
        // image tab, which setComponentStates, stateChanged and the double-click handler test for.
        VTextIcon imageIcon = new VTextIcon(imageTabbedPane, getApplication().getLocalName("Image"), 4);
        VTextIcon thumbnailsIcon = new VTextIcon(imageTabbedPane, getApplication().getLocalName("Thumbnails"), 4);
        imageTabbedPane.setIconAt(0, imageIcon);
        imageTabbedPane.setIconAt(1, thumbnailsIcon);
        
        JPanel sp = new JPanel(new BorderLayout(0, 0));
        sp.add(imageTabbedPane, BorderLayout.WEST);
        
		JPanel galleryPanel = new JPanel(new BorderLayout(2, 5));
		galleryPanel.add(toolBar, BorderLayout.NORTH);
		galleryPanel.add(imageTabbedPane, BorderLayout.CENTER);
	
		add(ComponentFactory.createRA(2, 5), BorderLayout.NORTH);
		add(galleryPanel, BorderLayout.CENTER);
	}
	
	private JToolBar createToolBar()
	{
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setOrientation(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);
		
		previousButton = createToolbarButton(getApplication().getImage(UIConstants.NAVIGATE_LEFT_SMALL), getApplication().getLocalName("Previous image"));
		nextButton = createToolbarButton(getApplication().getImage(UIConstants.NAVIGATE_RIGHT_SMALL), getApplication().getLocalName("Next image"));
		addButton = createToolbarButton(getApplication().getImage(UIConstants.ADD_SMALL), getApplication().getLocalName("Add image"));
		
		deleteButton = createToolbarButton(getApplication().getImage(UIConstants.CANCEL_SMALL), getApplication().getLocalName("Delete image"));
		
		descriptionTextField = ComponentFactory.createFixedSizeMaxCharsTextField(200, 20, 250);
		// Id 100 binds this field to the case 100 branches of GalleryWiredDataModel.
		addWiredComponent(descriptionTextField, 100);

		fitCheckBox = ComponentFactory.createFixedSizeCheckBox(80, 20, getApplication().getLocalName("Shrink to fit"));
		fitCheckBox.addActionListener(this);
		
		toolBar.add(previousButton);
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(nextButton);
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Description"), 70, 20, SwingConstants.RIGHT, false));
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(descriptionTextField);
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(addButton);
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(deleteButton);
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(fitCheckBox);

		return toolBar;
	}
	
	private JButton createToolbarButton(ImageIcon icon, String toolTipText)
	{
		JButton button = ComponentFactory.createFixedSizeButton("", icon, 20, 20);
		button.setToolTipText(toolTipText);
		button.addActionListener(this);
		return button;
	}
	
	/**
	 * Each branch compares the event source with one control; the sources are distinct, so at most
	 * one branch acts.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(addButton)) addImage();
		if (e.getSource().equals(deleteButton)) deleteImage();
		if (e.getSource().equals(fitCheckBox))
		{
			getApplication().setCursorWait();
			ProjectImage projectImage = getCurrentProjectImage();
			// Passing false for validate forces a reload of the same image, so toggling the box
			// rescales or restores it at once.
			imagePanel.setProjectImage(projectImage, false, fitCheckBox.isSelected());
			getApplication().setCursorDefault();
		}
		if (e.getSource().equals(previousButton))
		{
			// Already on the first image, so nothing happens.
			if (currentImageIndex == 0) return;
			setCurrentImageIndex(currentImageIndex - 1);
		}
		if (e.getSource().equals(nextButton))
		{
			// With 3 images, index 2 is the last, so a further step forward is ignored.
			if (currentImageIndex >= getProjectImages().size() - 1) return;
			setCurrentImageIndex(currentImageIndex + 1);
		}
	}
	
	/**
	 * Reads the chosen file whole into memory, rejects it if GalleryImage does not accept it as an
	 * image, appends it to the project's list, selects it and notifies the outer model.
	 */
	private void addImage()
	{
		FileManager fileManager = new FileManager(getApplication());
		File file = null;
		
		try {
			file = fileManager.chooseFile(getImageFileFilters());
			// A cancelled chooser gives null or an empty path and leaves the gallery unchanged.
			if (file == null || file.getPath().trim().length() == 0) return;
			
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from the file length cast to int.
			byte[] bytes = new byte[(int)file.length()];
			fis.read(bytes);
			
			GalleryImage image = new GalleryImage(bytes, 100, 100);
			if (!image.isValidImage())
			{
				getApplication().Msg("Not a valid image file");
				return;
			}
			
			ProjectImage projectImage = new ProjectImage(image);
			// The absolute path becomes the starting description, which the user can then edit in
			// the description field.
			projectImage.setDescription(file.getAbsolutePath());
			
			getProjectImages().add(projectImage);
			// Selecting the new last entry shows it and moves the thumbnail selection to it.
			setCurrentImageIndex(getProjectImages().size() - 1);
			wiring.updateObject(componentId, projectImage);
		} catch (Exception ex) {
			ex.printStackTrace();
			getApplication().Msg("Choose file failed");
		}
	}
	
	/**
	 * Asks for confirmation, removes the current image and keeps the index in range. Example: with
	 * 3 images at index 2, removing it leaves 2, so the index wraps to 0. If the list becomes
	 * empty, index 0 finds no image and the view is cleared.
	 */
	private void deleteImage()
	{
		ProjectImage projectImage = getCurrentProjectImage();
		if (projectImage == null) return;
		
		int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + projectImage.getDescription() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
		if (ret != JOptionPane.YES_OPTION) return;
				
		getProjectImages().remove(currentImageIndex);
		if (currentImageIndex >= getProjectImages().size()) currentImageIndex = 0;
		setCurrentImageIndex(currentImageIndex);

		// The removed image is passed to the outer model under componentId.
		wiring.updateObject(componentId, projectImage);
	}
	
	private FileFilter[] getImageFileFilters()
	{
		SelectiveFileFilter[] filters = new SelectiveFileFilter[3];
		filters[0] = new SelectiveFileFilter(new String[] {"jpeg", "jpg"}, "(*.JPG; *.JPEG)");
		filters[1] = new SelectiveFileFilter("gif", "(*.GIF)");
		filters[2] = new SelectiveFileFilter("png", "(*.PNG)");
		
		return filters;
	}
	
	/**
	 * Walked afresh from dm's current project on each call, so a change of current project in dm
	 * changes what the panel lists.
	 */
	public List<ProjectImage> getProjectImages()
	{
		return dm.getCurrentProject().getCapitalProjectInfo().getProjectGalleryInfo().getImages();
	}
	
	public int getCurrentImageIndex()
	{
		return currentImageIndex;
	}
	
	/**
	 * Storing the index before the refresh matters, since updateComponentFromModel and
	 * setComponentStates both read it.
	 */
	public void setCurrentImageIndex(int currentImageIndex)
	{
		this.currentImageIndex = currentImageIndex;
		updateComponentFromModel();
		
		setComponentStates();
	}
	
	/**
	 * Returns null for any index outside the list, including a negative one.
	 */
	private ProjectImage getCurrentProjectImage()
	{
		if (currentImageIndex >= 0 && currentImageIndex < getProjectImages().size())
		{
			return getProjectImages().get(currentImageIndex);
		}
		
		return null;
	}

	public void updateModelFromComponent()
	{
		//Image details are written back through the GalleryWiredDataModel
	}
	
	/**
	 * Pushes the current index into every view: the image panel, the thumbnail grid and its
	 * selection, and the wired description field.
	 */
	public void updateComponentFromModel()
	{
		ProjectImage currentImage = getCurrentProjectImage();
		
		// validate true skips the reload when the panel already shows this image instance.
		imagePanel.setProjectImage(currentImage, true, fitCheckBox.isSelected());
		
		// The selection listeners are detached while the table data is re-fired, so the selection
		// change that this causes never reaches valueChanged and cannot overwrite
		// currentImageIndex.
		thumbnailsTable.getSelectionModel().removeListSelectionListener(this);
		thumbnailsTable.getColumnModel().getSelectionModel().removeListSelectionListener(this);
		thumbnailsTable.getTableModel().fireTableDataChanged();
		thumbnailsTable.getSelectionModel().addListSelectionListener(this);
		thumbnailsTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
		
		// The flat index maps onto the grid row by row: with 4 columns, index 6 is row 1, column
		// 2.
		int row = currentImageIndex / thumbnailsTable.getColumnCount();
		int col = currentImageIndex % thumbnailsTable.getColumnCount();
		
		// Skips selecting when the row does not exist, as happens when the list is empty.
		if (row < thumbnailsTable.getRowCount())
		{
			thumbnailsTable.setRowSelectionInterval(row, row);
			thumbnailsTable.setColumnSelectionInterval(col, col);
		}
		
		updateWiredComponents();
	}
	
	public JComponent getBaseComponent()
	{
		return this;
	}

	public int getBaseComponentId()
	{
		return componentId;
	}
	
	public AdministrationWiredDataModel getDataModel()
	{
		return wiring;
	}
	
	/**
	 * Editing controls need edit rights on the current project and no lock on its details; the
	 * navigation buttons depend only on the index.
	 */
	protected void setComponentStates()
	{
        boolean editable = getDataModel().getDataModel().canEditDataCurrentProject() && !getDataModel().getDataModel().isProjectDetailsLockedByAttribute();

        ProjectImage currentImage = getCurrentProjectImage();
        deleteButton.setEnabled(currentImage != null && editable);
		descriptionTextField.setEnabled(currentImage != null && editable);
		previousButton.setEnabled(currentImageIndex > 0);
		// With 3 images, index 2 disables Next and index 0 disables Previous.
		nextButton.setEnabled(currentImageIndex < getProjectImages().size() - 1);
		// Shrinking only applies to the image tab and needs an image to act on.
		fitCheckBox.setEnabled(imageTabbedPane.getSelectedIndex() == 0 && currentImage != null);
		addButton.setEnabled(editable);
	}
	
	protected void setComponentLists()
	{
		//There are no lists here, no need to do anything
	}
	
	/**
	 * Converts the selected cell back to a flat index: with 4 columns, row 1 and column 2 give 6.
	 * Only the description field is refreshed here, and the large image is reloaded when the image
	 * tab is opened or a thumbnail is double-clicked.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events during a drag selection are ignored, so only the final cell counts.
		if (e.getValueIsAdjusting()) return;
		
		if (e.getSource().equals(thumbnailsTable.getSelectionModel()) ||
		    e.getSource().equals(thumbnailsTable.getColumnModel().getSelectionModel()))
		{
			currentImageIndex = thumbnailsTable.getSelectedRow() * thumbnailsTable.getColumnCount() + thumbnailsTable.getSelectedColumn();
			updateWiredComponents();
		}
		
		super.valueChanged(e);
	}
	
	/**
	 * On a tab switch, the fit box is enabled only on the image tab, and the image panel is
	 * refreshed there, which picks up a thumbnail chosen in the meantime.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource().equals(imageTabbedPane))
		{
			ProjectImage currentImage = getCurrentProjectImage();
			fitCheckBox.setEnabled(imageTabbedPane.getSelectedIndex() == 0 && currentImage != null);
			
			if (imageTabbedPane.getSelectedIndex() == 0)
			{
				imagePanel.setProjectImage(getCurrentProjectImage(), true, fitCheckBox.isSelected());
			}
		}
	}

	/**
	 * Binds id 100 to the current image's description; other ids are ignored on write and read as
	 * null.
	 */
	private class GalleryWiredDataModel extends AbstractWiredDataModel
	{
		public void updateObject(int objectId, Object newObject)
		{
			switch (objectId)
			{
				case 100:
					ProjectImage projectImage = getCurrentProjectImage();
					// An edit with no current image is dropped.
					if (projectImage == null) return;
					projectImage.setDescription(newObject.toString());
					
					// Repaints the selected thumbnail cell so it reflects the new description.
					thumbnailsTable.getTableModel().fireTableCellUpdated(thumbnailsTable.getSelectedRow(), thumbnailsTable.getSelectedColumn());

					wiring.updateObject(componentId, projectImage);		//Tell data model to update itself
					break;
			}
		}
		
		/**
		 * Supplies the description field's text, or null when no image is current.
		 */
		public Object getObject(int objectId)
		{
			switch (objectId)
			{
				case 100:
					ProjectImage projectImage = getCurrentProjectImage();
					if (projectImage == null) return null;
					return projectImage.getDescription();
			}
			
			return null;
		}
	}

	/**
	 * A single click already changes the index through valueChanged; a double-click also switches
	 * to the image tab and shows that image there.
	 */
	private class ThumbnailMouseListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			if (e.getClickCount() != 2) return;
			
			imageTabbedPane.setSelectedIndex(0);
			imagePanel.setProjectImage(getCurrentProjectImage(), true, fitCheckBox.isSelected());
		}
	}
}
