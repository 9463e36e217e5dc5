/*
 * Walks the status-view screens against the driver's server after logging in as mobile1: the
 * search form, the paged stream list, a run's job list and properties, and a job's properties and
 * executions. setUp opens the search screen through the functions screen's button, so every test
 * starts there with a fresh server. The static helpers texts, swipe and footer read and drive
 * views in the same way on each screen, and openFirstRun chains search, list and a click to reach
 * the stream details.
 */
package ast.android.streamworksmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ast.android.streamworksmobile.activity.impl.StatusViewJobDetailsListActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewSearchActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewStreamPropertiesJobListActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewStreamsListActivity;
import ast.android.streamworksmobile.arrayadapter.StatusViewStreamSectionAdapter;
import ast.android.streamworksmobile.customview.VerticalTextView;
import ast.android.streamworksmobile.data.Job;
import ast.android.streamworksmobile.data.Mandator;
import ast.android.streamworksmobile.setting.RuntimeSetting;

@RunWith(RobolectricTestRunner.class)
public class StatusViewTest {

    private AppDriver driver;
    /**
     * The first test reassigns this when it starts the search screen again.
     */
    private StatusViewSearchActivity search;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.functions(driver.loginAsMobile1()).findViewById(R.id.btn_goto_statusview).performClick();
        search = driver.awaitStarted(StatusViewSearchActivity.class);
    }

    @After
    public void tearDown() {
        driver.server.stop();
    }

    private void pickDate(int field, int daysBack) {
        // Dates are taken relative to today, so the tests give the same result on any day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        driver.pickDate(search, field, day);
    }

    private StatusViewStreamsListActivity searchMonth(String streamName) throws Exception {
        // Sets only the from date, 29 days back; the to date stays as the screen has it.
        pickDate(R.id.text_plandate_from, 29);
        ((EditText) search.findViewById(R.id.edit_streamname)).setText(streamName);
        search.doSearch(null);
        return driver.awaitStarted(StatusViewStreamsListActivity.class);
    }

    static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // Collects depth-first, parent before children, so get(0) is the first matching view on
        // screen. Any view with the id must be a TextView, or the cast fails.
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        // Views that are not groups have no children, so the loop stops at once for them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    /** A horizontal swipe over the view, from one x to the other. */
    static void swipe(View view, float fromX, float toX) {
        // The listener is called directly with a down and an up event 10 ms apart at the same
        // height, so only x changes. The tests expect 300 to 50 (right to left) to show the next
        // view, and 50 to 300 to go back.
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        listener.onTouch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    static String footer(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.footer_lable)).getText().toString();
    }

    @Test
    public void searchScreenOffersMandatorsDatesAndAStreamNameWithStarsAtTheEnds() throws Exception {
        Spinner mandators = search.findViewById(R.id.spinner_madators);
        // All three of mobile1's mandators are offered.
        assertEquals(3, mandators.getCount());
        // The last mandator is read when the screen starts, so the screen is started again to see
        // it preselected.
        RuntimeSetting.setLastMandator(new Mandator("prod02", "2"));
        search = driver.start(StatusViewSearchActivity.class, new Intent(driver.app, StatusViewSearchActivity.class));
        assertEquals("prod02", ((Mandator) ((Spinner) search.findViewById(R.id.spinner_madators)).getSelectedItem()).getName());

        pickDate(R.id.text_plandate_from, 3);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        // The chosen date shows as two-digit day and month and four-digit year, separated by dots;
        // day 5 of month 3 shows as 05.03 followed by the year.
        assertEquals(android.text.format.DateFormat.format("dd.MM.yyyy", from).toString(),
                ((TextView) search.findViewById(R.id.text_plandate_from)).getText().toString());

        EditText name = search.findViewById(R.id.edit_streamname);
        name.setText("*PAY");
        // Appending text that would put a star inside the name is refused as a whole, leaving
        // "*PAY", while a closing star is accepted.
        name.append("*RO");
        assertEquals("*PAY", name.getText().toString());
        name.append("*");
        assertEquals("*PAY*", name.getText().toString());
    }

    @Test
    public void badSearchInputIsRefusedWithItsMessage() throws Exception {
        ((EditText) search.findViewById(R.id.edit_streamname)).setText("PAY ROLL");
        search.doSearch(null);
        // The space is refused before any request, and the toast quotes the bad character.
        assertEquals("Streamname contains invalid character. \" \" is forbidden.", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.edit_streamname)).setText("PAY-ROLL_1");
        // Hyphen, underscore and digits pass the name check, so this toast comes from the date
        // check: a to date two days back lies before the from date the screen holds.
        pickDate(R.id.text_plandate_to, 2);
        search.doSearch(null);
        assertEquals("Plandate From should be before Plandate to", ShadowToast.getTextOfLatestToast());
        // Gives a request, had one been sent, time to start the list screen before the test checks
        // that none started.
        Thread.sleep(300);
        driver.idle();
        assertNull(shadowOf(driver.app).getNextStartedActivity());
    }

    @Test
    public void searchWithoutMatchSaysNoStreamsFound() throws Exception {
        ((EditText) search.findViewById(R.id.edit_streamname)).setText("NOMATCH");
        search.doSearch(null);

        // A valid name with no match reaches the server, and the test polls until the
        // no_streams_found toast shows.
        driver.waitUntil(() -> search.getString(R.string.no_streams_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void streamListGroupsRunsByPlanDateAndPagesToTheLast() throws Exception {
        StatusViewStreamsListActivity list = searchMonth("*ROLL*");
        ListView streams = list.findViewById(R.id.listview_streamlist);
        StatusViewStreamSectionAdapter sections = adapter(streams);
        // The loop below shows that the 60 rows pair up as 30 plan-date headers, each followed by
        // one PAYROLL_DAILY run; no footer means there is no further page.
        assertEquals(60, streams.getCount());
        assertEquals(0, streams.getFooterViewsCount());
        for (int i = 0; i < 60; i += 2) {
            // Header rows have no stream and render as a TextView that starts with "Plandate: ".
            assertNull(sections.getStreamOfListItem(i));
            assertTrue(((TextView) sections.getView(i, null, streams)).getText().toString().startsWith("Plandate: "));
            assertEquals("PAYROLL_DAILY", sections.getStreamOfListItem(i + 1).getStreamName());
        }
    }

    @Test
    public void footerLoadsTheNextPagesAndRefreshRepeatsTheSearch() throws Exception {
        // An empty name matches every stream of the mandator.
        StatusViewStreamsListActivity list = searchMonth("");
        ListView streams = list.findViewById(R.id.listview_streamlist);
        // The footer is the list's last row; the same view object is clicked both times below.
        View footer = streams.getAdapter().getView(streams.getCount() - 1, null, streams);
        // The runs come 50 at a time: 50, then 100, then 120 with the third page holding the last
        // 20, after which the footer is removed.
        assertEquals(50, runs(streams));

        footer.performClick();
        driver.waitUntil(() -> runs(streams) == 100);
        assertEquals(1, streams.getFooterViewsCount());
        footer.performClick();
        driver.waitUntil(() -> runs(streams) == 120);
        assertEquals(0, streams.getFooterViewsCount());

        // Refresh starts over from the first page, so the count drops back to 50 and the footer
        // returns.
        list.refresh(null);
        driver.waitUntil(() -> runs(streams) == 50);
        assertEquals(1, streams.getFooterViewsCount());
    }

    private static StatusViewStreamSectionAdapter adapter(ListView streams) {
        ListAdapter adapter = streams.getAdapter();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
        // that wrapper is removed to reach the section adapter. Without a footer the plain adapter
        // comes back.
        return (StatusViewStreamSectionAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    private static int runs(ListView streams) {
        return adapter(streams).getStreams().length;
    }

    private StatusViewStreamPropertiesJobListActivity openFirstRun() throws Exception {
        StatusViewStreamsListActivity list = searchMonth("BACKUP");
        ListView streams = list.findViewById(R.id.listview_streamlist);
        // Position 0 is a plan-date header, so position 1 is the first run.
        streams.performItemClick(null, 1, 1);
        return driver.awaitStarted(StatusViewStreamPropertiesJobListActivity.class);
    }

    @Test
    public void streamDetailsShowColouredJobsAndFlipToThePropertiesTable() throws Exception {
        StatusViewStreamPropertiesJobListActivity details = openFirstRun();
        ListView jobs = details.findViewById(R.id.listview_joblist);
        assertEquals(4, jobs.getCount());
        // The expected return-code background for each job status; rows whose status is not in the
        // map are not checked.
        Map<String, Integer> colours = Map.of("Completed", 0xFF00AA00, "NotStarted", 0xFFC6C6C6, "Running", 0xFF99FF33,
                "Bypassed", 0xFF336600, "AbnormallyEnded", 0xFFCC0000, "ManuallyHandled", 0xFF00AA00);
        int coloured = 0;
        for (int i = 0; i < 4; i++) {
            View row = jobs.getAdapter().getView(i, null, jobs);
            Integer colour = colours.get(((TextView) row.findViewById(R.id.text_joblist_item_status)).getText().toString());
            if (colour != null) {
                VerticalTextView rc = row.findViewById(R.id.text_joblist_item_rc);
                assertEquals((int) colour, ((ColorDrawable) rc.getBackground()).getColor());
                coloured++;
            }
        }
        // At least one of the four rows must have had a status from the map, so the colour check
        // cannot pass without checking anything.
        assertTrue(coloured > 0);

        ViewFlipper flipper = details.findViewById(R.id.viewflipper_stream_properties);
        TableLayout table = details.findViewById(R.id.table_properties);
        // Depth-first order makes this the table's first divider.
        assertEquals(details.getString(R.string.general_properties), texts(table, R.id.text_devider).get(0));
        assertTrue(texts(table, R.id.text_jobprop_value).contains("BACKUP_NIGHTLY"));
        details.findViewById(R.id.btn_next_view).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        // A right-to-left swipe on the last view leaves the flipper there.
        swipe(flipper, 300, 50);
        assertEquals(1, flipper.getDisplayedChild());
        details.findViewById(R.id.btn_prev_view).performClick();
        assertEquals(0, flipper.getDisplayedChild());

        // From the first view the same swipe moves to the second one, the next button hides and
        // the footer names the stream.
        swipe(flipper, 300, 50);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btn_next_view).getVisibility());
        assertEquals(details.getString(R.string.stream_properties) + ": BACKUP_NIGHTLY", footer(details));

        // Refresh must rebuild the table, not add to it: the wait ends only when the row count
        // matches the count before, the job list holds four again and the latest dialog is closed.
        int rows = table.getChildCount();
        details.refresh(null);
        driver.waitUntil(() -> table.getChildCount() == rows && jobs.getCount() == 4 && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The position of the first job that has not run, or that has. */
    private static int job(ListView jobs, boolean notRun) {
        int position = 0;
        // The loop has no upper bound, so the list must hold a job of the requested kind, or
        // getItem is asked for a position past the end.
        while (((Job) jobs.getAdapter().getItem(position)).getExecutionNo().equals("0") != notRun) {
            position++;
        }
        return position;
    }

    @Test
    public void jobDetailsShowPropertiesExecutionsAndTheFileTransferBranch() throws Exception {
        StatusViewStreamPropertiesJobListActivity stream = openFirstRun();
        ListView jobs = stream.findViewById(R.id.listview_joblist);

        // The first job that has run shows general, job type and job script sections.
        jobs.performItemClick(null, job(jobs, false), 0);
        StatusViewJobDetailsListActivity job = driver.awaitStarted(StatusViewJobDetailsListActivity.class);
        List<String> sections = texts(job.findViewById(R.id.table_properties), R.id.text_devider);
        assertEquals(List.of(job.getString(R.string.general_properties), job.getString(R.string.job_type), job.getString(R.string.job_script)), sections);
        ListView executions = job.findViewById(R.id.listview_job_executions);
        // The second view holds the executions, and a job that ran has at least one.
        job.findViewById(R.id.btn_next_view).performClick();
        assertEquals(1, ((ViewFlipper) job.findViewById(R.id.viewflipper_jobdetails)).getDisplayedChild());
        int count = executions.getCount();
        assertTrue(count > 0);
        // After refresh the executions and the sections must be as they were, not doubled.
        job.refresh(null);
        driver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, executions.getCount());
        assertEquals(sections, texts(job.findViewById(R.id.table_properties), R.id.text_devider));
        // A left-to-right swipe goes back to the properties, where the next button shows again and
        // the footer names the job.
        swipe(job.findViewById(R.id.viewflipper_jobdetails), 50, 300);
        assertEquals(0, ((ViewFlipper) job.findViewById(R.id.viewflipper_jobdetails)).getDisplayedChild());
        assertEquals(View.VISIBLE, job.findViewById(R.id.btn_next_view).getVisibility());
        assertTrue(footer(job).startsWith(job.getString(R.string.job_properties) + ": "));

        // A job with no executions gets no flipper footer, and a swipe does not leave the
        // properties view.
        jobs.performItemClick(null, job(jobs, true), 0);
        job = driver.awaitStarted(StatusViewJobDetailsListActivity.class);
        assertEquals(View.INVISIBLE, job.findViewById(R.id.footer_flipper).getVisibility());
        swipe(job.findViewById(R.id.viewflipper_jobdetails), 300, 50);
        assertEquals(0, ((ViewFlipper) job.findViewById(R.id.viewflipper_jobdetails)).getDisplayedChild());

        // The third job is a file transfer. Its sections are general and file transfer, and its
        // values include ftp_in.
        jobs.performItemClick(null, 2, 2);
        job = driver.awaitStarted(StatusViewJobDetailsListActivity.class);
        assertEquals(List.of(job.getString(R.string.general_properties), job.getString(R.string.file_transfer)),
                texts(job.findViewById(R.id.table_properties), R.id.text_devider));
        assertTrue(texts(job.findViewById(R.id.table_properties), R.id.text_jobprop_value).contains("ftp_in"));
    }

    @Test
    public void headerGoesBackOneLevelAndTheMagnifierOpensTheSearch() throws Exception {
        StatusViewStreamPropertiesJobListActivity details = openFirstRun();

        ViewGroup header = (ViewGroup) details.findViewById(R.id.btn_refresh).getParent();
        // The header's last child opens the search again with CLEAR_TOP, which removes the screens
        // above an existing search screen instead of stacking a new one.
        header.getChildAt(header.getChildCount() - 1).performClick();
        Intent again = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(StatusViewSearchActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The first child goes back one level by finishing the stream details screen.
        header.getChildAt(0).performClick();
        assertTrue(details.isFinishing());
    }
}
