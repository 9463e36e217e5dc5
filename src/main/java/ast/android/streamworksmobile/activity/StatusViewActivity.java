package ast.android.streamworksmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ast.android.streamworksmobile.activity.impl.IncidentViewSearchActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewSearchActivity;
import ast.android.streamworksmobile.setting.RuntimeSetting;

/**
 * All activities that want so show the header and footer of the StatusView go here!
 * It should be the superclass that is the root of the hierarchy of the class that
 * represents or structures the data that is shown at the entire StatusView.
 */
public abstract class StatusViewActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so the service binding has already been requested
        // here.
        initFooterText();
    }

    protected abstract void initFooterText();
    public abstract void refresh(View view);
    public abstract void goToHierarchyAbove(View view);

    /**
     * Left empty on purpose: status views ignore busy and object-content callbacks.
     */
    @Override
    public void processBusy(boolean isBusy) {

    }

    @Override
    public void processContents(Object[] objectContents) {

    }

    /**
     * Starts the StatusView-Search-View. It will only be called by clicking
     * the magnifier in the header.
     * @param view The magnifier.
     */
    public void goToSearchStreams(View view)
    {
        // NEW_TASK is needed because the activity is started from the application context.
        // CLEAR_TOP removes activities above an existing search activity.
        Intent intent = new Intent(getBaseContext(), StatusViewSearchActivity.class);
        // Passes the current mandators under the "MANDATORS" key, which the search activity reads.
        intent.putExtra("MANDATORS", RuntimeSetting.getMandators());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplication().startActivity(intent);
    }

    /**
     * Starts the IncidentView-Search-View. It will only be called by clicking
     * the magnifier in the header.
     * @param view The magnifier.
     */
    public void goToSearchIncidents(View view)
    {
        Intent intent = new Intent(getBaseContext(), IncidentViewSearchActivity.class);
        intent.putExtra("MANDATORS", RuntimeSetting.getMandators());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplication().startActivity(intent);
    }
}
