/*
 * Searches a fixed list of Windows folders for the first entry whose name matches *active*mq*
 * without regard to case and returns its absolute path. Folders are tried in array order, and an
 * empty string comes back when nothing matches or any exception occurs.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class I4jScript_Internal_961 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private Object eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
try{
            String filePattern = "*active*mq*";
            String[] dirs = {"C:\\Program Files", "C:\\Program Files (x86)", "C:\\Program Files\\Apache", "C:\\Program Files (x86)\\Apache", "C:\\", "D:\\", "C:\\programs", "C:\\progs", "C:\\progs\\Apache", "D:\\programs", "C:\\apps", "D:\\apps"};  
            
            for (String dirString: dirs) {
                File dir = new File(dirString);
                if (dir.exists()) {
                    // The filter matches files as well as folders, and the first element is taken
                    // although listFiles guarantees no particular order.
                    File[] files = dir.listFiles((java.io.FilenameFilter) new WildcardFileFilter(filePattern, IOCase.INSENSITIVE));
                    if (files != null && files.length > 0){
                    	return files[0].getAbsolutePath();
                    }
                }
           }
       } catch (Exception e) {
         // Errors are swallowed silently here, with no dialog, unlike the neighbouring searches.
         return "";
         }
        return "";
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
	}
}
