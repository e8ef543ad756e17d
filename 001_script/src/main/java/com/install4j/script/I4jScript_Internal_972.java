/*
 * Checks the directory held in traHome when a screen is validated. It returns true after storing
 * the jar path when lib/TIBCOjms.jar exists; otherwise it shows an error dialog and returns false.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_972 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws java.lang.Exception {
try {
		      // An unset traHome becomes the text null in the path, so the jar is not found and
		      // the error dialog is shown.
		      String traHome = (String) context.getVariable("traHome");
		      File lib = new File(traHome + File.separator + "lib");
		      File traJar = new File(lib, "TIBCOjms.jar");
		      if (traJar.exists()) {
		        // traJarFile receives the absolute path of the jar; unlike the other checks, there
		        // is no alternative jar name.
		        context.setVariable("traJarFile", traJar.getAbsolutePath());
		        return true;
		      } else {
		        Util.showErrorMessage("The specified TIBCO TRA directory does not seem to be valid.\n" + "No TIBCOjms.jar can be found in its lib directory.");
		      }
		    } catch (Exception e) {
		        // Exceptions are shown with their class name and message, and false is returned.
		        Util.showErrorMessage(e.getClass().getName() + ": " + e.getMessage());
		    }
		    return false;
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1]));
	}
}
