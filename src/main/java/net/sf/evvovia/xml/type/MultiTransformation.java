package net.sf.evvovia.xml.type;

/**
 * A transformation made of transformations that run one after the other.
 */
public interface MultiTransformation extends TypeTransformation
{
	public void addTransformation(TypeTransformation tt);
}
