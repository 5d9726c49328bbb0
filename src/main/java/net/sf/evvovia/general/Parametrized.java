package net.sf.evvovia.general;

/**
 * Something that takes named parameters before it is used, for example a
 * filter, a source or a command.
 */
public interface Parametrized {

    public void setParameter(String k, Object v);

}
