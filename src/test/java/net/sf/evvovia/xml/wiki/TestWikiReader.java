package net.sf.evvovia.xml.wiki;

import org.xml.sax.SAXException;

/**
 * Wiki reader for tests: a doc of one p per line, inline markup in each p.
 */
public class TestWikiReader extends AbstractWikiReader
{
    public TestWikiReader()
    {
        super();
    }

    protected String rootElement()
    {
        return "doc";
    }

    protected void process(String line) throws SAXException
    {
        startElement("p");
        processInline(line);
    }

    protected boolean isDeeperThan(String top, String elt)
    {
        if(top == null || elt == null)
        {
            return super.isDeeperThan(top, elt);
        }
        // a p goes only into doc, inline elements into anything
        return !"p".equals(elt) || "doc".equals(top);
    }
}
