package com.lanbetra.mocak.Communication;

/**
 * Receives the result of an AsyncConnection on the main thread.
 */
public interface CommunicationListenerInterface {
    public void SuccessLoadData(Response response);

    public void ErrorLoadData(Response response);

    public void NoConnection();
}
