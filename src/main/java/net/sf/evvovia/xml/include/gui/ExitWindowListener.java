package net.sf.evvovia.xml.include.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * An instance of this class is added to a JFrame as WindowListener to
 * exit the program when the window is closed.
 */

final class ExitWindowListener extends WindowAdapter {

  /**
   * Set once by the constructor.
   */
  final Main owner;

  /**
   * Creates an ExitWindowListener which refers to the main instance
   * of the program (owner).
   *
   * @param owner is the <code>Main</code> instance
   */

  ExitWindowListener(Main owner) {
    this.owner = owner;
  }

  /**
   * Exits the program.
   *
   * @param e is the corresponding WindowEvent (will be ignored)
   */

  public void windowClosing(WindowEvent e) {
    // Exits the JVM with status 0, like the Exit button.
    System.exit(0);
  }

}
