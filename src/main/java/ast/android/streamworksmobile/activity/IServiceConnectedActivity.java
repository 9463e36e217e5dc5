package ast.android.streamworksmobile.activity;

import android.content.ServiceConnection;

/**
 * Use for type definition only.
 */
public interface IServiceConnectedActivity
{
    /**
     * Must return the same connection object on every call so the activity can unbind it later.
     */
    ServiceConnection getServiceConnection();
}
