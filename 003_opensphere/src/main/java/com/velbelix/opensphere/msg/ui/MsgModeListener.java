/*
 * Callback that receives the new MsgMode when a mode change is reported.
 */
package com.velbelix.opensphere.msg.ui;

public interface MsgModeListener {
    void onModeChanged(MsgMode mode);
}
