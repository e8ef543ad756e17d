package com.velbelix.opensphere.msg.jms;

/**
 * Notified when the set of JMS providers of a provider manager changes
 *
 */
public interface JmsProviderListener {
    public void onProviderChanged(JmsProviderManager providerManager);
}
