/*
 * Drives the incident search and its result screens. setUp logs in, taps the incident button on
 * the home screen and keeps the search screen it opens. Helpers type into fields, run a search
 * with empty fields and wait for the list, and open the detail screen of the first incident with
 * or without job details. Tests cover the plan date picker, the forbidden-character messages, an
 * empty result, the grouping and paging of the list, the two-page detail screen, the opening of
 * received incidents at login, and the header buttons. The counts 50 and 60 are the page sizes
 * that RestServer returns.
 */
package ast.android.streamworksmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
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

import java.util.Calendar;

import ast.android.streamworksmobile.activity.impl.IncidentViewListActivity;
import ast.android.streamworksmobile.activity.impl.IncidentViewSearchActivity;
import ast.android.streamworksmobile.activity.impl.IncidentViewStreamPropertiesJobDetailsActivity;
import ast.android.streamworksmobile.arrayadapter.IncidentViewSectionAdapter;
import ast.android.streamworksmobile.data.Incident;
import ast.android.streamworksmobile.setting.RuntimeSetting;

@RunWith(RobolectricTestRunner.class)
public class IncidentViewTest {

    private AppDriver driver;
    private IncidentViewSearchActivity search;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.functions(driver.loginAsMobile1()).findViewById(R.id.btn_goto_incidentview).performClick();
        search = driver.awaitStarted(IncidentViewSearchActivity.class);
    }

    @After
    public void tearDown() {
        driver.server.stop();
    }

    private void type(int field, String text) {
        ((EditText) search.findViewById(field)).setText(text);
    }

    private IncidentViewListActivity searchAll() throws Exception {
        search.doSearch(null);
        return driver.awaitStarted(IncidentViewListActivity.class);
    }

    private static IncidentViewSectionAdapter adapter(IncidentViewListActivity list) {
        // The list screen uses android.R.id.list as an ExpandableListView, and its adapter is the
        // section adapter.
        return (IncidentViewSectionAdapter) ((ExpandableListView) list.findViewById(android.R.id.list)).getExpandableListAdapter();
    }

    @Test
    public void planDateIsOptionalAndClearable() throws Exception {
        TextView planDate = search.findViewById(R.id.text_plandate);
        assertEquals("", planDate.getText().toString());

        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 1);
        // A chosen day is shown as dd.MM.yyyy in the field.
        driver.pickDate(search, R.id.text_plandate, day);
        assertEquals("01.12.2026", planDate.getText().toString());

        search.clearPlanDate(null);
        assertEquals("", planDate.getText().toString());

        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        driver.pickDate(search, R.id.text_plandate, day);
        // Reopening the picker and pressing its negative button leaves the day that was picked
        // before in the field.
        planDate.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(android.text.format.DateFormat.format("dd.MM.yyyy", day).toString(), planDate.getText().toString());
        searchAll();
        // The search stores the plan date as yyyyMMdd in RuntimeSetting.
        assertEquals(android.text.format.DateFormat.format("yyyyMMdd", day).toString(), RuntimeSetting.getPlandate());
    }

    @Test
    public void forbiddenCharactersAreRefusedWithTheirMessage() throws Exception {
        // Each field refuses one character and names both the field and the character. The
        // previous field is emptied first, so only one field is invalid at a time.
        type(R.id.edit_returncode, "8;");
        search.doSearch(null);
        assertEquals("Returncode contains invalid character. \";\" is forbidden.", ShadowToast.getTextOfLatestToast());
        type(R.id.edit_returncode, "");
        type(R.id.edit_agentname, "agent 1");
        search.doSearch(null);
        assertEquals("Agentname contains invalid character. \" \" is forbidden.", ShadowToast.getTextOfLatestToast());
        type(R.id.edit_agentname, "");
        type(R.id.edit_streamname, "DWH.LOAD");
        search.doSearch(null);
        assertEquals("Streamname contains invalid character. \".\" is forbidden.", ShadowToast.getTextOfLatestToast());
        // Sleeping and idling before the check makes sure that none of the refused searches
        // started the list screen.
        Thread.sleep(300);
        driver.idle();
        assertNull(shadowOf(driver.app).getNextStartedActivity());
    }

    @Test
    public void searchWithoutMatchSaysNoIncidentsFound() throws Exception {
        type(R.id.edit_agentname, "nobody");
        search.doSearch(null);

        // The toast comes from the search result posted back from a worker, hence the polling.
        driver.waitUntil(() -> search.getString(R.string.no_incidents_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void incidentListGroupsByDateExpandsToDecodedDetailsAndPages() throws Exception {
        IncidentViewListActivity list = searchAll();
        ExpandableListView incidents = list.findViewById(android.R.id.list);
        IncidentViewSectionAdapter adapter = adapter(list);
        assertEquals(50, adapter.getIncidents().length);
        // Group 0 is a date header; incidents start at group 1.
        assertTrue(((TextView) adapter.getGroupView(0, false, null, incidents)).getText().toString().startsWith("Error Date: "));
        Incident first = adapter.getIncidentOfListItem(1);
        // The incident of group 1 is also what the list returns at the flat position of that
        // group's child 0.
        assertEquals(first, incidents.getItemAtPosition(incidents.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0))));
        int last = adapter.getGroupCount() - 1;
        // The last group's child is the group itself, as for every group checked.
        assertEquals(adapter.getGroup(last), adapter.getChild(last, 0));
        assertTrue(incidents.expandGroup(1));
        View detail = adapter.getChildView(1, 0, true, null, incidents);
        // The return message is built from the incident's job name, return code and agent.
        assertEquals("Return Message: Job " + first.getJobName() + " ended with return code " + first.getReturnCode() + " on " + first.getAgent() + ".",
                ((TextView) detail.findViewById(R.id.text_incident_returnmessage)).getText().toString());

        // The last row of the list is the footer; tapping it loads the next page, bringing the
        // total to 60, and removes the footer.
        View footer = incidents.getAdapter().getView(incidents.getAdapter().getCount() - 1, null, incidents);
        footer.performClick();
        driver.waitUntil(() -> adapter.getIncidents().length == 60);
        assertEquals(0, incidents.getFooterViewsCount());

        // A refresh reloads only the first page of 50 and puts the footer back.
        list.refresh(null);
        driver.waitUntil(() -> adapter.getIncidents().length == 50);
        assertEquals(1, incidents.getFooterViewsCount());
    }

    /** Taps the detail row of the first incident that the condition accepts. */
    private IncidentViewStreamPropertiesJobDetailsActivity openIncident(boolean withJobDetails) throws Exception {
        return openIncident(searchAll(), withJobDetails);
    }

    private IncidentViewStreamPropertiesJobDetailsActivity openIncident(IncidentViewListActivity list, boolean withJobDetails) throws Exception {
        ExpandableListView incidents = list.findViewById(android.R.id.list);
        ExpandableListAdapter adapter = incidents.getExpandableListAdapter();
        int group = 0;
        Incident incident = null;
        // group starts at 0 and is incremented before each lookup, so group 0, the header, is
        // never tried. A null incident moves on, and so does any incident whose empty job-details
        // URL does not match the request. The loop needs a matching incident to exist on the page.
        while (incident == null || incident.getJobDetailsUrl().isEmpty() == withJobDetails) {
            incident = adapter(list).getIncidentOfListItem(++group);
        }
        incidents.expandGroup(group);
        // Clicks the flat position of the group's child 0, as a tap on the detail row would.
        incidents.performItemClick(null, incidents.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        return driver.awaitStarted(IncidentViewStreamPropertiesJobDetailsActivity.class);
    }

    private static int rows(IncidentViewStreamPropertiesJobDetailsActivity details, int table) {
        return ((TableLayout) details.findViewById(table)).getChildCount();
    }

    @Test
    public void incidentDetailsShowJobAndStreamPropertiesAndRefresh() throws Exception {
        IncidentViewStreamPropertiesJobDetailsActivity details = openIncident(true);
        ViewFlipper pages = details.findViewById(R.id.viewflipper_properties);
        // Both tables need rows so that the refresh comparison below means something.
        int jobRows = rows(details, R.id.table_properties2), streamRows = rows(details, R.id.table_properties);
        assertTrue(jobRows > 0 && streamRows > 0);
        assertEquals(0, pages.getDisplayedChild());
        // The next button moves to page 1. The swipe used here then leaves page 1 in place, but
        // moves page 0 to page 1 once the prev button has gone back.
        details.findViewById(R.id.btn_next_view).performClick();
        assertEquals(1, pages.getDisplayedChild());
        StatusViewTest.swipe(pages, 300, 50);
        assertEquals(1, pages.getDisplayedChild());
        details.findViewById(R.id.btn_prev_view).performClick();
        assertEquals(0, pages.getDisplayedChild());
        StatusViewTest.swipe(pages, 300, 50);
        assertEquals(1, pages.getDisplayedChild());
        // The footer shows the stream-properties label and the stream name of the current
        // incident.
        assertEquals(details.getString(R.string.stream_properties) + ": " + RuntimeSetting.getCurrentIncident().getStreamName(), StatusViewTest.footer(details));

        details.refresh(null);
        // Waits until the latest dialog is no longer showing; equal row counts afterwards show the
        // tables are rebuilt, not appended to.
        driver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(jobRows, rows(details, R.id.table_properties2));
        assertEquals(streamRows, rows(details, R.id.table_properties));
    }

    @Test
    public void incidentWithoutJobDetailsShowsTheNotice() throws Exception {
        IncidentViewStreamPropertiesJobDetailsActivity details = openIncident(false);

        ScrollView job = details.findViewById(R.id.scrollviewjob);
        // Without job details, the job page holds a notice text in place of a table.
        assertEquals("The selected Incident does not have Job Properties", ((TextView) job.getChildAt(0)).getText().toString());
        assertTrue(rows(details, R.id.table_properties) > 0);
    }

    @Test
    public void receivedIncidentsOpenAtLoginForTheStoredMandator() throws Exception {
        // Stores mandator "3" and a received incident id before logging in, so the login opens the
        // incident list instead of the home screen; the details then list test03.
        driver.app.getSharedPreferences("StreamworksMobileSettings", Context.MODE_PRIVATE).edit().putString("mandator", "3").commit();
        RuntimeSetting.getReceivedIncidentIds().add(1);
        driver.login("mobile1", "debug123");

        IncidentViewStreamPropertiesJobDetailsActivity details = openIncident(driver.awaitStarted(IncidentViewListActivity.class), true);
        assertTrue(StatusViewTest.texts(details.findViewById(R.id.table_properties), R.id.text_jobprop_value).contains("test03"));
    }

    @Test
    public void headerGoesBackOneLevelAndTheMagnifierOpensTheSearch() throws Exception {
        IncidentViewListActivity list = searchAll();

        ViewGroup header = (ViewGroup) list.findViewById(R.id.btn_refresh).getParent();
        // The last child of the header, the magnifier, opens the search again; the first child
        // finishes the list.
        header.getChildAt(header.getChildCount() - 1).performClick();
        Intent again = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(IncidentViewSearchActivity.class.getName(), again.getComponent().getClassName());

        header.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
    }
}
