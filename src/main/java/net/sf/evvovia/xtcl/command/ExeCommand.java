package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

public class ExeCommand extends AbstractCommand {

    protected String[] cmdarray;
    public void setCmdArray(String[] r) {
        cmdarray=r;
    }

    public int execute(Context c) throws Exception {
        PrintStream out = c.getOut();
        int retCode = 0;
        try {
            // The program writes to this program's output and error streams. waitFor blocks until
            // the process ends, and its exit code becomes this command's code. Any exception, such
            // as a program that cannot be started, gives 1.
            Process p = new ProcessBuilder(cmdarray).inheritIO().start();
            retCode = p.waitFor();
        } catch (Exception e) {
            retCode = 1;
        }
        if (out != null) {
            // Zero and negative exit codes both print OK.
            out.print((retCode <= 0 ? "OK " : "ERR ") + this);
        }
        return retCode;
    }

    public String toString() {
        return "RUN "+listArray(cmdarray);
    }

}
