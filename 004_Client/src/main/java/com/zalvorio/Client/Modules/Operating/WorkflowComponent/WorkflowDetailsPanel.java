package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevelUser;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowKeySubmission;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * Split view of one workflow context: the tree table of keys and routing levels on top, a
 * read-only report of the selected cell below. Table column c, for c >= 1, stands for routing
 * level c - 1; column 0 holds the tree node.
 */
public class WorkflowDetailsPanel extends JPanel implements ListSelectionListener {
  private Application application;
  private OperatingDataModel dm;
  private WorkflowContext context;
  private WorkflowRouting routing;

  private WorkflowTreeTableModel model;
  private WorkflowTreeTable table;
  private JSplitPane splitter;
  private JPanel reportPanel;
  private Vector<JComponent> reportComponents;
  private JTextField primaryUserTF;
  private JTextField submitterTF;
  private JTextField dateSubmittedTF;
  private JTextField statusTF;
  private JTextArea commentTA;
  private WorkflowLevelUsersTableModel usersModel;

  /**
   * Constructor for the WorkflowDetailsPanel object
   *
   * @param application             The application instance
   * @param context                 The workflow context
   * @param routing                 The workflow routing
   * @param dm the datamodel
   */
  @SuppressWarnings("unchecked")
  public WorkflowDetailsPanel(Application application,
                              WorkflowContext context,
                              WorkflowRouting routing,
                              OperatingDataModel dm) {
    super(new BorderLayout());
    this.reportComponents = new Vector();
    this.application = application;
    this.dm = dm;
    this.context = context;
    this.routing = routing;

    // The table and report panel must both exist before the constructor returns, because
    // valueChanged and setEnabled read their fields.
    this.splitter = new JSplitPane(
            /*orient*/JSplitPane.VERTICAL_SPLIT,
            /*top content*/setupTable(),
            /*bottom content*/setupReportPanel());
    // A weight of 1.0 gives all extra height to the table, so the report panel keeps its preferred
    // 200 pixels when the window grows.
    splitter.setResizeWeight(1.0d);
    add(splitter, BorderLayout.CENTER);
    // The report stays disabled until a cell with data is selected.
    setEnabled(false);
  }

  /**
   * Sets the Table attribute of the WorkflowDetailsPanel object
   *
   * @return the table
   */
  private JComponent setupTable() {
    model = new WorkflowTreeTableModel(application,
            context,
            routing,
            dm);
    table = new WorkflowTreeTable(application, model);
    // Both row and column selection models report here, so moving across columns in the same row
    // also refreshes the report.
    table.getSelectionModel().addListSelectionListener(this);
    table.getColumnModel().getSelectionModel().addListSelectionListener(this);
    JScrollPane sp = new JScrollPane(table);

    return sp;
  }

  /**
   * Create the pane for showing data
   */
  @SuppressWarnings("unchecked")
  private JComponent setupReportPanel() {

    reportPanel =
            new JPanel(new SpringLayout());
    reportPanel.setBorder(ComponentFactory.createStandardTitledBorder(
            application.getLocalName("Submission Info.")));

    JPanel idPanel =
            new JPanel(new SpringLayout());
    idPanel.setBorder(ComponentFactory.createStandardTitledBorder(
            application.getLocalName("Identification"),
            Color.black));
    reportPanel.add(idPanel);

    JLabel primaryUserLB = ComponentFactory.createFixedSizeLabel(
            application.getLocalName("Primary User"),
            90,
            18,
            SwingConstants.RIGHT,
            false);
    idPanel.add(primaryUserLB);
    this.primaryUserTF = ComponentFactory.createFixedSizeTextField(
            150,
            18);
    idPanel.add(primaryUserTF);
    primaryUserTF.setEditable(false);
    reportComponents.add(primaryUserTF);
    reportComponents.add(primaryUserLB);

    JLabel submitterLB = ComponentFactory.createFixedSizeLabel(
            application.getLocalName("Submitter"),
            90,
            18,
            SwingConstants.RIGHT,
            false);
    idPanel.add(submitterLB);
    this.submitterTF = ComponentFactory.createFixedSizeTextField(
            150,
            18);
    idPanel.add(submitterTF);
    submitterTF.setEditable(false);
    reportComponents.add(submitterTF);
    reportComponents.add(submitterLB);

    JLabel dateSubmittedLB = ComponentFactory.createFixedSizeLabel(
            application.getLocalName("Date Submitted"),
            90,
            18,
            SwingConstants.RIGHT,
            false);
    idPanel.add(dateSubmittedLB);
    this.dateSubmittedTF = ComponentFactory.createFixedSizeTextField(
            150,
            18);
    idPanel.add(dateSubmittedTF);
    dateSubmittedTF.setEditable(false);
    reportComponents.add(dateSubmittedTF);
    reportComponents.add(dateSubmittedLB);
    
    JLabel statusLB = ComponentFactory.createFixedSizeLabel(
            application.getLocalName("Status"),
            90,
            18,
            SwingConstants.RIGHT,
            false);
    idPanel.add(statusLB);
    this.statusTF = ComponentFactory.createFixedSizeTextField(
            150,
            18);
    idPanel.add(statusTF);
    statusTF.setEditable(false);
    reportComponents.add(statusTF);
    reportComponents.add(statusLB);

    // Four label/field pairs give 4 rows by 2 columns; the count must match the children added
    // above or the grid layout fails.
    SpringUtilities.makeCompactGrid(idPanel, 4, 2,
            /*initialX*/0, /*initialY*/0,
            /*xpad*/2, /*ypad*/2);

    JPanel commentPanel = new JPanel(new BorderLayout(2, 2));
    reportPanel.add(commentPanel);
    // The rigid area makes the comment box at least 180 pixels wide, since the fixed-size text
    // area alone asks for only 100.
    commentPanel.add(ComponentFactory.createRA(180, 0), BorderLayout.NORTH);
    commentPanel.setBorder(
            ComponentFactory.createStandardTitledBorder(application.getLocalName("Comment"), Color.black));
    this.commentTA = new JTextArea();
    commentTA.setEditable(false);
    commentTA.setWrapStyleWord(true);
    commentTA.setLineWrap(true);
    commentPanel.add(ComponentFactory.createFixedSizeTextArea(
            /*width*/100,
            /*height*/100,
            commentTA), BorderLayout.CENTER);
    reportComponents.add(commentTA);

    JPanel usersPanel = new JPanel(new BorderLayout(2, 2));
    reportPanel.add(usersPanel);
    usersPanel.add(ComponentFactory.createRA(250, 0), BorderLayout.NORTH);
    usersPanel.setBorder(
            ComponentFactory.createStandardTitledBorder(application.getLocalName("Participants at workflow level"),
                    Color.black));
    this.usersModel = new WorkflowLevelUsersTableModel(application);
    BaseTable xtable = new BaseTable(usersModel);
    // A null renderer makes column 0 fall back to the renderer for its ImageIcon column class.
    xtable.getColumnModel().getColumn(0).setCellRenderer(null);
    BaseTableAssembly assembly = new BaseTableAssembly(application, xtable);
    assembly.removeRowSelectionIndicator();
    assembly.removeToolBar();
    usersPanel.add(assembly, BorderLayout.CENTER);
    reportComponents.add(xtable);

    reportPanel.add(ComponentFactory.createHorizontalFiller());

    // One row of four cells: identification, comment, participants and the horizontal filler, in
    // the order they were added.
    SpringUtilities.makeCompactGrid(reportPanel, 1, 4,
            /*initialX*/0, /*initialY*/0,
            /*xpad*/2, /*ypad*/2);
    reportPanel.setMinimumSize(new Dimension(150, 150));
    reportPanel.setPreferredSize(new Dimension(150, 200));

    return reportPanel;
  }

  /**
   * Shows the submission info for the selected cell.
   *
   * @param e the list selection event
   */
  public void valueChanged(ListSelectionEvent e) {
    //clear stale data
    reportPanel.setBorder(ComponentFactory.createStandardTitledBorder(
            application.getLocalName("Submission Info.")));
    // The panel is cleared and disabled first, so every early return below leaves it blank, not
    // showing the previous cell.
    resetReportPanel();

    int col = table.getSelectedColumn();
    int row = table.getSelectedRow();

    // Column 0 is the tree column and has no routing level, so only columns 1 and up show
    // submission info.
    if (col < 1 || row < 0) {
      return;
    }

    WorkflowTreeDisplay wd = getWorkflowTreeDisplayForRow(row);
    CellKey cellKey = getCellKeyForRow(row);

    if (wd == null || cellKey == null) {
      return;
    }

    //get the primary user for this level
    User primaryUser = new User("", "");//assigned below
    // Columns past the last routing level keep the blank placeholder user and get no participant
    // list.
    if (col - 1 < routing.getRoutingLevels().size()) {
      primaryUser =
              routing.getRoutingLevels().elementAt(col - 1).getPrimaryUser();
    }

    Vector<WorkflowKeySubmission> submissions = model.getSubmissionsForKey(cellKey);
    // A key with no submission vector shows nothing; an empty vector still fills the report, only
    // without submission info.
    if (submissions == null) {
      return;
    }

    WorkflowKeySubmission submission = null;
    for (WorkflowKeySubmission vsubmission : submissions) {
      // The first submission whose level number equals the column's level wins; with none, the
      // submitter, date and comment fields stay empty.
      if (vsubmission.getRoutingLevel().getLevelNo() == col - 1) {
        submission = vsubmission;
        break;
      }
    }
    WorkflowSubmission submissionInfo = null;
    if (submission != null) {
      submissionInfo = submission.getSubmissionInfo();
    }

    String title = wd.toString();
    reportPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));

    Vector<WorkflowRoutingLevelUser> users = null;
    if (col - 1 < routing.getRoutingLevels().size()) {
      users = routing.getRoutingLevels().elementAt(col - 1).getParticipants();
    }

    setReportPanel(primaryUser,
                   submissionInfo,
                   users,
                   cellKey, col - 1);
  }

  /**
   * Returns the main data element for the row.
   *
   * @param row relative index
   * @return object in column 0
   */
  private WorkflowTreeDisplay getWorkflowTreeDisplayForRow(int row) {
    Object rowObject = table.getValueAt(row, 0);
    // Returns null for an empty cell or any other object type, so callers need only test for null.
    if (rowObject == null || !(rowObject instanceof WorkflowTreeDisplay)) {
      return null;
    } else {
      return (WorkflowTreeDisplay) rowObject;
    }
  }

  /**
   * Returns the cell key data element for the row.
   *
   * @param row relative index of row
   * @return object in column 0, which should be CellKey
   */
  private CellKey getCellKeyForRow(int row) {
    WorkflowTreeDisplay wd = getWorkflowTreeDisplayForRow(row);
    if (wd == null) {
      return null;
    }
    if (!(wd.getUserObject() instanceof CellKey)) {
      return null;
    }
    return (CellKey) wd.getUserObject();
  }

  /**
   * Get all the CellKeys for the row; specifically if the first column contains
   * elementitems( like bkts ) then return the children at the cell-level if
   * they exist.
   *
   * @param row relative index
   * @return array of CellKey
   */
  @SuppressWarnings("unchecked")
  private Vector<CellKey> getCellKeysForRow(int row) {
    // A row whose node holds a CellKey yields just that key; a row holding an ElementItem yields
    // the CellKeys of its direct children, for example a node with 3 cell children and 1 other
    // child gives 3 keys. Any other row yields an empty vector.
    Vector<CellKey> keys = new Vector();

    //case 1: cellkey
    CellKey cellKey = getCellKeyForRow(row);
    if (cellKey != null) {
      keys.add(cellKey);
      return keys;
    }

    //case 2: element item with sub cell keys
    WorkflowTreeDisplay wd = getWorkflowTreeDisplayForRow(row);
    if (wd == null) {
      return keys;
    }
    if (!(wd.getUserObject() instanceof ElementItem)) {
      return keys;
    }
    for (int i = 0; i < model.getChildCount(wd); i++) {
      Object c = model.getChild(wd, i);
      if (c == null || !(c instanceof WorkflowTreeDisplay)) {
        continue;
      }
      WorkflowTreeDisplay cd = (WorkflowTreeDisplay) c;
      if (cd.getUserObject() instanceof CellKey) {
        keys.add((CellKey) cd.getUserObject());
      }
    }

    return keys;
  }

  /**
   * Checks whether all cell keys in the selection are finalized.
   *
   * @return true if the selection has keys and all of them are finalized
   */
  public boolean isAllSelectedKeysFinalized() {
    //for each key, get column 0, and then get the kids if it is a bkt

    int min = table.getSelectionModel().getMinSelectionIndex();
    int max = table.getSelectionModel().getMaxSelectionIndex();
    if (min < 0 || max < 0) {
      return false;
    }
    if (max < min) {
      return false;
    }
    // Stays false when the span holds no keys at all, so an empty or key-less selection does not
    // count as finalized.
    boolean isKeys = false;
    for (int r = min; r <= max; r++) {
      Vector<CellKey> cellKeys = getCellKeysForRow(r);
      for (CellKey cellKey : cellKeys) {
        if (!model.isWorkflowFinalized(cellKey)) {
          return false;
        } else {
          isKeys = true;
        }
      }
    }
    return isKeys;
  }

  /**
   * Returns the cellkeys that are finalized in this selection
   *
   * @return set of cell keys
   */
  @SuppressWarnings("unchecked")
  public Vector<CellKey> getFinalizedKeysInSelection() {
    //for each key, get column 0, and then get the kids if it is a bkt

    Vector<CellKey> keys = new Vector();
    int min = table.getSelectionModel().getMinSelectionIndex();
    int max = table.getSelectionModel().getMaxSelectionIndex();
    if (min < 0 || max < 0) {
      return keys;
    }
    if (max < min) {
      return keys;
    }
    for (int r = min; r <= max; r++) {
      if (!table.getSelectionModel().isSelectedIndex(r)) {
        continue;
      }
      Vector<CellKey> cellKeys = getCellKeysForRow(r);
      for (CellKey cellKey : cellKeys) {
        if (!model.isWorkflowFinalized(cellKey)) {
          continue;
        }
        keys.add(cellKey);
      }
    }
    return keys;
  }

  /**
   * This method is overridden to enable/disable the contents of the report
   * panel.
   *
   * @param state should they be enabled or disabled
   */
  public void setEnabled(boolean state) {
    for (JComponent component : reportComponents) {
      component.setEnabled(state);
    }
  }

  /**
   * Reset all values to null
   */
  public void resetReportPanel() {
    // usersModel.setUsers(null) also disables the participants table and gives it an empty list.
    primaryUserTF.setText(null);
    submitterTF.setText(null);
    dateSubmittedTF.setText(null);
    commentTA.setText(null);
    statusTF.setText(null);
    usersModel.setUsers(null);

    setEnabled(false);
  }

  /**
   * Sets the report panel values as specified
   *
   * @param primaryUser    the primary user
   * @param submissionInfo the submission info
   * @param users          the users
   * @param lvl            the level
   */
  public void setReportPanel(User primaryUser,
                             WorkflowSubmission submissionInfo,
                             Vector<WorkflowRoutingLevelUser> users,
                             CellKey cellKey, int lvl) {
    // primaryUser must not be null; valueChanged passes a blank user when the column has no
    // routing level.
    primaryUserTF.setText(primaryUser.toString());
    if (submissionInfo != null) {
      submitterTF.setText(submissionInfo.getSubmitter().toString());

      Date date = submissionInfo.getSubmissionDate();
      Locale locale =  application.getLocaleManager().getLocale();
      // The date is shown in medium date style with short time style, using the application's
      // locale.
      dateSubmittedTF.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                            DateFormat.SHORT,
                                                            locale).format(date));
      commentTA.setText(submissionInfo.getComment());
    }

    usersModel.setUsers(users);
    
    // Status
    int status = model.getStatusForCellKey(cellKey, lvl);
    // Status codes are 0 promoted, 1 demoted, 2 current, 3 finalized and 9 unknown; any other
    // value leaves the field empty.
    switch (status) {
      case 0 :
        statusTF.setText(application.getLocalName("Promoted"));
        break;
      case 1 :
        statusTF.setText(application.getLocalName("Demoted"));
        break;
      case 2 :
        statusTF.setText(application.getLocalName("Current"));
        break;
      case 3 :
        statusTF.setText(application.getLocalName("Finalized"));
        break;
      case 9 :
        statusTF.setText(application.getLocalName("Unknown"));
        break;
    }

    setEnabled(true);
  }

  public int getSplitterLocation() {
    return splitter.getDividerLocation();
  }

  public void setSplitterLocation(int location) {
    // A negative location is ignored, so a stored "unset" value leaves the divider where it is.
    if (location < 0) {
      return;
    }
    splitter.setDividerLocation(location);
  }

  @SuppressWarnings("unchecked")
  public TreeMap<Integer,Integer> getColumnWidths() {
    boolean isData = true;
    //first check the report data; if no data then don't persist widths of col 0
    if (dm.getWorkflowReportSet().getReportData().size() <= 0) {
      isData = false;
    }

    TreeMap<Integer,Integer> widths = new TreeMap();
    for (int c = 0; c < table.getColumnModel().getColumnCount(); c++) {
      //if no data then do not save post data col0 width
      if (!isData) {
        if (c == 0) {
          continue;
        }
      }
      int w = table.getColumnModel().getColumn(c).getWidth();
      widths.put(c, w);
    }
    return widths;
  }

  public void setColumnWidths(TreeMap<Integer,Integer> widths, ClassOutline co) {
    if (widths == null) {
      return;
    }
    for (int c = 0; c < table.getColumnModel().getColumnCount(); c++) {
      if (!widths.containsKey(c)) {
        continue;
      }
      //don't apply saved co width to dynamic co
      //this is because we don't know if the outline order has changed
      //so thats why we check if the co is the proper one first
      if (c == 0) {
        if (co != null) {
          if (!co.equals(context.getClassOutline())) {
            continue;
          }
        }
      }
      int w = widths.get(c).intValue();
      // Negative saved widths are skipped; the column keeps its current width.
      if (w < 0) {
        continue;
      }
      table.getColumnModel().getColumn(c).setWidth(w);
      table.getColumnModel().getColumn(c).setPreferredWidth(w);
    }
  }

  public ClassOutline getClassOutline() {
    return context.getClassOutline();
  }

  public void addListSelectionListener(ListSelectionListener list) {
    table.getSelectionModel().addListSelectionListener(list);
    table.getColumnModel().getSelectionModel().addListSelectionListener(list);
  }

  public void removeListSelectionListener(ListSelectionListener list) {
    table.getSelectionModel().removeListSelectionListener(list);
    table.getColumnModel().getSelectionModel().removeListSelectionListener(list);
  }

  /**
   * For each key, the current submission is cleared and the target level is made current. Level 0
   * is the default; action 1 targets the last level of the present routing, for example level 2
   * when there are 3 levels.
   */
  public void processDemotions(WorkflowSubmission submission,
                               Vector<CellKey> keys,
                               int action) {
    for (CellKey cellKey : keys) {
      Vector<WorkflowKeySubmission> submissions = model.getSubmissionsForKey(cellKey);
      // Keys with no submission vector are skipped, so no level is created for them.
      if(submissions == null) continue;

      // Clearing comes first, so only the target level is left in state 2 (current).
      clearCurrentSubmission(submissions);

      int lvl = 0;
      //if all the way then in present routing
      if (action == 1) {
        lvl = routing.getRoutingLevels().size() - 1;
      }
      WorkflowKeySubmission keySubmission =
              getKeySubmission(submissions, lvl, cellKey, submission.getSubmissionId());

      // 2 = current
      keySubmission.setState(2);
      keySubmission.setSubmissionInfo(submission);
      keySubmission.setSubmissionId(submission.getSubmissionId());
    }

    // One refresh after all keys, rather than one per key.
    table.updateTable();
  }

  /**
   * For the submission in context this gets the corresponding sub level object
   *
   * @param submissions the submissions
   * @param lvl the level
   * @param cellKey the key
   * @return the key submission
   */
  private WorkflowKeySubmission getKeySubmission(Vector<WorkflowKeySubmission> submissions,
                                                 int lvl,
                                                 CellKey cellKey,
                                                 double id) {
    for (WorkflowKeySubmission submission : submissions) {
      if (submission.getRoutingLevel().getLevelNo() == lvl) {
        return submission;
      }
    }

    //No hit so far... so create the sub row
    WorkflowKeySubmission submission = new WorkflowKeySubmission(cellKey, id);
    submission.getRoutingLevel().setLevelNo(lvl);

    //make sure to update the model with the newly created structure
    submissions.add(submission);

    return submission;
  }

  /**
   * Sets every current submission to unknown.
   *
   * @param submissions the key
   */
  private void clearCurrentSubmission(Vector<WorkflowKeySubmission> submissions) {
    for (WorkflowKeySubmission submission : submissions) {
      // 2 = current, 9 = unknown
      if (submission.getState() == 2) {
        submission.setState(9);
      }
    }
  }

  public Vector<WorkflowTreeDisplay> getExpandedElementNodes() {
    return this.table.getExpandedElementNodes();
  }

  public void expandNodes(Vector<WorkflowTreeDisplay> nodes) {
    this.table.expandNodes(nodes);
  }

  public WorkflowContext getContext() {
    return context;
  }

  public WorkflowRouting getRouting() {
    return routing;
  }

  public void expandAll() {
    table.expandAll();
  }

  public void collapseAll() {
    table.collapseAll();
  }

  public boolean isAnyExpanded() {
    if (table.getExpandedElementNodes().size() > 0) {
      return true;
    }
    return false;
  }

  public boolean isAnyCollapsed() {
    // Compares counts only: true while fewer element nodes are expanded than exist.
    if (model.getElementNodes().size() == table.getExpandedElementNodes().size()) {
      return false;
    }
    return true;
  }

  public void addTreeExpansionListener(TreeExpansionListener list) {
    table.addTreeExpansionListener(list);
  }

  public void removeTreeExpansionListener(TreeExpansionListener list) {
    table.removeTreeExpansionListener(list);
  }

  public void treeExpanded(TreeExpansionEvent event) {
    table.treeExpanded(event);
  }

  public void treeCollapsed(TreeExpansionEvent event) {
    table.treeCollapsed(event);
  }
}
