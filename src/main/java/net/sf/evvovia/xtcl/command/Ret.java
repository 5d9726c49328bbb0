/*
 * Hands values back to the previous context as positional variables: for returns (x, y) it puts
 * x's value under "$1" and y's under "$2". A name without a value passes null. Always returns 0.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

public class Ret extends AbstractCommand {

    protected String[] returns;
    
    public void setReturns(String[] r) {
        returns=r;
    }

    public int execute(Context c) throws Exception {
        Context prev=c.getPrevious();
        for (int i=0; i<returns.length; i++) {
            String k = returns[i];
            Object v = c.get(k);
            prev.put("$"+(i+1),v);
        }
        PrintStream out = c.getOut();
        if (out != null) {
            out.print("OK " + this);
        }
        return 0;
    }

    public String toString() {
        return "RETURN ("+listArray(returns)+")";
    }

}
