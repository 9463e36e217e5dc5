/*
 * Shows incidents in an expandable list and loads more of them page by page. initView takes the
 * first page and the next-page URL from the launching intent, and while a URL is known, a footer
 * row asks the network binder for the following page. The binder answers through
 * processStringContents, which keeps the next URL or removes the footer, and processContents,
 * which adds the incidents and scrolls back. refresh runs the first-page query again with the
 * search values kept in RuntimeSetting.
 */
package ast.android.streamworksmobile.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.StatusViewActivity;
import ast.android.streamworksmobile.arrayadapter.IncidentViewSectionAdapter;
import ast.android.streamworksmobile.data.Incident;
import ast.android.streamworksmobile.objfactory.ArrayFactory;
import ast.android.streamworksmobile.setting.RuntimeSetting;

public class IncidentViewListActivity extends StatusViewActivity 
		implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	
	IncidentViewSectionAdapter adapter;
	ExpandableListView expList = null;
	/**
	 * Null means there is no further page; refresh sets it to an empty string while it waits for a
	 * new one.
	 */
	private String moreIncidentsURL = null;
	
	private View listFooter;
	
	/**
	 * The footer asks for the next page only while a next-page URL is known, not while refresh's
	 * empty placeholder waits for it. Its list position is saved so processContents can scroll
	 * back there once the new incidents are added.
	 */
	private final View.OnClickListener loadMoreIncidentsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (moreIncidentsURL != null && !moreIncidentsURL.equals("")) {
				networkBinder.doLoadMoreIncidents(
						IncidentViewListActivity.this, moreIncidentsURL);
				lastPositionBeforeLoadMoreIncidents = getListView()
						.getPositionForView(v);
			}
		}
	};
	
	/**
	 * Stays 0, the top of the list, until the footer is clicked for the first time.
	 */
	private int lastPositionBeforeLoadMoreIncidents = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.incident_view_list_screen);

		initView();

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Looks the list up once and registers this activity for child and group clicks at that
	 * moment.
	 */
	private ExpandableListView getListView() {
		if (expList == null) {
			expList = (ExpandableListView) findViewById(android.R.id.list);
			expList.setOnChildClickListener(this);
			expList.setOnGroupClickListener(this);			
		}
		return expList;
	}

	/**
	 * The launching intent must carry extras. The next-page URL is kept only when an incident
	 * array came with it; otherwise the adapter starts with null incidents and no footer is added.
	 */
	private void initView() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
        Object objIncidents = bundle.get("INCIDENTS");
        Object nextPageURL = bundle.get("NEXT_INCIDENTS_PAGE_URL");
        
        Incident[] incidents = null;
        if (objIncidents != null && objIncidents instanceof Object[]) {
        	incidents = ArrayFactory.createIncidentsArray((Object[]) objIncidents);
            this.moreIncidentsURL = nextPageURL == null ? null : nextPageURL.toString();
        }   


        adapter = new IncidentViewSectionAdapter(this, incidents);
        
        if (this.moreIncidentsURL != null) {
    		listFooter = getLayoutInflater().inflate(R.layout.incident_list_footer, null);
    		listFooter.setOnClickListener(loadMoreIncidentsClickListener);
    		getListView().addFooterView(listFooter);
        }
		getListView().setAdapter(adapter);
	}

	@Override
	protected void initFooterText() {
		TextView tv = (TextView) findViewById(R.id.footer_lable);
		tv.setText(R.string.current_incidents);
	}
	@Override
	public void goToHierarchyAbove(View view) {
		
		RuntimeSetting.getReceivedIncidentIds().clear();
    	
    	finish();
		
	}

	
	@Override
	public void refresh(View view) {
		adapter.removeIncidents();
		moreIncidentsURL = "";

		
		// Requests page 1 with 50 entries, using the mandator, plan date, stream name, agent and
		// return code that the search screen stored in RuntimeSetting.
		networkBinder.doUpdateIncidents(this,
			RuntimeSetting.getLastMandator().getId(),
			RuntimeSetting.getPlandate(),
			RuntimeSetting.getStreamName(), 
			"1", //INITIAL PAGE
			"50",
			RuntimeSetting.getAgent(),
			RuntimeSetting.getReturnCode());

		// The URL is now an empty string, so only the footer count decides here; a footer that
		// disableFooter removed after the last page is put back.
		if (moreIncidentsURL != null && (getListView().getFooterViewsCount() == 0)) {
			listFooter = getLayoutInflater().inflate(R.layout.incident_list_footer, null);
			listFooter.setOnClickListener(loadMoreIncidentsClickListener);
			getListView().addFooterView(listFooter);
		}
	}
	

	@Override
	public void processMessage(final String message) {
		if (message != null && !message.equals("")) {
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void processContents(Object[] objectContents) {
		super.processContents(objectContents);
		// Expects a non-empty array whose runtime type is Incident[]; any other result only
		// reaches the superclass.
		if (objectContents != null && objectContents[0] instanceof Incident) {
			adapter.addIncidents((Incident[])objectContents);
			getListView().setAdapter(adapter);
			getListView().setSelection(lastPositionBeforeLoadMoreIncidents);
		}
	}
	@Override
	public void processStringContents(String[] stringContents) {
		// Hier wird die Folgeseite/Die restlichen Elemente von der vorigen Abfrage
		// gespeichert
        if (stringContents != null && stringContents[0] != null) {
        	moreIncidentsURL = stringContents[0];
        } 
        else {
        	moreIncidentsURL = null;
        	
        	disableFooter();
        }
	}

	private void disableFooter() {
		if (listFooter != null) {
			getListView().removeFooterView(listFooter);
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Only the group position picks the incident, so every child row of a group opens the same
		// one. It becomes RuntimeSetting's current incident before its details are requested.
		Incident incident = adapter.getIncidentOfListItem(groupPosition);

		RuntimeSetting.setCurrentIncident(incident);
		
		Log.i(IncidentViewListActivity.class.getSimpleName(),
				incident.toString());
		networkBinder.loadAllIncidentDetails(this, 
				incident.getStreamName(), 
				incident.getJobDetailsUrl(), 
				incident.getStreamRunDetailsUrl());
		
		return true;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Consumes clicks on text groups so they are not expanded
		return v instanceof TextView;
	}
}
