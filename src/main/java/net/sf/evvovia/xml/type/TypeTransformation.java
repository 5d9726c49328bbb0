/*
 * Describes a conversion between types: it supplies a new SAX filter for each use, a cost for the
 * path search, and whether it leaves the document unchanged. The two shared identity instances
 * return no filter and differ only in cost.
 */
package net.sf.evvovia.xml.type;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.XMLFilter;

public interface TypeTransformation extends Parametrized {


  public static final TypeTransformation IDENTITY = new TypeTransformation() {
    public XMLFilter newFilter() { 
      return null;
    }
    public double getCosts() {
      return 0.0;
    }

    public boolean isIdentity() {
      return true;
    }
    public void setParameter(String k, Object v) {}
  };

  /**
   * A cost of 0.1 makes each subtype-to-parent hop add to a path's total; for example, one hop
   * plus a cost-1 step totals 1.1.
   */
  public static final TypeTransformation IDENTITY_COSTS_01 = new TypeTransformation() {
    public XMLFilter newFilter() { 
      return null;
    }
    public double getCosts() {
      return 0.1;
    }

    public boolean isIdentity() {
      return true;
    }
    public void setParameter(String k, Object v) {}
  };
  



  public XMLFilter newFilter() throws TypeTransformationException;

  public double getCosts();

  public boolean isIdentity();


}
