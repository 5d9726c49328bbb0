package net.sf.evvovia.xtcl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a script line by line. A command line is split into tokens at white
 * space; a part in '...' or "..." belongs to its token, spaces and all (the
 * quotes are dropped). Blank lines and lines starting with '#' are skipped.
 * A body is the text of the lines up to a line END.
 */
public class CommandLineReader {

    protected BufferedReader reader;

    /**
     * Number of the line read last, starting at 1.
     */
    protected int lineNumber = 0;

    public CommandLineReader(String script) {
        reader = new BufferedReader(new StringReader(script));
    }

    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Returns the tokens of the next command line, or null at the end of the
     * script.
     */
    public String[] readCommandLine() throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            String t = line.trim();
            if (t.length() > 0 && !t.startsWith("#")) {
                return split(t);
            }
        }
        return null;
    }

    /**
     * Returns the lines after the current command line, up to the line END,
     * each ended by a newline. The END line is read too.
     */
    public String readBody() throws IOException {
        StringBuffer body = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            if (line.trim().equalsIgnoreCase("END")) {
                return body.toString();
            }
            body.append(line).append('\n');
        }
        throw new IOException("END missing after line " + lineNumber);
    }

    protected String[] split(String line) throws IOException {
        List tokens = new ArrayList();
        StringBuffer token = null;
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i++);
            if (Character.isWhitespace(c)) {
                if (token != null) {
                    tokens.add(token.toString());
                    token = null;
                }
                continue;
            }
            if (token == null) {
                token = new StringBuffer();
            }
            if (c == '\'' || c == '"') {
                int end = line.indexOf(c, i);
                if (end < 0) {
                    throw new IOException("Unclosed quote " + c
                            + " in line " + lineNumber + ": " + line);
                }
                token.append(line.substring(i, end));
                i = end + 1;
            } else {
                token.append(c);
            }
        }
        if (token != null) {
            tokens.add(token.toString());
        }
        return (String[]) tokens.toArray(new String[0]);
    }

}
