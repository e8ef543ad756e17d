/*
 * Checks the directory held in rvHome when a screen is validated. It returns true and stores the
 * results once a lib folder inside it holds one of two expected jars; otherwise it shows an error
 * dialog and returns false.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_967 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws java.lang.Exception {
try {
		      // An unset rvHome becomes the text null in the path, so the jar lookup fails and the
		      // error dialog appears.
		      String rvHome = (String) context.getVariable("rvHome");
		      File lib = new File(rvHome + File.separator + "lib");
		      File rvJar = new File(lib, "tibrvnative.jar");
		      // tibrvnative.jar is preferred, and tibrvj.jar is tried only when it is absent.
		      if (!rvJar.exists()) {
		        rvJar = new File(lib, "tibrvj.jar");
		      }
		      if (rvJar.exists()) {
		    	  // rvJarFile gets the full path of the jar found, and RV_LIB_PATH gets the lib
		    	  // folder path built from rvHome.
		    	  context.setVariable("rvJarFile", rvJar.getAbsolutePath());
		    	  context.setVariable("RV_LIB_PATH", rvHome + File.separator + "lib");
		        return true;
		      } else {
		        Util.showErrorMessage("The specified TIBCO Rendezvous directory does not seem to be valid.\n" + "Whether tibrvnative.jar nor tibrvj.jar can be found in its lib directory.");
		      }
		    } catch (Exception e) {
		        // Errors such as a non-String rvHome giving ClassCastException are shown with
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
