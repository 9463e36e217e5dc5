/*
 * Search form for incidents: the user picks a mandator from the list in RuntimeSetting, optionally
 * sets a plan date, and types a stream name, agent and return code. onCreate first refills the
 * text fields from the values RuntimeSetting kept from the last search. initView then attaches the
 * wildcard watchers, fills the mandator spinner and selects the last mandator again. doSearch
 * checks the input, stores the parameters back into RuntimeSetting, where the incident list's
 * refresh reads them, and asks the network binder for the first page. The plan date is held in one
 * Calendar; its 1970 marker is shown as an empty field and sent as an empty string.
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

/**
 * Activity for searching the incidents of a Streamworks-
 * Mandator.
 *
 */
public class IncidentViewSearchActivity extends StatusViewActivity {
		
/**
 * Dialog ids for showDialog and onCreateDialog, also used as currentDateChooser values; this class
 * only handles the from-date case.
 */
private final int PLANDATE_FROM_DIALOG = 0;
private final int PLANDATE_TO_DIALOG = 1;
private TextView tvPlandate;
/**
 * Page size sent with each search, the same 50 that the incident list's refresh requests.
 */
private final String LIST_SIZE = "50";

private Calendar plandate = Calendar.getInstance();

/**
 * Tells the shared date listener which field a picked date belongs to.
 */
private int currentDateChooser = PLANDATE_FROM_DIALOG;
private Mandator[] mandators = null;
private Spinner mandatorSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.incident_view_search_screen);
		
		super.onCreate(savedInstanceState);
		
		// Runs before initView, so the restored texts are in place before the wildcard watchers
		// are attached, and the watchers never check them.
		restoreSearch(savedInstanceState);
		
		initView(savedInstanceState);

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mandators != null) {
			outState.putSerializable("MANDATORS", mandators);
			outState.putSerializable("PLANDATE", plandate);
			super.onSaveInstanceState(outState);
		}
	}

	
	/**
	 * Intiating the view
	 */
	@SuppressWarnings("unchecked")
	private void initView(Bundle savedInstanceState) {
		
		/*
		 * Hiding refresh button
		 */
		View btnRefresh = findViewById(R.id.btn_refresh);
		btnRefresh.setVisibility(View.INVISIBLE);
		
		tvPlandate = (TextView) findViewById(R.id.text_plandate);
		// 1970 marks an empty plan date
		plandate.set(1970, 1, 1);
		// A date kept by onSaveInstanceState, for example across a screen rotation, replaces the
		// marker.
		if (savedInstanceState != null && savedInstanceState.containsKey("PLANDATE")) {
			plandate = (Calendar) savedInstanceState.getSerializable("PLANDATE");
		}
		updateDateDisplays();
		
		final EditText editStreamname = (EditText) findViewById(R.id.edit_streamname);
		final EditText editAgentName = (EditText) findViewById(R.id.edit_agentname);
		
		/*
		 * Setting text watchers for the edit texts in order to prevent the user from inserting wildcards in the middle
		 * of the parameter
		 */
		editAgentName.addTextChangedListener(new TextWatcher() {
			// Last text that had no inner wildcard. The field goes back to it when an edit puts
			// '*' between other characters: 'ab*' and '*ab' stay, but typing 'c' to get 'ab*c'
			// restores 'ab*' with the cursor at the end.
			private String stringBefore;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (editAgentName.getText().toString().matches(".+\\*.+")) {
					// setText runs this watcher again; the restored text has no inner '*', so the
					// nested call only sets stringBefore to it.
					editAgentName.setText(stringBefore);
					editAgentName.setSelection(editAgentName.length());
				}
				else {
					stringBefore = editAgentName.getText().toString();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		editStreamname.addTextChangedListener(new TextWatcher() {
			
			// Same rule as for the agent field; getStreamName later strips every '*' that is left
			// at the ends.
			private String stringBefore;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (editStreamname.getText().toString().matches(".+\\*.+")) {
					editStreamname.setText(stringBefore);
					editStreamname.setSelection(editStreamname.length());
				}
				else {
					stringBefore = editStreamname.getText().toString();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
			
		
		mandatorSpinner = (Spinner) findViewById(R.id.spinner_madators);
		mandatorSpinner.setOnItemSelectedListener(itemSelectionListener);
		
		/*
		 * The warning is shown when the runtime settings hold no mandators.
		 */
		if (!initMandatorSpinner()) {
			
			new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_info)
					.setTitle(R.string.warn)
					.setMessage(R.string.no_mandator_found)
					.setPositiveButton(R.string.ok, null).show();
			
		}
		
		selectLastMandator();
	}

	private void selectLastMandator() {
		if (RuntimeSetting.getLastMandator() != null) {
			MandatorSpinnerArrayAdapter spinnerAdapter = (MandatorSpinnerArrayAdapter) mandatorSpinner
					.getAdapter();
			Mandator[] mandator = null;
			if (spinnerAdapter != null) {
				mandator = spinnerAdapter.getMandators();
			}
			if (mandator != null) {
				// When several entries share the last mandator's id, the loop does not stop, so
				// the last match is selected; the count check keeps the index within the spinner's
				// items.
				for (int i = 0; i < mandator.length; i++) {
					if (mandator[i].getId().equals(
							RuntimeSetting.getLastMandator().getId())) {
						if (mandatorSpinner.getCount() > i) {
							mandatorSpinner.setSelection(i);
						}
					}
				}
			}
		}
	}
	
	/**
	 * initiating mandatorSpinner - populate the list-array with mandators from RuntimeSetting.mandators
	 * @return whether mandatorSpinner is initialized or not
	 */
	@SuppressWarnings("unchecked")
	private boolean initMandatorSpinner() {
		
		boolean mandatorsSet = !RuntimeSetting.getMandators().isEmpty();
		
		// The mandators come from RuntimeSetting; with no mandators the spinner stays without an
		// adapter.
		mandators = ArrayFactory.createMandatorArray(RuntimeSetting.getMandators().toArray());
		if (mandatorsSet) {
			mandatorSpinner.setAdapter(
	    			new MandatorSpinnerArrayAdapter(IncidentViewSearchActivity.this, mandators));
		}
	
		return mandatorsSet;
	}

	
	public void doSearch(View view) {
		
		
		// Parameters reach RuntimeSetting only after the checks pass, so a rejected search keeps
		// the previous values for restoreSearch and refresh. The mandator is not stored here; the
		// spinner's selection listener keeps RuntimeSetting's last mandator up to date.
		if (validateInput()) {
			RuntimeSetting.setPlandate(getPlandate());
			RuntimeSetting.setStreamName(getStreamName());
			RuntimeSetting.setAgent(getAgentName());
			RuntimeSetting.setReturnCode(getReturnCode());
			
			// Always asks for page 1; getMandatorID relies on validateInput having found a
			// selected spinner view.
			networkBinder.doLoadIncidents(
					this, 
					getMandatorID(), 
					getPlandate(), 
					getStreamName(), 
					"1", 
					LIST_SIZE,  
					getAgentName(),
					getReturnCode());
		}
	}
	
	
	/**
	 * The method checks whether the entered search parameters are valid.
	 */
	private boolean validateInput() {
		
		boolean isValid = true;
		
		// A spinner without a selected view, as when no adapter was attached, fails the check.
		View view = mandatorSpinner.getSelectedView();
		if (view == null) {
			isValid = false;
			Toast.makeText(this, "No Mandator is selected.", Toast.LENGTH_LONG).show();
		}
		
		// Checks the streamname for characters that are not allowed
		String streamname = getStreamName();
		// Each character must be a letter, digit, '-' or '_'; the agent name may also hold the '*'
		// that its text watcher lets stand at the ends. Empty fields pass. Only the first bad
		// character per field is reported, but all three fields are checked, so several toasts
		// can appear.
		if (streamname != null) {
			for (int i = 0; i < streamname.length(); i++) {
				String string = String.valueOf(streamname.charAt(i));
				if (!string.matches("[A-Za-z0-9-_]")) {
					isValid = false;
					Toast.makeText(this, "Streamname contains invalid character. "
							+ "\"" +string+"\" is forbidden.", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
		String agentName = getAgentName();
		if (agentName != null) {
			for (int i = 0; i < agentName.length(); i++) {
				String string = String.valueOf(agentName.charAt(i));
				if (!string.matches("[A-Za-z0-9-_*]")) {
					isValid = false;
					Toast.makeText(this, "Agentname contains invalid character. "
							+ "\"" +string+"\" is forbidden.", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
		String returnCode = getReturnCode();
		if (returnCode != null) {
			for (int i = 0; i < returnCode.length(); i++) {
				String string = String.valueOf(returnCode.charAt(i));
				if (!string.matches("[A-Za-z0-9-_]")) {
					isValid = false;
					Toast.makeText(this, "Returncode contains invalid character. "
							+ "\"" +string+"\" is forbidden.", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
		return isValid;
	}
	
	/**
	 * Sets the empty-date marker again, so the display is cleared and getPlandate returns an empty
	 * string.
	 */
	public void clearPlanDate(View view) {
		plandate.set(1970, 1, 1);
		updateDateDisplays();
	}
	
	public void pickAndSetDate(View view) {
		// Only the plan-date text view opens the picker.
		if(view == tvPlandate) {
			// A fresh calendar gives the dialog today's date as its start value. Afterwards the
			// shown date (or the 1970 marker) is put back, so it changes only when a date is
			// actually picked.
			Calendar shownPlandate = plandate;
			plandate = Calendar.getInstance();
	    	// currentDateChooser is set before showDialog so that the listener writes the picked
	    	// date into plandate.
	    	currentDateChooser = PLANDATE_FROM_DIALOG;
	        this.showDialog(PLANDATE_FROM_DIALOG);
	        plandate = shownPlandate;
	    }
	}
	
	private void updateDateDisplays() {
		// Date.getYear counts from 1900, so 70 is the marker year; any other year is shown as
		// day.month.year.
		if(plandate.getTime().getYear() == 70) {
			tvPlandate.setText("");
		}
		else {
			tvPlandate.setText(
					new StringBuilder()
		            .append(DateFormat.format("dd.MM.yyyy", plandate))
		            );
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialog) {
		// showDialog calls this the first time an id is shown, so the dialog's start date is
		// plandate at that moment; any other id gives null.
		DatePickerDialog picker = null;
	    switch(dialog) {
		    case PLANDATE_FROM_DIALOG:
		        picker = new DatePickerDialog(this,
		                mDateSetListener,
		                plandate.get(Calendar.YEAR), plandate.get(Calendar.MONTH),
		                plandate.get(Calendar.DAY_OF_MONTH));
		        break;
	    }
	    return picker;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {
	            switch (currentDateChooser) {
		            case PLANDATE_FROM_DIALOG:
		            	// The picker's month is zero-based like Calendar.MONTH, so it is stored
		            	// unchanged.
		            	plandate.set(Calendar.YEAR, year);
			            plandate.set(Calendar.MONTH, monthOfYear);
			            plandate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		                break;
	            }
	            updateDateDisplays();
	        }
	    };
	@SuppressWarnings("deprecation")
	@Override
	public void processMessage(String message) {
		if (message != null && !message.equals("")) {
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
	}
	

	@SuppressWarnings("rawtypes")
	@Override
	public void processContents(Object[] objectContents) {
		super.processContents(objectContents);
		
		
	}
	
	private AdapterView.OnItemSelectedListener itemSelectionListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			MandatorSpinnerArrayAdapter adapter = (MandatorSpinnerArrayAdapter)parent.getAdapter();
			// Each selection becomes RuntimeSetting's last mandator; selectLastMandator selects it
			// again, and the incident list's refresh queries with it.
			RuntimeSetting.setLastMandator(adapter.getMandator(position));
			Log.i(IncidentViewSearchActivity.class.getSimpleName(), 
					"selected Mandator: " 
						+ RuntimeSetting.getLastMandator().getName()
						+ " id: " 
						+ RuntimeSetting.getLastMandator().getId());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};


	@Override
	public void processStringContents(String[] stringContents) {
		
	}


	@Override
	protected void initFooterText() {
		
	}
	
	private String getMandatorID() {
		// Needs a selected spinner view; the id is read from that row's id text view, not from the
		// adapter.
		return ((TextView) mandatorSpinner.getSelectedView().findViewById(R.id.text_spinner_mandator_id)).getText().toString();
		
	}
	
	private String getPlandate() {
		// Empty string for the 1970 marker, otherwise the date as yyyyMMdd for the request.
		return (plandate.getTime().getYear() == 70) ? ""
				: DateFormat.format("yyyyMMdd", plandate).toString();
	}
	
	private String getStreamName() {
		
		EditText viewStreamname = (EditText) findViewById(R.id.edit_streamname);
		
		Editable edit = viewStreamname.getText();
		// Every '*' is removed, so the stream name is sent without wildcards; a null Editable
		// gives null, which validateInput skips.
		return edit == null ? null : edit.toString().replaceAll("\\*", "");
	}
	
	private String getAgentName() {
		EditText viewAgentName = (EditText) findViewById(R.id.edit_agentname);
		
		Editable edit = viewAgentName.getText();
		// Unlike the stream name, the agent name keeps '*' at either end, and validateInput
		// accepts it.
		return edit == null ? null : edit.toString();
	}
	
	private String getReturnCode() {
		EditText viewReturnCode = (EditText) findViewById(R.id.edit_returncode);
		
		Editable edit = viewReturnCode.getText();
		return edit == null ? null : edit.toString();
	}
	
	private void setStreamName(String streamName) {
		EditText viewStreamname = (EditText) findViewById(R.id.edit_streamname);
		Editable edit = viewStreamname.getText();
		// Appends to whatever the field already holds; restoreSearch calls it once during
		// onCreate.
		edit.append(streamName);
	}
	
	private void setAgentName(String agentName) {
		EditText viewAgentName = (EditText) findViewById(R.id.edit_agentname);
		Editable edit = viewAgentName.getText();
		edit.append(agentName);
	}
	
	private void setReturnCode(String returnCode) {
		EditText viewReturnCode = (EditText) findViewById(R.id.edit_returncode);
		Editable edit = viewReturnCode.getText();
		edit.append(returnCode);
	}
	
	private void setPlanDate(String planDate) {
		plandate.set(Integer.valueOf(planDate.substring(0, 4)), 
				Integer.valueOf(planDate.substring(4, 6)), 
				Integer.valueOf(planDate.substring(6, 8)));
	}
	
	/**
	 * Refills the three text fields from the last search kept in RuntimeSetting; a null value
	 * leaves its field as it is. The plan date is restored in initView instead.
	 */
	private void restoreSearch(Bundle savedInstanceState) {
		
		if (RuntimeSetting.getStreamName() != null) {
			setStreamName(RuntimeSetting.getStreamName());
		}
		if (RuntimeSetting.getAgent() != null) {
			setAgentName(RuntimeSetting.getAgent());
		}
		if (RuntimeSetting.getReturnCode() != null) {
			setReturnCode(RuntimeSetting.getReturnCode());
		}
	}
	
	@Override
	public void goToHierarchyAbove(View view) {
		// The stored search values stay in RuntimeSetting, so the form is refilled when the screen
		// is opened again.
		finish();
	}
	
	@Override
	public void refresh(View view) {
		// Cannot be implemented here
	}
}
