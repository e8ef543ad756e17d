/*
 * Returns the absolute path of a detected installation directory, or an empty string when none is
 * found. It tries the TibTra_HOME and TRA_HOME environment variables, then derives a root from
 * TIBCO_HOME or a platform default and picks the highest numbered folder under its tra
 * subdirectory.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.util.Map;

public class I4jScript_Internal_960 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
try {   
		    Map<String, String> envMap = System.getenv();
		    String traDir = envMap.get("TibTra_HOME");
		    // TibTra_HOME wins over TRA_HOME, and the value is returned without any existence
		    // check.
		    if (traDir == null) {
		      traDir = envMap.get("TRA_HOME");
		    }
		    if (traDir == null) {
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
		      File tibcoTraHome = new File(tibcoHome + "/tra");
		      if (tibcoTraHome.exists()) {
		        // pick the highest numeric version directory
		        double latestVersion = 0;
		        for (File dirVersion : tibcoTraHome.listFiles()) {
		          try {
		            double currentVersion = Double.parseDouble(dirVersion.getName());
		            // Only a number above the best so far is taken, so folders 5.6 and 5.11 give
		            // 5.6 because 5.11 parses as a smaller double.
		            if (currentVersion > latestVersion) {
		              latestVersion = currentVersion;
		              traDir = dirVersion.getAbsolutePath();
		            }
		          } catch (Exception e) {
		            // Names that fail parsing, such as docs, are a fallback kept only while
		            // nothing else has been chosen.
		            if (traDir == null) {
		              traDir = dirVersion.getAbsolutePath();
		            }
		          }
		        }
		      }
		    }
		    if (traDir == null) {
		    	return "";
		    } else {
		    	return traDir;
		    }
		    
		} catch (Exception e) {
		      // Any exception during the search shows a warning dialog, then the method returns
		      // the empty string.
		      Util.showWarningMessage("Connot find installed TRA software\n\n" + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		return "";
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
	}
}
