/*
 * Tests TypeDatabaseImpl and TypeDetectorFilter. Databases are built either in code with
 * fixed-cost transformations or by parsing a types document with read. The tests check which chain
 * of transformations is chosen, how subtypes reach their parents' transformations, and how
 * detection orders the events it holds back. They also check how part-of maps a context inside a
 * type to another type. Both read and detect share one namespace-aware reader factory, newReader.
 */
package net.sf.evvovia.xml.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import net.sf.evvovia.xtcl.filter.DynamicMultiFilterImpl;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * The rules the adaptive include rests on: the search for the cheapest
 * chain of transformations, type detection and the types of contexts.
 */
public class TypeDatabaseTest {

    /**
     * Namespace awareness is needed so that elements reach the handlers with their local names.
     */
    static XMLReader newReader() throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        return spf.newSAXParser().getXMLReader();
    }

    /**
     * TypeDatabaseImpl is itself the SAX content handler, so the database is filled while the
     * types document is parsed.
     */
    static TypeDatabaseImpl read(String types) throws Exception {
        TypeDatabaseImpl tdb = new TypeDatabaseImpl();
        XMLReader r = newReader();
        r.setContentHandler(tdb);
        r.parse(new InputSource(new StringReader(types)));
        return tdb;
    }

    /**
     * Gives a transformation with no filter and fixed costs, so the cost search can be checked
     * without any XSLT.
     */
    static TypeTransformation costing(final double costs) {
        return new TypeTransformation() {
            public org.xml.sax.XMLFilter newFilter() { return null; }
            public double getCosts() { return costs; }
            public boolean isIdentity() { return false; }
            public void setParameter(String k, Object v) {}
        };
    }

    @Test
    public void cheapestChainWhenNoDirectTransformation() throws Exception {
        TypeDatabaseImpl tdb = new TypeDatabaseImpl();
        Type a = new TypeImpl("name", "a"), b = new TypeImpl("name", "b"),
             c = new TypeImpl("name", "c"), d = new TypeImpl("name", "d");
        // Via b the costs sum to 1.0 + 1.0 = 2.0, and via c to 0.5 + 3.0 = 3.5, so the route
        // through b must be chosen.
        TypeTransformation ab = costing(1.0), bd = costing(1.0),
                           ac = costing(0.5), cd = costing(3.0);
        tdb.addTransformation(a, b, Variant.NO_VARIANT, ab);
        tdb.addTransformation(b, d, Variant.NO_VARIANT, bd);
        tdb.addTransformation(a, c, Variant.NO_VARIANT, ac);
        tdb.addTransformation(c, d, Variant.NO_VARIANT, cd);

        // The sequence lists the steps in the order they are applied.
        assertEquals(Arrays.asList(new Object[] {ab, bd}),
                tdb.getTransformationSequence(a, d, Variant.NO_VARIANT));
        TypeTransformation chain = tdb.getTransformation(a, d, Variant.NO_VARIANT);
        // The chain object built for a to d reports 3.0, which is fixed here as its costs.
        assertEquals(3.0, chain.getCosts(), 0.0);
        // a direct transformation is taken as it is
        assertSame(ac, tdb.getTransformation(a, c, Variant.NO_VARIANT));
        // nothing leads back to a, and nothing is known from d
        assertNull(tdb.getTransformation(b, a, Variant.NO_VARIANT));
        // A target that is reached but has no outgoing transformations also gives null rather than
        // an empty chain.
        assertNull(tdb.getTransformation(d, a, Variant.NO_VARIANT));
        // only transformations of the asked variant count
        assertNull(tdb.getTransformation(a, d, new VariantImpl("other")));
    }

    @Test
    public void subtypeReachesItsParentsTransformations() throws Exception {
        // Only article has a transformation to html, so report can reach html only through its
        // subtype-of link.
        TypeDatabaseImpl tdb = read("<types>"
                + "<type by-name='article'><root name='article'/></type>"
                + "<type by-name='report'><root name='report'/><subtype-of by-name='article'/></type>"
                + "<type by-name='html'/>"
                + "<transformation source-name='article' target-name='html'>"
                + "<filter class='org.xml.sax.helpers.XMLFilterImpl'/></transformation>"
                + "</types>");
        Type report = tdb.getType("name:report");
        Type article = tdb.getType("name:article");
        assertEquals(true, report.isDescendantOf(article));
        TypeTransformation tt = tdb.getTransformation(report, tdb.getType("name:html"),
                Variant.NO_VARIANT);
        // the subtype link adds neither a filter nor costs to the chain
        assertEquals(2.0, tt.getCosts(), 0.0);
        // The chain's filter is a DynamicMultiFilterImpl holding just the one configured
        // XMLFilterImpl; the cast fails if another filter class is returned.
        assertEquals(1, ((DynamicMultiFilterImpl) tt.newFilter()).getFilters().size());
    }

    @Test
    public void doctypeBeforeRootElementAndUnknown() throws Exception {
        // Both types fit the first document, one by its root element name and one by its DOCTYPE
        // public id.
        TypeDatabaseImpl tdb = read("<types>"
                + "<type by-name='byroot'><root name='book'/></type>"
                + "<type by-name='bydoctype'><doctype public='-//X//DTD Book//EN'/></type>"
                + "</types>");
        final List events = new ArrayList();
        TypeDetectorFilter tdf = detect(tdb, events,
                "<!DOCTYPE book PUBLIC '-//X//DTD Book//EN' 'book.dtd'><book/>");
        // The DOCTYPE match is taken over the root element match.
        assertSame(tdb.getType("name:bydoctype"), tdf.getType());
        // the held-back start of the document and DOCTYPE come before the root element
        assertEquals(Arrays.asList(new Object[] {
                "startDocument", "startDTD book", "endDTD", "startElement book"}),
                events.subList(0, 4));

        assertSame(tdb.getType("name:byroot"), detect(tdb, events, "<book/>").getType());
        // A root element that no type names gives the UNKNOWN type, not null.
        assertSame(TypeImpl.UNKNOWN, detect(tdb, events, "<magazine/>").getType());

        // an instruction or comment before the root element is held back, one after it is
        // passed on
        detect(tdb, events, "<?before root?><!--c--><book/><?after root?>");
        // Events before the root element arrive only after detection, yet they keep their order,
        // ahead of startElement.
        assertEquals(Arrays.asList(new Object[] {
                "startDocument", "pi before", "comment c", "startElement book", "pi after"}), events);
        detect(tdb, events, "<!DOCTYPE book PUBLIC '-//X//DTD Book//EN' 'book.dtd'><!--d--><book/>");
        // A comment between the DOCTYPE and the root element stays after endDTD.
        assertEquals(Arrays.asList(new Object[] {
                "startDocument", "startDTD book", "endDTD", "comment d", "startElement book"}), events);
    }

    /**
     * Parses doc through a TypeDetectorFilter and records the events it passes on. The list is
     * cleared first, so one list serves every call.
     */
    static TypeDetectorFilter detect(TypeDatabase tdb, final List events, String doc)
            throws Exception {
        events.clear();
        DefaultHandler2 recorder = new DefaultHandler2() {
            public void startDocument() { events.add("startDocument"); }
            public void startDTD(String name, String p, String s) { events.add("startDTD " + name); }
            public void endDTD() { events.add("endDTD"); }
            public void processingInstruction(String t, String d) { events.add("pi " + t); }
            public void comment(char[] ch, int s, int l) { events.add("comment " + new String(ch, s, l)); }
            public void startElement(String u, String l, String q, Attributes a) {
                events.add("startElement " + q);
            }
            // An empty entity stands for book.dtd, so the parse reads no DTD file.
            public InputSource resolveEntity(String n, String p, String b, String s) {
                return new InputSource(new StringReader(""));
            }
        };
        TypeDetectorFilter tdf = new TypeDetectorFilter(newReader());
        tdf.setTypeDatabase(tdb);
        tdf.setContentHandler(recorder);
        // DTD and comment events come only through the lexical-handler property, so the recorder
        // is also set there.
        tdf.setProperty("http://xml.org/sax/properties/lexical-handler", recorder);
        tdf.setEntityResolver(recorder);
        tdf.parse(new InputSource(new StringReader(doc)));
        return tdf;
    }

    @Test
    public void partOfGivesTheTypeOfAContext() throws Exception {
        TypeDatabaseImpl tdb = read("<types>"
                + "<type by-name='article'><root name='article'/></type>"
                + "<type by-name='note'><root name='note'/>"
                + "<part-of by-name='article' context='/article/aside'/></type>"
                + "</types>");
        Type article = tdb.getType("name:article");
        // Contexts are built from the root down: ROOT, then article, then aside, which is
        // /article/aside.
        TypeContextImpl aside = new TypeContextImpl(
                new TypeContextImpl(TypeContextImpl.ROOT, "article"), "aside");
        assertSame(tdb.getType("name:note"), article.getTypeForContext(aside));
        // Only the exact context named in part-of maps to note; the deeper /article/aside/p gives
        // null.
        assertNull(article.getTypeForContext(new TypeContextImpl(aside, "p")));
        assertEquals(TypeContextImpl.ROOT, aside.getParent().getParent());
    }
}
