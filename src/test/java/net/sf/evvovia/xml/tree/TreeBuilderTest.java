package net.sf.evvovia.xml.tree;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class TreeBuilderTest
{
    @Test
    public void findsAndReplaysElementById() throws Exception
    {
        // the text after e is longer than the parser's buffer, which it reuses
        String xml = "<r xmlns='urn:t'><e id='e'>h <q:c xmlns:q='u'>i</q:c> t</e>"
            + "<f>" + new String(new char[9000]).replace('\0', 'x') + "</f></r>";
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        XMLReader r = f.newSAXParser().getXMLReader();
        TreeBuilder tb = new TreeBuilder();
        r.setContentHandler(tb);
        r.parse(new InputSource(new StringReader(xml)));
        Element e = tb.getDocument().findElement("e");

        TransformerHandler h = ((SAXTransformerFactory) TransformerFactory.newInstance())
            .newTransformerHandler();
        h.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        h.setResult(new StreamResult(w));
        h.startDocument();
        // mappings in scope from the ancestors; send adds the element's own
        e.sendAncestorsPrefixMappings(h);
        e.send(h);
        h.endDocument();
        assertEquals("<e xmlns=\"urn:t\" id=\"e\">h <q:c xmlns:q=\"u\">i</q:c> t</e>", w.toString());

        // each mapping an element starts is ended after it
        final List ended = new ArrayList();
        e.send(new DefaultHandler() {
            public void endPrefixMapping(String prefix) { ended.add(prefix); }
        });
        assertEquals(Arrays.asList(new String[] {"q"}), ended);
    }

    @Test
    public void skippedEntityBeforeTheRootElement() throws Exception
    {
        // as a reader that skips a parameter entity of the DTD reports it
        TreeBuilder tb = new TreeBuilder();
        tb.startDocument();
        tb.skippedEntity("%ent");
        tb.startElement("", "r", "r", new AttributesImpl());
        tb.endElement("", "r", "r");
        tb.endDocument();
        assertEquals(2, tb.getDocument().size());
    }

    @Test
    public void nextIdCountsOnPerId()
    {
        // counters are static, so the ids are unique to this test
        assertEquals("tbtx.1", Document.nextId("tbtx"));
        assertEquals("tbtx.2", Document.nextId("tbtx"));
        assertEquals("tbtsec.6", Document.nextId("tbtsec.5"));
    }
}
