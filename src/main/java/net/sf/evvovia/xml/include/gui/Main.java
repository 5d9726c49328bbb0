package net.sf.evvovia.xml.include.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.sf.evvovia.tools.web.browser.BrowserLauncher;
import net.sf.evvovia.xml.include.AdaptiveXIncluder;
import net.sf.evvovia.xml.type.TypeDatabase;

/**
 * This class implements a JFrame for the <code>AdaptiveXIncluder</code>
 * class. It offers a convenient way to access all features of the
 * Adaptive XML Includer.
 */

public class Main extends JFrame {

  /**
   * Fixed serialization id, so serialized frames stay compatible as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = 6829513052282958160L;

  /**
   * Shown in the window title.
   */
  public static final String VERSION = "1.2";

  /**
   * A JTextField (GUI element) for setting the name of the input file
   */
  protected JTextField textInputFile;
  /**
   * A JTextField (GUI element) for setting the name of the output file
   */
  protected JTextField textOutputFile;
  /**
   * A JTextField (GUI element) for setting the name of the type database
   * file.
   */
  protected JTextField textTypeDatabase;
  /**
   * A JTextArea (GUI element) for displaying message.
   */
  protected JTextArea textArea;
  /**
   * A JCheckBox (GUI element) for setting the option "verbose".
   */
  protected JCheckBox verbose;
  /**
   * A JComboBox (GUI element) for setting the target type.
   */
  protected JComboBox comboTargetType;

  /**
   * The main instance of the <code>AdaptiveXIncluder</code>
   */
  protected AdaptiveXIncluder axi;

  /**
   * This is the main function (starting point) of the program.
   *
   * @param args are the program arguments
   */

  public static void main(String[] args) {
    // The constructor loads the stored preferences and builds every component; the frame is shown
    // only afterwards.
    Main main = new Main();
    main.setVisible(true);
  }

  /**
   * This is the constructor of the GUI. It creates the single GUI
   * components and puts them together. The stored preferences are
   * loaded into the underlying <code>AdaptiveXIncluder</code> instance.
   */

  public Main() {
    try {
      // Messages from the includer are appended to the console area, one per line.
      axi =
        new AdaptiveXIncluder() {
          public void message(String m) {
            textArea.append(m + "\n");
          }
        };
      // Must run before the fields are built, since they take their initial text from the
      // includer's getters.
      reloadPreferences(axi);
      setTitle("Adaptive XML Includer GUI v" + VERSION);
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      // add checkboxes
      JPanel chbPanel = new JPanel();
      chbPanel.setLayout(new BoxLayout(chbPanel, BoxLayout.X_AXIS));
      verbose = new JCheckBox("Verbose");
      verbose.setSelected(axi.isVerbose());
      verbose.setEnabled(true);
      verbose.setAlignmentX(RIGHT_ALIGNMENT);
      verbose.setToolTipText("Set verbose processing.");
      chbPanel.add(verbose);
      panel.add(chbPanel);
      // add type database
      JPanel tdbPanel = new JPanel();
      tdbPanel.setLayout(new BoxLayout(tdbPanel, BoxLayout.X_AXIS));
      JLabel labelTypeDatabase = new JLabel("Type database");
      textTypeDatabase = new JTextField(axi.getTypeDatabaseFileName());
      labelTypeDatabase.setLabelFor(textTypeDatabase);
      JButton browseTypeDatabase = new JButton("Browse");
      browseTypeDatabase.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            File f = selectFile(textTypeDatabase.getText());
            if (f != null) {
              try {
                // Canonical form removes relative parts such as ".." before the path goes into the
                // field; failure to resolve it is reported as a missing file.
                textTypeDatabase.setText(f.getCanonicalPath());
              } catch (IOException ioe) {
                error("File " + f + " not found");
              }
            }
          }
        }
      );
      JButton newTDBButton = new JButton("Clear");
      newTDBButton.setToolTipText("Clear the TypeDatabase.");
      newTDBButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (verbose.isSelected()) {
              textArea.append("Clearing type database\n");
            }
            axi.clearTypeDatabase();
            // Refreshes the combo box so types from the cleared database are no longer offered.
            putTargetTypes();
          }
        }
      );
      JButton readTDBButton = new JButton("Read");
      readTDBButton.setToolTipText("Read the TypeDatabase.");
      readTDBButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try {
              // The typed path is set first, so Read uses the field's content rather than the
              // stored file name.
              axi.setTypeDatabaseFileName(textTypeDatabase.getText());
              axi.readTypeDatabase();
              putTargetTypes();
              if (verbose.isSelected()) {
                textArea.append(
                  "Type Database read from " + textTypeDatabase.getText() + ".\n"
                );
              }
            } catch (Exception ex) {
              error("Cannot read type database", ex);
            }
          }
        }
      );
      tdbPanel.add(labelTypeDatabase);
      tdbPanel.add(textTypeDatabase);
      tdbPanel.add(browseTypeDatabase);
      tdbPanel.add(readTDBButton);
      tdbPanel.add(newTDBButton);
      panel.add(tdbPanel);
      // add input file
      JPanel ifPanel = new JPanel();
      ifPanel.setLayout(new BoxLayout(ifPanel, BoxLayout.X_AXIS));
      JLabel labelInputFile = new JLabel("Input file");
      textInputFile = new JTextField(axi.getInputFileName());
      labelInputFile.setLabelFor(textInputFile);
      JButton browseInputFile = new JButton("Browse");
      browseInputFile.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            File f = selectFile(textInputFile.getText());
            if (f != null) {
              try {
                textInputFile.setText(f.getCanonicalPath());
              } catch (IOException ioe) {
                error("File " + f + " not found");
              }
            }
          }
        }
      );
      JButton showInButton = new JButton("Show");
      showInButton.setToolTipText("Show the input file in browser.");
      showInButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            String url = textInputFile.getText();
            try {
              // The field text is passed unchanged as the URL.
              BrowserLauncher.openURL(url);
            } catch (Exception ex) {
              error("Cannot show input file in browser", ex);
            }
          }
        }
      );
      ifPanel.add(labelInputFile);
      ifPanel.add(textInputFile);
      ifPanel.add(browseInputFile);
      ifPanel.add(showInButton);
      panel.add(ifPanel);
      // add target type
      JPanel ttPanel = new JPanel();
      ttPanel.setLayout(new BoxLayout(ttPanel, BoxLayout.X_AXIS));
      JLabel labelTargetType = new JLabel("Target type");
      comboTargetType = new JComboBox();
      labelTargetType.setLabelFor(comboTargetType);
      // Editable, so a target type not present in the database can be typed in; getTargetType then
      // returns that text.
      comboTargetType.setEditable(true);
      // Needs comboTargetType to exist, since it clears and refills it; with no database loaded
      // the box stays empty.
      putTargetTypes();
      ttPanel.add(labelTargetType);
      ttPanel.add(comboTargetType);
      panel.add(ttPanel);
      // add output file
      JPanel ofPanel = new JPanel();
      ofPanel.setLayout(new BoxLayout(ofPanel, BoxLayout.X_AXIS));
      JLabel labelOutputFile = new JLabel("Output file");
      textOutputFile = new JTextField(axi.getOutputFileName());
      labelOutputFile.setLabelFor(textOutputFile);
      JButton browseOutputFile = new JButton("Browse");
      browseOutputFile.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            File f = selectFile(textOutputFile.getText());
            if (f != null) {
              try {
                textOutputFile.setText(f.getCanonicalPath());
              } catch (IOException ioe) {
                error("File " + f + " not found");
              }
            }
          }
        }
      );
      JButton showOutButton = new JButton("Show");
      showOutButton.setToolTipText("Show the output file in browser.");
      showOutButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            String url = textOutputFile.getText();
            try {
              BrowserLauncher.openURL(url);
            } catch (Exception ex) {
              error("Cannot show output file in browser", ex);
            }
          }
        }
      );
      ofPanel.add(labelOutputFile);
      ofPanel.add(textOutputFile);
      ofPanel.add(browseOutputFile);
      ofPanel.add(showOutButton);
      panel.add(ofPanel);
      // add console
      JPanel consolePanel = new JPanel();
      // Read-only console of 10 rows by 40 columns, shared by the includer's messages and the
      // status lines.
      textArea = new JTextArea(10, 40);
      textArea.setEditable(false);
      JScrollPane scrollPane =
        new JScrollPane(
          textArea,
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS
        );
      consolePanel.add(scrollPane);
      panel.add(consolePanel);
      // buttons
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      JButton processButton = new JButton("Process");
      processButton.setToolTipText("Process the inclusions.");
      processButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            doAdaptiveInclusion();
          }
        }
      );
      buttonPanel.add(processButton);
      JButton clearButton = new JButton("Clear console");
      clearButton.setToolTipText("Clear the console.");
      clearButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            textArea.setText("");
            textArea.repaint();
          }
        }
      );
      buttonPanel.add(clearButton);
      JButton exitButton = new JButton("Exit");
      exitButton.setToolTipText("Exit the program.");
      exitButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Ends the JVM with status 0, the same as closing the window.
            System.exit(0);
          }
        }
      );
      buttonPanel.add(exitButton);
      panel.add(buttonPanel);
      // Closing the window exits the program instead of only hiding the frame.
      addWindowListener(new ExitWindowListener(this));
      getContentPane().add(panel);
      // Sizes the frame to the preferred sizes of its components.
      pack();
    } catch (Exception e) {
      // Any failure while building the frame is reported as a dialog showing the exception text.
      error(e.toString());
    }
  }

  /**
   * This reloads all <code>Type</code>s from the underlying TypeDatabase
   * instance and puts them into the <code>comboTargetType</code>
   * selection.
   */

  protected void putTargetTypes() {
    // Emptied first, so repeated reads do not duplicate entries.
    comboTargetType.removeAllItems();
    TypeDatabase tdb = axi.getTypeDatabase();
    if (tdb != null) {
      Iterator iterator = tdb.getTypesIterator();
      while (iterator.hasNext()) {
        net.sf.evvovia.xml.type.Type t = (net.sf.evvovia.xml.type.Type) iterator.next();
        comboTargetType.addItem(typeString(t));
      }
    }
    comboTargetType.repaint();
  }

  /**
   * Puts up a JFileChooser and returns the selected file (or
   * <code>null</code> if no file was selected).
   * 
   * @param fn is the filename of the currently selected file
   * @return the newly selected file or <code>null</code> if no file
   *  was selected
   */

  protected File selectFile(String fn) {
    JFileChooser chooser = null;
    if (fn == null) {
      chooser = new JFileChooser();
    } else {
      // The chooser opens in the directory of the current file. For an empty name the parent is
      // null, so the default directory is used.
      chooser = new JFileChooser(new File(fn).getParentFile());
    }
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int retval = chooser.showDialog(this, null);
    if (retval == JFileChooser.APPROVE_OPTION) {
      return chooser.getSelectedFile();
    }
    return null;
  }

  /**
   * Shows a JOptionPane with a specific error message and title.
   * 
   * @param message the error message
   * @param e the exception causing the failure
   */

  protected void error(String message, Exception e) {
    // The exception message is the dialog body and the given text is its title.
    JOptionPane.showMessageDialog(
      this,
      e.getMessage(),
      message,
      JOptionPane.INFORMATION_MESSAGE
    );
  }

  /**
   * Shows a JOptionPane with a specific error message and title.
   * 
   * @param message the error message
   */

  protected void error(String message) {
    // The same text serves as both body and title.
    JOptionPane.showMessageDialog(
      this,
      message,
      message,
      JOptionPane.INFORMATION_MESSAGE
    );
  }

  /**
   * Transfers the GUI values to the <code>AdaptiveXIncluder</code>,
   * stores them as preferences and runs the inclusion.
   */

  public void doAdaptiveInclusion() {
    try {
      // All fields are copied into the includer before storing, so the saved preferences match
      // this run's input.
      axi.setVerbose(verbose.isSelected());
      axi.setInputFileName(textInputFile.getText());
      axi.setOutputFileName(textOutputFile.getText());
      axi.setTypeDatabaseFileName(textTypeDatabase.getText());
      axi.setTargetType(getTargetType());
      // A BackingStoreException here aborts the run before inclusion and ends up on the console.
      storePreferences(axi);
      if (verbose.isSelected()) {
        textArea.append("Starting include...\n");
      }
      // A database already loaded, for example by Read, is reused. The type database field is only
      // read when none is loaded.
      if (axi.getTypeDatabase() == null) {
        axi.readTypeDatabase();
      }
      axi.include();
      if (verbose.isSelected()) {
        textArea.append("successfully finished.\n");
      }
    } catch (Exception e) {
      // Errors during processing are written to the console, not shown as a dialog.
      textArea.append("error: " + e.toString() + ".\n");
    } finally {
      textArea.repaint();
    }
  }

  /**
   * Returns a String representation of an object of the
   * <code>Type</code> class (for displaying it in the GUI)
   *
   * @param t is the <code>Type</code> to be converted in a String
   * representation.
   */

  protected String typeString(net.sf.evvovia.xml.type.Type t) {
    // For example, type type "A" and identification "B" give "A:B"; the combo box lists types in
    // this form.
    return t.getTypeType() + ":" + t.getIdentification();
  }

  /**
   * Retrieves the currently selected target type
   * ({@link #comboTargetType}).
   */

  protected String getTargetType() {
    // Returns null when nothing is selected and the box is empty.
    return (String) comboTargetType.getSelectedItem();
  }

  /**
   * Sets the currently selected target type
   * ({@link #comboTargetType}) to a specific value. The target type
   * in the underlying <code>AdaptiveXIncluder</code> will also be set
   * to this value.
   */

  protected void setTargetType(String t) {
    // Keeps the combo box and the includer's target type in step.
    comboTargetType.setSelectedItem(t);
    axi.setTargetType(t);
  }

  /** 
   * Stores the current values of the <code>AdaptiveXIncluder</code>
   * preferences in a Preferences object.
   * 
   * @param axi is the <code>AdaptiveXIncluder</code> instance
   * @throws BackingStoreException if there is a problem by communicating
   *  with the Java preferences.
   */

  protected void storePreferences(AdaptiveXIncluder axi)
    throws BackingStoreException {
    // The node is derived from the package name, so moving the class to another package starts
    // with empty preferences. The keys must match those read in reloadPreferences.
    Preferences prefs = Preferences.userNodeForPackage(Main.class);
    prefs.putBoolean("verbose", axi.isVerbose());
    // Preferences.put rejects null values, so the file names must be non-null here.
    prefs.put("inputFile", axi.getInputFileName());
    prefs.put("outputFile", axi.getOutputFileName());
    prefs.put("typeDatabaseFile", axi.getTypeDatabaseFileName());
    // Writes the values to the backing store at once; failure surfaces as BackingStoreException.
    prefs.flush();
  }

  /** 
   * Retrieves the current values of the <code>AdaptiveXIncluder</code>
   * preferences from a Preferences object. The current values of the
   * underlying <code>AdaptiveXIncluder</code> will be used as defaults.
   *
   * @param axi is the <code>AdaptiveXIncluder</code> instance
   */

  protected void reloadPreferences(AdaptiveXIncluder axi) {
    Preferences prefs = Preferences.userNodeForPackage(Main.class);
    // The includer's current values are the defaults, so a missing key leaves that setting
    // unchanged.
    axi.setVerbose(prefs.getBoolean("verbose", axi.isVerbose()));
    axi.setInputFileName(prefs.get("inputFile", axi.getInputFileName()));
    axi.setOutputFileName(prefs.get("outputFile", axi.getOutputFileName()));
    axi.setTypeDatabaseFileName(
      prefs.get("typeDatabaseFile", axi.getTypeDatabaseFileName())
    );
  }
}
