/*
 * Action script that creates four working directories under a .opensphere folder in the user's
 * home. An inner helper treats an already existing path as success and makes missing parents
 * through mkdirs. The loop stops at the first directory that cannot be made and returns false, so
 * true means all four exist.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_982 extends Script {
	
	private static final long serialVersionUID = 1L;
	class DirCreator{
		boolean createDir(String path){
			boolean created = false;
			File dir = new File(path);
			// The assignment inside the condition records existence, so an existing path, even a
			// plain file, counts as success without calling mkdirs.
			if(!(created = dir.exists())){
				try{
					created = dir.mkdirs();
				}catch(SecurityException e){
					// A SecurityException from mkdirs is turned into failure instead of
					// propagating to the installer.
					created = false;
				}
			}
		
			return created;
		}
	}

	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
		DirCreator gen = new DirCreator();
		String userHome = (String) context.getVariable("sys.userHome");
		String basePath = userHome + File.separator + ".opensphere";
		// These entries use forward slashes while the base is joined with File.separator;
		// java.io.File accepts both on Windows.
		String[] directories = {
																"bin",
																"log",
																"projects/samples",
																"work/tibrv/ledger"
																};
		for(String dir : directories){
			boolean done = gen.createDir(basePath + File.separator + dir);
			if(!done){
				return false;
			}
		}
		
		return true;
	}

  protected Object evaluate(Object[] parameters) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1]));
    }
}
