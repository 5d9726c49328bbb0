/*
 * Calls the static main(String[]) of the named class inside this JVM, passing args. Any failure,
 * including an exception thrown by main itself, prints a stack trace and gives 1; otherwise the
 * code is 0.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;
import java.lang.reflect.Method;

import net.sf.evvovia.xtcl.Context;

public class JavaCommand extends AbstractCommand {

    protected String className;
    public void setClassName(String r) {
        className=r;
    }

    protected String[] args;
    public void setArgs(String[] r) {
        args=r;
    }

    public int execute(Context c) throws Exception {
        PrintStream out = c.getOut();
        int retCode = 0;
        try {
            Class toBeExecuted = Class.forName(className);
            Method main = toBeExecuted.getMethod(
                    "main", String[].class);
            // Wrapped in Object[] so that the whole array is the single argument of main.
            main.invoke(null, new Object[] { args });
        } catch (Exception e) {
            e.printStackTrace();
            retCode = 1;
        }
        if (out != null) {
            out.print((retCode <= 0 ? "OK " : "ERR ") + this);
        }
        return retCode;
    }

    public String toString() {
        return "JAVA "+className+"("+listArray(args)+")";
    }

}
