package net.sf.evvovia.xtcl.command;

/**
 * A variable command that works on a file (a name or a $reference).
 */
public class FileCommand extends VarCommand {

    protected String fileName;

    public void setFileName(String f) {
        fileName = f;
    }

}
