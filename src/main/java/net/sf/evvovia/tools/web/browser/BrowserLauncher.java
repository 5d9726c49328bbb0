package net.sf.evvovia.tools.web.browser;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the user's web browser.
 */
public class BrowserLauncher {

  /**
   * Opens url, or a file path as <code>file:</code> URL, with the desktop's
   * browse action, else with <code>xdg-open</code>.
   */
  public static void openURL(String url) throws IOException {
    URI uri = null;
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      // a file path
    }
    if (uri == null || uri.getScheme() == null || uri.getScheme().length() < 2) {
      uri = new File(url).getAbsoluteFile().toURI();
    }
    if (Desktop.isDesktopSupported()
        && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      Desktop.getDesktop().browse(uri);
    } else {
      Runtime.getRuntime().exec(new String[] {"xdg-open", uri.toString()});
    }
  }

}
