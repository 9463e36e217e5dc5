/*
 * Renders a list of JobExecution entries, one row each, showing an execution number, a start–end
 * time span, the status text and the return code. The status label and the return-code strip are
 * coloured by status string. getView and getCount both read the jobExecutions field, so
 * addJobExecutions can swap in a new array and trigger a redraw through notifyDataSetChanged. Rows
 * are recycled through a ViewHolder kept in the row tag, and each bind resets every text and
 * background so no state carries over between positions.
 */
package ast.android.streamworksmobile.arrayadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.customview.VerticalTextView;
import ast.android.streamworksmobile.data.JobExecution;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ArrayAdapter for JobExecution List
 */

public class StatusViewJobExecutionsListAdapter extends ArrayAdapter<JobExecution> {

	private Activity context;
	/**
	 * Rows and their count are read from this field; addJobExecutions replaces it while the
	 * superclass keeps the array from the constructor.
	 */
	private JobExecution[] jobExecutions; 

	/**
	 * getView inflates the row layout itself rather than going through the superclass, which only
	 * receives the layout id and array here.
	 */
	public StatusViewJobExecutionsListAdapter(Activity context, JobExecution[] jobExecutions) {
		super(context, R.layout.jobexcution_list_item , jobExecutions);
		this.context = context;
		this.jobExecutions = jobExecutions;
	}

	@Override
	public int getCount() {
		// An empty array gives zero rows; the length follows whatever array addJobExecutions last
		// installed.
		return jobExecutions.length;
	}

	// populates rows with job executions
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolder viewHolder;
		// Rows built here store their holder in the tag; the else branch relies on every recycled
		// row having come through this branch.
		if (rowView == null) {
			// inflate a new row view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.jobexcution_list_item, null, true);
			viewHolder = new ViewHolder();
			viewHolder.tvExecutionNumber = (TextView) rowView.findViewById(R.id.text_jobexeclist_item_execnum);
			viewHolder.tvDuration = (TextView) rowView.findViewById(R.id.text_jobexeclist_item_duration);
			viewHolder.tvStatus = (TextView) rowView.findViewById(R.id.text_jobexeclist_item_status);
			viewHolder.tvReturnCode = (VerticalTextView) rowView.findViewById(R.id.text_jobexeclist_item_rc);
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

    // No space is inserted between the resource text and the execution number.
    String execution = context.getResources().getString(R.string.execution_no) + jobExecutions[position].getExecutionNo();
		viewHolder.tvExecutionNumber.setText(execution);
		
		// set Duration
		//determines the start dateformat
		SimpleDateFormat startFormater = new SimpleDateFormat("dd.MM.yy HH:mm");
		//determines the end dateformat
		Date start = new Date(jobExecutions[position].getStartDateTime());
		// An end time of 0 becomes the epoch date and still takes part in the comparison below,
		// but the zero checks that follow drop the end part, so the end format only matters when
		// both times are set.
		Date end = new Date(jobExecutions[position].getEndDateTime());
		SimpleDateFormat endFormater;
		// same day: show only the end time
		if (end.getDate() == start.getDate() && end.getMonth() == start.getMonth() && end.getYear() == start.getYear()) {
			// Day of month, month and year are compared in the default time zone; e.g. a 10:00
			// start and a 12:30 end on the same day give "dd.MM.yy 10:00 - 12:30", while an end on
			// another day repeats the full date.
			endFormater = new SimpleDateFormat("HH:mm");
		}
		else {
			endFormater = new SimpleDateFormat("dd.MM.yy HH:mm");
		}

		//formats as string according to the formater or saves the endtime as string if needed
		String timeString;
		// A start of 0 counts as not started and blanks the span whatever the end holds; a set
		// start with a 0 end shows the start alone.
		if (jobExecutions[position].getStartDateTime() == 0L) {
			timeString = "";
		}
		else if (jobExecutions[position].getEndDateTime() == 0L) {
			// The raw millisecond long is passed to format, which DateFormat accepts as a Number
			// and formats as a date.
			timeString = startFormater.format(jobExecutions[position].getStartDateTime());
		}
		else {
			timeString = startFormater.format(jobExecutions[position].getStartDateTime()) + " - " + endFormater.format(jobExecutions[position].getEndDateTime());
		}
		viewHolder.tvDuration.setText(timeString);

		// set text
    String status = jobExecutions[position].getStatus();
    viewHolder.tvStatus.setText(status);
    // A TextView only runs a marquee while selected, so this matters when the layout uses marquee
    // ellipsizing for long status names.
    viewHolder.tvStatus.setSelected(true);
    // The comparison is with the text "null", not a null reference; that text gives an empty
    // strip, and any other value is prefixed, e.g. 8 becomes "RC: 8".
    if (jobExecutions[position].getReturnCode().equals("null")) {
      viewHolder.tvReturnCode.setText("");
		}
    else {
    	viewHolder.tvReturnCode.setText("RC: " + jobExecutions[position].getReturnCode());
    }
    
    // set background
    setStatusBackGroundByStatus(viewHolder.tvStatus, status, position);
    // An unknown status clears the previous color of a recycled row.
    setBackgroundColor(viewHolder.tvReturnCode, status);
		return rowView;
	}
	
  /**
   * OR-ing 0xFF000000 sets the alpha byte, so 0x00AA00 becomes the opaque 0xFF00AA00; without it
   * the colour would have alpha 0 and not show. Completed and ManuallyHandled share one colour, as
   * do the three waiting states.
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

	/**
	 * Each literal is the receiver of equals, so a null status reaches the transparent branch
	 * instead of throwing; matching is case sensitive.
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
	
	// replaces the array with a copy of the given executions
	public void addJobExecutions(JobExecution[] jobExecutions) {
		// Copies the references into a new array of the same length, so later writes to the
		// caller's array slots do not reach the adapter, though the JobExecution objects
		// themselves are shared; notifyDataSetChanged then makes the list call getCount and
		// getView again.
		this.jobExecutions = new JobExecution[jobExecutions.length];
		for (int i = 0; i < jobExecutions.length; i++) {
			this.jobExecutions[i] = jobExecutions[i];
		}
		notifyDataSetChanged();
	}
	
	// partial views of the job execution
	static class ViewHolder {
		public TextView tvExecutionNumber;
		public TextView tvDuration;
		public TextView tvStatus;
		/**
		 * Cast at inflation, so the layout must use VerticalTextView for the rc id or that cast
		 * throws.
		 */
		public VerticalTextView tvReturnCode;
    }
}
