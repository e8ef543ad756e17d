/*
 * Validates the directory held in swiftMQHome by requiring both swiftmq.jar and springsupport.jar
 * inside its jars subdirectory. When both files exist, the absolute path of swiftmq.jar is stored
 * in swiftJarFile and true is returned. Otherwise, or on any exception, an error dialog is shown
 * and false is returned.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_976 extends Script {

	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
		try{
			String swiftmqHome = (String) context.getVariable("swiftMQHome");
			
			// A null swiftMQHome does not throw here, because string concatenation turns it into a
			// relative path beginning with "null", so the existence check below simply fails.
			File jarDir = new File(swiftmqHome + File.separator + "jars");
			File swiftMQJar = new File(jarDir, "swiftmq.jar");
			File springSupportJar = new File(jarDir, "springsupport.jar");
	
			if(swiftMQJar != null && swiftMQJar.exists() && springSupportJar != null && springSupportJar.exists()){
				context.setVariable("swiftJarFile", swiftMQJar.getAbsolutePath());
				return true;
			}else{
				Util.showErrorMessage("The specified SwiftMQ directory does not seem to be valid.\nNo swiftmq.jar AND springsupport.jar can be found in its jars directory.");
				return false;
			}
		}catch(Exception e){
			Util.showErrorMessage(e.getClass().getName() + ": " + e.getMessage());
			return false;
		}
	}

  protected Object evaluate(Object[] parameters) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1]));
    }
}
