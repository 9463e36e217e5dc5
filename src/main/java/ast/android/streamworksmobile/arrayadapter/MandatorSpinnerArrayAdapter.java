/*
 * Supplies rows for a spinner of Mandator objects. getView builds the closed spinner's row from
 * spinner_mandator_item, and getDropDownView builds each list entry from
 * spinner_mandator_dropdown_item. Both fill a name view and an id view from the array entry at the
 * given position. Inflated rows carry a ViewHolder in their tag, so a recycled row skips the view
 * lookups. getMandator and getMandators let callers read entries back by position or as the whole
 * array.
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
import ast.android.streamworksmobile.data.Mandator;

/**
 * ArrayAdapter for the Mandator spinner
 */

public class MandatorSpinnerArrayAdapter extends ArrayAdapter<Mandator> {

	private final Activity context;
	/**
	 * Indexed directly by both view methods and by getMandator; it is the same array handed to the
	 * superclass, and nothing replaces it afterwards.
	 */
	private final Mandator[] mandators;

	public MandatorSpinnerArrayAdapter(Activity context, Mandator[] mandators) {
		super(context, R.layout.spinner_mandator_dropdown_item, mandators);
		this.context = context;
		this.mandators = mandators;
		setDropDownViewResource(R.layout.spinner_mandator_dropdown_item);		
	}

	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent){
		// A non-null convertView is a row built earlier by the inflate branch, so its tag already
		// holds a ViewHolder and only the texts are rewritten below.
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
		// inflate a new row view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent the inflated row is returned unattached; the spinner attaches the
			// returned view itself.
			rowView = inflater.inflate(R.layout.spinner_mandator_dropdown_item, null, true);
			viewHolder = new ViewHolder();
			viewHolder.tvMandatorName = (TextView) rowView.findViewById(R.id.text_spinner_mandator_name);
			viewHolder.tvMandatorId = (TextView) rowView.findViewById(R.id.text_spinner_mandator_id);
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
	
		// set text
		viewHolder.tvMandatorName.setText(mandators[position].getName());
		// Both texts are rewritten on every call, so a recycled row never keeps the previous
		// mandator's name or id.
		viewHolder.tvMandatorId.setText(mandators[position].getId());
		return rowView;
	}
	

	// populates rows with mandator names and ids
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
		// inflate a new row view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Same holder pattern as the dropdown but with the closed-spinner layout, so both
			// layouts must contain the name and id views or the holder fields end up null.
			rowView = inflater.inflate(R.layout.spinner_mandator_item, null, true);
			viewHolder = new ViewHolder();
			viewHolder.tvMandatorName = (TextView) rowView.findViewById(R.id.text_spinner_mandator_name);
			viewHolder.tvMandatorId = (TextView) rowView.findViewById(R.id.text_spinner_mandator_id);
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
	
		// set text
		viewHolder.tvMandatorName.setText(mandators[position].getName());
		viewHolder.tvMandatorId.setText(mandators[position].getId());
		return rowView;
	}
	
	// returns a Mandator in certain position
	public Mandator getMandator(int position) {
		// A negative or too-large position raises ArrayIndexOutOfBoundsException, which this catch
		// covers, so the method returns null instead of throwing; e.g. position 3 on a 3-entry
		// array gives null.
		Mandator mandator = null;
		try {
			mandator = mandators[position];
		}
		catch (IndexOutOfBoundsException e) {
		}

		return mandator;
	}
	
	/**
	 * Returns the adapter's own array, not a copy, so a caller's writes to its slots show up in
	 * the rows on the next redraw.
	 */
	public Mandator[] getMandators(){
		return mandators; 
	}
	
	// partial views of the mandator
	static class ViewHolder {
		/**
		 * Filled once at inflation and reused for every later bind of the same row view.
		 */
		public TextView tvMandatorName;
		public TextView tvMandatorId;
	}


}
