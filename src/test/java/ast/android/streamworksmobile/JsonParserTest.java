/*
 * Checks JsonParser on hand-written JSON: how "/Date(ms±hhmm)/" values become millis, which inputs
 * make the list and next-page parsers give null, and what empty job-detail values turn into.
 */
package ast.android.streamworksmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import ast.android.streamworksmobile.data.JobDetail;
import ast.android.streamworksmobile.data.Stream;
import ast.android.streamworksmobile.json.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private static final long MS = 1300000000000L;

    @Test
    public void planDatesAreKeptAsSentWhileTimesMoveToTheDeviceZone() throws Exception {
        // The same millis carry different offsets, +0100 on the plan date and -0500 on the start,
        // so the asserts show which part of each value is used.
        Stream stream = JsonParser.parseStreams("{\"NextPageUrl\":null,\"StreamRuns\":[{\"JobListUrl\":\"j\",\"MandatorName\":\"m\","
                + "\"PlanDate\":\"\\/Date(" + MS + "+0100)\\/\",\"RunNumber\":1,\"Status\":\"Running\",\"StreamName\":\"S\","
                + "\"StreamRunDetailsUrl\":\"d\",\"StartDateTime\":\"\\/Date(" + MS + "-0500)\\/\","
                + "\"EndDateTime\":\"\\/Date(-62135596800000+0000)\\/\"}]}")[0];

        assertEquals(MS, stream.getPlanDate());
        // The start ignores the -0500 in the string and adds the device zone's offset at that
        // instant; in a zone one hour ahead of UTC the expected value is MS + 3600000.
        assertEquals(MS + TimeZone.getDefault().getOffset(MS), stream.getStartDateTime());
        // The test expects this negative end value to come back as 0.
        assertEquals(0, stream.getEndDateTime());
    }

    @Test
    public void nullListsAndEmptyPagesEndTheResult() throws Exception {
        // One string serves three parsers: StreamRuns is null, Incidents is an empty array and
        // NextPageUrl is null.
        String none = "{\"NextPageUrl\":null,\"StreamRuns\":null,\"Incidents\":[]}";

        assertNull(JsonParser.parseStreams(none));
        assertNull(JsonParser.parseIncidents(none));
        assertNull(JsonParser.parseStreamRunsToNextPageURL(none));
        assertNull(JsonParser.parseIncidentsNextPageURL("{\"NextPageUrl\":\"\"}"));
        assertNull(JsonParser.parseStreams(null));
    }

    @Test
    public void missingJobDetailValuesBecomeEmpty() throws Exception {
        JobDetail detail = JsonParser.parseJobDetails("{\"PlanDate\":null,\"Bypass\":\"\",\"Account\":\"a\",\"Agent\":\"b\","
                + "\"JobName\":\"J\",\"MandatorName\":\"m\",\"Severity\":\"s\",\"StreamName\":\"S\",\"JobDescription\":\"d\","
                + "\"JobScript\":null,\"JobType\":null,\"MaxRunDurationInSeconds\":1,\"ProcessId\":2,\"RunNumber\":3,"
                + "\"StreamDescription\":\"sd\",\"LoginObject\":null,\"SourceLoginObject\":null,\"TargetLoginObject\":null,"
                + "\"SourceAgent\":null,\"TargetAgent\":null,\"TemplateType\":null}");

        // A null plan date gives 0, an empty Bypass gives null, and null text fields such as
        // LoginObject and TemplateType give empty strings.
        assertEquals(0, detail.getPlanDate());
        assertNull(detail.getBypass());
        assertEquals("", detail.getLoginObject());
        assertEquals("", detail.getTemplateType());
    }
}
