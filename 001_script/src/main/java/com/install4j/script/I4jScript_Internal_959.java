/*
 * Returns the absolute path of a detected installation directory, or an empty string when none is
 * found. It tries the TibEms_HOME and EMS_HOME environment variables, then derives a root from
 * TIBCO_HOME or a platform default and picks the highest numbered folder under its ems
 * subdirectory.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.util.Map;

public class I4jScript_Internal_959 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
try {   
		    Map<String, String> envMap = System.getenv();
		    String emsDir = envMap.get("TibEms_HOME");
		    // TibEms_HOME wins over EMS_HOME, and the value is returned without any existence
		    // check.
		    if (emsDir == null) {
		      emsDir = envMap.get("EMS_HOME");
		    }
		    if (emsDir == null) {
		      String tibcoHome = envMap.get("TIBCO_HOME");
		      if (tibcoHome == null) {
		        if (Util.isWindows()) {
		          tibcoHome = "C:/tibco";
		        }
		        else {
		          tibcoHome = File.separator + "opt" + File.separator + "tibco";
		          if (!new File(tibcoHome).exists()) {
		            tibcoHome = System.getProperty("user.home") + File.separator + "tibco";
		          }
		        }
		      }
		      File tibcoEmsHome = new File(tibcoHome + "/ems");
		      if (tibcoEmsHome.exists()) {
		        // pick the highest numeric version directory
		        double latestVersion = 0;
		        for (File dirVersion : tibcoEmsHome.listFiles()) {
		          try {
		            double currentVersion = Double.parseDouble(dirVersion.getName());
		            // Unlike the jar check used by the tibrv search, any numeric folder counts, so
		            // folders 8.2 and 10.1 give 10.1.
		            if (currentVersion > latestVersion) {
		              latestVersion = currentVersion;
		              emsDir = dirVersion.getAbsolutePath();
		            }
		          } catch (Exception e) {
		            // Non-numeric names such as docs fail parsing and are kept only while nothing
		            // else has been chosen.
		            if (emsDir == null) {
		              emsDir = dirVersion.getAbsolutePath();
		            }
		          }
		        }
		      }
		    }
		    if (emsDir == null) {
		    	return "";
		    } else {
		    	return emsDir;
		    }
		    
		} catch (Exception e) {
		      // Any exception during the search shows a warning dialog with its class and message,
		      // then the method returns the empty string.
		      Util.showWarningMessage("Cannot find installed EMS software\n\n" + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		return "";
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
	}
}
