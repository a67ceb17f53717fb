package com.welmedex.fileservice.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FileServiceConnection implements ServiceConnection
{
    /**
     * Intent action shared by the bind intent and the service query, so a server must declare this
     * exact action to be found by GetOthers.
     */
    private static String Action = "com.welmedex.fileservice.server.FileService";

    private ClientFileService _service;
    private IConnectionCallbacks _callbacks;

    public ClientFileService Service()
    {
        return _service;
    }

    public boolean IsConnected()
    {
        return _service != null;
    }

    public FileServiceConnection(IConnectionCallbacks callbacks)
    {
        _callbacks = callbacks;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Log.d("Unity","onServiceConnected");
        // The binder is wrapped first, and the connection only counts as live once WarmUp
        // succeeds; on failure the wrapper is dropped and callers see a disconnect, not a connect.
        _service = new ClientFileService(service);

        if(_service.WarmUp())
        {
            if(_callbacks != null) _callbacks.Connected(_service);
        }
        else
        {
            _service = null;
            if(_callbacks != null) _callbacks.Disconnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Log.d("Unity","onServiceDisconnected");
        // Clearing the wrapper makes IsConnected false before the callback runs, so a callback
        // that checks the connection sees the lost state.
        _service = null;
        if(_callbacks != null) _callbacks.Disconnected();
    }

    @Override
    public void onBindingDied(ComponentName name)
    {
        Log.d("Unity","onBindingDied");
        _service = null;
        if(_callbacks != null) _callbacks.Died();
    }

    @Override
    public void onNullBinding(ComponentName name)
    {
        Log.d("Unity","onNullBinding");
        _service = null;
        if(_callbacks != null) _callbacks.NullBinding();
    }

    /**
     * Binds to an explicit component, so the action alone does not pick the target. Returns null
     * when bindService refuses; success here means only that binding started, and the service
     * arrives later through onServiceConnected.
     */
    public static FileServiceConnection GetBound(Context context, IConnectionCallbacks callbacks, String packageName, String className) throws ClassNotFoundException
    {
        FileServiceConnection conn = new FileServiceConnection(callbacks);

        Intent serviceIntent = new Intent(Action);
        ComponentName component = new ComponentName(packageName, className);
        serviceIntent.setComponent(component);

        if (!context.bindService(
                serviceIntent,
                conn,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT)) {
            System.out.println("Failed to bind to " + packageName);
            return null;
        }

        return conn;
    }

    /**
     * Must receive the same instance GetBound returned, since the system tracks the binding by
     * this connection object.
     */
    public static void Unbind(Context context, FileServiceConnection conn)
    {
        context.unbindService(conn);
    }

    /**
     * Lists the package of every installed service answering the action, including this app's own
     * if it declares one; a package with several matching services appears once per service.
     */
    public static String[] GetOthers(Context context)
    {
        ArrayList<String> pkgList = new ArrayList<>();
        final Intent queryIntent = new Intent(Action, null);
        final List<ResolveInfo> list = context.getPackageManager().queryIntentServices(queryIntent, 0 /* no flags */);

        for (ResolveInfo info : list)
        {
            pkgList.add(info.serviceInfo.packageName);
        }

        return pkgList.toArray(new String[0]);
    }
}
