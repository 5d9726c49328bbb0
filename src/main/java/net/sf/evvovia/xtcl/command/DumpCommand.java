package net.sf.evvovia.xtcl.command;

/**
 * The base of the DUMP commands; deep also dumps the values.
 */
public class DumpCommand extends AbstractCommand {

    protected boolean deep = false;

    public void setDeep(boolean v) {
        deep = v;
    }

}
