/*
 * Returns the absolute path of a detected installation directory, or an empty string when none is
 * found. It tries the RV_ROOT and RV_HOME environment variables, then derives a root from
 * TIBCO_HOME or a platform default and scans its tibrv folder for the highest numbered version
 * holding lib/tibrvj.jar.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.util.Map;

public class I4jScript_Internal_958 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
		try {   
		    Map<String, String> envMap = System.getenv();
		    String rvDir = envMap.get("RV_ROOT");
		    // RV_ROOT wins over RV_HOME, and a set variable is returned without checking that the
		    // path exists.
		    if (rvDir == null) {
		      rvDir = envMap.get("RV_HOME");
		    }
		    if (rvDir == null) {
		      String tibcoHome = envMap.get("TIBCO_HOME");
		      
		      if (tibcoHome == null) {
		        if (Util.isWindows()) {
		          tibcoHome = "C:/tibco";
		        }
		        else {
		          tibcoHome = File.separator + "opt" + File.separator + "tibco";
		          // Outside Windows, /opt/tibco is used when it exists, otherwise the tibco folder
		          // under the user's home.
		          if (!new File(tibcoHome).exists()) {
		            tibcoHome = System.getProperty("user.home") + File.separator + "tibco";
		          }
		        }
		      }
		      File tibcoRvHome = new File(tibcoHome + "/tibrv");
		      if (tibcoRvHome.exists()) {
		        // pick the highest numeric version directory that contains tibrvj.jar
		        double latestVersion = 0;
		        for (File dirVersion : tibcoRvHome.listFiles()) {
		          try {
		            double currentVersion = Double.parseDouble(dirVersion.getName());
		            File jarFile = new File(dirVersion + File.separator + "lib" + File.separator + "tibrvj.jar");
		            boolean jarFileExists = jarFile.exists();
		            // With 8.3 and 8.4 both holding the jar, 8.4 wins in any listing order; a
		            // folder named 0 never passes because latestVersion starts at 0.
		            if (currentVersion > latestVersion && jarFileExists) {
		              latestVersion = currentVersion;
		              rvDir = dirVersion.getAbsolutePath();
		            }
		          } catch (Exception e) {
		            // A name that is not a plain number, such as docs or 8.4.1, only becomes a
		            // fallback while nothing is chosen yet, and a later numeric match replaces it.
		            if (rvDir == null) {
		              rvDir = dirVersion.getAbsolutePath();
		            }
		          }
		        }
		      }
		    }
		    
		    if (rvDir == null) {
		    	return "";
		    } else {
		    	return rvDir;
		    }
		    
		} catch (Exception e) {
		      Util.showWarningMessage("Cannot find installed Rendezvous software\n\n" + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		return "";
	}		
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
	}
}
