/*
 * Stores under var the File that context.getFile makes of fileName, without opening or checking
 * it. Prints OK whenever output exists and returns 0.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

public class Fil extends FileCommand {

    public int execute(Context context) throws Exception {
        PrintStream out = context.getOut();
        context.put(var, context.getFile(fileName));
        if (out != null) {
            out.print("OK " + this);
        }
        return 0;
    }
    
    public String toString() {
        return "FILE "+var+"="+fileName;
    }

}
