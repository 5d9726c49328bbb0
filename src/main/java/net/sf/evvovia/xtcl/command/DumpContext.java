/*
 * Makes the context dump itself, with variable contents when deep is set. Nothing happens without
 * an output stream, and the code is always 0.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

public class DumpContext extends DumpCommand {
    
    public int execute(Context context) throws Exception {
        PrintStream out = context.getOut();
        if(out==null) {
            return 0;
        }
        context.dump(deep);
        return 0;
    }
    
    public String toString() {
        return "DUMP CONTEXT "+(deep ? "WITH VARIABLE CONTENT" : "");
    }

}
