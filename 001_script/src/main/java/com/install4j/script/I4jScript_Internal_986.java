/*
 * Action script that writes a default tool.properties file into .opensphere/bin under the user's
 * home. It builds the whole file in memory as key=value lines holding fixed window geometry and
 * option defaults, plus a project directory derived from sys.userHome. It then replaces any
 * existing file and writes the text. It returns false only when an IOException occurs while
 * creating or writing the file.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class I4jScript_Internal_986 extends Script {
	
	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
   
		StringBuilder content = new StringBuilder();
		content.append("#Opensphere General Properties").append("\n");
		content.append("#Thu Jun 07 12:20:13 CEST 2012").append("\n");
		content.append("mainframe.x=50").append("\n");
		content.append("mainframe.y=50").append("\n");
		content.append("mainframe.width=950").append("\n");
		content.append("mainframe.height=700").append("\n");
		// The regex matches one literal backslash, so a home of C:\Users\me gives
		// project.directory=C:/Users/me/.opensphere/projects.
		content.append("project.directory="+((String) context.getVariable("sys.userHome")).replaceAll("\\\\", "/")+"/.opensphere/projects").append("\n");
		content.append("mainframe.splitpane.devider.location=200").append("\n");
		content.append("test.publishing.directory=").append("\n");
		content.append("project.openlast=true").append("\n");
		content.append("project.backuponsave=false").append("\n");
		content.append("messages.autosave=true").append("\n");
		content.append("messages.backuponsave=false").append("\n");
		content.append("messages.stringdata.escape=false").append("\n");
		content.append("messages.stringdata.cdata=true").append("\n");
		content.append("gui.xml.editor.hide.comprule.panel=false").append("\n");
		content.append("gui.msg.editor.hide.comprule.panel=false").append("\n");
		content.append("gui.xml.editor.hide.attribute.panel=false").append("\n");
		content.append("gui.msg.detector.tab.infront=true").append("\n");
		content.append("update.startup.check.updates=true").append("\n");
		
		
		String basePath = ((String) context.getVariable("sys.userHome")) + "/.opensphere/bin";
		String userHome =  basePath + "/tool.properties";
		File file = new File(userHome);
		try{
			// An existing file is deleted and then recreated by FileWriter; parent folders are
			// made only when the file is absent, and the mkdirs result is ignored.
			if(file.exists()){
				file.delete();
			}else{
				
				File mkDirFile = new File(basePath);
				mkDirFile.mkdirs();
				file.createNewFile();
			}
			
			// FileWriter writes with the platform default charset.
			FileWriter writer = new FileWriter(file);
			writer.write(content.toString());
			writer.flush();
			writer.close();
		}catch(IOException e){
			return false;
		}
		
		return true;
	}

  protected Object evaluate(Object[] parameters) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1]));
    }
}
