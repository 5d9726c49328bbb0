/*
 * Checks that JavaResolver turns java: hrefs into class-path resources, once through a
 * TransformerFactory whose inline stylesheet includes greeting.xsl and must then produce the
 * greeting, and once by calling resolve directly.
 */
package net.sf.evvovia.xml.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class JavaResolverTest
{
    private static final String XSL =
        "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:include href='java:net/sf/evvovia/xml/resolver/greeting.xsl'/>"
        + "<xsl:template match='/'><out><xsl:call-template name='greet'/></out></xsl:template>"
        + "</xsl:stylesheet>";

    @Test
    public void includesStyleSheetFromClassPath() throws Exception
    {
        TransformerFactory f = TransformerFactory.newInstance();
        f.setURIResolver(new JavaResolver());
        Transformer t = f.newTransformer(new StreamSource(new StringReader(XSL)));
        // Without the XML declaration the output string holds only the result element, so it can
        // be compared whole.
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        // The include is resolved while the stylesheet is compiled at the line above, so by now
        // the greet template is part of the transformer.
        t.transform(new StreamSource(new StringReader("<in name='world'/>")), new StreamResult(w));
        assertEquals("<out>Hello world</out>", w.toString());
    }

    @Test
    public void relativeHrefAndNoBase() throws Exception
    {
        JavaResolver r = new JavaResolver();
        // a relative href names a resource beside its java: base
        assertNotNull(((StreamSource) r.resolve("greeting.xsl",
            "java:net/sf/evvovia/xml/resolver/main.xsl")).getInputStream());
        // With a null base the href must carry the whole resource path after java:.
        assertNotNull(((StreamSource) r.resolve("java:net/sf/evvovia/xml/resolver/greeting.xsl",
            null)).getInputStream());
    }
}
