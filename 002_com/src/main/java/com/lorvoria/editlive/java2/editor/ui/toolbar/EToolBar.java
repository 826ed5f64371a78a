/*
 * Builds a panel that stacks one non-floatable, wrapping JToolBar per top-level action, each on
 * its own GridBag row, and fills each bar with buttons, combo boxes and separators from that
 * action's sub items. PopulateToolbarRunner does the filling either inline in the constructor or
 * as the task of a pooled WorkerThread, passing every component change to a runnable so the Swing
 * work can be deferred; the optional loaded runnable is scheduled after all bars. The
 * lastWasSeparator field is shared by handleToolbar and addItem to decide where a new button group
 * starts. Its mouse and focus listener methods show button borders on hover or focus.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.common.pool.WorkerThread;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel holding one wrapping JToolBar per toolbar action, populated
 * either synchronously or on a worker thread.
 */

public class EToolBar extends AbstractToolbar implements MouseListener, FocusListener{

	private static final Log log = LogFactory.getLog(EToolBar.class);
	
	public static final boolean USE_CAPSULE_STYLE = VersionUtils.isMacOsX5OrAbove() && VersionUtils.isJava5OrAbove();

	/**
	 * True at the start of each toolbar and after a separator, false after a button; it is updated
	 * on the populating thread while the UI work it governs may run later.
	 */
	private boolean lastWasSeparator = false;
	private boolean _asynchronous = true;
	private Runnable _loadedRunnable;
	/**
	 * REMAINDER width makes each added component take its own row; the top inset is changed only
	 * briefly around a separator.
	 */
	private GridBagConstraints _constraints;
	
    /**
     *
     * @param pool thread pool used for asynchronous population
     * @param tbs the toolbar actions
     * @param asin whether to populate asynchronously
     * @param asyncLoaded optional run, executed once population has finished.
     */
    public EToolBar(ThreadPool pool, LorvoriaAction[] tbs, boolean asin, Runnable asyncLoaded)
	{
    	_asynchronous = asin;
    	_loadedRunnable = asyncLoaded;
    	// Must come before population, which adds rows using _constraints.
    	makeThis();
    	
	    Insets inset = getInsets();
    	inset.top = 0;
    	inset.bottom = 0;
    	inset.left = 0;
    	inset.right = 0;
    	
    	if(_asynchronous){
    		log.debug("async poplutation of toolbar");
	    	WorkerThread thread = pool.borrowObject();
	    	thread.setTask(new PopulateToolbarRunner(tbs));
    	} else {
    		log.debug("sync poputation of toolbar");
    		Runnable popAndDisplay = new PopulateToolbarRunner(tbs);
    		popAndDisplay.run();
    	}

    	// When the horizontal direction flips, every child of each JToolBar swaps "first" and
    	// "last"; "middle" and "only" read the same either way.
    	addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
		        if ("componentOrientation".equalsIgnoreCase(evt.getPropertyName())) {
		            ComponentOrientation oldOrientation = (ComponentOrientation)evt.getOldValue();
		            ComponentOrientation newOrientation = (ComponentOrientation)evt.getNewValue();
		            if (oldOrientation.isLeftToRight() != newOrientation.isLeftToRight()) {

		            	for(int i=0; i < getComponentCount(); i++){
		            		if(getComponent(i) instanceof JToolBar){
		            			JToolBar toolbar = (JToolBar)getComponent(i);
				            	for(int j=0; j < toolbar.getComponentCount(); j++){
		    	            		JComponent comp = (JComponent)toolbar.getComponent(j);
		    	            		Object position = comp.getClientProperty("JButton.segmentPosition");
		    	            		if("first".equals(position)){
		    	            			comp.putClientProperty("JButton.segmentPosition", "last");
		    	            		} else if("last".equals(position)){
		    	            			comp.putClientProperty("JButton.segmentPosition", "first");
		    	            		}
		    	            	}
		            		}
		            	}
		            }
		        }
			}});
    	
	} // End EToolBar()
    
    /**
     * Runs inline on the event dispatch thread and queues otherwise; addItem uses this, while
     * inside the runner its own private method of the same name shadows it.
     */
    void performRunnable(Runnable run){
		if(SwingUtilities.isEventDispatchThread()){
			run.run();
		} else {
			SwingUtilities.invokeLater(run);
		}
    }
    
    /**
     * Workerthread task that populates the toolbars asynchronously.
     * You can use this without the eassociated threadpool
     * @see WorkerThread
     * @see ThreadPool
     */
	protected class PopulateToolbarRunner implements Runnable{

		private LorvoriaAction[] _toolbars;
		
		public PopulateToolbarRunner(LorvoriaAction[] toolbars){
			_toolbars = toolbars;
		}
		
		public void run() {
	    	for (int i = 0; i < _toolbars.length; i++) {
				final LorvoriaAction toolbar = _toolbars[i];
				
				// Create toolbar
				final JToolBar bar = new JToolBar((String)toolbar.getValue("Name"));
                UIUtils.setComponentOrientation(bar);

				//wrapping layout
				bar.setLayout(new WrappingLayout());
				
				bar.setFloatable(false);

				Runnable run = new Runnable(){
					public void run() {
						// Without capsule style a separator row with a one-pixel top inset follows
						// the bar; the inset is reset so later rows are not shifted.
						add(bar, _constraints);
						if (!USE_CAPSULE_STYLE) {
							_constraints.insets.top = 1;
					        add(new JSeparator(SwingConstants.HORIZONTAL), _constraints);
					        _constraints.insets.top = 0;
					    }
				    }
				    
				};
				
				performRunnable(run);
				handleToolbar(toolbar, bar);
	        }
			if(_loadedRunnable != null){
				performRunnable(_loadedRunnable);
			}
		}
		
		private void performRunnable(Runnable run){
			UIUtils.runOrInvokeLater(run);
		}
		
		/**
		 * lastWasSeparator is reset so the first button opens a group. Example: items [null, null]
		 * both return false and the bar is removed; [A, null, B] keeps it with two groups.
		 */
		private void handleToolbar(LorvoriaAction toolbar, final JToolBar bar){
			
	    	List contents = toolbar.getSubItems();
		    boolean notEmpty = false;
		    lastWasSeparator = true;

		    for (int j = 0; j < contents.size(); j++) {
				LorvoriaAction ac = (LorvoriaAction)contents.get(j);
				// addItem is evaluated first so every item is added; with the operands swapped,
				// evaluation would stop calling addItem after the first success.
				notEmpty = addItem(ac, bar) || notEmpty;
			}

	    	if(!notEmpty){
				Runnable run = new Runnable(){
					public void run() {
				    	remove(bar);
				    }
				};
				performRunnable(run);
				
	    	} else {
			    performRunnable(new Runnable(){
					public void run() {
						// Closes the last group, which no trailing separator closed.
						roundEndsOfGroups(bar);
					}});
			} // end if
		} // end handleToolbar
	} // end PopulateToolbarRunner

	/**
	 * A null action stands for a separator; a run of separators, or one at the start, adds nothing
	 * and returns false. Returns true when something was scheduled for the bar.
	 */
	protected boolean addItem(final LorvoriaAction action, final JToolBar bar) {

		if (action == null) {
			if (!lastWasSeparator) {
				lastWasSeparator = true;
				performRunnable(new Runnable(){
				    public void run(){
						roundEndsOfGroups(bar);
						// Without capsule style the gap is drawn: a 4-pixel strut on Mac, a
						// toolbar separator elsewhere; with capsule style only the segment tags
						// mark groups.
						if (!USE_CAPSULE_STYLE) {
							if (VersionUtils.IS_MAC) {
								bar.add(Box.createHorizontalStrut(4));
							}
							else {
								bar.addSeparator();
							}
						}

				}});
				return true;
			} else {
				return false;
			}
		} else {
			// Copied into a final local so the deferred runnable sees the value at scheduling
			// time, not the field after later items change it.
			final boolean lastSeparator = lastWasSeparator;
			performRunnable(new Runnable(){
				public void run() {
					addButtonToToolbar(bar, action, lastSeparator, "segmentedCapsule" , true);
			    }
			});

			lastWasSeparator = false;
			return true;
		}
	}

	/**
	 * The event source is cast to AbstractButton, so these focus methods suit buttons only.
	 */
	public void focusGained(FocusEvent focusEvent) {
		AbstractButton comp = (AbstractButton)focusEvent.getSource();
		comp.setBorderPainted(true);
	}

	public void focusLost(FocusEvent focusEvent) {
		AbstractButton comp = (AbstractButton)focusEvent.getSource();
		// Only hide the border if the button isn't selected
		if(!comp.isSelected()){
			comp.setBorderPainted(false);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
		// Enabled buttons show a border on hover; toggle buttons do so only while enabled and not
		// selected.
		if(e.getComponent() instanceof JButton){
			JButton jBtn = (JButton)e.getComponent();
			if(jBtn.isEnabled()){
				jBtn.setBorderPainted(true);
			}
		} else if(e.getComponent() instanceof JToggleButton){
			JToggleButton jTogBtn = (JToggleButton)e.getComponent();
			if(!jTogBtn.isSelected() && jTogBtn.isEnabled()){
				jTogBtn.setBorderPainted(true);
			}
		}
	}
	public void mouseExited(MouseEvent e) {
		// Plain buttons always drop the border; toggle buttons do only while enabled and
		// unselected, so a selected toggle keeps its border.
		if(e.getComponent() instanceof JButton){
			JButton jBtn = (JButton)e.getComponent();
			jBtn.setBorderPainted(false);
		} else if(e.getComponent() instanceof JToggleButton){
			JToggleButton jTogBtn = (JToggleButton)e.getComponent();
			if(!jTogBtn.isSelected() && jTogBtn.isEnabled()){
				if (!jTogBtn.isSelected())
				{
					jTogBtn.setBorderPainted(false);
				}
			}
		}
	}
	public void mousePressed(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}


	private void makeThis() {
		// One column of full-width rows, opened by a separator row.
		setLayout(new GridBagLayout());
		_constraints = new GridBagConstraints();
		_constraints.gridwidth = GridBagConstraints.REMAINDER;
		_constraints.fill = GridBagConstraints.BOTH;
        _constraints.weightx = 1.0;
		add(new JSeparator(SwingConstants.HORIZONTAL), _constraints);
	}


}
