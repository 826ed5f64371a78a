package com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;
import com.zalvorio.ClientServer.Data.General.GalleryImage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The images of the current project as a grid of thumbnails, filled row by row: image i is in row
 * i / columns, column i % columns. One cell is selected at a time.
 */
public class ThumbnailsTable extends JTable
{
	private static final int COLUMNS = 4;
	private static final int THUMBNAIL_SIZE = 100;

	private ThumbnailsTableModel tableModel;

	public ThumbnailsTable(Application application, CapitalPlanDataModel dm)
	{
		tableModel = new ThumbnailsTableModel(dm);
		setModel(tableModel);
		setTableHeader(null);
		setRowHeight(THUMBNAIL_SIZE + 20);
		setCellSelectionEnabled(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDefaultRenderer(Object.class, new ThumbnailRenderer());
		for (int c = 0; c < COLUMNS; c++)
			getColumnModel().getColumn(c).setPreferredWidth(THUMBNAIL_SIZE + 20);
	}

	public ThumbnailsTableModel getTableModel()
	{
		return tableModel;
	}

	public class ThumbnailsTableModel extends AbstractTableModel
	{
		private CapitalPlanDataModel dm;

		public ThumbnailsTableModel(CapitalPlanDataModel dm)
		{
			this.dm = dm;
		}

		public List<ProjectImage> getProjectImages()
		{
			if (dm.getCurrentProject() == null) return new ArrayList<ProjectImage>();
			return dm.getCurrentProject().getCapitalProjectInfo().getProjectGalleryInfo().getImages();
		}

		public int getRowCount()
		{
			return (getProjectImages().size() + COLUMNS - 1) / COLUMNS;
		}

		public int getColumnCount()
		{
			return COLUMNS;
		}

		public Object getValueAt(int row, int column)
		{
			int i = row * COLUMNS + column;
			List<ProjectImage> images = getProjectImages();
			return (i >= 0 && i < images.size()) ? images.get(i) : null;
		}
	}

	/**
	 * The image scaled to the thumbnail size, with its description below
	 */
	private class ThumbnailRenderer extends DefaultTableCellRenderer
	{
		private Map<GalleryImage, ImageIcon> thumbnails = new WeakHashMap<GalleryImage, ImageIcon>();

		ThumbnailRenderer()
		{
			setHorizontalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			label.setIcon(null);
			if (value instanceof ProjectImage)
			{
				ProjectImage projectImage = (ProjectImage) value;
				GalleryImage image = projectImage.getImage();
				if (image != null)
				{
					ImageIcon icon = thumbnails.get(image);
					if (icon == null)
					{
						icon = new GalleryImage(image.getImageData(), THUMBNAIL_SIZE, THUMBNAIL_SIZE).getImageIcon();
						thumbnails.put(image, icon);
					}
					label.setIcon(icon);
				}
				label.setText(projectImage.getDescription());
			}
			return label;
		}
	}
}
