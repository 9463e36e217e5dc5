/*
 * Shows a paged list of streams taken from the launching intent and lets the user open one or load
 * the next page. When a next-page URL exists, a clickable footer asks networkBinder for that page.
 * Results come back through processContents, which appends the streams and scrolls back to where
 * the footer was, and processStringContents, which stores the next URL or removes the footer after
 * the last page. refresh empties the adapter, re-requests the first page with the fixed paging
 * arguments "1" and "50", and restores the footer if it was removed.
 */
package ast.android.streamworksmobile.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.StatusViewActivity;
import ast.android.streamworksmobile.arrayadapter.StatusViewStreamSectionAdapter;
import ast.android.streamworksmobile.data.Stream;
import ast.android.streamworksmobile.objfactory.ArrayFactory;
import ast.android.streamworksmobile.setting.RuntimeSetting;

public class StatusViewStreamsListActivity extends StatusViewActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView = null;
	private StatusViewStreamSectionAdapter adapter = null;
	/**
	 * Null means no further page is known. refresh sets it to the empty string while the first
	 * page is re-requested, and processStringContents replaces it with the next URL.
	 */
	private String hasMoreStreamsURL = null;

	private View listFooter;

	private static final String SAVED_STREAMS = "SAVED_STREAMS";
	private static final String SAVED_MORE_STREAMS_URL = "SAVED_MORE_STREAMS_URL";

	private final View.OnClickListener loadMoreStreamsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The empty placeholder that refresh sets is no URL yet, so it starts no request.
			if (hasMoreStreamsURL != null && !hasMoreStreamsURL.equals("")) {
				networkBinder.doLoadMoreStreams(
						StatusViewStreamsListActivity.this, hasMoreStreamsURL);
				// The footer's list position is kept so that processContents can scroll back there
				// once the new streams have been appended.
				lastPositionBeforeLoadMoreStreams = getListView()
						.getPositionForView(v);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the list are built before the superclass onCreate runs, so views from
		// status_view_streams_screen already exist at that point.
		setContentView(R.layout.status_view_streams_screen);
		initView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Looks the list up lazily, once, and registers this activity as its item click listener at
	 * that time.
	 */
	private ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listview_streamlist);
			listView.setOnItemClickListener(this);
		}
		return listView;
	}

	private void initView() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the intent carries no extras, and get is then called on
		// null.
		Object objStreams = bundle.get("STREAMS");
		Object nextPageURL = bundle.get("NEXT_STREAMS_PAGE_URL");
		Stream streams[] = null;
		if (objStreams != null) {
			if (objStreams instanceof Object[]) {
				streams = ArrayFactory.createStreamArray((Object[]) objStreams);
				// The next-page URL is read only when STREAMS is an Object[], so a URL sent
				// without streams is ignored.
				hasMoreStreamsURL = (nextPageURL == null) ? null : nextPageURL
						.toString();
			}
		}
		if (adapter == null) {
			adapter = new StatusViewStreamSectionAdapter(this, streams);
		}
		// addFooterView is called before setAdapter below, which older Android versions require.
		if (hasMoreStreamsURL != null) {
			listFooter = getLayoutInflater().inflate(
					R.layout.stream_list_footer, null);
			listFooter.setOnClickListener(loadMoreStreamsClickListener);
			this.getListView().addFooterView(listFooter);
		}
		this.getListView().setAdapter(adapter);
	}

	private void disableFooter() {
		if (listFooter != null) {
			this.getListView().removeFooterView(listFooter);
		}
	}

	@Override
	public void processContents(Object[] objectContents) {
		super.processContents(objectContents);
		// The cast needs the array itself to be a Stream[], not an Object[] that holds streams.
		if (objectContents != null && objectContents.length > 0
				&& objectContents[0] instanceof Stream) {
			adapter.addStreams((Stream[]) objectContents);
			this.getListView().setAdapter(adapter);
			// scroll from the last position
			this.getListView().setSelection(lastPositionBeforeLoadMoreStreams);
		}
	}

	@Override
	public void processStringContents(String[] stringContents) {
		// An empty array has no element 0, so callers must pass at least one element.
		if (stringContents != null && stringContents[0] != null) {
			hasMoreStreamsURL = stringContents[0];
		} else {
			// disable footer after the last page loaded
			hasMoreStreamsURL = null;
			disableFooter();
		}
	}

	@Override
	public void processMessage(String message) {
		if (message != null && !message.equals("")) {
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * the first position before loading more stream
	 */
	private int lastPositionBeforeLoadMoreStreams = 0;

	/** read current stream and trigger to load stream details */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen stream is stored as the current stream before networkBinder is asked for its
		// jobs and properties.
		Stream stream = adapter.getStreamOfListItem(position);
		RuntimeSetting.setCurrentStream(stream);
		Log.i(StatusViewStreamsListActivity.class.getSimpleName(),
				stream.toString());
		networkBinder.loadAllStreamDetails(StatusViewStreamsListActivity.this,
				stream.getStreamName(), stream.getJobListUrl(),
				stream.getStreamPropertiesUrl());
	}

	@Override
	protected void initFooterText() {
		TextView footerTextView = (TextView) findViewById(R.id.footer_lable);
		footerTextView.setText(R.string.current_stream_runs);
	}

	@Override
	public void goToHierarchyAbove(View view) {
		this.finish();
	}

	@Override
	public void refresh(View view) {
		adapter.removeStreams();
		hasMoreStreamsURL = "";
		networkBinder.doUpdateStreams(this, RuntimeSetting.getLastMandator()
				.getId(), RuntimeSetting.getPlandateFrom(),
				RuntimeSetting.getPlandateTo(),
				RuntimeSetting.getStreamName(), "1", "50");
		// The footer is re-added only when none is attached, for example after
		// processStringContents removed it on the last page.
		if (hasMoreStreamsURL != null
				&& getListView().getFooterViewsCount() == 0) {
			listFooter = getLayoutInflater().inflate(
					R.layout.stream_list_footer, null);
			listFooter.setOnClickListener(loadMoreStreamsClickListener);
			this.getListView().addFooterView(listFooter);
		}
	}
}
