/*
 * Carries an int mode type, fixed by the constructor and read back through getType.
 */
package com.velbelix.opensphere.msg.ui;

public class MsgMode {
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    protected int type;

    public MsgMode(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
