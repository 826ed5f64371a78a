/*
 * Fills in derived key segments on a cell key. It reads the first three segment items, builds
 * combined codes from the first three characters of their codes, adds a fixed type item, and adds
 * each item only when its slot is not already populated. The key id is then rebuilt from the
 * items. Any exception, including one from a code shorter than three characters, is logged and
 * reported as a dispatch message rather than thrown, leaving the key partly filled and its id not
 * refreshed.
 */
package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

public class TestAddInKeySegmentGeneratorServer implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorServer {
    
    
    public void genMissingKeySegments(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline classOutline, com.zalvorio.ClientServer.Data.Operating.Views.CellKey cellKey) {
        
        try {

        //get segments
        ElementItem agencyFundSub=cellKey.getKeySegmentItems().get(0);      //segment 1
        ElementItem programDist=cellKey.getKeySegmentItems().get(1);        //segment 2
        ElementItem dept=cellKey.getKeySegmentItems().get(2);               //segment 3
        
        //generate the following if not already populated
        
        //Agency / Program (derived from Agency / Fund Subsidiary (seg 1) and Program Distribution (seg 2) codes)
        if (agencyFundSub!=null && programDist!=null){
            Element elementAP=new Element("Agency / Program");
            // The element is looked up in the class outline by name and stripped before use.
            elementAP=classOutline.getKeyElement(elementAP).cloneStripped();
            // For example, agency code "ABC100" and program code "XYZ200" give "ABCXYZ".
            ElementItem agencyProgram=new ElementItem(elementAP, agencyFundSub.getElementItem().substring(0,3) + programDist.getElementItem().substring(0,3));
            if (!cellKey.getKeySegmentItems().containsKey(4)) {
                cellKey.addKeySegmentItem(agencyProgram, classOutline);
            }
        }
        
        //Type
        Element elementT=new Element("Type");
        elementT=classOutline.getKeyElement(elementT);
        ElementItem type=new ElementItem(elementT, "D");    //create with specific code
        // The type is added whenever its slot is empty, whatever the other segments hold.
        if (!cellKey.getKeySegmentItems().containsKey(5)) {
            cellKey.addKeySegmentItem(type, classOutline);
        }
        
        //Agency / Department (derived from Agency / Fund Subsidiary (seg 1) and Department (seg 3) codes)
        if (agencyFundSub!=null && dept!=null){    
            Element elementD=new Element("Agency / Department");
            elementD=classOutline.getKeyElement(elementD).cloneStripped();
            ElementItem agencyDept=new ElementItem(elementD, agencyFundSub.getElementItem().substring(0,3) + dept.getElementItem().substring(0,3));
            if (!cellKey.getKeySegmentItems().containsKey(6)) {
                cellKey.addKeySegmentItem(agencyDept, classOutline);
            }
        }
        
        //refresh the key id from the items
        cellKey.updateKeyIdFromItems();
        }
        catch (Exception ex){
            // The exception is logged first, and its text is then appended to the dispatch
            // message.
            app.log(ex);
            app.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
        }
    }
    
    
}
