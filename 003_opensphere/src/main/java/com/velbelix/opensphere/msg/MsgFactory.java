package com.velbelix.opensphere.msg;

/**
 * A message source that can be handed to listeners as the factory of the
 * messages they receive.
 */
public interface MsgFactory extends MsgSource {
}
