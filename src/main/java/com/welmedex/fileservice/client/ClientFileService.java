package com.welmedex.fileservice.client;

import android.os.IBinder;

/**
 * The client side of a bound file service, wrapping the binder it was handed.
 */
public class ClientFileService
{
    private IBinder _binder;

    public ClientFileService(IBinder binder)
    {
        _binder = binder;
    }

    /**
     * Pings the remote service once through the binder; true when it answered.
     */
    public boolean WarmUp()
    {
        return _binder.pingBinder();
    }
}
