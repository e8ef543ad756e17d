/*
 * Chooses which of two prepared files in .opensphere/bin under sys.userHome ends up as
 * opensphere.xml, depending on whether the RV component was selected.
 */
package com.install4j.script;

import java.io.File;

public class I4jScript_Internal_989 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {
        {
            String path = (String) context.getVariable("sys.userHome") + "/.opensphere/bin/";
            // With RV the regular opensphere.xml stays and the alternative file is deleted.
            if (context.getBooleanVariable("componentRV")) { // RV
                new File(path + "opensphereNoRv.xml").delete();
            } else {
                // Without RV the regular file is deleted first so the alternative can be renamed
                // into its place; eval returns true whatever delete and renameTo report.
                String normalOpSphere = path + "opensphere.xml";
                // removing opensphere.xml
                new File(normalOpSphere).delete();

                // rename opensphereNoRv.xml to opensphere.xml
                new File(path + "opensphereNoRv.xml").renameTo(new File(normalOpSphere));
            }
            return true;
        }
    }

    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
