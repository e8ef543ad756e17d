package com.velbelix.opensphere.msg.rv;

/**
 * Marks a view that can show RV messages in their XML form.
 */
public interface RvMessageView {
}
