/*
 * Action script that moves the installation directory into an application bundle's Contents
 * folder. It appends a slash, the compiler variable MacInstaller and ".app/Contents" to the
 * current installation directory, then sets that as the new directory and returns true. For
 * example, /Applications with MacInstaller set to Tool becomes /Applications/Tool.app/Contents.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_980 extends Script {

	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
		String installerName = "";
		// install path
		File installationDirectory = context.getInstallationDirectory();
		String installationDirectoryString = installationDirectory.getPath();

		// append '/' and installerName (variable: MacInstaller) and change
		// installDir
		installerName = context.getCompilerVariable("MacInstaller");
		// The path is built from whatever directory is current, so running this twice nests a
		// second bundle path; the separator is a literal slash.
		installationDirectoryString = installationDirectoryString + "/" + installerName + ".app/Contents";

		File installationAppDir = new File(installationDirectoryString);

		context.setInstallationDirectory(installationAppDir);

		return true;

	}

	protected Object evaluate(Object[] parameters) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) parameters[0], (InstallAction) parameters[1]));
	}
}
