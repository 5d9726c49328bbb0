package net.sf.evvovia.xml.include.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xml.type.TypeDatabase;

/**
 * AdaptiveXIncluder Graphical User Interface.
 */
public class Main extends JFrame {

	/**
	 * Serialization ID for persistent storage.
	 */
	private static final long serialVersionUID = 6829513052282958160L;

	/**
	 * Version of this software.
	 */
	public static final String VERSION = "1.2";
	
	/**
	 * The input file text field.
	 */
	protected JTextField textInputFile;
	/**
	 * The output file text field.
	 */
	protected JTextField textOutputFile;
	/**
	 * The type database file text field.
	 */
	protected JTextField textTypeDatabase;
	/**
	 * The text area for console type output.
	 */
	protected JTextArea textArea;
	/** 
	 * Tells the console should show verbose messages. 
	 */
	protected JCheckBox verbose;
	/**
	 * Contains the target type for the process. 
	 */
	protected JComboBox comboTargetType;

	/**
	 * The adaptive includer.
	 */
	protected AdaptiveXIncluder axi;

	/* -------------------------------------------------------------------- *
	 * Main
	 */
	
	public static void main(String args[]) {
	    Main m = new Main();
	    m.setVisible(true);
	}

	/* -------------------------------------------------------------------- *
	 * Constructor
	 */

	/**
	 * Constructs a AdaptiveXIncluder GUI.
	 */
	public Main() {
		super();

	    try {

	    	// Includer messages go to the console area; the field is read on each call, so the
	    	// area this points to is whatever textArea holds at that moment.
	    	axi = new AdaptiveXIncluder() {
	    		@Override
	    		public void message(String m) {
	    			textArea.append(m + "\n");
	    		}
	    	};
	    	
	    	// load user_settings...
	    	reloadPreferences( axi );

	    	// Preferences are already reloaded into the includer here, so the fields built below
	    	// start from stored values where present.
	    	setTitle("Adaptive XML Includer GUI v" + VERSION);
	    	
	        JPanel p = new JPanel();
	        p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
	        
	        //
	        // checkboxes
	        //
	        JPanel chbPanel = new JPanel();
	        chbPanel.setLayout(new BoxLayout(chbPanel,BoxLayout.X_AXIS));
		    verbose = new JCheckBox("Verbose");
		    verbose.setSelected(axi.isVerbose());
			verbose.setEnabled(true);
		    verbose.setAlignmentX(Component.RIGHT_ALIGNMENT);
			verbose.setToolTipText("Set verbose processing.");
			chbPanel.add(verbose);
			p.add(chbPanel);
			
	        //
	        // type database input file
	        // 
	        JPanel tdbPanel = new JPanel();
	        tdbPanel.setLayout(new BoxLayout(tdbPanel,BoxLayout.X_AXIS));
	        JLabel labelTypeDatabase = new JLabel("Type database");
	        textTypeDatabase = new JTextField(axi.getTypeDatabaseFileName());
	        labelTypeDatabase.setLabelFor(textTypeDatabase);
	        JButton browseTypeDatabase = new JButton("Browse");
	        browseTypeDatabase.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		File f = selectFile(textTypeDatabase.getText());
	        		if (f != null) {
	        			try {
							// The canonical path is absolute, with "." and ".." resolved; if it
							// cannot be built, the field keeps its old text.
							textTypeDatabase.setText(f.getCanonicalPath());
						} catch (IOException ioe) {
							error("File " + f + " not found");
						}
	        		}
	        	}
	        });
	        
	        JButton newTDBButton = new JButton("Clear");
	        newTDBButton.setToolTipText("Clear the TypeDatabase.");
	        newTDBButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		if (verbose.isSelected()) {
	        			textArea.append("Clearing type database\n");
	        		}
	        		axi.clearTypeDatabase();
	        		putTargetTypes();
	        }});
	        
	        JButton readTDBButton = new JButton("Read");
	        readTDBButton.setToolTipText("Read the TypeDatabase.");
	        readTDBButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		try {
	        			axi.setTypeDatabaseFileName(textTypeDatabase.getText());
	        			axi.readTypeDatabase();
	        			putTargetTypes();
	        			if ( verbose.isSelected())
	        				textArea.append("Type Database read from " + textTypeDatabase.getText() + ".\n");
	         		} catch (Exception ioe) {
	          			error("Cannot read type database",ioe);
	        		}
	        }});
	        
	        tdbPanel.add(labelTypeDatabase);
	        tdbPanel.add(textTypeDatabase);
	        tdbPanel.add(browseTypeDatabase);
	        tdbPanel.add(readTDBButton);
	        tdbPanel.add(newTDBButton);
			p.add(tdbPanel);
			
	        //
	        // input file section
	        // 
	        JPanel ifPanel = new JPanel();
	        ifPanel.setLayout(new BoxLayout(ifPanel,BoxLayout.X_AXIS));
	        JLabel labelInputFile = new JLabel("Input file");
	        textInputFile = new JTextField(axi.getInputFileName());
	        labelInputFile.setLabelFor(textInputFile);
	        JButton browseInputFile = new JButton("Browse");
	        browseInputFile.addActionListener(new ActionListener() {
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
	        });
	        JButton showInButton = new JButton("Show");
	        showInButton.setToolTipText("Show the input file in browser.");
	        showInButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		// The field text is handed to the browser launcher unchanged, with no
	        		// conversion from a file path to a URL.
	        		String url = textInputFile.getText();
	        		try {
	        			BrowserLauncher.openURL(url);
	        		} catch (Exception ex) {
	        			error("Cannot show input file in browser",ex);
	        		}
	        }});
	        
	        ifPanel.add(labelInputFile);
	        ifPanel.add(textInputFile);
	        ifPanel.add(browseInputFile);
	        ifPanel.add(showInButton);
			p.add(ifPanel);

			//
			// target type
			//
	        JPanel ttPanel = new JPanel();
	        ttPanel.setLayout(new BoxLayout(ttPanel,BoxLayout.X_AXIS));
	        JLabel labelTargetType = new JLabel("Target type");
	        comboTargetType = new JComboBox<>();
	        labelTargetType.setLabelFor(comboTargetType);
	        // Editable, so a target type not in the database can be typed in; the typed text is
	        // returned as a String like the listed items.
	        comboTargetType.setEditable(true);
	        // Must follow creation of comboTargetType, since putTargetTypes uses it; the Clear and
	        // Read buttons refill it the same way.
	        putTargetTypes();
	        ttPanel.add(labelTargetType);
	        ttPanel.add(comboTargetType);
	        p.add(ttPanel);

	        //
	        // output file section
	        // 
	        JPanel ofPanel = new JPanel();
	        ofPanel.setLayout(new BoxLayout(ofPanel,BoxLayout.X_AXIS));
	        JLabel labelOutputFile = new JLabel("Output file");
	        textOutputFile = new JTextField(axi.getOutputFileName());
	        labelOutputFile.setLabelFor(textOutputFile);
	        JButton browseOutputFile = new JButton("Browse");
	        browseOutputFile.addActionListener(new ActionListener() {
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
	        });
	        JButton showOutButton = new JButton("Show");
	        showOutButton.setToolTipText("Show the output file in browser.");
	        showOutButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		String url = textOutputFile.getText();
	        		try {
	        			BrowserLauncher.openURL(url);
	        		} catch (Exception ex) {
	        			error("Cannot show output file in browser",ex);
	        		}
	        }});
	        
	        ofPanel.add(labelOutputFile);
	        ofPanel.add(textOutputFile);
	        ofPanel.add(browseOutputFile);
	        ofPanel.add(showOutButton);
			p.add(ofPanel);
			
	        //
	        // text area
	        //
	        JPanel consolePanel = new JPanel();
	        textArea = new JTextArea(10, 40);
	        textArea.setEditable(false);
	        JScrollPane scrollPane = new JScrollPane(
	                                     textArea,
	                                     JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
	                                     JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	        consolePanel.add(scrollPane);
	        p.add(consolePanel);
	        
	        //
	        // buttons
	        //
	        JPanel buttonPanel = new JPanel();
	        buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
	        JButton processButton = new JButton("Process");
	        processButton.setToolTipText("Process the inclusions.");
	        processButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
 	        		doAdaptiveInclusion();
	        }});
	        
	        buttonPanel.add(processButton);
	        
	        JButton clearButton = new JButton("Clear console");
	        clearButton.setToolTipText("Clear the console.");
	        clearButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
                    textArea.setText("");
                    textArea.repaint();
	        }});
	        buttonPanel.add(clearButton);
	        
	        JButton exitButton = new JButton("Exit");
	        exitButton.setToolTipText("Exit the program.");
	        exitButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		// Exits immediately; preferences are saved only by Process, not on exit.
	        		System.exit(0);
	        }});
	        buttonPanel.add(exitButton);
	        
	        p.add(buttonPanel);
	        
	        addWindowListener(new WindowAdapter() {
	        	@Override
	        	public void windowClosing(WindowEvent e) {
	        		// Closing the window ends the whole JVM, same as the Exit button.
	        		System.exit(0);
	        	}
	        });
	        
	        getContentPane().add(p);
	        pack();
	    } catch (Exception e) {
	    	error(e.toString());
	    }
	}

	/**
	 * Fills the ComboBox with types from TypeDatabase.
	 */
	protected void putTargetTypes()
	{
		// Rebuild from scratch so entries from a previously loaded database don't linger; with no
		// database the list stays empty.
		comboTargetType.removeAllItems();
		TypeDatabase tdb = axi.getTypeDatabase();
		if (tdb != null) {
			Iterator i = tdb.getTypesIterator();
			while (i.hasNext()) {
					net.sf.evvovia.xml.type.Type t = (net.sf.evvovia.xml.type.Type)i.next();
					// Items are strings in typeString form, not Type objects, so getTargetType can
					// cast the selection to String.
					comboTargetType.addItem( typeString(t) );
			}
		} 
		comboTargetType.repaint();
	}

	protected File selectFile(String fn)
	{
		JFileChooser chooser = null;
		if (fn == null) {
			chooser = new JFileChooser();
		} else {
			// Start in the directory of the current path; for a bare name or empty text,
			// getParentFile is null and the chooser falls back to its default directory.
			chooser = new JFileChooser(new File(fn).getParentFile());
		}
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int retval = chooser.showDialog(this, null);
		if (retval == JFileChooser.APPROVE_OPTION) {
			// Only an approved selection is returned; cancel or error yields null, and callers
			// leave the field unchanged.
			return chooser.getSelectedFile();
		} else {
			return null;
		}
	}

	protected void error(String message,Exception e)
	{
		// The exception message is the dialog body and the caller's text the title; a null message
		// gives an empty body.
		JOptionPane.showMessageDialog(this, e.getMessage(), message,
										JOptionPane.INFORMATION_MESSAGE);
	}

	protected void error(String message)
	{
		// The same text serves as both title and body.
		JOptionPane.showMessageDialog(this, message, message,
										JOptionPane.INFORMATION_MESSAGE);
	}

	public void doAdaptiveInclusion()
	{
	    try {
			// Copy the widget state into the includer first, so the preferences stored next match
			// the settings of this run.
			axi.setVerbose(verbose.isSelected());
	    	
			axi.setInputFileName(textInputFile.getText());
			axi.setOutputFileName(textOutputFile.getText());
			axi.setTypeDatabaseFileName(textTypeDatabase.getText());
			axi.setTargetType(getTargetType());
			// store user_setttings
	    	storePreferences( axi );
	    	
			// doIt
    	
			if (verbose.isSelected()) {
				textArea.append("Starting include...\n");
			}
			// The database file is read lazily, only when no database is loaded yet; a database
			// already loaded is kept even if the file name field has changed.
			if (axi.getTypeDatabase() == null) {
				axi.readTypeDatabase();
			}
			axi.include();
			if (verbose.isSelected()) {
				textArea.append("successfully finished.\n");
			}
    	} catch (Exception e) {
    		// Every failure lands in the console rather than a dialog, including a
    		// BackingStoreException from storing preferences, which stops the run before include()
    		// is reached.
    		textArea.append("error: " + e.toString() + ".\n");
		} finally {
    		textArea.repaint();
    	}
	}

	protected String typeString(net.sf.evvovia.xml.type.Type t)
	{
		// For example, a type with type-type "dtd" and identification "x" appears as "dtd:x".
		return t.getTypeType() + ":" + t.getIdentification();
	}
	
	protected String getTargetType()
	{
		// Null when nothing is selected or typed, and that null is then passed to the includer as
		// the target type.
		return (String)comboTargetType.getSelectedItem();
	}
	
	protected void setTargetType(String t)
	{
		comboTargetType.setSelectedItem(t);
		// Keeps the combo and the includer in step; getTargetType alone only reads the combo.
		axi.setTargetType(t);
	}
	
	/**
	 * Store all relevant user settings from given AdaptiveXIncluder.
	 * @param axi
	 * @throws BackingStoreException if settings cannot be written to persistent
	 * 	storage.
	 */
	protected void storePreferences(AdaptiveXIncluder axi)
	  throws BackingStoreException
	{
		Preferences p = Preferences.userNodeForPackage(Main.class);
		p.putBoolean("verbose", axi.isVerbose());
		p.put("inputFile", axi.getInputFileName());
		p.put("outputFile", axi.getOutputFileName());
		p.put("typeDatabaseFile", axi.getTypeDatabaseFileName());
		// Forces the values to the backing store now; failure surfaces as BackingStoreException to
		// the caller.
		p.flush();
	}

	/**
	 * Restore all relevant user settings into given AdaptiveXIncluder.
	 * @param axi
	 */
	protected void reloadPreferences(AdaptiveXIncluder axi)
	{
		Preferences p = Preferences.userNodeForPackage(Main.class);
		// A stored value wins; the includer's current value is used only when the key is absent.
		axi.setVerbose( p.getBoolean("verbose", axi.isVerbose()) );
		axi.setInputFileName(p.get("inputFile", axi.getInputFileName()));
		axi.setOutputFileName(p.get("outputFile", axi.getOutputFileName()));
		axi.setTypeDatabaseFileName(p.get("typeDatabaseFile", 
				                          axi.getTypeDatabaseFileName()));
	}
}
