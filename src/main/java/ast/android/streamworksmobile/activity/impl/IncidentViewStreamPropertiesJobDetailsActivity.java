/*
 * Shows one incident's job details and stream properties on two pages of a ViewFlipper, using two
 * tables: table 1 receives stream properties and table 2 receives job details, each filled row by
 * row through addNewTableRow. onResume reads a StreamProperties, a JobDetail and a stream name
 * from the intent extras and builds both tables. Where the job key or the stream-name key is
 * absent, the matching scroll view is emptied and a centered notice is shown instead. The footer
 * buttons and horizontal swipes on the flipper both switch pages through showNextView and
 * showPrevView, which share currView. refresh asks networkBinder for fresh data, and
 * processContents clears and rebuilds both tables from the reply.
 */
package ast.android.streamworksmobile.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.HasMoreViews;
import ast.android.streamworksmobile.activity.IncidentViewWithPropertiesActivity;
import ast.android.streamworksmobile.animation.AnimationProvider;
import ast.android.streamworksmobile.arrayadapter.StatusViewJobListAdapter;
import ast.android.streamworksmobile.data.IsEntityProperty;
import ast.android.streamworksmobile.data.JobDetail;
import ast.android.streamworksmobile.data.StreamProperties;
import ast.android.streamworksmobile.setting.RuntimeSetting;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncidentViewStreamPropertiesJobDetailsActivity extends
		IncidentViewWithPropertiesActivity implements HasMoreViews,
		OnTouchListener {

	private StatusViewJobListAdapter adapter = null;
	private ListView listViewJobs = null;
	/**
	 * Filled from the STREAM_NAME extra. It stays empty when that extra is missing, so the footer
	 * text set on a page switch then ends in ": ".
	 */
	private String streamName = "";
	/**
	 * Looked up in initFooterText. showNextView and showPrevView both write to it, so it has to be
	 * set before the first page switch.
	 */
	private TextView txtFooter;

	/**
	 * Tracks which page is shown: 0 is the first page, 1 the second. showNextView and
	 * showPrevView update it for the footer buttons and the swipe alike.
	 */
	private int currView = 0;
	/**
	 * X position of the last ACTION_DOWN on the flipper. onTouch compares the ACTION_UP position
	 * with it to tell the swipe direction.
	 */
	private float downXValue;

	private ViewFlipper vf;

	private ImageButton btnNextView, btnPrevView;
	private TextView txtNext, txtPrev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.incident_view_properties_screen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		initView();
		super.onResume();
	}

	/**
	 * Each table init is followed by shrinkColums with the same table id. getExtras is used
	 * without a null check, so the starting intent must carry extras.
	 */
	private void initView() {
		vf = (ViewFlipper) findViewById(R.id.viewflipper_properties);
		vf.setOnTouchListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		Object objJobDetails;
		JobDetail jobDetails = null;
		Object objStreamProperties;
		StreamProperties streamProperties = null;

		// STREAM_PROPERTIES only feeds the table. A missing or wrongly typed value leaves
		// streamProperties null, and the table init then adds no rows, because instanceof is false
		// for null.
		if (bundle.containsKey("STREAM_PROPERTIES")) {
			objStreamProperties = bundle.get("STREAM_PROPERTIES");

			if (objStreamProperties != null
					&& objStreamProperties instanceof StreamProperties) {
				streamProperties = (StreamProperties) objStreamProperties;
			}
		}

		// The sender must put the JobDetail under this exact key string, or the job page falls
		// back to the notice below.
		if (bundle.containsKey("JOB_PPROPERTIES")) {
			objJobDetails = bundle.get("JOB_PPROPERTIES");
			if (objJobDetails != null && objJobDetails instanceof JobDetail) {
				jobDetails = (JobDetail) objJobDetails;
			} else {
				if (objJobDetails == null && objJobDetails instanceof JobDetail) {
					vf.setDisplayedChild(1);
				}
			}
		} else  {
			// Without the job key, the job scroll view's contents are replaced by a notice.
			// initJobDetailPropertiesTable still runs later with null and adds nothing.
			ScrollView sv = (ScrollView) findViewById(R.id.scrollviewjob);
			sv.removeAllViews();
			TextView emptyJobPropertiesTV = new TextView(getBaseContext());
			// The unit is raw pixels, so size 40 does not scale with screen density.
			emptyJobPropertiesTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
			// Adding the two gravity flags gives the same value as OR-ing them, because they share
			// no bits.
			emptyJobPropertiesTV.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
			emptyJobPropertiesTV
					.setText("The selected Incident does not have Job Properties");
			sv.addView(emptyJobPropertiesTV);

		}

		// The stream page's notice depends on STREAM_NAME, not on STREAM_PROPERTIES. A present
		// name with absent properties therefore leaves an empty table and shows no notice.
		if (bundle.containsKey("STREAM_NAME")) {
			streamName = bundle.getString("STREAM_NAME");
		} else {
		    ScrollView sv = (ScrollView) findViewById(R.id.scrollviewstream);
		    sv.removeAllViews();
			TextView emptyStreamPropertiesTV = new TextView(getBaseContext());
			emptyStreamPropertiesTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
			emptyStreamPropertiesTV.setGravity(Gravity.CENTER_HORIZONTAL  + Gravity.CENTER_VERTICAL);
			emptyStreamPropertiesTV
					.setText("The selected Incident does not have Stream Properties");
			sv.addView(emptyStreamPropertiesTV);
		}

		initStreamPropertiesPropertiesTable(streamProperties);
		shrinkColums(1);

		initJobDetailPropertiesTable(jobDetails);
		shrinkColums(2);

		initFlipperFooterItems();
	}

	/**
	 * Prepares the footer for the first page. The next button and its stream-properties label are
	 * made visible. The previous button, labelled job properties, keeps its layout visibility
	 * until showNextView reveals it.
	 */
	private void initFlipperFooterItems() {
		btnPrevView = (ImageButton) findViewById(R.id.btn_prev_view);
		btnNextView = (ImageButton) findViewById(R.id.btn_next_view);

		txtNext = (TextView) findViewById(R.id.text_next_view);
		txtNext.setText(getResources().getString(R.string.stream_properties));

		txtPrev = (TextView) findViewById(R.id.text_prev_view);
		txtPrev.setText(getResources().getString(R.string.job_properties));

		btnNextView.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds rows to table 1 in a fixed order: a general heading, label-value rows, a misc heading,
	 * then the last three rows. Does nothing if properties is null or not a StreamProperties.
	 */
	private void initStreamPropertiesPropertiesTable(
			IsEntityProperty properties) {
		if (properties instanceof StreamProperties) {
			StreamProperties streamProperties = (StreamProperties) properties;

			LayoutInflater inflater = (LayoutInflater) (getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// Dates are shown as two-digit day, month and year, formatted in the device's default
			// time zone.
			SimpleDateFormat formaterNoTime = new SimpleDateFormat("dd.MM.yy");

			addNewTableRow(1, inflater, getResources().getString(
					R.string.general_properties));

			addNewTableRow(1, inflater, getResources().getString(
					R.string.mandator_name), streamProperties
					.getMandatorName());

			// A plan date of 0 counts as unset and shows as an empty value rather than the epoch
			// date.
			if (streamProperties.getPlanDate() == 0) {
				addNewTableRow(1, inflater, getResources().getString(
						R.string.plandate), "");
			} else {
				addNewTableRow(1, inflater, getResources().getString(
						R.string.plandate), formaterNoTime.format(new Date(
						streamProperties.getPlanDate())));
			}

			addNewTableRow(1, inflater, getResources().getString(
					R.string.stream_name), streamProperties.getStreamName());

			addNewTableRow(1, inflater, getResources().getString(
					R.string.stream_description), streamProperties
					.getDescription());

			addNewTableRow(1, inflater, getResources().getString(
					R.string.run_number), streamProperties
					.getCurrentRunNumber());

			addNewTableRow(1, inflater, getResources().getString(
					R.string.max_run_number), streamProperties
					.getMaxRunNumber());

			addNewTableRow(1, inflater, getResources().getString(R.string.agent),
					streamProperties.getAgent());

			addNewTableRow(1, inflater, getResources().getString(
					R.string.account), streamProperties.getAccount());

			addNewTableRow(1, inflater, getResources().getString(
					R.string.severity), streamProperties.getSeverity());

			addNewTableRow(1, inflater, getResources().getString(
					R.string.max_run_duration), streamProperties
					.getMaxRunDurationInSeconds());

			addNewTableRow(1, inflater, getResources().getString(
					R.string.bypass_run), streamProperties.getByBassRun());

			addNewTableRow(1, inflater, getResources().getString(R.string.misc));

			addNewTableRow(1, inflater, getResources().getString(
					R.string.concurrentRunsOfDifferentPlanDates),
					streamProperties.getCurrentRunsOfDifferentPlanDates());

			// Uses the same rule as the plan date: a value of 0 leaves the cell empty.
			if (streamProperties.getPlannedCleanupDateTime() == 0) {
				addNewTableRow(1, inflater, getResources().getString(
						R.string.plannedCleanupDateTime), "");
			} else {
				addNewTableRow(1, inflater, getResources().getString(
						R.string.plannedCleanupDateTime), formaterNoTime
						.format(new Date(streamProperties
								.getPlannedCleanupDateTime())));
			}

			addNewTableRow(1, inflater, getResources()
					.getString(R.string.status), streamProperties
							.getStatus());
		}
	}

	/**
	 * Chooses the row blocks by template type. The general block is always added, followed by the
	 * file-transfer block for "FileTransfer" or by the job-type and job-script blocks otherwise.
	 * Calling equals on the literal keeps a null template type from throwing and sends it to the
	 * non-file-transfer branch.
	 */
	private void initJobDetailPropertiesTable(IsEntityProperty properties) {
		if (properties instanceof JobDetail) {
			JobDetail jobDetail = (JobDetail) properties;
			LayoutInflater inflater = (LayoutInflater) (getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			boolean isTemplateTypeFileTransfer = "FileTransfer".equals(jobDetail
					.getTemplateType());

			initJobDetailGeneralProperties(jobDetail, inflater,
					isTemplateTypeFileTransfer);
			if (isTemplateTypeFileTransfer) {
				initJobDetailFileTransferProperties(jobDetail, inflater);
			} else {
				initJobDetailJobTypeProperties(jobDetail, inflater);
				initJobDetailJobScriptProperties(jobDetail, inflater);
			}
		}
	}

	/**
	 * The script is added through addNewText as free text under a heading, not as a label-value
	 * row.
	 */
	private void initJobDetailJobScriptProperties(JobDetail jobDetail,
			LayoutInflater inflater) {

		addNewTableRow(2, inflater, getResources().getString(
				R.string.job_script));
		addNewText(2, inflater, jobDetail.getJobScript());
	}

	private void initJobDetailJobTypeProperties(JobDetail jobDetail,
			LayoutInflater inflater) {

		// The first call adds the section heading. The second adds a row that uses the same
		// job_type string as its label.
		addNewTableRow(2, inflater, getResources().getString(R.string.job_type));
		addNewTableRow(2, inflater, getResources().getString(R.string.job_type),
				jobDetail.getJobType());
		addNewTableRow(2, inflater, getResources().getString(
				R.string.login_object), jobDetail.getLoginObject());
	}

	/**
	 * File-transfer jobs list source and target agent and login object in place of the single
	 * agent row.
	 */
	private void initJobDetailFileTransferProperties(JobDetail jobDetail,
			LayoutInflater inflater) {

		addNewTableRow(2, inflater, getResources().getString(
				R.string.file_transfer));
		addNewTableRow(2, inflater, getResources().getString(
				R.string.source_agent), jobDetail.getSourceAgent());
		addNewTableRow(2, inflater, getResources().getString(
				R.string.source_login_object), jobDetail.getSourceLoginObject());
		addNewTableRow(2, inflater, getResources().getString(
				R.string.target_agent), jobDetail.getTargetAgent());
		addNewTableRow(2, inflater, getResources().getString(
				R.string.target_login_object), jobDetail.getTargetLoginObject());
	}

	/**
	 * The agent row is left out for file transfers, because their agents appear in the
	 * file-transfer block instead.
	 */
	private void initJobDetailGeneralProperties(JobDetail jobDetail,
			LayoutInflater inflater, boolean isTemplateTypeFileTransfer) {

		SimpleDateFormat formaterNoTime = new SimpleDateFormat("dd.MM.yy");

		addNewTableRow(2, inflater, getResources().getString(
				R.string.general_properties));

		addNewTableRow(2, inflater, getResources().getString(
				R.string.job_description), jobDetail.getJobDescription());

		addNewTableRow(2, inflater, getResources().getString(R.string.job_name),
				jobDetail.getJobName());

		addNewTableRow(2, inflater, getResources().getString(
				R.string.stream_name), jobDetail.getStreamName());

		addNewTableRow(2, inflater, getResources().getString(
				R.string.stream_description), jobDetail.getStreamDescription());

		addNewTableRow(2, inflater, getResources().getString(
				R.string.mandator_name), jobDetail.getMandatorName());

		// A plan date of 0 is shown as an empty value, as on the stream page.
		if (jobDetail.getPlanDate() == 0) {
			addNewTableRow(2, inflater, getResources()
					.getString(R.string.plandate), "");
		} else {
			addNewTableRow(2, inflater, getResources().getString(
					R.string.plandate), formaterNoTime.format(new Date(jobDetail
					.getPlanDate())));
		}

		addNewTableRow(2, inflater, getResources().getString(
				R.string.run_number), jobDetail.getRunNumber());

		addNewTableRow(2, inflater, getResources().getString(
				R.string.template_type), jobDetail.getTemplateType());

		addNewTableRow(2, inflater, getResources().getString(
				R.string.process_id), jobDetail.getProcessId());

		if (!isTemplateTypeFileTransfer) {
			addNewTableRow(2, inflater, getResources()
					.getString(R.string.agent), jobDetail.getAgent());
		}

		addNewTableRow(2, inflater, getResources().getString(
				R.string.account), jobDetail.getAccount());

		addNewTableRow(2, inflater, getResources().getString(
				R.string.max_job_duration), jobDetail
				.getMaxRunDurationInSeconds());

		addNewTableRow(2, inflater, getResources().getString(
				R.string.severity), jobDetail.getSeverity());

		addNewTableRow(2, inflater, getResources().getString(
				R.string.bypass_job), jobDetail.getBypass());
	}

	/**
	 * Null and empty messages are ignored; any other message is shown as a long toast.
	 */
	public void processMessage(String message) {
		if (message != null && !message.equals("")) {
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles data sent back after a refresh. Both tables are cleared and filled again. Reading
	 * index 1 requires the array to have at least two entries.
	 */
	public void processContents(Object[] objectContents) {
		super.processContents(objectContents);
		if (objectContents != null) {
			removeAllRows(1);
			removeAllRows(2);
			// Each of the first two entries is matched by type, so stream properties and job
			// details may arrive in either order. An entry of any other type leaves its table
			// empty.
			if (objectContents[0] instanceof StreamProperties)
				initStreamPropertiesPropertiesTable((IsEntityProperty) objectContents[0]);
			if (objectContents[0] instanceof JobDetail)
				initJobDetailPropertiesTable((IsEntityProperty) objectContents[0]);
			if (objectContents[1] instanceof StreamProperties)
				initStreamPropertiesPropertiesTable((IsEntityProperty) objectContents[1]);
			if (objectContents[1] instanceof JobDetail)
				initJobDetailPropertiesTable((IsEntityProperty) objectContents[1]);
		}
	}

	public void processStringContents(String[] stringContents) {

	}

	/**
	 * The initial footer matches page 0: the job-properties title plus the stream name of the
	 * current incident from RuntimeSetting.
	 */
	protected void initFooterText() {
		txtFooter = (TextView) findViewById(R.id.footer_lable);
		txtFooter.setText(getResources().getString(R.string.job_properties)
				+ ": "
				+ RuntimeSetting.getCurrentIncident().getStreamName());
	}

	public void goToHierarchyAbove(View view) {
		this.finish();
	}

	/**
	 * Slides page 1 in from the right. Its footer uses streamName from the extras, not the
	 * incident held in RuntimeSetting.
	 */
	public void showNextView(View view) {
		vf.setInAnimation(AnimationProvider.inFromRightAnimation());
		vf.setOutAnimation(AnimationProvider.outToLeftAnimation());
		vf.showNext();
		currView = 1;

		btnNextView.setVisibility(View.INVISIBLE);
		txtNext.setVisibility(View.INVISIBLE);

		btnPrevView.setVisibility(View.VISIBLE);
		txtPrev.setVisibility(View.VISIBLE);

		txtFooter.setText(getResources().getString(R.string.stream_properties)
				+ ": " + streamName);
	}

	/**
	 * Returns to page 0 with the reverse slide. Here the footer is rebuilt from streamName,
	 * whereas initFooterText takes the name from RuntimeSetting.
	 */
	public void showPrevView(View view) {
		vf.setInAnimation(AnimationProvider.inFromLeftAnimation());
		vf.setOutAnimation(AnimationProvider.outToRightAnimation());
		vf.showPrevious();
		currView = 0;

		btnNextView.setVisibility(View.VISIBLE);
		txtNext.setVisibility(View.VISIBLE);

		btnPrevView.setVisibility(View.INVISIBLE);
		txtPrev.setVisibility(View.INVISIBLE);

		txtFooter.setText(getResources().getString(R.string.job_properties)
				+ ": " + streamName);
	}

	/**
	 * Requests fresh details for streamName, using the job-details and stream-run URLs of the
	 * current incident in RuntimeSetting.
	 */
	public void refresh(View view) {
		networkBinder.updateAllIncidentDetails(this, streamName, RuntimeSetting
				.getCurrentIncident().getJobDetailsUrl(), RuntimeSetting
				.getCurrentIncident().getStreamRunDetailsUrl());
	}

	/**
	 * A swipe is judged only by comparing the down and up X positions, with no minimum distance.
	 * For example, down at 300 and up at 120 on page 0 calls showNextView. Moving right on page 1
	 * goes back, and equal positions do nothing. Returning true consumes every event, including
	 * ACTION_DOWN, which lets the matching ACTION_UP reach this listener.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downXValue = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float currentX = event.getX();
			if (downXValue < currentX && currView == 1) {
				showPrevView(view);
			}
			if (downXValue > currentX && currView == 0) {
				showNextView(view);
			}
			break;
		}
		return true;
	}
}
