package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

/**
 * Fills in derived key segments 4, 5 and 6 from segments 0, 1 and 2 of a cell key.
 */
public class TestAddInKeySegmentGeneratorClient implements AddInKeySegmentGeneratorClient{

    public TestAddInKeySegmentGeneratorClient() {
    }

    public void genMissingKeySegments(Application application, ClassOutline co, CellKey ck){

        try {

            // Segments are looked up by Integer position; a missing segment comes back null and
            // its derived segment is skipped.
            ElementItem eiAgencyFundSub = ck.getKeySegmentItems().get(new Integer(0));
            ElementItem eiProgramDist    = ck.getKeySegmentItems().get(new Integer(1));
            ElementItem eiDept    = ck.getKeySegmentItems().get(new Integer(2));

            // assign A/P depending on agency/fun/subF and program/dist
            // code only executed if we have agency/fund/sub and program/dist
            if (eiAgencyFundSub!=null && eiProgramDist!=null){

                Element e = new Element("Agency / Program");
                e = co.getKeyElement(e).cloneStripped();
                // The new item is the first three characters of each source item joined, e.g.
                // "ABC123" from "ABCxx" and "123yy"; an item shorter than three characters throws.
                ElementItem eiAgencyProgram = new ElementItem(e, eiAgencyFundSub.getElementItem().substring(0,3) + eiProgramDist.getElementItem().substring(0,3));

                // if not already a key segment item, add it now
                if (!ck.getKeySegmentItems().containsKey(new Integer(4))){
                    ck.addKeySegmentItem(eiAgencyProgram, co);
                }

            }

            // assign detail type always to = "D"
            Element e = new Element("Type");
            e = co.getKeyElement(e);
            // Segment 5 is always "D", whether or not the other segments exist.
            ElementItem eiTypeD = new ElementItem(e, "D");

            // if not already a key segment item, add it now
            if (!ck.getKeySegmentItems().containsKey(new Integer(5))){
                ck.addKeySegmentItem(eiTypeD, co);
            }

            // assign A/D depending on agency/fund/sub and dept
            // code only executed if we have agency/fund/sub and dept
            if (eiAgencyFundSub!=null && eiDept!=null){

                Element e2 = new Element("Agency / Department");
                e2 = co.getKeyElement(e2).cloneStripped();
                ElementItem eiAgencyDept = new ElementItem(e2, eiAgencyFundSub.getElementItem().substring(0,3) + eiDept.getElementItem().substring(0,3));

                // if not already a key segment item, add it now
                if (!ck.getKeySegmentItems().containsKey(new Integer(6))){
                    ck.addKeySegmentItem(eiAgencyDept, co);
                }

            }


            // update the key id in case keyId segments have been added.
            ck.updateKeyIdFromItems();


        }
        catch (Exception ex){
            // Any failure, such as a short item or an unknown element, is only printed; the key
            // keeps whatever segments were added before it.
            ex.printStackTrace();
        }

    }




}
