/*
 * Tests the xtcl interpreter. runsAScript writes input files and a script into a temporary folder
 * and runs it through Main.run, then checks the files it leaves and the arguments the JAVA command
 * passed. The other tests compile script text into a fresh Context with run and read variables
 * back. They cover how contexts inherit values, how TEMPLATE and DO substitute %name% parameters
 * and return $1, that the first failing command stops a script with its code, and which lines the
 * compiler rejects.
 */
package net.sf.evvovia.xtcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script interpreter: a script run by Main, and the rules of the
 * compiler and the contexts.
 */
public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The arguments of the last run, for the JAVA command.
     */
    static String[] echoed;

    /**
     * Target of the script's JAVA command. The static echoed can be checked only because main runs
     * in this JVM with this class.
     */
    public static class Echo {
        public static void main(String[] args) {
            echoed = args;
        }
    }

    File write(String name, String text) throws IOException {
        return Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes("UTF-8")).toFile();
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8");
    }

    @Test(timeout = 60000)
    public void runsAScript() throws Exception {
        // The trailing slash lets file names be appended directly in the script text.
        String d = tmp.getRoot().getPath() + "/";
        write("in.xml", "<list><item>a</item><item>b</item></list>");
        write("count.xsl", "<xsl:stylesheet version='2.0' "
                + "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><count>"
                + "<xsl:value-of select='count(//item)'/></count></xsl:template></xsl:stylesheet>");
        write("text.txt", "first %b{bold} line\n");
        write("script.xtcl", "# a script using most commands\n"
                + "FILE $in " + d + "in.xml\n"
                + "LOAD $doc $in\n"
                + "DOCUMENT $copy\n"
                + "MYMULTIFILTER $multi\n"
                + "CHAIN $doc $multi $copy\n"
                + "CHAIN $copy " + d + "count.xsl " + d + "count.xml\n"
                + "PROPERTIES $p\n"
                + "name=copy\n"
                + "END\n"
                + "TEMPLATE $t\n"
                + "FILE $out " + d + "%name%.xml\n"
                + "RETURN $out\n"
                + "END\n"
                + "DO $t $p\n"
                + "SAVE $copy $1\n"
                + "SAXSOURCE $wiki net.sf.evvovia.xml.wiki.TestWikiReader " + d + "text.txt\n"
                + "CHAIN $wiki " + d + "wiki.xml\n"
                + "RUN true\n"
                // more output than a pipe holds
                + "RUN sh -c 'head -c 100000 /dev/zero | tr \"\\\\0\" \" \" 1>&2'\n"
                + "JAVA net.sf.evvovia.xtcl.MainTest$Echo 'one arg' two\n"
                + "DUMP ALL CONTEXTS DEEP\n"
                + "STRING $gone\n"
                + "REMOVE $gone\n");
        assertEquals(0, Main.run(new String[] {"-v", d + "script.xtcl"}));
        assertTrue(read("count.xml").endsWith("<count>2</count>"));
        // copy.xml comes from the template: %name% becomes copy, $out is returned as $1, and SAVE
        // writes $copy there.
        assertTrue(read("copy.xml").endsWith("<list><item>a</item><item>b</item></list>"));
        assertTrue(read("wiki.xml").endsWith("<doc><p>first <b>bold</b> line</p></doc>"));
        assertEquals(Arrays.asList(new String[] {"one arg", "two"}), Arrays.asList(echoed));

        // the first failing script gives the exit code
        write("fails.xtcl", "REMOVE $nothing\n");
        // Main.run gives 1 although the first script succeeds, since the second one fails.
        assertEquals(1, Main.run(new String[] {d + "script.xtcl", d + "fails.xtcl"}));
    }

    /**
     * Compiles with the context's own compiler, which must be a CompilerBase for compile(String).
     * It stores the return code under $code so that tests can read it.
     */
    static Context run(String script) throws Exception {
        Context c = new Context();
        c.put("$code", Integer.valueOf(((CompilerBase) c.getCompiler()).compile(script).execute(c)));
        return c;
    }

    @Test
    public void contextsAndTemplates() throws Exception {
        Context top = new Context();
        top.put("$a", "x");
        Context below = new Context(top);
        below.put("$b", "y");
        assertEquals("x", below.get("$a"));
        assertNull(top.get("$b"));

        // parameters are put in, unset ones removed, the value returned to
        // the caller; the body ends at END
        Context c = run("TEMPLATE $t\n"
                + "STRING $s '%a%-%b%-%a%'\n"
                + "RETURN $s\n"
                + "end\n"
                + "DO $t a=1\n"
                + "STRING $after \"it's done\"\n");
        // a=1 fills both %a%, and the unset b leaves empty text, giving 1--1.
        assertEquals("1--1", c.get("$1"));
        assertEquals("it's done", c.get("$after"));
        // $s was set inside the template and is not visible to the caller.
        assertNull(c.get("$s"));
        c = run("TEMPLATE $t\nSTRING $s '%a%'\nRETURN $s\nEND\nDO $t a=C:\\dir\\$x\n");
        // Backslashes and $ in a parameter value are kept as they are.
        assertEquals("C:\\dir\\$x", c.get("$1"));

        // the first failing command ends the script with its code
        c = run("STRING $x\nREMOVE $x $y\nSTRING $z z\n");
        assertEquals(Integer.valueOf(1), c.get("$code"));
        // REMOVE with two names failed with code 1, so STRING $z never ran.
        assertNull(c.get("$z"));
    }

    @Test
    public void compilerRefusesBadLines() throws Exception {
        // An unknown command, an extra argument, an unclosed quote and a TEMPLATE without END must
        // each throw.
        String[] bad = {"NOSUCH $x", "DOCUMENT $d extra", "STRING $s 'open", "TEMPLATE $t\nRETURN $t\n"};
        for (int i = 0; i < bad.length; i++) {
            try {
                run(bad[i]);
                fail("compiled: " + bad[i]);
            } catch (Exception e) {
                // The exception must carry a message that explains the rejection.
                assertTrue(e.getMessage(), e.getMessage().length() > 0);
            }
        }
    }
}
