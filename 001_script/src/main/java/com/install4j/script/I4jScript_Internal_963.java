/*
 * Searches a fixed list of Windows folders for the first entry whose name matches *swift*mq*
 * without regard to case and returns its absolute path. Folders are tried in array order and the
 * search stops at the first folder with a match. An empty string is returned when nothing matches.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class I4jScript_Internal_963 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
try{
            String filePattern = "*swift*mq*";
            String[] dirs = {"C:\\Program Files", "C:\\Program Files (x86)", "C:\\", "D:\\", "C:\\programs", "C:\\progs", "D:\\programs", "C:\\apps", "D:\\apps", "C:\\JBoss", "D:\\JBoss"};  
            
            for (String dirString: dirs) {
                File dir = new File(dirString);
                if (dir.exists()) {
                    // Matching ignores case, so an entry named SwiftMQ_9 matches, and files match
                    // as well as folders; listFiles returns entries in no guaranteed order.
                    File[] files = dir.listFiles((java.io.FilenameFilter) new WildcardFileFilter(filePattern, IOCase.INSENSITIVE));
                    if (files != null && files.length > 0){
                    	return files[0].getAbsolutePath();
                    }
                }
           }
       } catch (Exception e) {
         // An exception shows a warning dialog with its class and message before the empty string
         // is returned.
         Util.showWarningMessage("Connot find installed SwiftMQ software\n\n" + e.getClass().getSimpleName() + ": " + e.getMessage());
         return "";
         }
        return "";
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
	}
}
