/*
 * Base activity that binds to NetworkServiceImpl when created, forces an English locale, and takes
 * results from the service through a Handler and a CallbackRunnable handed to the service's
 * binder. The binder arrives asynchronously in onServiceConnected; the handler and a fresh
 * runnable are registered then and again on each onStart. Running the runnable passes its fields
 * to the four abstract process methods. The connection is built once and reused, so onDestroy
 * unbinds the same object that was bound.
 */
package ast.android.streamworksmobile.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import ast.android.streamworksmobile.activity.impl.LoginActivity;
import ast.android.streamworksmobile.service.impl.NetworkServiceImpl;

import java.util.Locale;

public abstract class BaseActivity extends Activity implements IServiceConnectedActivity
{
    /**
     * Built on first use in getServiceConnection and kept for the later unbind.
     */
    private ServiceConnection networkServiceConnection = null;
    /**
     * Set only in onServiceConnected, so it stays null until the service connects.
     */
    protected NetworkServiceImpl.NetworkServiceBinder networkBinder;
    /**
     * Bound to the looper of the thread that builds the activity, so the service can post the
     * callback back onto it.
     */
    private final Handler messageHandler = new Handler();

    public abstract void processMessage(@Nullable String messageCode);
    public abstract void processBusy(boolean isBusy);
    public abstract void processContents(@Nullable Object[] objectContents);
    public abstract void processStringContents(@Nullable String[] stringContents);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous, so networkBinder is not yet set when onCreate returns.
        bindToServices();
        setLocaleSettings();
    }

    private void setLocaleSettings()
    {
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
    }

    protected void bindToServices()
    {
        Intent networkIntent = new Intent(this, NetworkServiceImpl.class);
        bindService(networkIntent, getServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The binder may still be null here; onServiceConnected repeats the registration once it
        // arrives.
        setBinderCallBackHandler();
    }

    private void setBinderCallBackHandler()
    {
        if (networkBinder != null)
        {
            networkBinder.setActivityCallBackHandler(messageHandler);
            // Each registration hands over a new runnable whose fields start empty, with isBusy
            // false.
            networkBinder.setActivityRunnable(new CallbackRunnable());
        }
    }

    @Override
    public ServiceConnection getServiceConnection()
    {
        if (networkServiceConnection == null)
        {
            networkServiceConnection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    networkBinder = (NetworkServiceImpl.NetworkServiceBinder) service;
                    setBinderCallBackHandler();
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    Log.i(LoginActivity.class.getSimpleName(), "Connection between Activity and Networkservice stoped");
                }
            };
        }

        return networkServiceConnection;
    }

    public class CallbackRunnable implements Runnable
    {
        public String message;
        public boolean isBusy = false;
        public Object[] objectContents;
        public String[] stringContents;

        @Override
        public void run()
        {
            // The order is fixed: message, busy flag, objects, then strings; null fields are
            // passed on unchanged.
            processMessage(message);
            processBusy(isBusy);
            processContents(objectContents);
            processStringContents(stringContents);
        }

        public Exception exception;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate through the same cached connection.
        unbindService(networkServiceConnection);
    }
}
