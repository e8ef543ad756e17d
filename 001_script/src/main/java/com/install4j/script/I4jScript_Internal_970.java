/*
 * Checks the directory held in emsHome when a screen is validated. It returns true after storing
 * the jar path once the lib folder inside it holds either expected jar; otherwise it shows an
 * error dialog and returns false.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_970 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws java.lang.Exception {
try {
		      // An unset emsHome becomes the text null in the path, so no jar is found and the
		      // error dialog appears.
		      String emsHome = (String) context.getVariable("emsHome");
		      File lib = new File(emsHome + File.separator + "lib");
		      File emsJar = new File(lib, "tibjms.jar");
		      // tibjms.jar is preferred, and tibjmsufo.jar is tried only when it is absent.
		      if (!emsJar.exists()) {
		        emsJar = new File(lib, "tibjmsufo.jar");
		      }
		      if (emsJar.exists()) {
		    	  // emsJarFile receives the absolute path of whichever jar was found.
		    	  context.setVariable("emsJarFile", emsJar.getAbsolutePath());
		        return true;
		      } else {
		        Util.showErrorMessage("The specified TIBCO EMS directory does not seem to be valid.\n" + "Whether tibjms.jar nor tibjmsufo.jar can be found in its lib directory.");
		      }
		    } catch (Exception e) {
		        // Exceptions such as a ClassCastException from a non-String emsHome are shown with
		        // their class name, then false is returned.
		        Util.showErrorMessage(e.getClass().getName() + ": " + e.getMessage());
		    }
		    return false;
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1]));
	}
}
