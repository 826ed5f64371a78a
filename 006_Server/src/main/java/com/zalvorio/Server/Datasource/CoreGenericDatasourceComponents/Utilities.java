/*
 * Shared helpers for the datasource: one group clears audit, notes, relationship, dependency and
 * security data from element items, directly or through the tree nodes that hold them; the other
 * writes and reads font-and-color settings as nine consecutive values. addFontAndColorParams and
 * getFontAndColor use the same field layout, so settings bound as parameters by one can be rebuilt
 * from a row by the other.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.List;
import java.util.Vector;

/**
 * Helper class for the datasource, performs various common tasks
 */
public class Utilities {

    /**
     * Cleans the element items of notes etc.
     * @param elementItems
     */
    public static void cleanElementItems( Vector<ElementItem> elementItems ) {
        for( ElementItem item : elementItems ) {
            cleanItem( item );
        }
    }

    public static void cleanTreeNodeElementItems( List<TreeNode> treeNodes ) {
        for( TreeNode tn : treeNodes ) {
            // Only nodes flagged as element items are cleaned; other nodes are left unchanged.
            if( tn.isElementItem() ) {
                cleanItem( tn.getElementItem() );
            }
        }
    }

    private static void cleanItem( ElementItem item ) {
        // A null item, as from a tree node with no item, is skipped.
        if( item == null ) {
            return;
        }
        item.setWhenLastUpdated( null );
        item.setWhoLastUpdated( null );
        item.setNotes( null );
        item.setElementTreeRelationships( null );
        item.setElementTreeRelationships( null );
        item.setDependencies(null);
        item.setRoleSecurity(null);
        item.setUserSecurity(null);
    }

    public static void addFontAndColorParams( DBStatement stmt, FontAndColor fc ) {
        // Nine parameters in a fixed order: font name, style and size, then background red, green
        // and blue, then text red, green and blue.
        stmt.addParameter( fc.getFont().getName() );
        stmt.addParameter( fc.getFont().getStyle() );
        stmt.addParameter( fc.getFont().getSize() );
        stmt.addParameter( fc.getBackgroundColor().getRed() );
        stmt.addParameter( fc.getBackgroundColor().getGreen() );
        stmt.addParameter( fc.getBackgroundColor().getBlue() );
        stmt.addParameter( fc.getTextColor().getRed() );
        stmt.addParameter( fc.getTextColor().getGreen() );
        stmt.addParameter( fc.getTextColor().getBlue() );
    }

    /**
     * Reads nine fields starting at startField in the order addFontAndColorParams writes them;
     * with startField 3, fields 3 to 11 are used.
     */
    public static FontAndColor getFontAndColor( DBRow row, int startField ) {
        // The stored font name is mapped to a family name before the font is built.
        java.awt.Font font = new java.awt.Font( CommonUtilities.fontNameToFamily(row.getField( startField ).getSData() ),
                                                row.getField( startField + 1).getIData(),
                                                row.getField( startField + 2 ).getIData() );

        // java.awt.Color throws IllegalArgumentException if any stored component is outside 0 to
        // 255.
        java.awt.Color bgColor = new java.awt.Color( row.getField( startField + 3 ).getIData(),
                                                row.getField(  startField + 4 ).getIData(),
                                                row.getField( startField + 5 ).getIData() );

        java.awt.Color txtColor = new java.awt.Color( row.getField( startField + 6 ).getIData(),
                                                row.getField(  startField + 7 ).getIData(),
                                                row.getField( startField + 8 ).getIData() );

        return( new FontAndColor( font, bgColor, txtColor ) );
    }

}
