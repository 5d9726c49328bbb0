/*
 * Runs TestWikiReader over short texts. The SAX events go into an identity TransformerHandler, and
 * the serialized string is compared. The cases cover one p per line, %name{...} elements, %%name
 * empty elements, and chains of names closed by one brace. They also cover attributes given with a
 * name or on a leading '.' line, and markup characters that stay text.
 */
package net.sf.evvovia.xml.wiki;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AbstractWikiReaderTest
{
    @Test
    public void readsLinesIntoDocument() throws Exception
    {
        assertEquals("<doc><p>one</p><p><b>two</b> three</p></doc>", wiki("one\n%b{two} three"));
    }

    @Test
    public void inlineMarkup() throws Exception
    {
        // chain: b inside a, the last brace closes both
        assertEquals("<doc><p><a><b>x <c>y</c></b></a> z</p></doc>", wiki("%a%b{x %c{y}} z"));
        assertEquals("<doc><p>a <br/> b</p></doc>", wiki("a %%br b"));
        // an empty element in a chain closes the chain
        assertEquals("<doc><p><a><br/></a> c</p></doc>", wiki("%a%%br c"));
        // braces without a name are text
        assertEquals("<doc><p>a {b} c</p></doc>", wiki("a {b} c"));
        // markup characters that no rule takes are text
        assertEquals("<doc><p>a_b *c [d</p></doc>", wiki("a_b *c [d"));
        assertEquals("<doc><p><a href=\"u\" t=\"v\">x</a></p></doc>", wiki("%a href='u' t=\"v\"{x}"));
    }

    @Test
    public void attributeLineGoesToNextElement() throws Exception
    {
        // The '.' line makes no p of its own; its attributes land on the p that the next line
        // starts.
        assertEquals("<doc><p id=\"p1\" class=\"c\"><a>x</a></p><p>y</p></doc>",
            wiki(".id='p1' class=\"c\"\n%a{x}\ny"));
    }

    private static String wiki(String text) throws Exception
    {
        // The identity TransformerHandler serializes the reader's events unchanged, so the output
        // shows exactly what the reader produced.
        TransformerHandler h = ((SAXTransformerFactory) TransformerFactory.newInstance())
            .newTransformerHandler();
        h.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        h.setResult(new StreamResult(w));
        XMLReader r = new TestWikiReader();
        r.setContentHandler(h);
        r.parse(new InputSource(new StringReader(text)));
        return w.toString();
    }
}
