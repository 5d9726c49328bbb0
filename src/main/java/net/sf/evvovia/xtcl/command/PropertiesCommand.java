/*
 * Loads Java Properties and stores them under var. The source is the inline body when no file or
 * ref is set, else the File that a "$" ref names in the context, else a file name resolved by
 * context.getFile.
 */
package net.sf.evvovia.xtcl.command;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.sf.evvovia.xtcl.Context;

public class PropertiesCommand extends VarCommand {
  private String body;
  private String fileNameOrRef;
  
  public int execute(Context context) throws Exception {
    Properties props = new Properties();   
    InputStream is = null;
    if (fileNameOrRef == null) {
      is = new ByteArrayInputStream(body.getBytes());
    } else if (fileNameOrRef.startsWith("$")) {
      is = new FileInputStream(context.refToFile(fileNameOrRef));
    } else {
      is = new FileInputStream(context.getFile(fileNameOrRef));
    }
    // A read error gives 1 and leaves var unset; the stream is closed either way, while a failure
    // to open it propagates.
    try {
      props.load(is);
    } catch (IOException ioe) {
      return done(context, 1);
    } finally {
      is.close();
    }
    context.put(var, props);
    return done(context, 0);
  }

  public String getBody() {
    return body;
  }

  public String getFileNameOrRef() {
    return fileNameOrRef;
  }

  public void setBody(String b) {
    body = b;
  }

  public void setFileNameOrRef(String b) {
    fileNameOrRef = b;
  }

  public String toString() {
    return "PROPERTIES "+
        var+" <- "+
        (fileNameOrRef == null ? "{...}" : fileNameOrRef);
  }

}
