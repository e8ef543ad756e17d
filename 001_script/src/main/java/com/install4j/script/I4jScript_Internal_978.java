/*
 * Validates the directory held in hqHome by counting how many of five named jars exist in its lib
 * subdirectory. It returns true only when all five are present. A missing jar or any exception
 * shows an error dialog and returns false, and no installer variable is set either way.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_978 extends Script {

	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
		try{
			String hqHome = (String) context.getVariable("hqHome");
			File libDir = new File(hqHome + File.separator + "lib");
		
			String[] jarList = new String[]{"jnpserver","jnp-client","hornetq-jms","hornetq-core","netty"};
			int cnt = 0;
			for(String jarName : jarList){
				File jarFile = new File(libDir, jarName+".jar");
				if(jarFile.exists()){
					cnt++;
				}
			}
		
			// Comparing against jarList.length keeps the check right if names are added or
			// removed; for example, four of five found gives 4 != 5, which fails.
			if(cnt != jarList.length){
				Util.showErrorMessage("The specified HornetQ directory does not seem to be valid.\nThe needed jar files cannot be found in its lib directory.");
				return false;
			}else{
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
