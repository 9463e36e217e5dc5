/*
 * Feeds a list view with one row per stream, showing the stream's name, a start–end time span, its
 * run number and a status label coloured by status. The constructor and addStream both sort the
 * held list with the same comparator, so the row positions used by getView, getStream and
 * getStreams follow that order. getView reuses recycled rows through a ViewHolder stored as each
 * row's tag. The row count comes from the held list, not from the array given to the superclass.
 * The list passed in is kept by reference, so sorting and additions also change the caller's list.
 */
package ast.android.streamworksmobile.arrayadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.arrayadapter.listcomperator.StreamComperatorByName;
import ast.android.streamworksmobile.data.Stream;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StatusViewStreamListArrayAdapter extends ArrayAdapter<Object> {

	// Attribute ----------------------------------------------------
	private final Activity context;
	/**
	 * Same list object as the constructor argument; every read and write in this adapter goes
	 * through it.
	 */
	private List<Stream> streams;
	/**
	 * One comparator instance serves both the constructor and addStream, so every re-sort yields
	 * the same ordering rule.
	 */
	private final StreamComperatorByName comperator = new StreamComperatorByName();

	// Constructor
	public StatusViewStreamListArrayAdapter(Activity context, List<Stream> streams) {
		super(context, R.layout.stream_list_item, streams
				.toArray(new Stream[streams.size()]));
		this.context = context;
		this.streams = streams;
		
		Collections.sort(this.streams, comperator);
	}
	
	// Methoden ------------------------------------------------------
	@Override
	public int getCount() {
		// The superclass got an array copied once at construction, which addStream never updates,
		// so the count is taken from the live list instead.
		return this.streams.size();
	}
	
	public void addStream(Stream stream) {
		this.streams.add(stream);
		// Re-sorting after each add keeps positions in comparator order; observers are not
		// notified here.
		Collections.sort(streams, comperator);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		ViewHolder holder;

		// Only a fresh row needs inflating and its four text views looked up; a recycled row
		// already carries them in its tag.
		if (rowView == null) {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.stream_list_item, null, true);

			holder = new ViewHolder();

			holder.tvStreamName = (TextView) rowView
					.findViewById(R.id.text_streamlist_item_streamname);
			holder.tvTime = (TextView) rowView.findViewById(R.id.text_streamlist_item_time);
			holder.tvStreamRunNum = (TextView) rowView
					.findViewById(R.id.text_streamlist_item_runnumber);
			holder.tvStatus = (TextView) rowView
					.findViewById(R.id.text_streamlist_item_status);

			rowView.setTag(holder);
		}
		else {
			holder = (ViewHolder) rowView.getTag();
		}


		// Gatting Values
		holder.tvStreamName.setText(streams.get(position).getStreamName());
		holder.tvStreamName.setSelected(true);
				
		SimpleDateFormat startFormater = new SimpleDateFormat("dd.MM.yy HH:mm");
		SimpleDateFormat endFormater;
		Date start = new Date(streams.get(position).getStartDateTime());
		Date end = new Date(streams.get(position).getEndDateTime());
		// Compares local calendar day, month and year. On the same day the end shows only its
		// time, so a span reads like "dd.MM.yy HH:mm - HH:mm"; otherwise both sides carry the full
		// date.
		if (end.getDate() == start.getDate() && end.getMonth() == start.getMonth() && end.getYear() == start.getYear()) {
			endFormater = new SimpleDateFormat("HH:mm"); 
		} else {
			endFormater = new SimpleDateFormat("dd.MM.yy HH:mm");
		}
		
		String timeString;
		// A start of 0 leaves the time text empty and an end of 0 shows only the start, so the
		// format chosen above matters only in the last branch.
		if (streams.get(position).getStartDateTime() == 0) {
			timeString = "";
		} else if (streams.get(position).getEndDateTime() == 0) {
			timeString = startFormater.format(streams.get(position).getStartDateTime());	
		} else {
			timeString = startFormater.format(streams.get(position).getStartDateTime()) 
					+ " - " + endFormater.format(streams.get(position).getEndDateTime());
		}
		holder.tvTime.setText(timeString);
		
		holder.tvStreamRunNum
		.setText("Run: " + streams.get(position).getRunNumber());
		
		String status = streams.get(position).getStatus();
		holder.tvStatus.setText(status);
		holder.tvStatus.setSelected(true);
		
		// Status and run number get the same colour. An unknown status clears the recycled view's
		// old background.
		setBackgroundDrawable(holder.tvStatus, status);
		setBackgroundDrawable(holder.tvStreamRunNum, status);
		
		return rowView;
	}

	private void setStatusBackGroundByStatus(TextView tv, String status) {

		if ("Completed".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_completed_green);
		} else if ("Prepared".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_prepared_grey);
		} else if ("StartTimeReached".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_starttimereached_yellow);
		} else if ("CheckingDependencies".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_checkingdependencies_yellow);
		} else if ("Running".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_running_green);
		} else if ("Bypassed".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_bypassed_green);
		} else if ("PlanDateOverlap".equals(status)) {
			tv.setBackgroundResource(R.drawable.status_plandateoverlap_orange);
		}else {
			tv.setBackgroundResource(android.R.color.transparent);
		}
	  }
	
	// Gradient from transparent to the opaque status colour
	private void setBackgroundDrawable(TextView tv, String status) {

		// Each known status gets a left-to-right gradient; any other status, including null, falls
		// through to a transparent background, because equals on a literal never matches null.
		if ("Completed".equals(status)) {
			GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT, 
					new int[] {0x00AA00, 0xFF00AA00});
			tv.setBackgroundDrawable(gradient);
		} else if ("Prepared".equals(status)) {
			GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT, 
					new int[] {0xC6C6C6, 0xFFC6C6C6 });
			tv.setBackgroundDrawable(gradient);
		} else if ("StartTimeReached".equals(status)) {
			GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT, 
					new int[] {0xFFFF00, 0xFFFFFF00 });
			tv.setBackgroundDrawable(gradient);
		} else if ("CheckingDependencies".equals(status)) {
			GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT, 
					new int[] {0xFFFF00, 0xFFFFFF00});
			tv.setBackgroundDrawable(gradient);
		} else if ("Running".equals(status)) {
			GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT, 
					new int[] {0x99FF33, 0xFF99FF33 });
			tv.setBackgroundDrawable(gradient);
		} else if ("Bypassed".equals(status)) {
			GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT, 
					new int[] {0x336600, 0xFF336600 });
			tv.setBackgroundDrawable(gradient);
		} else if ("PlanDateOverlap".equals(status)) {
			GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT, 
					new int[] { 0xFF9C00, 0xFFFF9C00});
			tv.setBackgroundDrawable(gradient);
		} else {
			tv.setBackgroundResource(android.R.color.transparent);
		}
	}
	
	public Stream getStream(int position) {
		// Any index outside the list, negative or too large, yields null instead of an exception,
		// so callers must check the result.
		Stream stream = null;
		try {
			stream = this.streams.get(position);
		} catch(IndexOutOfBoundsException ie) {}
		return stream;
	}
	
	public Stream[] getStreams() {
		// Builds a new array in the current sorted order; replacing entries in it leaves the
		// adapter's list unchanged.
		return this.streams.toArray(new Stream[this.streams.size()]);
	}

	/**
	 * Caches a row's four text views so that recycled rows skip the id lookups in getView.
	 */
	static class ViewHolder {

		// Attribute
		public TextView tvTime;                
		public TextView tvStreamName;
		public TextView tvStreamRunNum;
		public TextView tvStatus;

	}

}
