/*
 * Wraps a MsgSource so entries sort by the runtime class name of each source and display by the
 * source's name.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.MsgSource;

class ComponentEntry implements Comparable {
    MsgSource item;

    ComponentEntry(MsgSource item) {
        this.item = item;
    }

    public int compareTo(Object obj) {
        MsgSource c2 = ((ComponentEntry) obj).item;

        return item.getClass().getName().compareTo(c2.getClass().getName());
    }

    public String toString() {
        return item.getName();
    }
}
