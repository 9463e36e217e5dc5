/*
 * Renders a list of Job entries with name, execution number, time span, status and return code.
 * The status and execution-number views get a left-to-right gradient in the status colour, and the
 * return-code strip gets a flat colour chosen by the same status string. getView and getCount read
 * the jobs field, which addJobs replaces with a copy of a new array. getJob and getJobs give
 * callers read access by position or as the whole array. Rows are recycled through a ViewHolder
 * kept in the row tag.
 */
package ast.android.streamworksmobile.arrayadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.customview.VerticalTextView;
import ast.android.streamworksmobile.data.Job;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ArrayAdapter for JobList
 */

public class StatusViewJobListAdapter extends ArrayAdapter<Job> {

	private Activity context;
	/**
	 * Indexed directly by getView, getCount and getJob; addJobs replaces it wholesale, while the
	 * superclass keeps the constructor's array.
	 */
	private Job[] jobs; 

	public StatusViewJobListAdapter(Activity context, Job[] jobs) {
		super(context, R.layout.job_list_item , jobs);
		this.context = context;
		this.jobs = jobs;
	}

	@Override
	public int getCount() {
		// Follows the field, so the count tracks addJobs; an empty array gives an empty list.
		return jobs.length;
	}

	// populates rows with jobNames
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		// Only rows built in this branch get the holder tag that the else branch casts back.
		if (rowView == null) {
			// inflate a new row view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.job_list_item, null, true);
			viewHolder = new ViewHolder();
			viewHolder.tvJobName = (TextView) rowView.findViewById(R.id.text_joblist_item_jobname);
			viewHolder.tvExecutionNumber = (TextView) rowView.findViewById(R.id.text_joblist_item_executionnumber);
			viewHolder.tvTime = (TextView) rowView.findViewById(R.id.text_joblist_item_time);
			viewHolder.tvStatus = (TextView) rowView.findViewById(R.id.text_joblist_item_status);
			viewHolder.tvReturnCode = (VerticalTextView) rowView.findViewById(R.id.text_joblist_item_rc);
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
	
		// set text
    viewHolder.tvJobName.setText(jobs[position].getJobName());
    // Selection lets a marquee-ellipsized job name scroll, since TextView only runs a marquee
    // while selected.
    viewHolder.tvJobName.setSelected(true);
		// Here a space separates the resource text from the number, e.g. the label, a space, then
		// 5.
		viewHolder.tvExecutionNumber.setText(context.getResources().getString(R.string.execution_no) + " " + jobs[position].getExecutionNo());
		// set Time
		//determines the start dateformat
		SimpleDateFormat startFormater = new SimpleDateFormat("dd.MM.yy HH:mm");
		//determines the end dateformat
		Date start = new Date(jobs[position].getStartDateTime());
		// An end of 0 yields the epoch date here, but the zero checks below drop the end part, so
		// this comparison only decides the output when both times are set.
		Date end = new Date(jobs[position].getEndDateTime());
		SimpleDateFormat endFormater;
		// same day: show only the end time
		if (end.getDate() == start.getDate() && end.getMonth() == start.getMonth() && end.getYear() == start.getYear()) {
			// A 10:00 start and a 12:30 end on the same day give "dd.MM.yy 10:00 - 12:30"; an end
			// on another day repeats the full dd.MM.yy date.
			endFormater = new SimpleDateFormat("HH:mm");
		}
		else {
			endFormater = new SimpleDateFormat("dd.MM.yy HH:mm");
		}

		//formats as string according to the formater or saves the endtime as string if needed
		String timeString;
		// A start of 0 blanks the time whatever the end holds; a set start with a 0 end shows just
		// the start.
		if (jobs[position].getStartDateTime() == 0L) {
			timeString = "";
		}
		else if (jobs[position].getEndDateTime() == 0L) {
			timeString = startFormater.format(jobs[position].getStartDateTime());
		}
		else {
			timeString = startFormater.format(jobs[position].getStartDateTime()) + " - " + endFormater.format(jobs[position].getEndDateTime());
		}
		viewHolder.tvTime.setText(timeString);

		// set text
    String status = jobs[position].getStatus();
    viewHolder.tvStatus.setText(status);
    viewHolder.tvStatus.setSelected(true);
    // Compared with the text "null", which gives an empty strip; any other code is shown after
    // "RC: ".
    if (jobs[position].getReturnCode().equals("null")) {
      viewHolder.tvReturnCode.setText("");
		}
    else {
    	viewHolder.tvReturnCode.setText("RC: " + jobs[position].getReturnCode());
    }
    
    // set background
    setBackgroundDrawable(viewHolder.tvStatus, status);
    // The execution-number view gets the same gradient as the status, so both carry the status
    // colour, while the return-code strip gets the flat opaque variant.
    setBackgroundDrawable(viewHolder.tvExecutionNumber, status);
    setBackgroundColor(viewHolder.tvReturnCode, status);
		return rowView;
	}
	
	/**
	 * Sets a drawable per status string; only the AbnormallyEnded branch reads position, rewriting
	 * the label into two lines: the status, then the localised return-code label and that job's
	 * code.
	 */
	private void setStatusBackGroundByStatus(TextView tv, String status, int position) {
		if ("Completed".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_completed_green);
		}
		else if ("NotStarted".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_notstarted_grey);
		}
		else if ("StartTimeReached".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_starttimereached_yellow);
		}
		else if ("CheckingDependencies".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_checkingdependencies_yellow);
		}		
		else if ("ReadyToRun".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_readytorun_yellow);
		}
		else if ("Running".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_running_green);
		}
		else if ("Bypassed".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_bypassed_green);
		}
		else if ("AbnormallyEnded".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_abnormallyended_red);
			String text = "AbnormallyEnded" + "\n" + context.getResources().getString(R.string.return_code) + " " + jobs[position].getReturnCode();
			tv.setText(text);
		}
		else if ("ManuallyHandled".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_manuallyhandled_green);
		} 
		else if ("NotExistent".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_notexistent_red);
		}  
		else {
			tv.setBackgroundResource(android.R.color.transparent);
		}
	}
	
  /**
   * Same RGB table as the gradients' opaque end; e.g. Running is 0x99FF33 | 0xFF000000 =
   * 0xFF99FF33, and an unknown or null status clears the colour to transparent.
   */
  private void setBackgroundColor(VerticalTextView tv, String status) {
    if ("Completed".equals(status)) {
      tv.setBackgroundColor(0x00AA00 | 0xFF000000);
    }
    else if ("NotStarted".equals(status)) {
      tv.setBackgroundColor(0xC6C6C6 | 0xFF000000);
    }
    else if ("StartTimeReached".equals(status)) {
      tv.setBackgroundColor(0xFFFF00 | 0xFF000000);
    }
    else if ("CheckingDependencies".equals(status)) {
      tv.setBackgroundColor(0xFFFF00 | 0xFF000000);
    }    
    else if ("ReadyToRun".equals(status)) {
      tv.setBackgroundColor(0xFFFF00 | 0xFF000000);
    }
    else if ("Running".equals(status)) {
      tv.setBackgroundColor(0x99FF33 | 0xFF000000);
    }
    else if ("Bypassed".equals(status)) {
      tv.setBackgroundColor(0x336600 | 0xFF000000);
    }
    else if ("AbnormallyEnded".equals(status)) {
      tv.setBackgroundColor(0xCC0000 | 0xFF000000);
    }
    else if ("ManuallyHandled".equals(status)) {
      tv.setBackgroundColor(0x00AA00 | 0xFF000000);
    } 
    else if ("NotExistent".equals(status)) {
      tv.setBackgroundColor(0xFF0000 | 0xFF000000);
    }  
    else {
      tv.setBackgroundResource(android.R.color.transparent);
    }
  }
	
  // gradient from transparent to the opaque status color
  private void setBackgroundDrawable(TextView tv, String status) {
    // Each gradient runs from the RGB with alpha 0x00 (fully transparent) to the same RGB with
    // alpha 0xFF, e.g. Running goes from 0x0099FF33 to 0xFF99FF33. A new GradientDrawable is built
    // on each call, so no two views share one instance.
    GradientDrawable gradient;
    if ("Completed".equals(status)) {
      gradient = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] { 0x00AA00, 0xFF00AA00 });
      tv.setBackgroundDrawable(gradient);
    }
    else if ("NotStarted".equals(status)) {
      gradient = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] { 0xC6C6C6, 0xFFC6C6C6 });
      tv.setBackgroundDrawable(gradient);
    }
    else if ("StartTimeReached".equals(status)) {
      gradient = new GradientDrawable(
          GradientDrawable.Orientation.LEFT_RIGHT,
          new int[] { 0xFFFF00, 0xFFFFFF00 });
      tv.setBackgroundDrawable(gradient);
    }
    else if ("CheckingDependencies".equals(status)) {
      gradient = new GradientDrawable(
          GradientDrawable.Orientation.LEFT_RIGHT,
          new int[] { 0xFFFF00, 0xFFFFFF00 });
      tv.setBackgroundDrawable(gradient);
    }    
    else if ("ReadyToRun".equals(status)) {
      gradient = new GradientDrawable(
          GradientDrawable.Orientation.LEFT_RIGHT,
          new int[] { 0xFFFF00, 0xFFFFFF00 });
      tv.setBackgroundDrawable(gradient);
    }
    else if ("Running".equals(status)) {
      gradient = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] { 0x99FF33, 0xFF99FF33 });
      tv.setBackgroundDrawable(gradient);
    }
    else if ("Bypassed".equals(status)) {
      gradient = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] { 0x336600, 0xFF336600 });
      tv.setBackgroundDrawable(gradient);
    }
    else if ("AbnormallyEnded".equals(status)) {
      gradient = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] { 0xCC0000, 0xFFCC0000 });
      tv.setBackgroundDrawable(gradient);
    }
    else if ("ManuallyHandled".equals(status)) {
      gradient = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] { 0x00AA00, 0xFF00AA00 });
      tv.setBackgroundDrawable(gradient);
    } 
    else if ("NotExistent".equals(status)) {
      gradient = new GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        new int[] { 0xFF0000, 0xFFFF0000 });
      tv.setBackgroundDrawable(gradient);
    }  
    else {
      tv.setBackgroundResource(android.R.color.transparent);
    }
  }	
	
	// returns a Job in certain position
	public Job getJob(int position) {
		// A negative or too-large position throws ArrayIndexOutOfBoundsException, which is caught
		// here, so the method returns null; e.g. position 10 on 10 jobs gives null.
		Job job = null;
		try {
			job = jobs[position];
		}
		catch (IndexOutOfBoundsException e) {
		}

		return job;
	}
	
	public Job[] getJobs() {
		// Returns the adapter's own array, not a copy.
		return jobs;	
	}
	
	public void addJobs(Job[] job) {
		// Sizes a new array to the argument and copies its references into it, so the adapter
		// keeps its own slots while sharing the Job objects; a null argument throws
		// NullPointerException at job.length.
		jobs = new Job[job.length];
		for (int i = 0; i < job.length; i++) {
			jobs[i] = job[i];
		}
	}

	// partial views of the job
	static class ViewHolder {
		/**
		 * Filled once at inflation and reused for every later bind of that row view.
		 */
		public TextView tvJobName;
		public TextView tvExecutionNumber;
		public TextView tvTime;
		public TextView tvStatus;
		public VerticalTextView tvReturnCode;
	}
}
