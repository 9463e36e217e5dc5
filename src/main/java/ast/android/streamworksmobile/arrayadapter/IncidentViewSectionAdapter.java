/*
 * Groups incidents into sections by the calendar day of their error time and flattens them into
 * one group list. Each section holds its own ExpandableListAdapter and contributes a header
 * position followed by its incidents. Every position-based method walks the sections and subtracts
 * each section's incident count plus one until the position falls inside a section. Within a
 * section, position 0 is the header. setIncidents and addIncidents re-sort every incident with
 * IncidentComperator and rebuild all sections from scratch. Incident rows alternate between two
 * grey shades across the whole list, regardless of headers.
 */
package ast.android.streamworksmobile.arrayadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.arrayadapter.listcomperator.IncidentComperator;
import ast.android.streamworksmobile.data.Incident;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class IncidentViewSectionAdapter extends BaseExpandableListAdapter
		implements SectionIndexer {

	private Activity context;
	private ArrayList<Incident> incidents;
	private SectionList sections = new SectionList();
	private final IncidentComperator comperator = new IncidentComperator();

	/**
	 * getGroupType returns this for headers, 0 for incident rows, and -1 past the end.
	 */
	private static int TYPE_SECTION_HEADER = 0x00;

	public IncidentViewSectionAdapter(Activity context, Incident[] incidents) {
		super();
		this.context = context;
		if (incidents != null) {
			setIncidents(incidents);
		}
	}

	/**
	 * The array is copied into a new list, so later changes to the array do not reach the adapter.
	 */
	public void setIncidents(Incident[] incidents) {
		this.incidents = new ArrayList<Incident>();
		for (Incident incident : incidents) {
			this.incidents.add(incident);
		}
		initSectionOrder();
		notifyDataSetChanged();
	}

	/**
	 * The list exists only after setIncidents has run, either directly or from the constructor
	 * with a non-null array.
	 */
	public void addIncidents(Incident[] incidents) {
		for (Incident incident : incidents) {
			this.incidents.add(incident);
		}
		initSectionOrder();
		notifyDataSetChanged();
	}

	@Override
	public int getGroupType(int groupPosition) {
		for (PlanDateSection section : sections) {
			if (groupPosition == 0)
				return TYPE_SECTION_HEADER;

			// Sections holding 2 and 3 incidents span 3 and 4 positions. Position 4 becomes 4 - 3
			// = 1 in the second section, which is its first incident.
			int size = section.adapter.getCount() + 1;
			if (groupPosition < size)
				return 0;
			groupPosition -= size;
		}
		return -1;
	}

	public void removeIncidents() {
		// Sections are not rebuilt and observers are not notified, so the shown rows stay until
		// the next setIncidents or addIncidents.
		incidents.clear();
	}

	private void initSectionOrder() {
		sections.clear();
		PlanDateSection currentSection = null;
		// Sorting comes before grouping, so sections are created in the order their first incident
		// appears in the sorted list.
		Collections.sort(incidents, comperator);
		for (int i = 0, size = incidents.size(); i < size; ++i) {
			Incident incident = incidents.get(i);
			Long newDate = incident.getErrorTime();
			// getSectionByDate creates and appends the section when no section exists for that day
			// yet.
			currentSection = sections.getSectionByDate(newDate);
			currentSection.adapter.addIncident(incident);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public Incident[] getIncidents() {
		return incidents == null ? null : incidents.toArray(new Incident[incidents.size()]);
	}

	public Incident getIncidentOfListItem(int position) {
		Incident incident = null;
		for (PlanDateSection section : sections) {
			// Position 0 of a section is its header, which has no incident, so null is returned.
			if (position == 0)
				break;
			int sectionSize = section.adapter.getCount() + 1;
			if (position < sectionSize) {
				incident = section.adapter.getIncident(position - 1);
				break;
			}
			position -= sectionSize;
		}
		return incident;
	}

	private View getHeaderView(String caption, int index, View convertView,
			ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new header is inflated on every call and shows the section caption.
		TextView result = (TextView) layoutInflater.inflate(
				R.layout.stream_list_section_header, null, true);
		result.setText(caption);

		return (result);
	}

	@Override
	public Object[] getSections() {
		return sections
				.toArray(new PlanDateSection[sections.size()]);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		int position = 0;
		if (sectionIndex <= 0) {
			return 0;
		}
		for (int i = 0; i < sectionIndex; i++) {
			// With sections of 2 and 3 incidents, section 2 starts at (2 + 1) + (3 + 1) = 7.
			position += sections.get(i).adapter.getCount() + 1;
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getGroupCount() {
		int total = 0;

		for (PlanDateSection section : sections) {
			total += section.adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object result = null;

		for (PlanDateSection section : sections) {
			if (groupPosition == 0) {
				// A header position yields the PlanDateSection itself, and an incident position
				// yields the Incident.
				result = section;
				break;
			}
			int size = section.adapter.getCount() + 1;
			if (groupPosition < size) {
				result = section.adapter.getGroup(groupPosition - 1);
				break;
			}
			groupPosition -= size;
		}
		return result;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The only child of an incident group is that incident; a header position gives null.
		return getIncidentOfListItem(groupPosition);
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

	/**
	 * Counts only the incidents of earlier sections, without headers. Since PlanDateSection does
	 * not override equals, sections are matched by identity.
	 */
	private int getSectionOffset(PlanDateSection currSection) {
		int sectionOffset = 0;
		for (PlanDateSection section : sections) {
			if (currSection.equals(section))
				break;
			sectionOffset += section.adapter.getCount();
		}
		return sectionOffset;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View result = null;
		int sectionIndex = 0;

		for (PlanDateSection section : sections) {
			if (groupPosition == 0) {
				result = getHeaderView(section.caption, sectionIndex,
						convertView, parent);
				result.setEnabled(false);
				result.setClickable(false);
				break;
			}
			int sectionSize = section.adapter.getCount() + 1;
			if (groupPosition < sectionSize) {
				result = section.adapter.getGroupView(groupPosition - 1, false,
						convertView, parent);

				// If the first section holds 2 incidents, the first incident of the next section
				// has local position 1 and offset 2. The sum is 3, which is odd, so it gets the
				// lighter 0xffcccccc.
				final int positionWithOffset = groupPosition
						+ getSectionOffset(section);
				if (positionWithOffset % 2 == 0) {
					result.setBackgroundColor(Color.parseColor("#b6b6b6"));
				} else {
					result.setBackgroundColor(0xffcccccc);
				}
				break;
			}
			groupPosition -= sectionSize;
			sectionIndex++;
		}
		return (result);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View result = null;
		int sectionIndex = 0;

		for (PlanDateSection section : sections) {
			if (groupPosition == 0) {
				// Header positions also report one child, and that child is drawn as another copy
				// of the header.
				result = getHeaderView(section.caption, sectionIndex,
						convertView, parent);
				break;
			}
			int sectionSize = section.adapter.getCount() + 1;
			if (groupPosition < sectionSize) {
				result = section.adapter.getChildView(groupPosition - 1,
						childPosition, isLastChild, convertView, parent);
				break;
			}
			groupPosition -= sectionSize;
			sectionIndex++;
		}
		return (result);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class SectionList extends ArrayList<PlanDateSection> {

		/**
		 * Linear search that compares day of month, month and year in the default time zone, using
		 * the deprecated Date getters.
		 */
		PlanDateSection getSectionByDate(Long date) {
			PlanDateSection currentSection = null;
			for (int i = 0; i < this.size(); i++) {
				PlanDateSection section = get(i);
				Long currentDate = section.date;
				// java deprecated method for easy compairing on date:
				Date current = new Date(currentDate);
				Date date_ = new Date(date);
				if (current.getDate() == date_.getDate()
						&& current.getMonth() == date_.getMonth()
						&& current.getYear() == date_.getYear()) {
					currentSection = get(i);
					break;
				}
			}

			if (currentSection == null) {

				// A new section takes the date of the first incident that lands in it, and its
				// caption is built from that date.
				currentSection = new PlanDateSection(date,
						new ExpandableListAdapter(context,
								new ArrayList<Incident>()));
				add(currentSection);
			}
			return currentSection;
		}
	}

	class PlanDateSection {
		String caption;
		ExpandableListAdapter adapter;
		Long date;

		/**
		 * Method to display the date as section caption in screen.
		 * 
		 * @param date
		 *            to parse to human readable
		 */
		PlanDateSection(Long date, ExpandableListAdapter adapter) {
			// The caption is the full-style date in the default locale, prefixed with "Error Date:
			// ".
			DateFormat dateFormat = java.text.DateFormat
					.getDateInstance(DateFormat.FULL);
			this.caption = "Error Date: "
					+ dateFormat.format(new Date(date));
			this.adapter = adapter;
			this.date = date;
		}

		@Override
		public String toString() {
			DateFormat dateFormat = java.text.DateFormat
					.getDateInstance(DateFormat.FULL);
			return dateFormat.format(new Date(date));
		}

	}
}
