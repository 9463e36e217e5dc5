package ast.android.streamworksmobile.arrayadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.arrayadapter.listcomperator.StreamComperator;
import ast.android.streamworksmobile.data.Stream;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Flattens one sublist per plan date into a single list: each section is one header row followed
 * by its stream rows.
 */
public class StatusViewStreamSectionAdapter extends BaseAdapter implements SectionIndexer {

	// Attribute ----------------------------------------------------
	// Constants for the viewtypes
	private static int TYPE_SECTION_HEADER = 0;
	
	// Liste mit allen Streams
	private ArrayList<Stream> streams;
	// Liste aller Section für die einzelenenn PlanDates
	private SectionList sections = new SectionList();	
	// Comperator für einen Section
	private final StreamComperator comperator = new StreamComperator();	
	private Activity context;

	// Constructor
	public StatusViewStreamSectionAdapter(Activity context, Stream[] streams) {
		this.context = context;
		if (streams != null) {
			// With a null array, streams stays null, so addStream and addStreams would fail until
			// setStreams is called.
			setStreams(streams);
		}
	}

	// Methoden -----------------------------------------------------
	/**
	 * löscht alle Streams
	 */
	public void removeStreams() {
		// Clears only the stream list; sections and the list view are not rebuilt here.
		if (streams != null) {
			this.streams.clear();
		}
	}
	
	public void addStream(Stream stream) {
		this.streams.add(stream);
		initSectionOrder();
		this.notifyDataSetChanged();	
	}
	
	public void addStreams(Stream[] streams) {
		for (Stream stream: streams) {
			this.streams.add(stream);
		}
		initSectionOrder();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the list with a new copy of the array and rebuilds all sections.
	 */
	public void setStreams(Stream[] streams) {
		this.streams = new ArrayList<Stream>();
		for (Stream stream: streams) {
			this.streams.add(stream);
		}
		initSectionOrder();
		this.notifyDataSetChanged();
	}

	/**
	 * Sortiert die Streams und baut die Sections je PlanDate neu auf
	 */
	private void initSectionOrder() {
		// Sections are created in first-seen order of the sorted streams, so section order follows
		// the comparator.
		sections.clear();
		Collections.sort(streams, comperator);

		// Füge alle Stream dem jeweiligen Section hinzu
		int size = streams.size();		
		for (int i = 0; i < size; i++) {
			Stream stream = streams.get(i);
			Long newDate = stream.getPlanDate();
			PlanDateSection currentSection = sections.getSectionByDate(newDate);
			// Each sublist adapter re-sorts by name on every add.
			currentSection.adapter.addStream(stream);
		}
	}
	
	/**
	 * holt die Anzahl aller Streams, inkl. Section Listen header
	 * @return
	 */
	public int getCount() {
		// Total together all sections, plus one for each section header
		int total = 0;
		for (PlanDateSection section : sections) {
			// Plus one for each header row; e.g. sections of 2 and 3 streams give 7 rows.
			total += section.adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * der Viewtype Count - für den Header + 1;
	 * @return
	 */
	public int getViewTypeCount() {
		// The header type plus the one type that the stream rows of every section share, so the
		// count stays the same while a list shows this adapter and sections come and go.
		return TYPE_SECTION_HEADER + 2;
	}

	/**
	 * Get the type of View that will be created by getView() for the specified
	 * item. Return a stable index that can be used for looking up the view in a
	 * pool -- if the view for this index is not being used, getView()
	 * will be called with a null view.
	 * @param position The position to fetch an item viewtype for. 
	 * @return An integer indicating the type of View. Two views should share
	 *         the same type if one can be converted to the other in
	 *         getView().
	 */
	public int getItemViewType(int position) {
		// Offset, when we find the correct section!
		int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from here
		for (PlanDateSection section : sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			int size = section.adapter.getCount() + 1;

			// Header is at local position 0, so stream index is position - 1. All sections use the
			// same row layout, so their rows share one type after the header's.
			if (position < size)
				return typeOffset + section.adapter.getItemViewType(position - 1);

			// otherwise jump to next section
			position -= size;
		}
		// Returned for a position past the last row.
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}
	
	/**
	 * holt alle Streams in einem StreamArray
	 * @return
	 */
	public Stream[] getStreams() {
		return streams == null ? null: streams.toArray(new Stream[streams.size()]);
	}
	


	@Override
	public Object getItem(int position) {
		for (PlanDateSection section : sections) {
			if (position == 0) {
				// For a header row, the section itself is the item.
				return (section);
			}
			int size = section.adapter.getCount() + 1;
			
			if (position < size)
				return (section.adapter.getItem(position - 1));

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;
		for (PlanDateSection section : sections) {
			if (position == 0) {
				// The header and stream rows share the convertView pool, so types from
				// getItemViewType must keep them apart.
				return (getHeaderView(section.caption, sectionIndex,
						convertView, parent));
			}
			int size = section.adapter.getCount() + 1;
			
			if (position < size)
				return (section.adapter.getView(position - 1, convertView,
						parent));

			// otherwise jump into next section
			position -= size;
			sectionIndex++;
		}
		return null;
	}
	
	/**
	 * holt einen Stream - entsprechend der ListPosition
	 * beachtet wird dabei die Sections - falls eine SectionListe getroffen wird
	 * wird null gelifert
	 * @param position
	 * @return
	 */
	public Stream getStreamOfListItem(int position) {
		Stream stream = null;
		for (PlanDateSection section : sections) {
			if (position == 0) {
				// Header rows return null.
				return stream;
			}
			int size = section.adapter.getCount() + 1;
			
			if (position < size)
				return (section.adapter.getStream(position - 1));

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}
	
	/**
	 * 
	 * @param caption text for the header
	 * @param sectionIndex index of the section
	 * @param convertView to use
	 * @param parent for the view
	 * @return
	 */
	private View getHeaderView(String caption, int sectionIndex,
			View convertView, ViewGroup parent) {
		// The convertView must be a header TextView; the type split in getItemViewType is meant to
		// ensure this.
		TextView result = (TextView) convertView;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = (TextView) inflater.inflate(
					R.layout.stream_list_section_header, null, true);
		}

		result.setText(caption);
		return result;
	}
	
	//------------------------SectionIndexer Methoden

	/**
	 * Holt das Object der Section
	 */
	@Override
	public Object[] getSections() {
		return sections.toArray(new PlanDateSection[sections.size()]);
	}

	/**
	 * Holt die Position für ein Section
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Each earlier section adds its stream count plus one header; e.g. index 2 after sections
		// of 2 and 3 gives 7.
		if (sectionIndex <= 0) {
			return 0;
		}
		int position = 0;
		for (int i = 0; i < sectionIndex; i++) {
			position += sections.get(i).adapter.getCount() + 1;
		}
		return position;
	}
	
	/**
	 * Not implemented, always returns the first section
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The fast-scroll indicator therefore always shows the first section.
		return 0;
	}
	
	// Lokale Klassen ------------------------------------------------
	// Section liste
	class SectionList extends ArrayList<PlanDateSection> {
		/**
		 * Holt für ein Plandate ein Section mit ihren ListAdapter
		 * @param date
		 * @return
		 */
		PlanDateSection getSectionByDate(Long date) {
			//versuche das Section zu finden
			for (int i = 0; i < size(); i++) {
				PlanDateSection section = get(i);
				Long d = section.date;
				// Throws if a section's date is null; a null date in a stream only fails here when
				// compared against a new section.
				if (d.equals(date)) {
					return get(i);
				}
			}
		
			// wenn es nicht gefunden wurde, street ein neuen hinzu und liefere dies als
			// Ergebnis zurück
			PlanDateSection newSection = new PlanDateSection(date, new StatusViewStreamListArrayAdapter(context, new ArrayList<Stream>()));
			add(newSection);
			return newSection;
		}
	}

	// Section class
	class PlanDateSection {
		// Attribute
		String caption;
		StatusViewStreamListArrayAdapter adapter;
		Long date;
		
		// Constructor
		PlanDateSection(Long date, StatusViewStreamListArrayAdapter adapter) {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
			
			// The caption uses the default locale's FULL date format and is fixed when the section
			// is built.
			this.caption = "Plandate: " + dateFormat.format(new Date(date));
			this.adapter = adapter;
			this.date = date;
		}
		
		// Methoden
		public String toString() {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
			return dateFormat.format(new Date(date));
		}
	}
}
