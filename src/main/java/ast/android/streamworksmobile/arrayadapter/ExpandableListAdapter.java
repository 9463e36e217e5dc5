/*
 * Feeds an expandable list from a list of Incident objects, with one summary row per incident and
 * exactly one detail child under it. Rows reuse views through a tagged ViewHolder. Group rows
 * paint three cells with a left-to-right gradient that runs from transparent to the incident's
 * severity color. These gradients are cached in the shared list from RuntimeSetting.getGradients
 * under a lowercase hex key, so every adapter instance reuses them. IncidentViewSectionAdapter
 * creates one instance per date section and delegates to getCount, getIncident, getGroup,
 * getGroupView and getChildView by position within the section.
 */
package ast.android.streamworksmobile.arrayadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.data.Incident;
import ast.android.streamworksmobile.setting.Gradient;
import ast.android.streamworksmobile.setting.RuntimeSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	SimpleExpandableListAdapter expandableListAdapter;
	private Activity context;
	/**
	 * The initializer is replaced by the constructor argument, which is stored by reference.
	 * addIncident therefore also grows the caller's list.
	 */
	private ArrayList<Incident> incidents = new ArrayList<Incident>();

	public ExpandableListAdapter(Activity context,
			ArrayList<Incident> incidents) {
		this.context = context;
		this.incidents = incidents;
	}

	public void addIncident(Incident incident) {
		this.incidents.add(incident);
	}

	/**
	 * Same value as getGroupCount. IncidentViewSectionAdapter uses it to size each section.
	 */
	public int getCount() {
		return incidents.size();
	}

	public Incident getIncidentOfListItem(int groupPosition) {
		return incidents.get(groupPosition);
	}

	/**
	 * Unlike getIncidentOfListItem, an out-of-range position gives null here instead of throwing.
	 */
	public Incident getIncident(int position) {
		Incident incident = null;
		try {
			incident = incidents.get(position);
		} catch (IndexOutOfBoundsException e) {
		}
		return incident;
	}

	/**
	 * Group rows fill only the first eight fields and detail rows fill only the rest, so a holder
	 * built for one row kind leaves the other kind's fields null.
	 */
	static class ViewHolder {
		public TextView tvStreamName;
		public TextView tvJobName;
		public TextView tvErrorTime;
		public TextView tvPlanDate;
		public TextView tvWorkInProgressBy;
		public TextView tvSeverity;
		public TextView tvRunNumber;
		public TextView tvReturnCode;

		public TextView tvAgent;
		public TextView tvJobStartTime;
		public TextView tvJobStatus;
		public TextView tvRestartStatus;
		public TextView tvReturnMessage;
		public TextView tvMailSmsSent;
		public TextView tvTicket;
		public TextView tvErrorTimeFull;
		public TextView tvPlanDateFull;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View rowView = convertView;
		ExpandableListAdapter.ViewHolder holder;

		// A recycled view without a holder tag, such as a section header row passed down by
		// IncidentViewSectionAdapter, is inflated again instead of reused.
		if (rowView == null || rowView.getTag() == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = layoutInflater.inflate(
					R.layout.incident_list_item_general, null, true);

			holder = new ExpandableListAdapter.ViewHolder();
			holder.tvStreamName = (TextView) rowView
					.findViewById(R.id.text_incident_streamname);
			holder.tvJobName = (TextView) rowView
					.findViewById(R.id.text_incident_jobname);
			holder.tvErrorTime = (TextView) rowView
					.findViewById(R.id.text_incident_errortime);
			holder.tvPlanDate = (TextView) rowView
					.findViewById(R.id.text_incident_plandate);
			holder.tvWorkInProgressBy = (TextView) rowView
					.findViewById(R.id.text_incident_workinprogressby);
			holder.tvSeverity = (TextView) rowView
					.findViewById(R.id.text_incident_severity);
			holder.tvRunNumber = (TextView) rowView
					.findViewById(R.id.text_incident_runnumber);
			holder.tvReturnCode = (TextView) rowView
					.findViewById(R.id.text_incident_returncode);

			rowView.setTag(holder);
		} else {
			holder = (ExpandableListAdapter.ViewHolder) rowView.getTag();
		}

		holder.tvStreamName.setText(incidents.get(groupPosition)
				.getStreamName());
		// Selecting the text view lets a marquee ellipsis scroll, if the layout enables one.
		holder.tvStreamName.setSelected(true);
		holder.tvJobName.setText(incidents.get(groupPosition).getJobName());
		holder.tvJobName.setSelected(true);
		SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
		String timeString;
		// An error time of 0 is shown blank rather than formatted as the epoch.
		if (incidents.get(groupPosition).getErrorTime() == 0) {
			timeString = "";
		} else {
			timeString = formater.format(incidents.get(groupPosition)
					.getErrorTime());
		}
		holder.tvErrorTime.setText(timeString);
		// Formats as day and short month name, for example "05. Mar".
		formater = new SimpleDateFormat("dd. MMM");
		if (incidents.get(groupPosition).getPlanDate() == 0) {
			timeString = "";
		} else {
			timeString = formater.format(incidents.get(groupPosition)
					.getPlanDate());
		}
		holder.tvPlanDate.setText(timeString);
		holder.tvWorkInProgressBy.setText(incidents.get(groupPosition)
				.getWorkInProgressBy());
		holder.tvSeverity.setText("");
		holder.tvRunNumber.setText("Run: "
				+ incidents.get(groupPosition).getRunNumber());
		holder.tvReturnCode.setText("RC: "
				+ incidents.get(groupPosition).getReturnCode());

		// get the color
		String color = incidents.get(groupPosition).getSeverityColor()
				.substring(1);
		// color hex code to lower letters (needed for search)
		color = color.toLowerCase();

		// search if gradient already exist
		GradientDrawable gradient = getExistingGradient(color);
		// if not, create it with alpha 0 to 100%
		if (gradient == null) {
			String sRed = color.substring(0, 2);
			String sGreen = color.substring(2, 4);
			String sBlue = color.substring(4, 6);

			// For "ff8800", red is 255, green is 136 and blue is 0. The start color has alpha 0
			// and the end color alpha 255.
			int iRed = Integer.parseInt(sRed, 16);
			int iGreen = Integer.parseInt(sGreen, 16);
			int iBlue = Integer.parseInt(sBlue, 16);

			int cStart = Color.argb(0, iRed, iGreen, iBlue);

			int cEnd = Color.argb(255, iRed, iGreen, iBlue);
			int[] colors = { cStart, cEnd };

			gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					colors);

			// add the new gradient to the object list
			RuntimeSetting.getGradients().add(new Gradient(color, gradient));
		}
		// set the gradient to the 3 views
		holder.tvSeverity.setBackgroundDrawable(gradient);
		// All three views, and every row of the same color, share one drawable instance.
		holder.tvRunNumber.setBackgroundDrawable(gradient);
		holder.tvReturnCode.setBackgroundDrawable(gradient);

		return rowView;
	}

	/**
	 * Search object list for existing gradients.
	 * 
	 * @param color
	 *            the search color
	 * @return returns null if no gradient with the color exists
	 */
	private GradientDrawable getExistingGradient(String color) {
		// search if color exists
		for (Gradient g : RuntimeSetting.getGradients()) {
			// Linear scan over the shared list, returning the first entry whose color matches
			// exactly.
			if (g.getColor().equals(color)) {
				return g.getGradient();
			}
		}
		return null;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ExpandableListAdapter.ViewHolder holder;

		// Child rows check only for null. A recycled view is assumed to carry a holder from the
		// detail layout.
		if (rowView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = layoutInflater.inflate(R.layout.incident_list_item_detail,
					null, true);

			holder = new ExpandableListAdapter.ViewHolder();
			holder.tvAgent = (TextView) rowView
					.findViewById(R.id.text_incident_agent);
			holder.tvJobStartTime = (TextView) rowView
					.findViewById(R.id.text_incident_jobstarttime);
			holder.tvJobStatus = (TextView) rowView
					.findViewById(R.id.text_incident_jobstatus);
			holder.tvRestartStatus = (TextView) rowView
					.findViewById(R.id.text_incident_restartstatus);
			holder.tvReturnMessage = (TextView) rowView
					.findViewById(R.id.text_incident_returnmessage);
			holder.tvMailSmsSent = (TextView) rowView
					.findViewById(R.id.text_incident_mailsmssent);
			holder.tvTicket = (TextView) rowView
					.findViewById(R.id.text_incident_ticket);
			holder.tvErrorTimeFull = (TextView) rowView
					.findViewById(R.id.text_incident_errortimefull);
			holder.tvPlanDateFull = (TextView) rowView
					.findViewById(R.id.text_incident_plandatefull);

			rowView.setTag(holder);
		} else {
			holder = (ExpandableListAdapter.ViewHolder) rowView.getTag();
		}

		holder.tvAgent.setText(Html.fromHtml("<b>Agent:</b> "
				+ incidents.get(groupPosition).getAgent()));
		// The detail row shows full date and time, while the plan date gets the date only.
		SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
		SimpleDateFormat formaterNoTime = new SimpleDateFormat("dd.MM.yy");
		String timeString;
		if (incidents.get(groupPosition).getJobStartTime() == 0) {
			timeString = "";
		} else {
			timeString = formater.format(incidents.get(groupPosition)
					.getJobStartTime());
		}
		holder.tvJobStartTime.setText(Html
				.fromHtml("<b>Job Start Time:</b> " + timeString));
		holder.tvJobStatus.setText(Html.fromHtml("<b>Job Status:</b> "
				+ incidents.get(groupPosition).getJobStatus()));
		holder.tvRestartStatus.setText(Html.fromHtml("<b>Restart Status:</b> "
				+ incidents.get(groupPosition).getRestartStatus()));
		// The return message arrives Base64 encoded. Its decoded bytes become a String in the
		// platform default charset and are inserted into the HTML unescaped.
		String returnMessage = new String(Base64.decode(incidents
				.get(groupPosition).getReturnMessage(), Base64.DEFAULT));
		holder.tvReturnMessage.setText(Html.fromHtml("<b>Return Message:</b> "
				+ returnMessage));

		if (incidents.get(groupPosition).isMailsmsSent()) {
			holder.tvMailSmsSent.setText(Html.fromHtml("<b>Mail/SMS:</b> sent"));
		} else {
			holder.tvMailSmsSent
					.setText(Html.fromHtml("<b>Mail/SMS:</b> not sent"));
		}
		holder.tvTicket.setText(Html.fromHtml("<b>Ticket:</b> "
				+ incidents.get(groupPosition).getTicketId()));
		// Unlike the group row, a zero error time is formatted here rather than shown blank.
		timeString = formater.format(incidents.get(groupPosition)
				.getErrorTime());
		holder.tvErrorTimeFull.setText(Html.fromHtml("<b>Error Time:</b> "
				+ timeString));
		timeString = formaterNoTime.format(incidents.get(groupPosition)
				.getPlanDate());
		holder.tvPlanDateFull.setText(Html.fromHtml("<b>Plan Date:</b> "
				+ timeString));

		return rowView;
	}

	@Override
	public int getGroupCount() {
		return incidents.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each incident has exactly one detail row, and getChild returns the same incident as
		// getGroup.
		return 1; // fixed number of children
	}

	@Override
	public Object getGroup(int groupPosition) {
		return incidents.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return incidents.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
