package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * The panel is used to specify <code>Element Item</code>, <code>Element Item Pair</code>, and <code>Tree Node</code>
 * selection criteria for a View Definition.
 *
 */
public class ViewSelectionsPanel extends ViewAbstractPanel implements ActionListener
{
   /**  The selection type buttons. */
   private JRadioButton[] selectionRadioButtons;

   /** The selection tabbed pane. */
   private JTabbedPane selectionTabbedPane;

   /** The elements available for selection. */
   private Vector<Element> elements;

   /** The element list selection box. */
   private SearchableComboBox element;

   /** The limit element range checkbox. */
   private JCheckBox limitElementRange;

   /** The element ranges table. */
   private BaseTable elementRangesTable;

   /** The element ranges table model. */
   private ViewSelectionRangesTableModel elementRangesTableModel;

   /** The collection of ElementItemListProviders that can be used by the ranges table.
    * This is just a convenience used to improve memory management.
    */
   private Vector<ElementItemListProvider> elementItemListProviders = new Vector<ElementItemListProvider>();

   /**  The related pair base element list selection box. */
   private SearchableComboBox baseElement;

   /** The related pair element list selection box. */
   private SearchableComboBox relatedElement;

   /** The related pair elements available for selection given the base element in the SearchableComboBox baseElement. */
   private Vector<Element> relatedElements;

   /** The trees available for selection given the base element in the SearchableComboBox baseElementForTree. */
   private Vector<Tree> relatedTrees;

   /** The tree levels  available for selection given the tree in the SearchableComboBox tree. */
   private Vector<TreeLevel> treeLevels;

   /**  The tree base element list selection box. */
   private SearchableComboBox baseElementForTree;

   /** The tree selection box. */
   private SearchableComboBox tree;

   /** The display only viewable paths checkbox. */
   private JCheckBox paths;

   /** The display one level only checkbox. */
   private JCheckBox oneLevel;

   /** The one level display level selection box. */
   private SearchableComboBox oneLevelTreeLevel;

   /** The level and below on selections checkbox. */
   private JCheckBox levelsBelow;

   /**  The level and below on selections level selection box. */
   private SearchableComboBox levelsBelowTreeLevel;

   /** The no element items checkbox. */
   private JCheckBox noElementItems;

   /** The expansion level. */
   private JRadioButton[] expansion;


	/**
	 * Instantiates a new view selections panel.
	 *
	 * @param app   the application context
	 * @param wiring  the wiring for the containing screen
	 * @param dataModel  the aggregated data model
	 */
	public ViewSelectionsPanel(Application app, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel)
   {
      super(app, wiring, dataModel);
   }

	/**
	 * Construct UI components.
	 */
	@Override
	public void setupPanel()
   {
     /* Initialize data collections */
      elements        = new Vector<Element>();
      // These vectors must exist before the create methods run, because the combo boxes are built
      // on them and show their later contents.
      relatedElements = new Vector<Element>();
      relatedTrees    = new Vector<Tree>();
      treeLevels      = new Vector<TreeLevel>();

   /* Create the container panel */
     JPanel p = new JPanel( new BorderLayout());
     // The content panel sits inside a top-left panel, so the selection controls keep to the top
     // left corner instead of stretching to fill the space.
     add( ComponentFactory.createTopLeftPanel(p), BorderLayout.CENTER);

   /* Construct selection panels */

     selectionTabbedPane = ComponentFactory.createStandardTabbedPane();
     selectionTabbedPane.setTabPlacement(SwingConstants.TOP);

     // Any exception while building the tabs is printed and otherwise ignored, which can leave the
     // panel only partly built.
     try
      {
        p.add( createSelectionPanel(), BorderLayout.NORTH);

        /* Construct component panels */
        selectionTabbedPane.add( getApplication().getLocalName( "Element Item"),        createElementPanel());
        selectionTabbedPane.add( getApplication().getLocalName( "Related Element Item"),createRelatedElementPanel());
        selectionTabbedPane.add( getApplication().getLocalName(  "Tree Node"),          createTreePanel());

        /* Set the tab icons */
        selectionTabbedPane.setIconAt( 0, getApplication().getImage( UIConstants.ELEMENT_SMALL));
        selectionTabbedPane.setIconAt( 1, getApplication().getImage( UIConstants.ELEMENT_RELATED_SMALL));
        selectionTabbedPane.setIconAt( 2, getApplication().getImage( UIConstants.TREE_SMALL));

        /* Add the tabbed pane to the container panel */
        p.add( selectionTabbedPane, BorderLayout.CENTER);
      }
     catch( Exception e)
      { e.printStackTrace(); }
    }


  /**
   * Called to set the component lists.
   */
  @Override
  public void setComponentLists()
   {
     // Any missing link in the wiring, view definition or view chain leaves the lists as they are
     // instead of throwing an exception.
     if( getWiring() == null)
        return;

     if( getWiring().getViewDefinition() == null)
        return;

     if( getWiring().getViewDefinition().getView() == null)
       return;

     // Change processing is switched off while the element lists are rebuilt, so the combo box
     // refreshes below are not handled as user edits; it is switched back on once all three boxes
     // are refreshed.
     getWiring().processChange( false);

     ClassOutline classOutline = getWiring().getViewDefinition().getView().getClassOutline();

     /* Get the element from the view definition class outline classkeys */
     elements.removeAllElements();
     // The Element Item box, the Base Element box and the Base Element box on the Tree Node tab
     // are all built on this one vector, so refilling it once changes all three lists.
     for( ClassKey classKey: classOutline.getClassKeys())
      elements.addElement( classKey.getElement());

     // The three boxes share the vector but each must be told separately that its contents have
     // changed.
     element.updateForChangesToModel();
     baseElement.updateForChangesToModel();
     baseElementForTree.updateForChangesToModel();

     getWiring().processChange( true);

     /* Clear the element list providers (rebuilt as elements are selected) */
     elementItemListProviders.removeAllElements();
    }

	/**
	 * Called to set component enable states. Sets all to default state (disabled)  then
	 * enables based on the current wiring.
	 */
	@Override
	public void setComponentStates()
   {
     /* Set the default panel enable state */
     setEnabled( false);

    /* Set component tab states */
     setTabStates();

     /* If the screen is not editable, just return (disabled) */
     if( !getWiring().isEditable())
      return;

     /* Set the component enable states */
     int selectionType = 0;
    
     // Indexes 0, 1 and 2 must match the order of the radio buttons built in createSelectionPanel
     // and of the tabs added in setupPanel, because the same index addresses both.
     for( int i = 0 ; i <= 2 ; i++)
      {
        // The radio buttons share one ButtonGroup, so at most one is selected; if none is,
        // selectionType stays 0 and the Element Item controls are the ones considered.
        if( selectionRadioButtons[i].isSelected())
          selectionType = i;

        /* Allow selection of the type for editable screen independent of selection status */
        selectionRadioButtons[i].setEnabled( true);
      }
    /* If a single Element Item is selected, set the enable state for those components */
     if( selectionType == 0  &&  element.getItemCount() > 0)
      {
        element.setEnabled( true);

       if( element.getSelectedIndex() >= 0)
        {
          limitElementRange.setEnabled( true);

          // The ranges table is enabled only when an element is selected and the limit checkbox is
          // ticked; otherwise it stays disabled from the default state.
          if( limitElementRange.isSelected())
            elementRangesTableModel.getBaseTable().setEnabled( true);
        }
      }

    /* If a related pair selection criteria is selected, set the enable
     * state for those components 
     */
     if( selectionType == 1  &&  baseElement.getItemCount() > 0)
      {
        baseElement.setEnabled( true);

        if( relatedElement.getItemCount() > 0)
          relatedElement.setEnabled( true);
      }

    /* If a tree selection criteria is selected, set the enable state
     * for those components 
     */
     if( selectionType == 2)
      {
        if( baseElementForTree.getItemCount() > 0)
         {
           baseElementForTree.setEnabled( true);

           if( tree.getItemCount() > 0)
            {
             tree.setEnabled( true);
             paths.setEnabled( true);

             // Both level boxes are built on the shared treeLevels vector, so their item counts
             // are the same; each is checked on its own to keep the two option groups independent.
             if( oneLevelTreeLevel.getItemCount() > 0)
              {
                if( oneLevel.isSelected())
                  oneLevelTreeLevel.setEnabled( true);

                oneLevel.setEnabled( true);
              }

             if( levelsBelowTreeLevel.getItemCount() > 0)
              {
                if( levelsBelow.isSelected())
                  levelsBelowTreeLevel.setEnabled( true);

                levelsBelow.setEnabled(true);
              }

             noElementItems.setEnabled(true);

             for( int i = 0 ; i <= 2 ; i++)
              expansion[i].setEnabled( true);
            }
         }

       /* Disable the expansion group and associated  options if one level is selected */
        if( oneLevel.isSelected())
         {
            levelsBelow.setEnabled(false);
            levelsBelowTreeLevel.setEnabled(false);

            for( int i = 0 ; i <= 2 ; i++)
             expansion[i].setEnabled( false);
         }
      }
    }

 /**
  *  Set the state of the Element Item, Related Element Item, and Tree Node tabs
  * to match the appropriate selection criteria.
  */
  private void setTabStates()
   {
    /* Enable the selection panel appropriate for the selection type and select */
     for( int i = 0 ; i <= 2 ; i++)
      {
        boolean isSelected = selectionRadioButtons[i].isSelected();
        // A tab is enabled only when its radio button is selected. If no button is selected, all
        // three tabs are disabled and the selected tab is left unchanged.
        selectionTabbedPane.setEnabledAt( i, isSelected);

        if( isSelected)
         selectionTabbedPane.setSelectedIndex( i);
      }
   }

	/**
	 * Creates the selection type panel.
	 *
	 * @return the JPanel
	 */
	private JPanel createSelectionPanel()
   {
     JPanel panel = new JPanel();
     panel.setBorder( ComponentFactory.createStandardTitledBorder( getApplication().getLocalName( "Selection Type")));
     panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS));

    /* Create button group for selections */

    ButtonGroup bg = new ButtonGroup();

    /* Build the selection list */
    selectionRadioButtons = new JRadioButton[3];
    for( int i = 0 ; i <= 2 ; i++)
     {
       selectionRadioButtons[i] = new JRadioButton();

       if( i == 0) selectionRadioButtons[  0].setText( getApplication().getLocalName( "Element Item"));
       if( i == 1) selectionRadioButtons[  1].setText( getApplication().getLocalName( "Related Element Item"));
       if( i == 2) selectionRadioButtons[  2].setText( getApplication().getLocalName(  "Tree Node"));

       panel.add(  ComponentFactory.createFixedSizeComponent( 200, STD_COMPONENT_HEIGHT - 2, selectionRadioButtons[i]));
       bg.add(selectionRadioButtons[i]);
      }
    // The wiring identifiers passed to addWiredComponent (201 to 215) tie each control to its
    // place in the view definition, so each number must stay with the same control.
    addWiredComponent( bg, 201);

    return panel;
   }

	/**
	 * Creates the element selection panel.
	 *
	 * @return the JPanel
	 */
	private JPanel createElementPanel()
   {
    /* Create the panel */
     JPanel panel = new JPanel();
     panel.setLayout( new SpringLayout());

    /* Selection building blocks */
     element  = new SearchableComboBox( elements);

     panel.add( ComponentFactory.createLeftPanel( ComponentFactory.createFixedSizeComponent( 200,  20, element)));

     /* Add the limit component panel */
     JPanel p = new JPanel();
     p.setBorder( ComponentFactory.createStandardTitledBorder( getApplication().getLocalName( "Limit")));
     p.setLayout( new SpringLayout());
     panel.add( p);

    /* Build the range limit check box */
     limitElementRange = new JCheckBox( getApplication().getLocalName( "Limit displayed element items"));
     // The sized wrapper made here is thrown away; the checkbox itself is what goes into the left
     // panel on the next line.
     ComponentFactory.createFixedSizeComponent( 200,  20, limitElementRange);
     p.add( ComponentFactory.createLeftPanel( limitElementRange));

     /* Create the ranges table */
     elementRangesTableModel = new ViewSelectionRangesTableModel( getApplication(), getWiring());
     elementRangesTable      = new BaseTable( elementRangesTableModel);
     elementRangesTable.setRowHeight( 20);
     elementRangesTable.setHeaderHeight( 40);
     elementRangesTable.setPreferredHeight( 120);

     BaseTableAssembly assembly  = new BaseTableAssembly( getApplication(),elementRangesTable);
    /* Add the ranges table panel */
     p.add( assembly);

     // The limit panel is a single column of two rows, the checkbox above the ranges table; the
     // row and column counts must match the number of components added.
     SpringUtilities.makeCompactGrid( p,       2, 1, 0, 0,    0, 2);
     SpringUtilities.makeCompactGrid( panel,   2, 1, 2, 5,    0, 0);

    /* Add the base components to the wiring list */
    addWiredComponent( element,                  211);
    addWiredComponent( limitElementRange,        212);
    addWiredComponent( elementRangesTableModel,  213);

    return panel;
   }

	/**
	 * Creates the related pair selection panel.
	 *
	 * @return the JPanel
	 */
	private JPanel createRelatedElementPanel()
   {

    /* Create the selection criteria panel */
     JPanel p = new JPanel();
     p.setLayout( new SpringLayout());
    
     /* Create the selection criteria components */
     baseElement      = new SearchableComboBox( elements);
     p.add( ComponentFactory.createFixedSizeLabel( getApplication().getLocalName("Base Element"),
                                                    120, 20, SwingConstants.RIGHT, false));
     p.add( ComponentFactory.createFixedSizeComponent( 200,  20, baseElement));

     relatedElement   = new SearchableComboBox( relatedElements);
     p.add( ComponentFactory.createFixedSizeLabel( getApplication().getLocalName( "Related Element"),
                                                    120, 20, SwingConstants.RIGHT, false));
     p.add( ComponentFactory.createFixedSizeComponent( 200,  20, relatedElement));

     // Two rows by two columns matches the two label and combo box pairs added above, in order.
     SpringUtilities.makeCompactGrid(  p, 2, 2, 2, 5, 2, 4);

    /* Add the base components to the wiring list */
    addWiredComponent( baseElement,     214);
    addWiredComponent( relatedElement,  215);
    
    return p;
   }

	/**
	 * Creates the tree selection panel.
	 *
	 * @return the JPanel
	 */
	private JPanel createTreePanel()
   {
     /* Create the panel */
     JPanel panel = new JPanel();
     panel.setLayout( new SpringLayout());

    /* Create a panel for selection components */
     JPanel selectionPanel  = new JPanel();
     panel.add( selectionPanel);   

     selectionPanel.setLayout( new SpringLayout());

     /* Create the selection criteria components */
     baseElementForTree      = new SearchableComboBox( elements);
     selectionPanel.add( ComponentFactory.createFixedSizeLabel( getApplication().getLocalName( "Base Element"),
                                                                120, 20, SwingConstants.RIGHT, false));
     selectionPanel.add( ComponentFactory.createFixedSizeComponent( 200,  20, baseElementForTree));

     tree   = new SearchableComboBox( relatedTrees);

     selectionPanel.add( ComponentFactory.createFixedSizeLabel( getApplication().getLocalName( "Tree"),120, 20, SwingConstants.RIGHT, false));
     selectionPanel.add( ComponentFactory.createFixedSizeComponent( 200,  20, tree));

     /* Create level and expansion control components */
     JPanel levelsPanel = new JPanel();
     levelsPanel.setBorder( ComponentFactory.createStandardTitledBorder( getApplication().getLocalName("Levels")));
     panel.add( levelsPanel);
     levelsPanel.setLayout( new SpringLayout());

     /* Build the composite controls used in the levels panel */

     paths                 = new JCheckBox( getApplication().getLocalName( "Display only paths with viewable element items"));
     oneLevel              = new JCheckBox( getApplication().getLocalName( "Display one level only"));
     levelsBelow           = new JCheckBox( getApplication().getLocalName( "Allow selections from this level down only"));
     noElementItems        = new JCheckBox( getApplication().getLocalName( "Do not display element items"));
     // The two level boxes share the treeLevels vector, so both always offer the same levels for
     // the current tree.
     oneLevelTreeLevel     = new SearchableComboBox( treeLevels);
     levelsBelowTreeLevel  = new SearchableComboBox( treeLevels);

    /* Assemble the levels panels */
     levelsPanel.add( ComponentFactory.createFixedSizeComponent( 270,  20, paths));
     // Empty fillers make the lines with one control still take two cells, so the four rows by two
     // columns grid of the levels panel stays full.
     levelsPanel.add( ComponentFactory.createRA( 0, 0));

     levelsPanel.add( ComponentFactory.createFixedSizeComponent( 270,  20, oneLevel));
     levelsPanel.add( ComponentFactory.createFixedSizeComponent( 150,  20, oneLevelTreeLevel));

     levelsPanel.add( ComponentFactory.createFixedSizeComponent( 270,  20, levelsBelow));
     levelsPanel.add( ComponentFactory.createFixedSizeComponent( 150,  20, levelsBelowTreeLevel));

     levelsPanel.add( ComponentFactory.createFixedSizeComponent( 270,  20, noElementItems));
     levelsPanel.add( ComponentFactory.createRA( 0,0));

     /* Create the initial expansion group panel */
     JPanel expansionPanel = new JPanel();
     expansionPanel.setBorder( ComponentFactory.createStandardTitledBorder( getApplication().getLocalName("Initial expansion state")));
     panel.add( expansionPanel);

     expansionPanel.setLayout( new BoxLayout( expansionPanel, BoxLayout.Y_AXIS));

    /* Setup array for initial expansion button group */
     ButtonGroup bg = new ButtonGroup();
     expansion   = new JRadioButton[3];
     for( int i = 0 ; i <= 2 ; i++)
      {
        expansion[i] = new JRadioButton();

        if( i == 0) expansion[ 0].setText( getApplication().getLocalName( "Expand all"));
        if( i == 1) expansion[ 1].setText( getApplication().getLocalName( "Expand all nodes excluding element items"));
        if( i == 2) expansion[ 2].setText( getApplication().getLocalName( "Expand top level only"));

         expansionPanel.add( ComponentFactory.createFixedSizeComponent( 250, STD_COMPONENT_HEIGHT - 2, expansion[i]));
         bg.add( expansion[i]);
      }


     SpringUtilities.makeCompactGrid(  selectionPanel, 2, 2, 2, 5, 2, 4);
     // Four rows by two columns equals the eight components added: four checkboxes, each with
     // either a level box or a filler.
     SpringUtilities.makeCompactGrid(  levelsPanel,    4, 2, 0, 0, 0, 1);

     // The outer panel stacks three sub-panels in one column: the selection panel, the levels
     // panel and the expansion panel, in that order.
     SpringUtilities.makeCompactGrid( panel, 3, 1, 0, 0, 0, 0);

    /* Add the base components to the wiring list */
    addWiredComponent( baseElementForTree,    202);
    addWiredComponent( tree,                  203);
    addWiredComponent( paths,                 204);
    addWiredComponent( oneLevel,              205);
    addWiredComponent( oneLevelTreeLevel,     206);
    addWiredComponent( levelsBelow,           207);
    addWiredComponent( levelsBelowTreeLevel,  208);
    addWiredComponent( noElementItems,        209);
    addWiredComponent( bg,                    210);

    return panel;
   }

	/**
	 * Called when an action is performed on a component. Ensures the lists
	 * bound to the selection criteria are kept current.
	 *
	 * @param  e the ActionEvent
	 */
	@Override
	public void actionPerformed( ActionEvent e)
   {
    /* If the element selection has changed, */
    if( e.getSource().equals( element)  &&  element.getSelectedItem() != null)
     {
      /* Get the new element */
       Element el = (Element) element.getSelectedItem();
 
       /* Set the ranges table to use this element */
       elementRangesTableModel.setRangeElement( el);
     
       /* Retrieve the element item list provider for this element (from the buffered list) */
       ElementItemListProvider elp = new ElementItemListProvider( getApplication(), getDataModel(), el);
       // indexOf relies on ElementItemListProvider.equals to match a provider already buffered for
       // the same element; when one matches, the new instance is dropped and the buffered one is
       // reused, so only one provider per element is kept until setComponentLists clears the
       // buffer.
       int i = elementItemListProviders.indexOf( elp);

       /* If not present in the buffered list, add it  */
       if( i < 0)
        elementItemListProviders.addElement( elp);
       else  /* use the buffered provider instead */
        elp = elementItemListProviders.elementAt( i);

       /* Set the item list provider for the ranges table model */
       elementRangesTableModel.setRangeItemListProvider( elp);
     }

    /* If the base element selection has changed, update the related element list to reflect it */

     if( e.getSource().equals( baseElement) &&  baseElement.getSelectedItem() != null)
      {
        Element base = (Element) baseElement.getSelectedItem();

        /* Remove existing elements, get the new related elements, and rebuild */
        relatedElements.removeAllElements();
        // Replacing the contents of relatedElements changes the list shown in the Related Element
        // box, because that box was built on this vector.
        relatedElements.addAll( base.getElementRelationships());
        relatedElement.updateForChangesToModel();

        // The first related element is selected automatically; if the new base element has none,
        // the selection is set to null so no stale choice from the previous base remains.
        if( relatedElements.size() > 0)
         relatedElement.setSelectedIndex(  0);
        else  /* No related elements - clear selection */
         relatedElement.setSelectedItem( null);
      }

    /* If the base element (tree) selection has changed, */
   if( e.getSource().equals( baseElementForTree) && baseElementForTree.getSelectedItem() != null)
    {
      Element base = (Element) baseElementForTree.getSelectedItem();

      /* Remove existing trees, get the new trees, and rebuild */
      relatedTrees.removeAllElements();
      // relatedTrees is the vector behind the Tree box, so filling it here changes the trees
      // offered for the selected base element.
      relatedTrees.addAll( base.getTreeRelationships());

      tree.updateForChangesToModel();

      if( relatedTrees.size() > 0)
       tree.setSelectedIndex(  0);
      else   /* No trees - ensure the tree selection is cleared */
       tree.setSelectedItem( null);
    }

   /* If the tree selection has changed, */
   if( e.getSource().equals( tree)  &&  tree.getSelectedItem() != null)
    {
      Tree base = (Tree) tree.getSelectedItem();

      /* Remove existing levels, get the new levels, and rebuild */
      treeLevels.removeAllElements();
      treeLevels.addAll( base.getLevels());

      oneLevelTreeLevel.updateForChangesToModel();
      levelsBelowTreeLevel.updateForChangesToModel();

      // Like the other lists, the level boxes are refreshed with updateForChangesToModel after
      // treeLevels is refilled; both boxes share that vector and move to its first level
      // together.
      if( treeLevels.size() > 0)
       { /* Select the first level */
         oneLevelTreeLevel.setSelectedIndex( 0);
         levelsBelowTreeLevel.setSelectedIndex( 0);
       }
      else   /* No levels - ensure level selections are cleared */
       {
         oneLevelTreeLevel.setSelectedItem( null);
         levelsBelowTreeLevel.setSelectedItem( null);
       }
    }


    /* Pass the event on to the parent */
    super.actionPerformed(e);
   }
}
