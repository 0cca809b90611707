package com.zendavia.persistence.entities.requesters;

import com.zendavia.auth.Identity;
import com.zendavia.features.IFeatureInteractor;
import com.zendavia.persistence.entities.IAddress;

import java.net.Socket;

/**
 * The party that sends API requests: identified by its api key and address.
 */
public interface IRequester<G> extends Identity<G>, IFeatureInteractor<G> {

    String getApiKey();

    void setApiKey(String apiKey);

    IAddress getAddress();

    void setAddress(IAddress address);

    void setSocket(Socket socket);

    <T extends IRequesterPropertyId> IRequesterProperty getProperty(T id);
}
