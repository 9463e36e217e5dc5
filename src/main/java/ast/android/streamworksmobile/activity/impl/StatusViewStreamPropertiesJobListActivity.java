/*
 * Shows one stream on two pages of a ViewFlipper: page 0 is the list of its jobs, page 1 a table
 * of its properties. initView takes the first data from the intent extras JOBS, STREAM_PROPERTIES
 * and STREAM_NAME. refresh asks networkBinder for fresh data, which arrives in processContents
 * with the jobs at index 0 and the properties at index 1, and replaces the table through
 * updatePropertiesTable. The footer buttons and a horizontal swipe both change the page through
 * showNextView and showPrevView, which keep currView and the footer texts in step. Clicking a job
 * stores it in RuntimeSetting and asks networkBinder to load its details.
 */
package ast.android.streamworksmobile.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.HasMoreViews;
import ast.android.streamworksmobile.activity.StatusViewWithPropertiesActivity;
import ast.android.streamworksmobile.animation.AnimationProvider;
import ast.android.streamworksmobile.arrayadapter.StatusViewJobListAdapter;
import ast.android.streamworksmobile.data.IsEntityProperty;
import ast.android.streamworksmobile.data.Job;
import ast.android.streamworksmobile.data.StreamProperties;
import ast.android.streamworksmobile.objfactory.ArrayFactory;
import ast.android.streamworksmobile.setting.RuntimeSetting;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusViewStreamPropertiesJobListActivity extends StatusViewWithPropertiesActivity
		implements android.widget.AdapterView.OnItemClickListener,
		HasMoreViews,View.OnTouchListener  {
	
	private StatusViewJobListAdapter adapter = null;
	private ListView listViewJobs = null;
	/**
	 * Taken from the STREAM_NAME extra and used for the footer text and for refresh; stays empty
	 * when the extra is missing.
	 */
	private String streamName = "";
	private ViewFlipper viewFlipper;
	private ImageButton btnPrevView, btnNextView;
	private TextView txtNext, txtPrev, txtFooter;
	/**
	 * X position of the last touch down, compared with the position on touch up in onTouch.
	 */
	private float downXValue;
	/**
	 * 0 is the job list and 1 is the properties page; showNextView and showPrevView keep it up to
	 * date for the footer buttons and the swipe alike.
	 */
	private int currView = 0; // Joblist
	
	/**
	 * Finds the list view lazily and registers this activity as its click listener on the first
	 * call only.
	 */
	private ListView getListView() {
		if (listViewJobs==null) {
			listViewJobs=(ListView)findViewById(R.id.listview_joblist);
			listViewJobs.setOnItemClickListener(this);
		}
		return listViewJobs;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView runs after it, so the views it
        // looks up already exist.
        setContentView(R.layout.status_view_stream_properties_screen);
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView() {
		viewFlipper = 
			(ViewFlipper) findViewById(R.id.viewflipper_stream_properties);
		viewFlipper.setOnTouchListener(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Job[] jobs = null;
		StreamProperties streamProperties = null;
		// Each extra is optional: jobs stays null when JOBS is missing or not an Object[].
		// streamProperties stays null unless STREAM_PROPERTIES holds a StreamProperties, and in
		// that case initPropertiesTable adds no rows.
		if(bundle.containsKey("JOBS")){
			Object objJobs = bundle.get("JOBS");
			if(objJobs!=null && objJobs instanceof Object[]){
				jobs = ArrayFactory.
					createJobArray((Object[])objJobs);
			}
		}
		if (bundle.containsKey("STREAM_PROPERTIES")) {
			Object objStreamProperties = bundle.get("STREAM_PROPERTIES");
			if (objStreamProperties != null && objStreamProperties instanceof StreamProperties) {
				streamProperties = (StreamProperties)objStreamProperties;
			}
		}
		if (bundle.containsKey("STREAM_NAME")) {
			streamName = bundle.getString("STREAM_NAME");
		}
		// The adapter is built once; later job lists reach it through addJobs in processContents.
		if (adapter==null) {
			adapter = new StatusViewJobListAdapter(this,jobs);
		}
		getListView().setAdapter(adapter);
		initPropertiesTable(streamProperties);
		initFlipperFooterItems(jobs);
	}
	
	/**
	 * Each footer label names the page its button leads to. The next button and label are shown
	 * only when the stream has at least one job; otherwise the whole footer is hidden. The
	 * previous button keeps the visibility given by the layout.
	 */
	private void initFlipperFooterItems(Job[] jobs) {
		btnPrevView=(ImageButton)findViewById(R.id.btn_prev_view);
		btnNextView=(ImageButton)findViewById(R.id.btn_next_view);
		txtNext=(TextView)findViewById(R.id.text_next_view);
		txtNext.setText(getResources().getString(R.string.stream_properties));
		txtPrev=(TextView)findViewById(R.id.text_prev_view);
		txtPrev.setText(getResources().getString(R.string.job_list));
		if(jobs != null && jobs.length >0){
			btnNextView.setVisibility(View.VISIBLE);
			txtNext.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.footer_flipper).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fills the properties table in a fixed order: single-argument rows are added for the
	 * general_properties and misc labels, the others as label and value. Plan date and planned
	 * cleanup time are numbers passed to new Date. A value of 0 is shown as an empty cell, and any
	 * other value is formatted as dd.MM.yy with a two-digit year.
	 */
	@Override
	protected void initPropertiesTable(IsEntityProperty properties) {

		if (properties instanceof StreamProperties) {
			StreamProperties streamProperties = (StreamProperties)properties;

			LayoutInflater inflater = (LayoutInflater) getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			SimpleDateFormat formaterNoTime = new SimpleDateFormat("dd.MM.yy");
			addNewTableRow(inflater, getResources().getString(R.string.general_properties));
			addNewTableRow(inflater, getResources().getString(R.string.mandator_name), streamProperties.getMandatorName());
			
			if (streamProperties.getPlanDate()==0){
				addNewTableRow(inflater, getResources().getString(R.string.plandate), "");	
			}
			else{
					addNewTableRow(inflater,getResources().getString(R.string.plandate), formaterNoTime.format(new Date(streamProperties.getPlanDate())));
			}

			addNewTableRow(inflater, getResources().getString(R.string.stream_name), streamProperties.getStreamName());			
			addNewTableRow(inflater, getResources().getString(R.string.stream_description), streamProperties.getDescription());
			addNewTableRow(inflater, getResources().getString(R.string.run_number), streamProperties.getCurrentRunNumber());
			addNewTableRow(inflater, getResources().getString(R.string.max_run_number), streamProperties.getMaxRunNumber());			
			addNewTableRow(inflater, getResources().getString(R.string.agent), streamProperties.getAgent());
			addNewTableRow(inflater, getResources().getString(R.string.account), streamProperties.getAccount());
			addNewTableRow(inflater, getResources().getString(R.string.severity), streamProperties.getSeverity());
			addNewTableRow(inflater, getResources().getString(R.string.max_run_duration), streamProperties.getMaxRunDurationInSeconds());
			addNewTableRow(inflater, getResources().getString(R.string.bypass_run), streamProperties.getByBassRun());
			addNewTableRow(inflater, getResources().getString(R.string.misc));
			addNewTableRow(inflater, getResources().getString(R.string.concurrentRunsOfDifferentPlanDates), streamProperties.getCurrentRunsOfDifferentPlanDates());	
			if (streamProperties.getPlannedCleanupDateTime()==0){
			addNewTableRow(inflater, getResources().getString(R.string.plannedCleanupDateTime), "");
			}
			else{
				addNewTableRow(inflater, getResources().getString(R.string.plannedCleanupDateTime), formaterNoTime.format(new Date(streamProperties.getPlannedCleanupDateTime())));
			}

			addNewTableRow(inflater, getResources().getString(R.string.status), streamProperties.getStatus());

		}			
	}
	
	public void processMessage(String message) {
		if(message!=null && !message.equals(""))
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Expects objects[0] to be a Job[] and objects[1] the properties; a null array leaves the list
	 * and table as they are. The adapter is set again after addJobs so the list shows the new
	 * jobs.
	 */
	public void processContents(Object[] objects) {
		super.processContents(objects);
		if(objects!=null){		
			adapter.addJobs((Job[])objects[0]);
			getListView().setAdapter(adapter);
			updatePropertiesTable((IsEntityProperty)objects[1]);
		}
	}

	public void processStringContents(String[] stringContents) {
	}

	/**
	 * The job is stored in RuntimeSetting before its details are requested; the name and both URLs
	 * for the request come from the job itself.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Job job = adapter.getJob(position);
		RuntimeSetting.setCurrentJob(job);
		Log.i(getClass().getSimpleName(), job.toString());
		networkBinder.loadAllJobDetails(this, job.getJobName(), job.getJobDetailsUrl(), job.getJobExecutionsUrl());
	}


	/**
	 * Uses the current stream's name from RuntimeSetting, while showPrevView uses streamName from
	 * the intent.
	 */
	protected void initFooterText() {
		txtFooter=(TextView)findViewById(R.id.footer_lable);
		txtFooter.setText(
				getResources().getString(R.string.job_list_footer_text)+
				" " + RuntimeSetting.getCurrentStream().getStreamName()
				);
	}

	public void goToHierarchyAbove(View view) {
		finish();

	}

	/**
	 * Moves to the properties page with the new page sliding in from the right; currView is set to
	 * 1 so a further left swipe is ignored.
	 */
	public void showNextView(View view) {
		viewFlipper.setInAnimation(AnimationProvider.inFromRightAnimation());
		viewFlipper.setOutAnimation(AnimationProvider.outToLeftAnimation());
		viewFlipper.showNext();
		currView = 1;
		//hide btn_next_view, because there is no other next view.
		btnNextView.setVisibility(View.INVISIBLE);
		txtNext.setVisibility(View.INVISIBLE);
		//set btn_prev_view, because there is a previous view
		btnPrevView.setVisibility(View.VISIBLE);
		txtPrev.setVisibility(View.VISIBLE);
		//change text a text_footer
		txtFooter.setText(
				getResources().getString(R.string.stream_properties)+
				": " + streamName);
	}


	/**
	 * Moves back to the job list with the page sliding in from the left; currView goes back to 0
	 * so a further right swipe is ignored.
	 */
	public void showPrevView(View view) {
		viewFlipper.setInAnimation(AnimationProvider.inFromLeftAnimation());
		viewFlipper.setOutAnimation(AnimationProvider.outToRightAnimation());
		viewFlipper.showPrevious();
		currView = 0;
		//show btn_next_view 
		btnNextView.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.VISIBLE);
		//hide btn_prev_view, because there is no other previous view.
		btnPrevView.setVisibility(View.INVISIBLE);
		txtPrev.setVisibility(View.INVISIBLE);
		//change text a text_footer
		txtFooter.setText(
				getResources().getString(R.string.job_list_footer_text)+
				" " + streamName);
	}

	/**
	 * Reloads the jobs and properties of the current stream from its URLs in RuntimeSetting; the
	 * result comes back through processContents.
	 */
	@Override
	public void refresh(View view) {
		networkBinder.updateAllStreamDetails(this, 
				streamName, 
				RuntimeSetting.getCurrentStream().getJobListUrl(),
				RuntimeSetting.getCurrentStream().getStreamPropertiesUrl());	
	}

	/**
	 * Clears the table first so a refresh does not add a second copy of the rows; if properties is
	 * not a StreamProperties, the table stays empty. Otherwise it adds the same rows as
	 * initPropertiesTable and then calls shrinkColums.
	 */
	@Override
	protected void updatePropertiesTable(IsEntityProperty properties) {
		removeAllRows();
		if (properties instanceof StreamProperties) {
			StreamProperties streamProperties = (StreamProperties)properties;

			LayoutInflater inflater = (LayoutInflater) getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			SimpleDateFormat formaterNoTime = new SimpleDateFormat("dd.MM.yy");
			
			addNewTableRow(inflater, getResources().getString(R.string.general_properties));
			addNewTableRow(inflater, getResources().getString(R.string.mandator_name), streamProperties.getMandatorName());
			
			if (streamProperties.getPlanDate()==0){
				addNewTableRow(inflater, getResources().getString(R.string.plandate), "");	
			}
			else{
					addNewTableRow(inflater,getResources().getString(R.string.plandate), formaterNoTime.format(new Date(streamProperties.getPlanDate())));
			}

			addNewTableRow(inflater, getResources().getString(R.string.stream_name), streamProperties.getStreamName());			
			addNewTableRow(inflater, getResources().getString(R.string.stream_description), streamProperties.getDescription());
			addNewTableRow(inflater, getResources().getString(R.string.run_number), streamProperties.getCurrentRunNumber());
			addNewTableRow(inflater, getResources().getString(R.string.max_run_number), streamProperties.getMaxRunNumber());			
			addNewTableRow(inflater, getResources().getString(R.string.agent), streamProperties.getAgent());
			addNewTableRow(inflater, getResources().getString(R.string.account), streamProperties.getAccount());
			addNewTableRow(inflater, getResources().getString(R.string.severity), streamProperties.getSeverity());
			addNewTableRow(inflater, getResources().getString(R.string.max_run_duration), streamProperties.getMaxRunDurationInSeconds());
			addNewTableRow(inflater, getResources().getString(R.string.bypass_run), streamProperties.getByBassRun());
			addNewTableRow(inflater, getResources().getString(R.string.misc));
			addNewTableRow(inflater, getResources().getString(R.string.concurrentRunsOfDifferentPlanDates), streamProperties.getCurrentRunsOfDifferentPlanDates());	
			if (streamProperties.getPlannedCleanupDateTime()==0){
			addNewTableRow(inflater, getResources().getString(R.string.plannedCleanupDateTime), "");
			}
			else{
				addNewTableRow(inflater, getResources().getString(R.string.plannedCleanupDateTime), formaterNoTime.format(new Date(streamProperties.getPlannedCleanupDateTime())));
			}

			addNewTableRow(inflater, getResources().getString(R.string.status), streamProperties.getStatus());

			shrinkColums();
		}
	}

	/**
	 * Treats a touch as a swipe by comparing the x position at touch down with the one at touch
	 * up. For example, down at 200 and up at 50 is a left swipe, which shows the properties page
	 * when on the job list. Up at 350 is a right swipe, which goes back only from the properties
	 * page. Equal positions change nothing, and returning true takes every touch event for the
	 * flipper.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Handle touch down event
		case MotionEvent.ACTION_DOWN:
			downXValue = event.getX();
			break;

		// Handle touch up event
		case MotionEvent.ACTION_UP: {
			float currentX = event.getX();

			if (downXValue < currentX) {

				// If user stays at FirstView then stop!
				if (currView == 1) {
					showPrevView(v);
				}
			}
			if (downXValue > currentX) {

				// If user stays at SecondView then stop!
				if (currView == 0) {
					showNextView(v);
				}
			}
			break;
		}
		}
		return true;
	}
}
