package net.sf.evvovia.xtcl;

import java.io.File;

/**
 * Runs XTCL scripts: <code>Main [-v] script...</code>. All scripts run in one
 * top context (-v: verbose); the exit code is the code of the first script
 * that fails, else 0.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        int code = run(args);
        System.exit(code);
    }

    public static int run(String[] args) throws Exception {
        Context context = new Context();
        int scripts = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-v")) {
                context.setVerbose(true);
                continue;
            }
            scripts++;
            CompilerBase compiler = (CompilerBase) context.getCompiler();
            Command script = compiler.compile(new File(args[i]));
            int code = script.execute(context);
            if (code != 0) {
                return code;
            }
        }
        if (scripts == 0) {
            System.err.println("usage: java " + Main.class.getName()
                    + " [-v] script...");
            return 1;
        }
        return 0;
    }

}
