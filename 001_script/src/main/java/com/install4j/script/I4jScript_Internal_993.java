/*
 * Builds a macOS classpath string from the jars in the installed Resources/lib and
 * Resources/libext folders. Each jar is rewritten to a path relative to $APP_PACKAGE inside the
 * app bundle named by the MacInstaller compiler variable. Entries are joined with colons, and the
 * string also ends with one.
 */
package com.install4j.script;

import java.io.File;

public class I4jScript_Internal_993 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    private java.lang.Object eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {

        String libPath = (String) context.getVariable("sys.installationDir") + "/Resources/lib";
        String libextPath = (String) context.getVariable("sys.installationDir") + "/Resources/libext";
        String classPath = "";
        File libFolder = new File(libPath);
        File[] listOfFiles = libFolder.listFiles();
        // Only file names are taken from the install directory; e.g. with MacInstaller set to X,
        // a.jar becomes $APP_PACKAGE/../X.app/Contents/Resources/lib/a.jar: in the result.
        String cpAppPath = "$APP_PACKAGE/../" + context.getCompilerVariable("MacInstaller") + ".app/Contents/Resources/lib";
        for (int i = 0; i < listOfFiles.length; i++) {
            // Subdirectories and files not ending in .jar are skipped; entry order follows
            // listFiles, which guarantees none.
            if (listOfFiles[i].isFile()) {
                if (listOfFiles[i].getName().endsWith(".jar")) {
                    classPath += cpAppPath + "/" + listOfFiles[i].getName() + ":";
                }
            }
        }
        File libextFolder = new File(libextPath);
        listOfFiles = libextFolder.listFiles();
        // Appending ex turns the lib prefix into libext for the second folder.
        cpAppPath += "ex";
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile()) {
                if (listOfFiles[i].getName().endsWith(".jar")) {
                    classPath += cpAppPath + "/" + listOfFiles[i].getName() + ":";
                }
            }
        }
        return classPath;
    }

    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
