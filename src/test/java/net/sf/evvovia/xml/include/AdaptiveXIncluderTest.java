/*
 * Runs the adaptive includer on files written to a temporary folder and on the examples directory,
 * and checks the written output text. include configures an includer in a fixed order (context
 * path, type database, input, output, target), reads the type database and then includes, so every
 * case goes through readTypeDatabase before include. The cases cover text includes, variants,
 * circular and missing includes, the command-line namespace option, STX style sheets, an
 * unloadable filter class and a replaced type detector. assertFails unwraps nested SAXExceptions
 * to check the innermost cause and that its message names the offending resource.
 */
package net.sf.evvovia.xml.include;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import net.sf.evvovia.xml.type.TypeDetectorFilter;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The adaptive XInclude processor on the examples, and the include rules
 * it rests on.
 */
public class AdaptiveXIncluderTest {

    /**
     * Spliced into the root elements of test documents so that their axi:include elements are in
     * the includer's namespace.
     */
    static final String AXI = "xmlns:axi='http://evvovia.sf.net/ns/axi/1.0'";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File write(String name, String text) throws IOException {
        // Overwrites an existing file, which lets a test rewrite types.xml for a second case.
        return Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes("UTF-8")).toFile();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Runs the includer the way its window does: types from typeDatabase,
     * files and style sheets found in dir.
     */
    String include(File dir, String typeDatabase, String input, String target)
            throws Exception {
        File out = new File(tmp.getRoot(), "out.xml");
        AdaptiveXIncluder axi = new AdaptiveXIncluder();
        // Relative names in the type database and the input, such as short.xsl or note.xml, are
        // resolved against dir.
        axi.getContext().setRealPath(dir);
        axi.setTypeDatabaseFileName(typeDatabase);
        axi.setInputFileName(input);
        axi.setOutputFileName(out.getPath());
        // A null target, as in most cases here, asks for no conversion of the whole input
        // document.
        axi.setTargetType(target);
        axi.readTypeDatabase();
        axi.include();
        return read(out);
    }

    @Test
    public void includesAndConvertsTheExampleArticle() throws Exception {
        // Resolved against the working directory, so the test must run from the directory that
        // contains examples.
        File examples = new File("examples").getAbsoluteFile();
        String db = new File(examples, "type-database.xml").getPath();
        String article = include(examples, db, "article.xml", null);
        // converted into a section where the article has the note, kept where
        // a note is part of an article
        assertTrue(article, article.indexOf("<section><title>Remember</title>"
                + "<para>Types are detected by their root element.</para></section>") > 0);
        assertTrue(article, article.matches("(?s).*<aside>\\s*<note>\\s*<heading>Remember.*"));

        // two transformations, note to article to html
        String html = include(examples, db, "note.xml", "name:html");
        assertTrue(html, html.matches("(?s)<html>.*<title>Example article</title>.*<h1>Remember</h1>.*"));
    }

    @Test
    public void mainAppliesTheNamespaceOption() throws Exception {
        write("types.xml", "<types><type by-name='doc'><root name='doc'/></type></types>");
        write("doc.xml", "<doc xmlns:x='urn:x'><x:include href='part.xml'/></doc>");
        write("part.xml", "<part xmlns:x='urn:x'>one <x:include href='more.xml'/></part>");
        write("more.xml", "<more>two</more>");
        File out = new File(tmp.getRoot(), "out.xml");
        // "-n urn:x" makes x:include the include element; more inside part in the output shows
        // that the include nested in an included file was also resolved.
        AdaptiveXIncluder.main(new String[] {"-d", new File(tmp.getRoot(), "types.xml").getPath(),
                "-n", "urn:x", new File(tmp.getRoot(), "doc.xml").getPath(), out.getPath()});
        assertTrue(read(out), read(out).endsWith(">one <more>two</more></part></doc>"));
    }

    @Test
    public void includeRules() throws Exception {
        write("types.xml", "<types><type by-name='doc'><root name='doc'/></type>"
                + "<type by-name='note'><root name='note'/></type>"
                + "<transformation source-name='note' target-name='doc' variant='short'>"
                + "<style href='short.xsl'/></transformation></types>");
        write("short.xsl", "<xsl:stylesheet version='2.0' "
                + "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='note'><short/></xsl:template></xsl:stylesheet>");
        write("note.xml", "<note>long text</note>");
        write("text.txt", "plain <text>");
        String db = new File(tmp.getRoot(), "types.xml").getPath();

        // The first include is read as text, so its angle brackets come out escaped; the second
        // picks the short transformation by its variant, the third has no variant and stays as it
        // is.
        write("doc.xml", "<doc " + AXI + "><axi:include href='text.txt' parse='text'/>"
                + "<axi:include href='note.xml' variant='short'/>"
                + "<axi:include href='note.xml'/></doc>");
        // text as text; the variant picks the transformation; without the
        // variant there is none
        assertTrue(include(tmp.getRoot(), db, "doc.xml", null).endsWith(
                "<doc>plain &lt;text&gt;<short/><note>long text</note></doc>"));

        write("a.xml", "<doc " + AXI + "><axi:include href='b.xml'/></doc>");
        write("b.xml", "<doc " + AXI + "><axi:include href='a.xml'/></doc>");
        // a.xml includes b.xml, which includes a.xml again; the loop must be reported with a
        // message naming a.xml.
        assertFails(db, "a.xml", CircularIncludeException.class, "a.xml");

        write("c.xml", "<doc " + AXI + "><axi:include href='missing.xml'/></doc>");
        assertFails(db, "c.xml", UnavailableResourceException.class, "missing.xml");
    }

    @Test
    public void stxStylesAndStepsThatCannotBeMade() throws Exception {
        // The upper type has no root element, so it can only be reached by transformation, here by
        // the STX style sheet marked type stx.
        write("types.xml", "<types><type by-name='letter'><root name='letter'/></type>"
                + "<type by-name='upper'/>"
                + "<transformation source-name='letter' target-name='upper'>"
                + "<style href='up.stx' type='stx'/></transformation></types>");
        write("up.stx", "<stx:transform version='1.0' pass-through='all' "
                + "xmlns:stx='http://stx.sourceforge.net/2002/ns'>"
                + "<stx:template match='letter'><upper><stx:process-children/></upper>"
                + "</stx:template></stx:transform>");
        write("letter.xml", "<letter><p>x</p></letter>");
        String db = new File(tmp.getRoot(), "types.xml").getPath();
        assertTrue(include(tmp.getRoot(), db, "letter.xml", "name:upper").endsWith(
                "<upper><p>x</p></upper>"));

        // a step that cannot be made fails the type database
        write("types.xml", "<types><type by-name='letter'><root name='letter'/></type>"
                + "<type by-name='upper'/>"
                + "<transformation source-name='letter' target-name='upper'>"
                + "<filter class='org.xml.sax.helpers.XMLFilterImpl'/>"
                + "<filter class='no.such.Filter'/></transformation></types>");
        // The loadable filter before the missing class does not help: the unloadable step fails
        // the read of the whole type database.
        assertFails(db, "letter.xml", ClassNotFoundException.class, "such.Filter");
    }

    @Test
    public void replacedDetectorReadsTheDocument() throws Exception {
        write("types.xml", "<types><type by-name='doc'><root name='doc'/></type></types>");
        write("doc.xml", "<doc/>");
        AdaptiveXIncluder axi = new AdaptiveXIncluder();
        axi.setTypeDatabaseFileName(new File(tmp.getRoot(), "types.xml").getPath());
        axi.readTypeDatabase();
        // Built apart from the includer's own detector, so that the assertion below shows the
        // filter uses the detector it was given.
        TypeDetectorFilter tdf = new TypeDetectorFilter(XMLReaderFactory.createXMLReader());
        tdf.setTypeDatabase(axi.getTypeDatabase());
        AdaptiveXIncludeFilter f = new AdaptiveXIncludeFilter(XMLReaderFactory.createXMLReader());
        f.setTypeDetectorFilter(tdf);
        f.setContentHandler(new DefaultHandler());
        f.parse(new File(tmp.getRoot(), "doc.xml").getPath());
        // The source type is known only if the replaced detector saw the root element of doc.xml
        // during the parse.
        assertEquals(axi.getTypeDatabase().getType("name:doc"), f.getSourceType());
    }

    void assertFails(String db, String input, Class exception, String name) throws Exception {
        try {
            include(tmp.getRoot(), db, input, null);
            fail(input + " included");
        } catch (SAXException se) {
            Exception e = se;
            // Follows getException down to the first cause that is no SAXException or has no
            // cause; a SAXException holding a SAXException holding a ClassNotFoundException yields
            // the ClassNotFoundException.
            while (e instanceof SAXException && ((SAXException) e).getException() != null) {
                e = ((SAXException) e).getException();
            }
            assertEquals(exception, e.getClass());
            // The test is > 0, not >= 0, so the name must come after at least one other character
            // of the message.
            assertTrue(e.getMessage(), e.getMessage().indexOf(name) > 0);
        }
    }
}
