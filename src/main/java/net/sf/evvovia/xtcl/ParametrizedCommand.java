package net.sf.evvovia.xtcl;

import net.sf.evvovia.general.Parametrized;

/**
 * A command that takes parameters, given one by one or as references to
 * properties ($var or file name).
 */
public interface ParametrizedCommand extends Command, Parametrized {

    public void addParameterPropertiesReference(String ref);

}
