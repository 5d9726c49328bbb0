/*
 * Creates an empty DOM Document with the context's DocumentBuilder and stores it under var. It
 * prints OK whenever an output stream exists, even outside verbose mode, and returns 0.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;

import net.sf.evvovia.xtcl.Context;

import org.w3c.dom.Document;

public class Doc extends VarCommand {

    public int execute(Context context) throws Exception {
        DocumentBuilder db = context.getDocumentBuilder();
        PrintStream out = context.getOut();
        Document doc  = db.newDocument();
        context.put(var, doc);
        if (out != null) {
            out.print("OK " + this);
        }
        return 0;
    }
    
    public String toString() {
        return "DOCUMENT "+var;
    }

}
