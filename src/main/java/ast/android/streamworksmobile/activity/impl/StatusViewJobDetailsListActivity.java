/*
 * Shows one job on two pages of a ViewFlipper: a table of its properties and a list of its
 * executions. The job detail, executions and job name come from the launching intent's extras, and
 * the property rows depend on whether the template type is FileTransfer. Footer buttons and
 * horizontal swipes move between the pages, keeping the arrow controls and the footer text in
 * step. refresh asks networkBinder to reload details and executions; processContents then hands
 * the executions to the list adapter and rebuilds the table.
 */
package ast.android.streamworksmobile.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.HasMoreViews;
import ast.android.streamworksmobile.activity.StatusViewWithPropertiesActivity;
import ast.android.streamworksmobile.animation.AnimationProvider;
import ast.android.streamworksmobile.arrayadapter.StatusViewJobExecutionsListAdapter;
import ast.android.streamworksmobile.data.IsEntityProperty;
import ast.android.streamworksmobile.data.JobDetail;
import ast.android.streamworksmobile.data.JobExecution;
import ast.android.streamworksmobile.objfactory.ArrayFactory;
import ast.android.streamworksmobile.setting.RuntimeSetting;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements View.OnTouchListener so it can serve as the touch listener of its own flipper.
 */
public class StatusViewJobDetailsListActivity extends StatusViewWithPropertiesActivity 
													 implements View.OnTouchListener, HasMoreViews {

	private TextView txtNext, txtPrev, txtFooter;
	private ImageButton btnPrevView, btnNextView;
	private ViewFlipper vf;
	private StatusViewJobExecutionsListAdapter jobExecutionsListAdapter = null;
	private ListView listViewJobExecutions = null;
	/**
	 * x position of the last ACTION_DOWN, compared with the ACTION_UP position to find the swipe
	 * direction.
	 */
	private float downXValue = 0;
	/**
	 * Taken from the JOB_NAME extra, shown in the footer after each flip and passed to refresh.
	 */
	private String jobName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass setup runs, so any view lookup during that setup
		// finds this screen's views.
		setContentView(R.layout.status_view_job_details_screen2);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView(){

		vf = (ViewFlipper) findViewById(R.id.viewflipper_jobdetails);
		vf.setOnTouchListener(this);
		listViewJobExecutions = (ListView) findViewById(R.id.listview_job_executions);
		// A transparent selector hides the highlight for pressed or selected rows.
		listViewJobExecutions.setSelector(android.R.color.transparent);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		JobDetail jobDetail = null;
		JobExecution[] jobExecutions = null;
		
		if( bundle != null ) {
			if( bundle.containsKey("JOB_PPROPERTIES") ){
				Object objDetail = bundle.get("JOB_PPROPERTIES");
				// A missing or non-JobDetail value leaves jobDetail null, and initPropertiesTable
				// then adds no rows.
				if( objDetail != null && objDetail instanceof JobDetail ) {
					jobDetail = (JobDetail)objDetail;
				}
			}
			if( bundle.containsKey("JOB_EXECUTIONS") ){
				Object objJobExecution = bundle.get("JOB_EXECUTIONS");
				// When present, the executions come as an Object[] and are rebuilt into
				// JobExecution[]; an empty array (which ArrayFactory turns into null) or any other
				// value leaves an empty array. When the key is missing, jobExecutions stays null and
				// reaches the adapter as null.
				if( objJobExecution != null && objJobExecution instanceof Object[] ) {
					jobExecutions = ArrayFactory.createJobExecutions((Object[])objJobExecution);
				}
				if( jobExecutions == null ) jobExecutions = new JobExecution[0];
			}
			if( bundle.containsKey("JOB_NAME") )
				this.jobName = bundle.getString("JOB_NAME");
		}

		// The adapter is built once from the extras; later data reaches it through
		// processContents.
		if( jobExecutionsListAdapter == null )
			jobExecutionsListAdapter = new StatusViewJobExecutionsListAdapter(this, jobExecutions );

		listViewJobExecutions.setAdapter(jobExecutionsListAdapter);
		
		initPropertiesTable(jobDetail);
		// Passes the same executions so the footer can be hidden when there are none.
		initFlipperFooterItems(jobExecutions);
	}
	
	@Override
	protected void initPropertiesTable(IsEntityProperty properties){
		// Anything other than a JobDetail, including null, adds no rows. A FileTransfer template
		// gets the general rows without the agent plus the transfer section; every other type gets
		// the job type and script sections.
		if( properties instanceof JobDetail ) {
			JobDetail jobDetail = (JobDetail)properties;
			boolean isTemplateTypeFileTransfer = "FileTransfer".equals(jobDetail.getTemplateType());
			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initGeneralProperties(jobDetail, inflater, isTemplateTypeFileTransfer);
			if (isTemplateTypeFileTransfer) {
				initFileTransferProperties(jobDetail, inflater);
			} else {
				initJobTypeProperties(jobDetail, inflater);
				initJobScriptProperties(jobDetail, inflater);
			}
		}
	}
	
	private void initGeneralProperties(JobDetail jobDetail, LayoutInflater inflater, boolean isTemplateTypeFileTransfer) {

		// Two-digit day, month and year, for example 05.03.24, in the default time zone.
		SimpleDateFormat formaterNoTime = new SimpleDateFormat("dd.MM.yy");

        this.addNewTableRow(inflater, getResources().getString(R.string.general_properties));

        this.addNewTableRow( inflater, getResources().getString(R.string.job_description), jobDetail.getJobDescription());
        this.addNewTableRow( inflater, getResources().getString(R.string.job_name), jobDetail.getJobName());
        this.addNewTableRow( inflater, getResources().getString(R.string.stream_name), jobDetail.getStreamName());
        this.addNewTableRow( inflater, getResources().getString(R.string.stream_description), jobDetail.getStreamDescription());
        this.addNewTableRow( inflater, getResources().getString(R.string.mandator_name), jobDetail.getMandatorName());

        // A plan date of 0 shows an empty cell instead of a date near the 1970 epoch; other values
        // are taken as milliseconds for new Date.
        if( jobDetail.getPlanDate() == 0 )
            this.addNewTableRow( inflater, getResources().getString(R.string.plandate), "");
        else
            this.addNewTableRow( inflater, getResources().getString(R.string.plandate), formaterNoTime.format(new Date( jobDetail.getPlanDate() )));

        this.addNewTableRow( inflater, getResources().getString(R.string.run_number), jobDetail.getRunNumber());
        this.addNewTableRow( inflater, getResources().getString(R.string.template_type), jobDetail.getTemplateType());
        this.addNewTableRow( inflater, getResources().getString(R.string.process_id), jobDetail.getProcessId());

        // Left out for FileTransfer, whose source and target agents are listed in their own
        // section.
        if (!isTemplateTypeFileTransfer) this.addNewTableRow( inflater, getResources().getString(R.string.agent), jobDetail.getAgent());

        this.addNewTableRow( inflater, getResources().getString(R.string.account), jobDetail.getAccount());
        this.addNewTableRow( inflater, getResources().getString(R.string.max_job_duration), jobDetail.getMaxRunDurationInSeconds());
        this.addNewTableRow( inflater, getResources().getString(R.string.severity), jobDetail.getSeverity());
        this.addNewTableRow( inflater, getResources().getString(R.string.bypass_job), jobDetail.getBypass());
	}
	
	private void initJobTypeProperties(JobDetail jobDetail, LayoutInflater inflater) {

		// As in each group, a row given only a title comes first, followed by labelled value rows.
		this.addNewTableRow(inflater, getResources().getString(R.string.job_type));
		this.addNewTableRow( inflater, getResources().getString(R.string.job_type), jobDetail.getJobType());
		this.addNewTableRow( inflater, getResources().getString(R.string.login_object), jobDetail.getLoginObject());
	}

    private void initFileTransferProperties( JobDetail jobDetail, LayoutInflater inflater ) {

        this.addNewTableRow( inflater, getResources().getString(R.string.file_transfer));
        this.addNewTableRow( inflater, getResources().getString(R.string.source_agent), jobDetail.getSourceAgent());
        this.addNewTableRow( inflater, getResources().getString(R.string.source_login_object), jobDetail.getSourceLoginObject());
        this.addNewTableRow( inflater, getResources().getString(R.string.target_agent), jobDetail.getTargetAgent());
        this.addNewTableRow( inflater, getResources().getString(R.string.target_login_object), jobDetail.getTargetLoginObject());
    }
    
    private void initJobScriptProperties( JobDetail jobDetail, LayoutInflater inflater ) {

        this.addNewTableRow( inflater, getResources().getString(R.string.job_script));
        // The script is passed to addNewText without a label.
        this.addNewText(inflater, jobDetail.getJobScript());
    }
    
	private void initFlipperFooterItems( JobExecution[] jobExecutions){

		btnPrevView = (ImageButton)findViewById(R.id.btn_prev_view);
		btnNextView = (ImageButton)findViewById(R.id.btn_next_view);

		txtNext = (TextView)findViewById(R.id.text_next_view);
		txtNext.setText( getResources().getString(R.string.job_executions));
		

		txtPrev = (TextView)findViewById(R.id.text_prev_view);
		txtPrev.setText( getResources().getString(R.string.job_properties));

		// The next controls are shown only when at least one execution exists; otherwise the whole
		// flipper footer is hidden, so neither buttons nor swipes can reach the executions page.
		if( jobExecutions != null && jobExecutions.length > 0 ) {
			btnNextView.setVisibility(View.VISIBLE);
			txtNext.setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.footer_flipper).setVisibility(View.INVISIBLE);
		}
	}
	
	public void processMessage( String message ) { 
		// Null or empty messages are ignored; others appear as a long toast.
		if( message != null && !message.equals("") ) {
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	public void showNextView( View view ) {
		// The new page slides in from the right while the old one leaves to the left.
		vf.setInAnimation(AnimationProvider.inFromRightAnimation());
		vf.setOutAnimation(AnimationProvider.outToLeftAnimation());
		vf.showNext();

		// Only the back control stays visible, which is also what lets onTouch accept a swipe back
		// but not another swipe forward.
		btnNextView.setVisibility(View.INVISIBLE);
		txtNext.setVisibility(View.INVISIBLE);
		btnPrevView.setVisibility(View.VISIBLE);
		txtPrev.setVisibility(View.VISIBLE);
		// txtFooter is assigned only in initFooterText, so that must have run before any flip.
		txtFooter.setText(getResources().getString(R.string.job_executions) +": "+this.jobName);		
	}
	
	public void showPrevView( View view ) {
		vf.setInAnimation(AnimationProvider.inFromLeftAnimation());
		vf.setOutAnimation(AnimationProvider.outToRightAnimation());
		vf.showPrevious();

		btnNextView.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.VISIBLE);
		btnPrevView.setVisibility(View.INVISIBLE);
		txtPrev.setVisibility(View.INVISIBLE);
		txtFooter.setText(getResources().getString(R.string.job_properties) +": "+this.jobName);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A swipe is judged only by the x positions of the down and up events, so any horizontal
		// difference at all flips the page, and a tap with the same x does nothing. A swipe does
		// what the footer button for its direction does, and only while that button is shown.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downXValue = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float currentX = event.getX();
			// Handling left to right screen swap.
			if (downXValue < currentX && btnPrevView.getVisibility() == View.VISIBLE) {
				showPrevView(v);
			}

			// Handling right to left screen swap.
			if (downXValue > currentX && btnNextView.getVisibility() == View.VISIBLE) {
				showNextView(v);
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, which is needed for the later ACTION_UP to reach
		// this listener.
		return true;
	}
	
	/**
	 * Expects index 0 to hold a JobExecution[] and index 1 an IsEntityProperty; other types throw
	 * ClassCastException. A null array gets only the superclass handling.
	 */
	public void processContents( Object[] objectContents ){
		super.processContents(objectContents);

		if( objectContents != null ) {
			jobExecutionsListAdapter.addJobExecutions((JobExecution[])objectContents[0]);
			listViewJobExecutions = (ListView) findViewById(R.id.listview_job_executions);
			// Setting the adapter again makes the list redraw with the added executions.
			listViewJobExecutions.setAdapter(jobExecutionsListAdapter);
			// Rebuilds the table from the new properties through updatePropertiesTable.
			updatePropertiesTable((IsEntityProperty)objectContents[1]);
		}
	}

	/**
	 * String contents have no use on this screen and are ignored.
	 */
	public void processStringContents( String[] stringContents ){}
	
	@Override
	protected void initFooterText() {
		txtFooter = (TextView) findViewById( R.id.footer_lable );
		// Uses the current job's name from RuntimeSetting, while later page flips use the jobName
		// extra.
		txtFooter.setText( getResources().getString(R.string.job_properties) +": "+RuntimeSetting.getCurrentJob().getJobName());	
	}
	
	public void goToHierarchyAbove (View view ) {
		// Closes this screen and returns to the one below it in the back stack.
		finish();
	}
	public void refresh ( View view ) {
		// Combines the jobName extra with the detail and execution URLs of RuntimeSetting's
		// current job, and passes this activity to the binder.
		networkBinder.updateAllJobDetails( this, this.jobName, RuntimeSetting.getCurrentJob().getJobDetailsUrl(), RuntimeSetting.getCurrentJob().getJobExecutionsUrl());
	}

    protected void updatePropertiesTable(IsEntityProperty properties) {
        // Old rows are removed first so that rebuilding does not append a second copy of the
        // table.
        this.removeAllRows();
        initPropertiesTable(properties);
        shrinkColums();
    }
}
