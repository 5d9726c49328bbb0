/*
 * Writes a context value to a file: var is turned into a Source by refToSource and sent through
 * the context's empty transformer into a StreamResult. The target is a "$" ref looked up as a
 * File, or a file name for context.getFile.
 */
package net.sf.evvovia.xtcl.command;

import java.io.File;
import java.io.PrintStream;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import net.sf.evvovia.xtcl.Context;

public class Save extends FileCommand {

    public int execute(Context context) throws Exception {

        Transformer empty = context.getEmptyTransformer();
        PrintStream out = context.getOut();
        try {
            File f = null;
            if (fileName.startsWith("$")) {
                f = context.refToFile(fileName);
            } else {
                f = context.getFile(fileName);
            }
            Source source = context.refToSource(var);
            empty.transform(source, new StreamResult(f));
            if (out != null) {
                out.print("OK " + this);
            }
        } catch (TransformerException te) {
            // A TransformerException gives 1 with its message; other exceptions propagate.
            if (out != null) {
                out.print("ERR " + this + ": " + te);
            }
            return 1;
        }
        return 0;
    }

    public String toString() {
        return "SAVE "+var+" -> "+fileName;
    }

}
