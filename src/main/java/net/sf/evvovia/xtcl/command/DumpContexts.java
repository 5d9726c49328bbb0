/*
 * Calls dumpAll on the context, with variable contents when deep is set. Nothing happens without
 * an output stream, and the code is always 0.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

public class DumpContexts extends DumpCommand {
    
    public int execute(Context context) throws Exception {
        PrintStream out = context.getOut();
        if(out==null) {
            return 0;
        }
        context.dumpAll(deep);
        return 0;
    }
    
    public String toString() {
        return "DUMP ALL CONTEXTS "+(deep ? "WITH VARIABLE CONTENT" : "");
    }

}
