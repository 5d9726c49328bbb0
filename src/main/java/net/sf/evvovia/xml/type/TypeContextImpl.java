package net.sf.evvovia.xml.type;

/**
 * A TypeContext held as its path, written as <code>/a/b</code>; the path of
 * ROOT, outside the root element, is empty.
 */
public class TypeContextImpl implements TypeContext {

  public static final TypeContextImpl ROOT = new TypeContextImpl("");

  protected TypeContext parent;
  protected String path;

  /**
   * The context of an element named qName inside parent.
   */
  public TypeContextImpl(TypeContextImpl parent, String qName) {
    this.parent = parent;
    path = parent.path + "/" + qName;
  }

  public TypeContextImpl(String path) {
    this.path = path;
    int slash = path.lastIndexOf('/');
    if (slash >= 0) {
      parent = new TypeContextImpl(path.substring(0, slash));
    }
  }

  public TypeContext getParent() {
    return parent;
  }

  public boolean equals(Object o) {
    return o instanceof TypeContextImpl && path.equals(((TypeContextImpl) o).path);
  }

  public int hashCode() {
    return path.hashCode();
  }

  public String toString() {
    return "TypeContext[" + path + "]";
  }
}
