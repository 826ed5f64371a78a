package com.mirafen.ss;

import java.util.Hashtable;

import ooxml.PartSource;
import ooxml.RelationshipTarget;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What the readers and writers of drawing parts (VML shapes, DrawingML shapes, charts) share while
 * one package is read or written: the importer that reads the package, the shape types a VML
 * drawing declared, and the relationships of parts.
 */
public class ParserContext
{
    /** The ids of the VML shape types read so far, with the shape type number of each. */
    public Hashtable shapeTypeIds = new Hashtable();

    private final ImporterBase xlsxDirector;

    public ParserContext(ImporterBase xlsxDirector)
    {
        this.xlsxDirector = xlsxDirector;
    }

    /** The importer that reads the package. */
    public ImporterBase getXlsxDirector()
    {
        return xlsxDirector;
    }

    /**
     * The relationships part at relsPath, by relationship id: each a RelationshipTarget with the
     * target as the part gives it. A missing or unreadable part gives an empty table.
     */
    public Hashtable ReadVMLRels(PartSource partSource, String relsPath)
    {
        Hashtable relations = new Hashtable();
        try
        {
            Document doc = DomHelper.parseXML(partSource.GetPart(relsPath));
            if (doc == null)
                return relations;
            NodeList list = DomHelper.getChildNodesByTagName(doc.getDocumentElement(), "Relationship");
            for (int i = 0; i < list.getLength(); i++)
            {
                Element rel = (Element) list.item(i);
                relations.put(DomHelper.getAttribute(rel, "Id"),
                    new RelationshipTarget(DomHelper.getAttribute(rel, "Target"), DomHelper.getAttribute(rel, "Type")));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return relations;
    }

    /**
     * The path in the package of a target given relative to a part one folder below /xl/ (such as
     * "../drawings/drawing1.xml" from a sheet, a drawing or a chart); a target starting with '/'
     * is already absolute.
     */
    public String getAbsolutePath(String target)
    {
        if (target == null)
            return null;
        if (target.startsWith("/"))
            return target;
        return "/" + WorkbookImporter.CombinePath("xl/worksheets/", target);
    }
}
