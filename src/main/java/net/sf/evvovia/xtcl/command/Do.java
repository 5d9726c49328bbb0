/*
 * Expands and runs a template. A name starting with "@" names a script file that is compiled as it
 * is; any other name is a context template whose %name% placeholders are filled from the
 * parameters before compiling. Parameters from property refs are loaded first, the code of
 * context.execute becomes this command's code, and a missing name gives 1.
 */
package net.sf.evvovia.xtcl.command;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.evvovia.xtcl.Command;
import net.sf.evvovia.xtcl.Compiler;
import net.sf.evvovia.xtcl.CompilerBase;
import net.sf.evvovia.xtcl.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Do extends AbstractParametrizedVarCommand {

  private static Log log = LogFactory.getLog(Do.class);

  private String templateName;
  
  private Map params = new HashMap(); 
  
  private Pattern varPattern = Pattern.compile("\\%([^\\%]*)\\%");

  public String getTemplateName() {
    return templateName;
  }

  public int execute(Context context) throws Exception {

    propertiesToParameters(context);
    
    Command c = null;

    Compiler compiler = context.getCompiler();
    Template template = null;
    if (templateName == null) {
      return done(context, 1);	
    }
    if (templateName.startsWith("@")) {
      c = ((CompilerBase)compiler).compile(context.getFile(templateName.substring(1)));
    } else {
      template = context.refToTemplate(templateName);
      String body = template.getBody();
      String finished = removeNonsubstituted(substitute(body));	
      c = compiler.compile(finished);
    }

    return done(context, context.execute(c));
  }

  /**
   * Fills each %name% that has a parameter; the others stay, since unmatched text is copied by the
   * next append. With who=Bob, "Hi %who% %x%" becomes "Hi Bob %x%".
   */
  protected String substitute(String body) {
    Matcher m = varPattern.matcher(body);
    StringBuffer replaced = new StringBuffer(); 
    while (m.find()) {
      String paramName = m.group(1);
      String paramValue = (String)params.get(paramName);
      if (paramValue != null) {
        // appendReplacement treats '$' and '\' as special, so they are escaped. For example "a$b"
        // becomes "a\$b".
        paramValue = Matcher.quoteReplacement(paramValue);
        m.appendReplacement(replaced, paramValue);
      }
    }
    m.appendTail(replaced);
    return replaced.toString();
  }

  /**
   * Drops the placeholders that substitute left, if their names use only word characters, dots or
   * hyphens: "Hi Bob %x%" becomes "Hi Bob ".
   */
  protected String removeNonsubstituted(String body) {
    return body.replaceAll("\\%([\\w\\.\\-]+)\\%", "");
  }

  public void setParameter(String k, Object v) {
    params.put(k,v);
  }

  public void setTemplateName(String p) {
    templateName = p;
  }

  public String toString() {
    return "DO-TEMPLATE "+templateName+" {"+listMap(params)+"}";
  }

}
