/*
 * Stores value under var, with null stored as the empty string. Prints OK whenever an output
 * stream exists, even outside verbose mode, and returns 0.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

public class Str extends VarCommand {

    protected String value;
    
    public void setValue(String v) {
        value=v;
    }

    public int execute(Context context) throws Exception {
        PrintStream out = context.getOut();
        context.put(var, value==null ? "" : value);
        if (out != null) {
            out.print("OK " + this);
        }
        return 0;
    }
    
    public String toString() {
        return "STRING "+var+"='"+value+"'";
    }

}
