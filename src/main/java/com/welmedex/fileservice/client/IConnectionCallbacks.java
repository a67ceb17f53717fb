package com.welmedex.fileservice.client;

/**
 * What a FileServiceConnection reports; the game's scripts implement it.
 */
public interface IConnectionCallbacks
{
    void Connected(ClientFileService service);

    void Disconnected();

    void Died();

    void NullBinding();
}
