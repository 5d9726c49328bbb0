/*
 * Loads stylesheets and documents named with the "java:" scheme as class-path resources, and
 * passes all other references to the XML catalog resolver it extends. resolve asks isJavaURI which
 * path to take. The java path builds a resource name from href and base, drops any "#" fragment
 * and the scheme, and opens the resource through this class's class loader.
 */
package net.sf.evvovia.xml.resolver;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;

public class JavaResolver extends CatalogResolver
{
    /**
     * The scheme is five characters long; that length keeps the scheme when a relative href is
     * joined and cuts it off before the class-path lookup.
     */
    private static final String JAVA_PREFIX = "java:";
    
    private Log log;
    
    public JavaResolver()
    {
        super();
        log = LogFactory.getLog(JavaResolver.class);
    }
    
    public JavaResolver(boolean privateCatalog)
    {
      super(privateCatalog);
      log = LogFactory.getLog(JavaResolver.class);
    }
    
    public JavaResolver(CatalogManager catalog)
    {
      super(catalog);
      log = LogFactory.getLog(JavaResolver.class);
    }
    
    public String getResolvedEntity(String publicId, String systemId)
    {
      return super.getResolvedEntity(publicId, systemId);
    }
    
    public Source resolve(String href, String base)
        throws TransformerException
    {
        
      // A "java:" base alone is enough to take this path. A relative href names a resource beside
      // the base's, e.g. "c.xsl" against "java:a/b.xsl" gives "java:a/c.xsl".
      if(isJavaURI(href, base))
      {
        int hashPos = -1;
        // With no '/' in base, max picks 4, so only the scheme is kept: "c.xsl" against
        // "java:b.xsl" gives "java:c.xsl".
        String resourceName = href.startsWith(JAVA_PREFIX) ? href
          : base.substring(0, Math.max(base.lastIndexOf('/'), JAVA_PREFIX.length() - 1) + 1) + href;
        String resourceRemainder = null;
        // Everything from the first "#" on is cut off, so "java:a/c.xsl#part" loads "a/c.xsl".
        if((hashPos = resourceName.indexOf("#")) >= 0)
        {
          resourceRemainder = resourceName.substring(hashPos + 1);
          resourceName = resourceName.substring(0, hashPos);
        }
        resourceName = resourceName.substring(JAVA_PREFIX.length());
        return new StreamSource(JavaResolver.class.getClassLoader().getResourceAsStream(resourceName));
      }
      else
      {
        // Catalog path; each result is logged at debug level with its system id.
        Source src = super.resolve(href, base);
        log.debug(
            "CatalogResolver resolved href=" + href + " " +
            "base=" + base + " to " +
            "systemId=" + src.getSystemId());
        return src;
      }
    }
    
    protected boolean isJavaURI(String href, String base)
    {
      // A null base does not count as java, so href alone can select the java path.
      if(!((base != null && base.startsWith(JAVA_PREFIX)) || href.startsWith(JAVA_PREFIX)))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    
}
