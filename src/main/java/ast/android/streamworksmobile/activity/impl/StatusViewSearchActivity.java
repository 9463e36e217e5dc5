/*
 * Collects search criteria for streams (a mandator from a spinner, a plan date range from two date
 * picker dialogs, and a stream name) and, when they pass validateInput, stores them in
 * RuntimeSetting and hands them to networkBinder.doLoadStreams. onCreate runs restoreSearch before
 * initView, so the restored stream name and dates are in place before the labels are drawn and
 * before the stream-name watcher is attached. Both date dialogs share one listener.
 * currentDateChooser, set in pickAndSetDate just before showDialog, tells that listener which
 * Calendar to change. The chosen mandator goes to RuntimeSetting on every selection and is
 * selected again by id when the screen is built.
 */
package ast.android.streamworksmobile.activity.impl;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.StatusViewActivity;
import ast.android.streamworksmobile.arrayadapter.MandatorSpinnerArrayAdapter;
import ast.android.streamworksmobile.data.Mandator;
import ast.android.streamworksmobile.objfactory.ArrayFactory;
import ast.android.streamworksmobile.setting.RuntimeSetting;

import java.util.Calendar;

public class StatusViewSearchActivity extends StatusViewActivity {
	/**
	 * Dialog ids for showDialog and onCreateDialog, and also the values currentDateChooser takes
	 * so the shared date listener knows which field it serves.
	 */
	private final int PLANDATE_FROM_DIALOG = 0;
	private final int PLANDATE_TO_DIALOG = 1;
	private TextView tvPlandateFrom, tvPlandateTo;
	private Spinner mandatorSpinner;
	/**
	 * Page size handed to doLoadStreams as a string.
	 */
	private final String LIST_SIZE="50";
	/**
	 * Both start at the current moment. The date picker only ever sets year, month and day, so the
	 * time of day from creation stays in the value.
	 */
	private Calendar plandateFrom = Calendar.getInstance();
	private Calendar plandateTo = Calendar.getInstance();
	private int currentDateChooser=0;
	private Mandator[] mandators=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.status_view_search_screen);
		super.onCreate(savedInstanceState);
		// Must run before initView, because updateDateDisplays there reads plandateFrom and
		// plandateTo. The stream name is also appended here before the TextWatcher is attached, so
		// the watcher does not check it.
		restoreSearch(savedInstanceState);
		initView(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is written, not even the superclass state, while mandators is still null, that
		// is before initMandatorSpinner has run.
		if (mandators!=null) {
			outState.putSerializable("MANDATORS",mandators);
			outState.putSerializable("PLANDATE_FROM",plandateFrom);
			outState.putSerializable("PLANDATE_TO",plandateTo);
			super.onSaveInstanceState(outState);
		}
	}

	private void initView(Bundle savedInstanceState) {
		// Refresh does nothing on this screen.
		findViewById(R.id.btn_refresh).setVisibility(View.INVISIBLE);
		AutoCompleteTextView editStreamname= (AutoCompleteTextView)findViewById(R.id.edit_streamname);
		tvPlandateFrom=(TextView)findViewById(R.id.text_plandate_from);
		tvPlandateTo=(TextView)findViewById(R.id.text_plandate_to);
		updateDateDisplays();
		// Rejects any edit that leaves an asterisk with at least one character on each side:
		// "ab*c" is put back to the text before the edit and the cursor moves to the end, while
		// "abc*" or "*abc" are kept. The setText call fires onTextChanged again with the old text,
		// which does not match, so stringBefore is unchanged. Asterisks that are kept are removed
		// later by getStreamName.
		editStreamname.addTextChangedListener(new TextWatcher() {
			private String stringBefore;

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (editStreamname.getText().toString().matches(".+\\*.+")) {
					editStreamname.setText(stringBefore);
					editStreamname.setSelection(editStreamname.length());
				} else {
					stringBefore=editStreamname.getText().toString();
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		mandatorSpinner = (Spinner)findViewById(R.id.spinner_madators);
		mandatorSpinner.setOnItemSelectedListener(itemSelectionListener);
		// initMandatorSpinner returns false when RuntimeSetting holds no mandators; the warning is
		// shown and the spinner stays without an adapter.
		if (!initMandatorSpinner()) {
			new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_info).setTitle(R.string.warn)
					.setMessage(R.string.no_mandator_found).setPositiveButton(
							R.string.ok, null).show();
		}
		selectLastMandator();
	}
	
	/**
	 * Looks up the last chosen mandator by id in the adapter's array and selects its index. With
	 * no adapter, no match or no last mandator, the spinner keeps its default. If several entries
	 * share the id, the last one wins.
	 */
	private void selectLastMandator() {
		if (RuntimeSetting.getLastMandator()!=null) {
			MandatorSpinnerArrayAdapter spinnerAdapter = (MandatorSpinnerArrayAdapter)mandatorSpinner.getAdapter();
			Mandator[] mandator=null;
			if (spinnerAdapter!=null) {
				mandator = spinnerAdapter.getMandators();
			}
			if (mandator!=null) {
				for (int i=0;i<mandator.length;i++) {
					if (mandator[i].getId().equals(RuntimeSetting.getLastMandator().getId())) {
						if (mandatorSpinner.getCount()>i) {
							mandatorSpinner.setSelection(i);
						}
					}
				}
			}
		}
	}
	
	private boolean initMandatorSpinner() {
		// With no mandators the spinner gets no adapter, since the adapter needs an array.
		boolean mandatorsSet = !RuntimeSetting.getMandators().isEmpty();
		mandators=ArrayFactory.createMandatorArray(RuntimeSetting.getMandators().toArray());
		if (mandatorsSet)
			mandatorSpinner.setAdapter(
					new MandatorSpinnerArrayAdapter(StatusViewSearchActivity.this,mandators));
		return mandatorsSet;
	}
	
	/**
	 * Each selection, including the one made by selectLastMandator, stores the mandator in
	 * RuntimeSetting so it is chosen again next time.
	 */
	private AdapterView.OnItemSelectedListener itemSelectionListener=new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			MandatorSpinnerArrayAdapter adapter = 
				(MandatorSpinnerArrayAdapter)parent.getAdapter();
			RuntimeSetting.setLastMandator(adapter.getMandator(position));
			Log.i(StatusViewSearchActivity.class.getSimpleName(),
					"selected Mandator: "+RuntimeSetting.getLastMandator().getName()+" " +
							"id: "+RuntimeSetting.getLastMandator().getId());
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * The criteria go to RuntimeSetting before the load so restoreSearch can refill the stream
	 * name on a later visit; dates are sent as yyyyMMdd strings.
	 */
	public void doSearch(View view){
		if(validateInput()){
			RuntimeSetting.setPlandateFrom(getPlandateFrom());
			RuntimeSetting.setPlandateTo(getPlandateTo());
			RuntimeSetting.setStreamName(getStreamName());
			networkBinder.doLoadStreams(
				    		this,
				    		getMandatorID(), 
				    		getPlandateFrom(),
				    		getPlandateTo(),
				    		getStreamName(), 
				    		"1",
				    		LIST_SIZE);
		}		
	}
	/**
	 * Runs every check and shows a toast for each one that fails, so several messages can appear
	 * at once. The stream name check stops at the first bad character.
	 */
	private boolean validateInput(){
		boolean isValid = true;
		View view = mandatorSpinner.getSelectedView();
		if(view==null){
			isValid=false;
			Toast.makeText(this, "No Mandator is selected.", Toast.LENGTH_LONG).show();
		}
		// Compares full timestamps. Since only the date part is ever changed, the same day in both
		// fields passes as long as plandateFrom's time of day is not later than plandateTo's.
		if (plandateTo.getTimeInMillis()<plandateFrom.getTimeInMillis()){
			isValid=false;
			Toast.makeText(this, "Plandate From should be before Plandate to", Toast.LENGTH_LONG).show();
		}
		String streamname =getStreamName();
		if(streamname!=null){
			for(int i=0; i<streamname.length(); i++){
				String string= String.valueOf(streamname.charAt(i));
				// Only ASCII letters, digits, '-' and '_' are allowed, so "job 1" fails on the
				// space. An empty name passes, and asterisks are already stripped by
				// getStreamName.
				if(!string.matches("[A-Za-z0-9-_]")){
					isValid = false;
					Toast.makeText(this, "Streamname contains invalid " +
							"character. \""+ string+"\" is forbidden.", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
		return isValid;
	}
	
	/**
	 * Records which field is being edited before opening the dialog, because mDateSetListener
	 * serves both.
	 */
	public void pickAndSetDate(View view) {
		if (view==tvPlandateFrom){
			currentDateChooser=PLANDATE_FROM_DIALOG;
			showDialog(PLANDATE_FROM_DIALOG);
		}else if (view==tvPlandateTo) {
			currentDateChooser=PLANDATE_TO_DIALOG;
			showDialog(PLANDATE_TO_DIALOG);			
		}
	}

	private void updateDateDisplays() {
		tvPlandateFrom.setText(
				DateFormat.format("dd.MM.yyyy", plandateFrom)
						.toString());
		tvPlandateTo.setText(
				DateFormat.format("dd.MM.yyyy", plandateTo)
						.toString());
	}

	/**
	 * showDialog creates a managed dialog once per id and shows the same instance later, so the
	 * start date is read from the Calendar only on the first opening.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dpickDialog=null;	
		switch (id) {
		case PLANDATE_FROM_DIALOG:
			dpickDialog=new DatePickerDialog(this, mDateSetListener,
					plandateFrom.get(Calendar.YEAR),
					plandateFrom.get(Calendar.MONTH), 
					plandateFrom.get(Calendar.DAY_OF_MONTH));
			break;
		case PLANDATE_TO_DIALOG:
			dpickDialog=new DatePickerDialog(this, mDateSetListener,
					plandateTo.get(Calendar.YEAR),
					plandateTo.get(Calendar.MONTH), 
					plandateTo.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dpickDialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
            	switch (currentDateChooser) {
				case PLANDATE_FROM_DIALOG:
            		plandateFrom.set(Calendar.YEAR, year);
            		plandateFrom.set(Calendar.MONTH, monthOfYear);
            		plandateFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					break;
				case PLANDATE_TO_DIALOG:
            		plandateTo.set(Calendar.YEAR, year);
            		plandateTo.set(Calendar.MONTH, monthOfYear);
            		plandateTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					break;
				}
                updateDateDisplays();
            }
        };

	public void processMessage(String message) {
		if(message!=null && !message.equals("")){
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Reads the id from the text view inside the selected spinner row. It needs a selection, which
	 * validateInput checks before doSearch gets here.
	 */
	private String getMandatorID(){
		return ((TextView)mandatorSpinner.getSelectedView().
				findViewById(R.id.text_spinner_mandator_id)).
					getText().toString();
	}

	private String getPlandateFrom(){
		return DateFormat.format("yyyyMMdd", plandateFrom).toString();
	}
	
	private String getPlandateTo(){
		return DateFormat.format("yyyyMMdd", plandateTo).toString();
	}
	/**
	 * Removes every asterisk, so "abc*" becomes "abc".
	 */
	private String getStreamName(){
		Editable edit = ((EditText)findViewById(R.id.edit_streamname)).getText();
		return edit==null?null:edit.toString().replaceAll("\\*", "");
	}
	/**
	 * Appends rather than replaces; restoreSearch calls it once on the freshly inflated field.
	 */
	private void setStreamName(String streamName){
		Editable edit = ((EditText)findViewById(R.id.edit_streamname)).getText();
		edit.append(streamName);
	}
	private void restoreSearch(Bundle savedInstanceState){
		if (RuntimeSetting.getStreamName() != null) {
			setStreamName(RuntimeSetting.getStreamName());
		}
		// Dates are only restored when they were saved, which onSaveInstanceState does only once
		// mandators is set; otherwise both stay at the current moment.
		if (savedInstanceState != null && savedInstanceState.containsKey("PLANDATE_FROM")) {
			plandateFrom = (Calendar) savedInstanceState.getSerializable("PLANDATE_FROM");
			plandateTo = (Calendar) savedInstanceState.getSerializable("PLANDATE_TO");
		}
	}
	
	@Override
	public void processContents(Object[] objectContents) {
		super.processContents(objectContents);
	}

	@Override
	public void processStringContents(String[] stringContents) {
	}

	@Override
	protected void initFooterText() {
	}

	@Override
	public void goToHierarchyAbove(View view) {
		finish();
	}

	/**
	 * Left empty; initView hides the refresh button on this screen.
	 */
	@Override
	public void refresh(View view) {
	}
}
