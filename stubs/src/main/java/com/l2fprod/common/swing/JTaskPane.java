package com.l2fprod.common.swing;

import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * Stand-in for the l2fprod task pane, which is not served: the container of the task pane
 * groups, handed on to SwingX's JXTaskPaneContainer.
 */
public class JTaskPane extends JXTaskPaneContainer
{
}
