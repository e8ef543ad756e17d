/*
 * Supplies a file and an image string that depends on whether the node is expanded, as PublishNode
 * expects of the nodes it wraps.
 */
package com.velbelix.opensphere.testengine.publish;

import java.io.File;

public interface FileImageSource
{
    public File getFile();

    public String getImage( boolean expanded );

}
