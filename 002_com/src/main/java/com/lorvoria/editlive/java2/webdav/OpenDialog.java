package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.webdav.lib.WebdavResource;
import com.lorvoria.apache.webdav.lib.WebdavSession;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog used to open files from, or save files to, a WebDAV server
 */
public class OpenDialog extends DialogBase implements RepositoryConsumer {

	/**
	 * Used when useMime is set on the table model.
	 */
	private static final String[] MIME_FILTERS = new String[] { "text/html" };

	/**
	 * Suffix matches on the display name, used when MIME filtering is off.
	 */
	private static final String[] NAME_FILTERS = new String[] { "html", "htm", "xml" };

	/**
	 * The WebdavBrowser that does the work of connecting to and navigating on the server
	 */
	private WebDAVBrowser _browser;

	private boolean _open = true;

	private JTextField _filename;

	private JTextField _description;

	public OpenDialog(Frame owner, ThreadPool pool, boolean open) {
		super(owner, open ? Languages.getString(1021) : Languages.getString(1022), true);
		_open = open;
		// Sets static state, so this affects every WebDAV session, not just this dialog.
		WebdavSession.client = EditorCommandHandler.getHttpClient();

		String[] mimeFilters, nameFilters;
		if (_open) {
			mimeFilters = MIME_FILTERS;
			nameFilters = NAME_FILTERS;
		} else {
			// When saving, we don't want to filter at all
			mimeFilters = new String[0];
			nameFilters = new String[0];
		}

		// Static header sent on later requests from every resource, for save dialogs as well.
		WebdavResource._extraHeader = new Header("Lorvoria-Dialog", "open");
		_browser = new WebDAVBrowser(pool, "", mimeFilters, nameFilters, null, null, false);
		initGUI();
	}

	private void initGUI() {
		// Make the browser a bit higher
		Dimension prefSize = _browser.getPreferredSize();
		// 200 extra pixels make room for the file list.
		_browser.setPreferredSize(new Dimension((int) prefSize.getWidth(), (int) prefSize
			.getHeight() + 200));

		String okLabel;
		if (_open) {
			okLabel = Languages.getString(1097);
		} else {
			okLabel = Languages.getString(218);
		}

		// The browser's action triggers the same handler as the ok button
		GridBagConstraints gbc = initializeGUIComponents(_browser, okLabel);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		gbc.insets.top = 20;
		gbc.insets.left = 20;
		gbc.insets.bottom = 0;
		gbc.insets.right = 20;
		getContentPane().add(_browser, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0f;
		gbc.weighty = 0.0f;

		// Only saving needs the name and description fields, so these getters throw when opening.
		if (!_open) {
			layoutSaveFile(gbc);
		}

		JPanel buttons = new JPanel();
		buttons.add(_leftButton);
		buttons.add(_rightButton);
		// Add the button panel
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets.top = 4;
		gbc.insets.bottom = 20;
		gbc.insets.right = 20;
		getContentPane().add(buttons, gbc);
		_ok.setDefaultCapable(true);
		getRootPane().setDefaultButton(_ok);
		pack();
		// 100 pixels wider than the packed size.
		setSize(getWidth() + 100, getHeight());
		UIUtils.positionDialog(this);
	}

	private void layoutSaveFile(GridBagConstraints gbc) {
		JLabel nameLabel = new JLabel(Languages.getString(1111));
		_filename = JComponentFactory.createTextField();
		JLabel descriptionLabel = new JLabel(Languages.getString(1112));
		_description = JComponentFactory.createTextField();

		gbc.gridwidth = 1;
		gbc.insets.top = 0;
		getContentPane().add(nameLabel, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(_filename, gbc);
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		getContentPane().add(descriptionLabel, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(_description, gbc);
	}

	/**
	 * Adds a repository accessor to this webdav browser
	 */
	public void addRepository(Repository rep) {
		_browser.addRepository(rep);
	}

	public void show(String initialURL) {
		// A null URL comes from show() with no argument.
		_browser.connect(initialURL);
		super.show();
	}

	public void show() {
		show(null);
	}

	/**
	 * Returns the filename to use for the save
	 */
	public String getFilename() {
		return _filename.getText();
	}

	/**
	 * returns the description entered in this dialog
	 */
	public String getComment() {
		return _description.getText();
	}

	/**
	 * @return the selected repository
	 */
	public Repository getRepository() {
		return _browser.getCurrentRepository();
	}

	/**
	 * 
	 * @return The WebDAV url the user has selected
	 */
	public String getSelectedURL() {
		if (_okay) {
			if (_open) {
				return _browser.getSelectedURL();
			} else {
				// Saving returns the folder; the file name comes from getFilename.
				return _browser.getCurrentDirectory();
			}
		} else {
			// Null means the dialog was cancelled.
			return null;
		}
	}
}
