/*
 * Validates the directory held in activeMQHome and records the jar found there. It first looks for
 * a file matching activemq-all-*.jar directly in that directory, then falls back to
 * activemq-core-*.jar in its lib subdirectory. The first match is stored as an absolute path in
 * amqJarFile and true is returned. If neither pattern matches, or anything throws, an error dialog
 * is shown and false is returned.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class I4jScript_Internal_974 extends Script{
	
	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
		try{
			String activeMQHome = (String) context.getVariable("activeMQHome");
			File activeMQJar = null;
			
			File dir = new File(activeMQHome);
			// listFiles gives null when the path is not a readable directory, and its order is
			// unspecified, so with several matches any one may be taken.
			File[] files = dir.listFiles((java.io.FilenameFilter) new WildcardFileFilter("activemq-all-*.jar"));
			if(files != null && files.length>0){
				activeMQJar = files[0];
			}
			
			if(activeMQJar == null || !activeMQJar.exists()){
				File libDir = new File(activeMQHome + File.separator + "lib");
				if(libDir != null && libDir.exists()){
					dir = libDir;
					files = dir.listFiles((java.io.FilenameFilter) new WildcardFileFilter("activemq-core-*.jar"));
					if(files != null && files.length > 0){
						activeMQJar = files[0];
					}
				}
			}
		
			if(activeMQJar == null || !activeMQJar.exists()){
				Util.showErrorMessage("The specified ActiveMQ directory does not seem to be valid.\nNo activemq-all.jar or activemq-core.jar can be found in its lib directory.");
				return false;
			}else{
				context.setVariable("amqJarFile", activeMQJar.getAbsolutePath());
				return true;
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
