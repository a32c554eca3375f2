package com.torrovo.nxj.bpm.designer;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Utility class for invoking a web browser (or other) programmatically on a specified URL.
 */
public class BrowserControl {
	// Used to identify the windows platform.
	private static final String WIN_ID = "Windows";

	/**
	 * This method executes a URL as a process.  The browser to
	 * be used is specified in the browser.windows or browser.unix
	 * properties in the designer properties file.
	 */
	public static void displayURL(String url) {
		// On Windows the command string is executed. On other platforms the token array is
		// executed, and cmd is kept only for error messages.
		boolean windows = isWindowsPlatform();
		String cmd = null;
		Process p = null;

		if (windows) {
			try {
			// Anything that does not start with "http:" is treated as a local file path. That file
			// must exist, and it is passed on as an absolute path.
			if (!url.startsWith("http:")) {
				File file = new File(url);
		        if (!file.exists()) {
		        	Designer.logger.error(DesignerMsg.getMessage("HelpFileDoesNotExist_txt"));
					return;					
		        }
		        url = file.getAbsolutePath();
			}
		    // Windows
		    cmd = BrowserControl.makeCommandString(Utils.getConfig("browser.windows"), url);
		    p = Runtime.getRuntime().exec(cmd);		    
			}
			catch (IOException x) {
			    // couldn't exec browser
			    System.err.println(DesignerMsg.getMessage("CouldNotInvokeBrowserCommand_fmt", new Object[]{cmd}) + cmd);
			    System.err.println(DesignerMsg.getMessage("CaughtException_txt") + x);
			}
			return;
		} else {
            File f = new File(url);
            String s = f.exists() ? "file://" + f.getAbsolutePath() : url;
    		// assume Unix or Linux
    		String exe = Utils.getConfig("browser.unix");
    		String [] ca = BrowserControl.makeCommandArray(exe, s);
		    cmd = BrowserControl.makeCommandString(exe, s);
		    try {
    		    p = Runtime.getRuntime().exec(ca);
		    }
		    catch (IOException x) {
		        // perhaps the primary browser isn't on the path.  Try with secondary executable.
		        try {
				    exe = Utils.getConfig("browser.unix.secondary");
				    ca = BrowserControl.makeCommandArray(exe, s);
				    cmd = BrowserControl.makeCommandString(exe, s);
	    		    p = Runtime.getRuntime().exec(ca);
		        }
		        catch (IOException y) {
		            // give up!
		        }
		    }
		    try {
				// The value -1 stands for "no process started", so that case also takes the retry
				// branch below.
				int exitCode = -1;
	            if(p != null)
	            {
    				// This blocks until the browser process exits. A nonzero exit code triggers
    				// the retry below.
    				exitCode = p.waitFor();
	            }

				if (exitCode == 0) {
				    return;
				} else {
		            File file = new File(url);
		            if (file.exists()) {
		            	String path = file.getAbsolutePath();
					    // The retry keeps only the first configured token and the plain path, and
					    // drops any other configured arguments.
					    String [] ca2 = new String[2];
					    ca2[0] = ca[0];
					    ca2[1] = path;
					    cmd = ca[0]+" "+path;
	    		        p = Runtime.getRuntime().exec(ca2);
	    		        return;			    	
		            } else {
						Designer.logger.error(DesignerMsg.getMessage("HelpFileDoesNotExist_txt"));
		            	return;			    	
		            }
				    
				}
			}
		    catch (InterruptedException x) {
			    // couldn't exec browser
			    System.err.println(DesignerMsg.getMessage("CouldNotInvokeBrowserCommand_fmt", new Object[]{cmd}) + cmd);
			    System.err.println(DesignerMsg.getMessage("CaughtException_txt") + x);
			}
			catch (IOException x) {
			    // couldn't exec browser
			    System.err.println(DesignerMsg.getMessage("CouldNotInvokeBrowserCommand_fmt", new Object[]{cmd}) + cmd);
			    System.err.println(DesignerMsg.getMessage("CaughtException_txt") + x);
			}
		}			
	}	

	/**
	 * Determines if the current platform is windows or unix/linux.
	 */
	public static boolean isWindowsPlatform() {
		String os = System.getProperty("os.name");

		if (os != null && os.startsWith(WIN_ID)) {
			return true;
		} else {
			return false;
		}		
	}

    protected static String makeCommandString(String s, String arg) {
        return replace(s, arg);
    }
    
    protected static String [] makeCommandArray(String s, String arg) {
        // Tokens are split before substitution, so a URL containing spaces stays a single
        // argument. For example, "mozilla -remote openURL({0})" with "a b" gives ["mozilla",
        // "-remote", "openURL(a b)"].
        StringTokenizer t = new StringTokenizer(s);
        String[] result = new String[t.countTokens()];
        int i = 0;
        while (t.hasMoreTokens()) {
            String tok = t.nextToken();
            result[i++] = replace(tok, arg);
        }
        return result;
    }
            
    // replaces the first "{0}" placeholder in s with arg
    protected static String replace( String s, String arg ) {
        String pattern = "{0}";
        int patternLength = pattern.length();
        int i = s.indexOf(pattern);
        if (i == -1) return s;
        // For example, replace("open {0}", "x") gives "open x", and replace("go {0} now", "x")
        // gives "go x now". Without a placeholder, s is returned unchanged.
        if (i+patternLength >= s.length()) {
            return s.substring(0, i) + arg;
        } else {
            return s.substring(0, i) + arg + s.substring(i+patternLength);
        }

    }
}
