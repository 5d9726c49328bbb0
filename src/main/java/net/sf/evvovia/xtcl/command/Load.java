/*
 * Parses an XML file into a DOM Document and stores it under var. A file name starting with "$" is
 * looked up as a File in the context; others are resolved by context.getFile.
 */
package net.sf.evvovia.xtcl.command;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;

import net.sf.evvovia.xtcl.Context;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Load is to XML files what Property-Files are to Java Properties.
 */
public class Load extends FileCommand {

    public int execute(Context context) throws Exception {

        DocumentBuilder db = context.getDocumentBuilder();
        PrintStream out = context.getOut();
        try {
            File f = null;
            if (fileName.startsWith("$")) {
                f = context.refToFile(fileName);
            } else {
                f = context.getFile(fileName);
            }
            Document doc = db.parse(f);
            context.put(var, doc);
            if (out != null) {
                out.print("OK " + this);
            }
        } catch (IOException ioe) {
            // Read errors give 1 and parse errors give 2, so callers can tell them apart; var then
            // keeps its earlier value.
            if (out != null) {
                out.print("ERR " + this + ": " + ioe);
            }
            return 1;
        } catch (SAXException se) {
            if (out != null) {
                out.print("ERR " + this + ": " + se);
            }
            return 2;
        }
        return 0;
    }
    
    public String toString() {
        return "LOAD "+var+" <- "+fileName;
    }

}
