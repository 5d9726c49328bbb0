package net.sf.evvovia.xml.include.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the includer's window with its own buttons: reads the example
 * type database, processes the example article into HTML and finds the
 * fields again in a new window. Needs a display (run under Xvfb).
 */
public class MainWindowTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** The window under test and the one built after it. */
    private Main main;
    private Main again;

    /**
     * Keeps the preferences of the test out of the user's own store; must
     * run before the preferences are first used.
     */
    @BeforeClass
    public static void preferencesInTemp() throws IOException {
        System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getAbsolutePath());
    }

    /** Disposes the frames; closing them would exit the JVM. */
    @After
    public void dispose() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                if (main != null) {
                    main.dispose();
                }
                if (again != null) {
                    again.dispose();
                }
            }
        });
    }

    @Test
    public void readsProcessesAndRemembers() throws Exception {
        final String input = new File("examples/article.xml").getAbsolutePath();
        final File output = tmp.newFile("article.html");
        final List types = new ArrayList();
        onEdt(new Runnable() {
            public void run() {
                main = new Main();
                // style sheets of the database are found under the includer's context
                main.axi.getContext().setRealPath(new File("examples"));
                main.textTypeDatabase.setText(new File("examples/type-database.xml").getAbsolutePath());
                main.textInputFile.setText(input);
                main.textOutputFile.setText(output.getAbsolutePath());
                button(main, "Read").doClick();
                for (int i = 0; i < main.comboTargetType.getItemCount(); i++) {
                    types.add(main.comboTargetType.getItemAt(i));
                }
            }
        });
        assertTrue(types.toString(), types.contains("name:article"));
        assertTrue(types.toString(), types.contains("name:note"));
        assertTrue(types.toString(), types.contains("name:html"));

        onEdt(new Runnable() {
            public void run() {
                main.comboTargetType.setSelectedItem("name:html");
                button(main, "Process").doClick();
            }
        });
        String console = main.textArea.getText();
        assertFalse(console, console.indexOf("error:") >= 0);
        String page = new String(Files.readAllBytes(output.toPath()), "UTF-8");
        assertTrue(page, page.indexOf("<html") >= 0);
        assertTrue(page, page.indexOf("<h1>Remember</h1>") >= 0);

        onEdt(new Runnable() {
            public void run() {
                again = new Main();
            }
        });
        assertEquals(input, again.textInputFile.getText());
    }

    /** Runs r on the Swing event thread and waits for it. */
    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Finds the button with the given text in the component tree, or null. */
    private static JButton button(Container c, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JButton && text.equals(((JButton) children[i]).getText())) {
                return (JButton) children[i];
            }
            if (children[i] instanceof Container) {
                JButton b = button((Container) children[i], text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
