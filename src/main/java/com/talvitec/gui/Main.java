/*
 * Starts the application from the command line. main checks the Java version and picks the engine
 * name, engine directory and browser command from os.name; parseArgs can then override these and
 * other static settings. If an EPS template was requested, main writes that template of the given
 * model to standard output and exits without opening a window. Otherwise it loads the resource
 * bundle, installs a handler that reports uncaught exceptions, may show a splash window, and
 * schedules start on the Swing event thread. The bundle must be loaded before getString and its
 * callers run, and the error dialogs exist only once start has run.
 */
package com.talvitec.gui;

import com.talvitec.model.core2.Document;
import com.talvitec.util.error.ChoiceError;
import com.talvitec.util.error.InfoError;

import java.awt.HeadlessException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.EpsWriter;
import unnamed.SplashWindow;
import unnamed.Template;
import unnamed.Prototype;

public class Main {

    public final static String DEFAULT_NEW_SYSTEM = "com/talvitec/resource/default.xml";
    public final static String DEFAULT_OPTIONS = "com/talvitec/resource/options.xml";

    public static String engineName;
    public static int serverPort = 2350;
    public static String serverHost = "localhost";
    public static String enginePath;
    public static String webBrowser;
    public static String currentDir = null;
    public static boolean serverOnly = false;
    public static boolean nativeOnly = false;
    public static float defaultEditorZoom = 1.0f;
    public static float defaultSimulatorZoom = 0.75f;
    public static String exportToEPS = null;
    public static PsOptions psOpt = new PsOptions();
    public static boolean demo = false;
    public static boolean showSplash = true;

    public static InfoError warning;
    public static ChoiceError choiceError;
    public static InfoError infoError;
    public static InfoError internalError;

    private static SystemInspector inspector;
    private static SplashWindow splash;

    public static boolean antialias = true;

    public static void main(final String argv[]) {
        {
            // The version is compared as text, character by character: "1.3.1" sorts below "1.4"
            // and exits, while "1.6.0" passes.
            String s = System.getProperty("java.version");
            if (s.compareTo("1.4") < 0) {
                System.err.println("TALVITEC requires JAVA virtual machine 1.4 or higher! Please upgrade your JAVA installation...");
                System.exit(1);
            }
        }

        // The application directory is the base for the per-platform engine directory chosen
        // below.
        String root = getApplicationDir();

        {
            // Only "Linux", "SunOS" and "Solaris" match exactly; every other name takes the
            // Windows branch with server.exe and a backslash path. There the browser depends on
            // substrings: "Windows NT" gives iexplore.exe and "Windows XP" gives explorer.exe.
            String s = System.getProperty("os.name");
            if (s.equals("Linux")) {
                engineName = "server";
                enginePath = root + "/bin-Linux/";
                webBrowser = "netscape";
            } else if (s.equals("SunOS") || s.equals("Solaris")) {
                engineName = "server";
                enginePath = root + "/bin-SunOS/";
                webBrowser = "netscape";
            } else {
                engineName = "server.exe";
                enginePath = root + "\\bin-Win32\\";
                if (s.indexOf("95") >= 0) {
                    webBrowser = "start";
                } else if (s.indexOf("NT") >= 0) {
                    webBrowser = "iexplore.exe";
                } else {
                    webBrowser = "explorer.exe";
                }

                // If the Windows look and feel cannot be set, the failure is ignored and the
                // default look and feel stays.
                try {
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                } catch (Exception ex) {}
            }
        }

        // Arguments are parsed after the platform defaults, so --engineName and --enginePath
        // replace the values chosen above.
        final URL url = parseArgs(argv);

        // This export path runs before the resource bundle is loaded or any window is created. It
        // needs a model argument, exits with status 1 on a missing template or any exception, and
        // exits with status 0 after writing the template.
        if (exportToEPS != null) {
            if (url == null) {
                System.err.println("Please provide TALVITEC specification");
                System.exit(1);
            }
            try {

                Prototype loader = new Prototype();
                Document doc = loader.a(url);

                Template template = doc.template(exportToEPS);
                if (template == null) {
                    System.err.println("Template " + exportToEPS + " not found for EPS export.");
                    System.exit(1);
                } else {
                    EpsWriter pw = new EpsWriter(System.out, url.getFile());
                    template.a(pw);
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
                System.exit(1);
            }
            System.exit(0);
        }

        try {
            // getString reads this bundle, and the splash below needs it for the logo and version;
            // a missing bundle exits with status 1.
            resourceBundle = ResourceBundle.getBundle("com.talvitec.resource.talvitec", Locale.getDefault());
        } catch (MissingResourceException e) {
            System.err.println("com/talvitec/resource/talvitec.properties not found");
            System.exit(1);
        }

        // Every uncaught exception is printed. Unless it is a HeadlessException, it is also passed
        // to internalError on the Swing event thread.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public final void uncaughtException(final Thread t, final Throwable e) {
                e.printStackTrace();
                if (!(e instanceof HeadlessException)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        // The instance initializer copies the exception into this field so that
                        // run can hand it on.
                        public final Throwable error;

                        {
                            this.error = e;
                        }

                        public void run() {
                            internalError.a(error, "");
                        }
                    });
                }
            }
        });

        // The logo comes from the "logoImage" key, or no icon is used when the key or resource is
        // missing. No thread notifies obj, so wait(500) keeps the splash on screen for about half
        // a second before start is scheduled; an interrupt ends the wait early and is ignored.
        if (showSplash) {
            URL urlLogo = getResourceUrl("logoImage");
            ImageIcon icon = (urlLogo == null) ? null : new ImageIcon(urlLogo);
            Object obj = new Object();
            synchronized (obj) {
                splash = new SplashWindow(icon, getVersionString() + '.');
                splash.a();
                splash.setVisible(true);
                try {
                    obj.wait(500);
                } catch (InterruptedException ex) {
                }
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                open(url);
            }
        });
    }

    /**
     * The inspector is created first because every error dialog takes it as its parent. The splash
     * is closed only after that, and any exception during setup is shown in a dialog and ends the
     * process with status 1.
     */
    private static void start(URL url) {
        try {
            currentDir = System.getProperty("user.dir");
            inspector = new SystemInspector();
            warning = new InfoError(inspector, "Warning");
            choiceError = new ChoiceError(inspector, "Please Choose");
            infoError = new InfoError(inspector, "Error");
            internalError = new InfoError(inspector, "Internal Error");

            // The splash screen only exists when it was enabled.
            if (splash != null) {
                splash.setVisible(false);
                splash.dispose();
            }

            if (url != null) {
                inspector.a(url);
            } else {
                inspector.a_4();
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.INFORMATION_MESSAGE);
            System.exit(1);
        }
    }

    public static String getApplicationDir() {
        // Only ':' is used as the separator. The result is the parent directory of the first entry
        // containing "talvitec2k.jar", for example "/opt/u/talvitec2k.jar" gives "/opt/u". It is "."
        // when no entry matches or the entry has no parent.
        String classPath = System.getProperty("java.class.path");
        StringTokenizer tok = new StringTokenizer(classPath, ":");
        while (tok.hasMoreElements()) {
            String s = tok.nextToken();
            if (s.indexOf("talvitec2k.jar") > -1) {
                File f = new File(s);
                String p = f.getParent();
                if (p == null) {
                    return ".";
                } else {
                    return p;
                }
            }
        }

        return ".";
    }

    /**
     * Leading arguments that start with "-" or "--" are options, and each takes the next argument
     * as its value unless that one also starts with "-". For ["--serverPort", "2400", "--server",
     * "on", "model.xml"], applyOption receives ("serverPort", "2400") and ("server", "on"), then i
     * is 4 and model.xml becomes the model argument.
     */
    private static URL parseArgs(String[] args) {
        int i = 0;
        while (i < args.length && args[i].startsWith("-")) {
            if (args[i].startsWith("--")) {
                applyOption(args[i].substring(2), ((i + 1 < args.length) && !args[i + 1].startsWith("-")) ? args[++i] : null);
            } else {
                applyOption(args[i].substring(1), ((i + 1 < args.length) && !args[i + 1].startsWith("-")) ? args[++i] : null);
            }
            i++;
        }

        // At most one argument may follow the options; otherwise the second leftover argument is
        // reported and the program exits.
        if (i + 1 < args.length) {
            System.err.print("Invalid option: ");
            System.err.println(args[i + 1]);
            printUsageAndExit();
        }

        if (i < args.length) {
            URL url = null;

            // Text that is not a URL is retried as a file URL, so "model.xml" becomes
            // "file:model.xml".
            try {
                url = new URL(args[i]);
            } catch (MalformedURLException me) {
                try {
                    url = new URL("file:" + args[i]);
                } catch (MalformedURLException ne) {
                    System.err.println(ne.getMessage());
                    System.exit(1);
                }
            }

            return url;
        }

        return null;
    }

    /**
     * Ends the process with status 1 in every case, including --help.
     */
    private static void printUsageAndExit() {
        System.out.println("Usage: talvitec [OPTION] ... [FILE]");
        System.out.println("where FILE is the name of a model file.");
        System.out.println("Legal options are:");
        System.out.println("    --antialias on|off");
        System.out.println("    --engineName <name>");
        System.out.println("    --enginePath <path>");
        System.out.println("    --help");
        System.out.println("    --serverPort <no>");
        System.out.println("    --serverHost <name>");
        System.out.println("    --native on|off");
        System.out.println("    --server on|off");
        System.out.println("    --splashScreen on|off");
        System.out.println("    --psColors on|off");
        System.out.println("    --exportToEPS templateName");
        System.exit(1);
    }

    /**
     * "/opt/bin" becomes "/opt/bin/" with a "/" separator, while a path already ending in the
     * separator is returned unchanged.
     */
    private static String withTrailingSeparator(String p) {
        String sep = System.getProperty("file.separator");
        if (p.endsWith(sep)) {
            return p;
        }
        return p.concat(sep);
    }

    private static void printErrorAndUsage(String msg) {
        System.out.println(msg);
        printUsageAndExit();
    }

    /**
     * The option name arrives without its dashes. Errors routed through printErrorAndUsage end the
     * process, so the assignment after a missing-value check is never reached. psColors, native,
     * server, splashScreen and exportToEPS only print a message for a bad value and keep their
     * previous setting.
     */
    private static void applyOption(String option, String value) {
        if (option.equals("antialias")) {
            if ("on".equals(value)) {
                antialias = true;
            } else if ("off".equals(value)) {
                antialias = false;
            } else {
                printErrorAndUsage("Illegval value for -antialias.");
            }
        } else if (option.equals("engineName")) {
            if (value == null) {
                printErrorAndUsage("Missing value for -engineName");
            }
            engineName = value;
        } else if (option.equals("enginePath")) {
            if (value == null) {
                printErrorAndUsage("Missing value for -enginePath");
            }
            enginePath = withTrailingSeparator(value);
        } else if (option.equals("serverPort")) {
            if (value == null) {
                printErrorAndUsage("Missing value for -serverPort");
            }
            try {
                // Text that is not an integer ends the process through the usage message.
                serverPort = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                printErrorAndUsage("Illegal value for -serverPort.");
            }
        } else if (option.equals("serverHost")) {
            if (value == null) {
                printErrorAndUsage("Missing value for -serverHost");
            }
            serverHost = value;
        } else if (option.equals("psColors")) {
            if ("on".equals(value)) {
                psOpt.a = true;
            } else if ("off".equals(value)) {
                psOpt.a = false;
            } else {
                System.out.println("Illegal value for -psColors.");
            }
        } else if (option.equals("native")) {
            if ("on".equals(value)) {
                nativeOnly = true;
            } else if ("off".equals(value)) {
                nativeOnly = false;
            } else {
                System.out.println("Illegal value for -native.");
            }
        } else if (option.equals("server")) {
            if ("on".equals(value)) {
                serverOnly = true;
            } else if ("off".equals(value)) {
                serverOnly = false;
            } else {
                System.out.println("Illegal value for -server.");
            }
        } else if (option.equals("splashScreen")) {
            if ("on".equals(value)) {
                showSplash = true;
            } else if ("off".equals(value)) {
                showSplash = false;
            } else {
                System.out.println("Illegal value for -splashScreen.");
            }
        } else if (option.equals("exportToEPS")) {
            // A missing or empty template name leaves exportToEPS null, so the normal window start
            // follows.
            if ((value == null) || (value.length() <= 0)) {
                System.out.println("Illegal value for -exportToEPS.");
            } else {
                exportToEPS = value;
            }
        } else if (option.equals("help")) {
            printUsageAndExit();
        } else {
            printErrorAndUsage("Unknown option:" + option + ".");
        }
    }

    public static void showMessage(String message) {
        JOptionPane.showMessageDialog(null, message, "User Information", JOptionPane.INFORMATION_MESSAGE);
    }

    private static ResourceBundle resourceBundle;

    public static final String imageSuffix = "Image";
    public static final String labelSuffix = "Label";
    public static final String actionSuffix = "Action";
    public static final String mnemonicSuffix = "Mnemonic";
    public static final String tipSuffix = "Tip";

    /**
     * A missing key returns null instead of throwing, and callers must handle that.
     */
    public static String getString(String key) {
        try {
            return resourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * The key's value is looked up as a resource path through the system class loader; the result
     * is null when the key or the resource is missing.
     */
    public static URL getResourceUrl(String key) {
        String s = getString(key);
        if (s != null) {
            return ClassLoader.getSystemResource(s);
        } else {
            return null;
        }
    }

    /**
     * Title and message come from two keys built on the prefix, for example "about.Title" and
     * "about.Message" for the prefix "about".
     */
    public static void showDialog(JFrame f, String prefix, int messageType) {
        JOptionPane.showMessageDialog(f, getString(prefix + '.' + "Message"), getString(prefix + '.' + "Title"), messageType);
    }

    public static String getVersionString() {
        return "TALVITEC" + ' ' + getString("release.version") + ", " + getString("release.date");
    }

    /**
     * main calls this on the Swing event thread.
     */
    public static void open(URL url) {
        start(url);
    }
}
