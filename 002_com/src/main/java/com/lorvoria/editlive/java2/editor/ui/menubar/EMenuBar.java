/*
 * Builds a Swing menu bar from an array of actions, with one top-level menu per action, each
 * filled from that action's sub-items. The constructor either runs the build on the calling thread
 * or hands it to a worker borrowed from the thread pool. In both cases every change to a Swing
 * component goes through UIUtils.runOrInvokeLater, in the order the build issues it. A null
 * sub-item marks a separator, a sub-item flagged with color becomes a PopupMenu, one with its own
 * sub-items becomes a PopulatingJMenu, and the rest become plain or check-box items.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.common.pool.WorkerThread;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupMenu;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class EMenuBar extends JMenuBar {

    /**
     * Callback queued through the Swing helper once setup has queued every menu; when null,
     * nothing extra runs.
     */
    private Runnable _loadedRunnable;

    @SuppressWarnings("unused")
    EMenuBar() {}
    
    public EMenuBar(final ThreadPool threadPool, final LorvoriaAction[] menus, boolean async, Runnable runAfterLoaded) {
    	UIUtils.setComponentOrientation(this);
        _loadedRunnable = runAfterLoaded;
        setBorder(BorderFactory.createEmptyBorder());

        final Runnable setup = new Runnable() {
            public void run() {
                setup(menus);
            }
        };
        
        // With async set, setup runs on a pooled worker and the constructor returns before any
        // menu exists; without it, the whole build happens before the constructor returns.
        if (async) {
            WorkerThread thread = threadPool.borrowObject();
            thread.setTask(setup);    
        } else {
            setup.run();
        }
    }


    protected void setup(LorvoriaAction[] menus) {
        for (int i=0; i<menus.length; i++) {
            LorvoriaAction menuAction = menus[i];
            final JMenu menu = new LorvoriaMenu(menuAction);
            // Records whether the last thing queued was a separator, so a run of nulls collapses
            // into one separator.
            boolean lastWasSeparator = false;


            int itemCount = 0;
            for (Iterator iter = menuAction.getSubItems().iterator(); iter.hasNext();) {
                final LorvoriaAction itemAction = (LorvoriaAction) iter.next();
                if (itemAction == null) {
                    // A null as the first sub-item, or right after another separator, adds
                    // nothing, though itemCount still counts it.
                    if (!lastWasSeparator && itemCount > 0) {
                        invokeOnSwingThread(new Runnable() {
                            public void run() {
                                menu.addSeparator();
                            }
                        });
                        lastWasSeparator = true;
                    }
                } else if (Boolean.TRUE.equals(itemAction.getValue("color"))) {
                    addItem(menu, new PopupMenu(itemAction));
                    lastWasSeparator = false;
                }
                else if (itemAction.getSubItems() != null) {
                    addItem(menu, new PopulatingJMenu(itemAction));
                    lastWasSeparator = false;
                } else {
                    addItem(menu, createMenuItem(itemAction));
                    lastWasSeparator = false;
                }
                itemCount++;
            }
            // Example: sub-items [Cut, null, Paste, null] queue Cut, a separator, Paste and a
            // separator, leaving lastWasSeparator true. The menu is then added and addMenu drops
            // the trailing separator. A menu whose action has no sub-items is never added.
            if (itemCount > 0 && !(lastWasSeparator && itemCount==1)) {
                addMenu(menu, lastWasSeparator);
            }
        }
        
        if (_loadedRunnable  != null) {
            invokeOnSwingThread(_loadedRunnable);
        }
    }

    JMenuItem createMenuItem(LorvoriaAction itemAction) {
        // Identity test against Boolean.TRUE: only that exact object yields a check-box item.
        if (itemAction.getValue("showcheckmark") == Boolean.TRUE)
            return new LorvoriaCheckBoxMenuItem(itemAction);
        else
            return new LorvoriaMenuItem(itemAction);
    }

    
    private void addItem(final JMenu menu, final JMenuItem item) {
        invokeOnSwingThread(new Runnable() {
            public void run() {
                menu.add(item);        
            }                            
        });
    }
    
    private void addMenu(final JMenu menu, final boolean lastWasSeparator) {
        invokeOnSwingThread(new Runnable() {
            public void run() {
                add(menu);
            }                
        });        
        // This is queued after the menu and all its items, in issue order, so when it runs the
        // last item is the trailing separator, and that item is removed.
        if (lastWasSeparator) {
            invokeOnSwingThread(new Runnable() {
                public void run() {
                    menu.remove(menu.getItemCount() -1);
                }                        
            });
        }                
    }
    
    private void invokeOnSwingThread(Runnable runnable) {
        UIUtils.runOrInvokeLater(runnable);
    }
    
    
}
