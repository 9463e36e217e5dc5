/*
 * Stands in for the remote Streamworks connection by returning hard-coded JSON text for each
 * request, so the app can run without a server. performLogin is the gate: it checks fixed
 * credentials and, on success, sets the instance's isLoggedIn flag, which each data method reads
 * before building anything. Until then the data methods return null rather than throwing. The
 * URL-based overloads for incidents and streams forward to the filtered overloads with empty
 * strings. No data method reads its filter or URL argument beyond a null check, so each call
 * returns the same sample page.
 */
package ast.android.streamworksmobile.streamworksconnector.impl;

import ast.android.streamworksmobile.exception.ExceptionType;
import ast.android.streamworksmobile.exception.RestException;
import ast.android.streamworksmobile.streamworksconnector.StreamworksConnectorSystem;

/**
 * Dummy Streamworks system that returns fixed sample data instead of
 * contacting a server.
 * */
public class DummyStreamworksConnector implements StreamworksConnectorSystem {
    /**
     * The one token each successful performLogin hands back; no method here checks it, since the
     * data methods go by isLoggedIn alone.
     */
    public static final String DUMMY_TOKEN = "DUMMY_TOKEN";
    /**
     * Starts false for each new instance and is set to true only by a successful performLogin;
     * nothing shown here sets it back, so a later failed login or performLogout leaves the data
     * methods answering.
     */
    private boolean isLoggedIn;

    /**
     * Compares the arguments with fixed values instead of asking a server; success returns
     * DUMMY_TOKEN and opens the data methods, failure throws a RestException of type UNAUTHORIZED
     * with status 401.
     */
    @Override
    public String performLogin(String server, String port, String user,
            String pass, String appVersion) throws RestException, Exception {
        String token = null;

        // The null checks come before each equals call, so the short-circuit || never calls a
        // method on null. Server must be non-empty, but port is only checked for null, so a port
        // of "" passes. User name and password must each match one fixed value, ignoring case, and
        // appVersion is never checked.
        if ((server == null) || server.equals("") || (port == null) || (user == null) || !user.equalsIgnoreCase("mobile1") 
        														    || (pass == null) || !pass.equalsIgnoreCase("debug123")) {
            // Thrown before the flag is touched, so a rejected login after an earlier success does
            // not log this instance out.
            throw new RestException(ExceptionType.UNAUTHORIZED, 401, "Unauthorized - by Dummy");
        }
            
        // Set before the token is returned, so all later data calls on this instance build their
        // sample JSON.
        isLoggedIn = true;
        token = DUMMY_TOKEN;

        return token;
    }

    /**
     * Returns the mandator list as JSON array text, or null before login.
     */
    @Override
    public String performGetMandator() throws RestException, Exception {
        String json = null;

        // Without a prior successful login the method returns null instead of throwing, so callers
        // must treat null as no answer.
        if(isLoggedIn){
            StringBuilder sb = new StringBuilder();
            // Builds an array of seven objects with Id 1 to 7 and Name user1 to user7; each entry
            // but the last ends in a comma, so adding an entry at the end means moving that
            // separator too.
            sb.append("[")
            .append("{\"Id\":1,\"Name\":\"user1\"},")
            .append("{\"Id\":2,\"Name\":\"user2\"},")
            .append("{\"Id\":3,\"Name\":\"user3\"},")
            .append("{\"Id\":4,\"Name\":\"user4\"},")
            .append("{\"Id\":5,\"Name\":\"user5\"},")
            .append("{\"Id\":6,\"Name\":\"user6\"},")
            .append("{\"Id\":7,\"Name\":\"user7\"}")
            .append("]");
            
            json = sb.toString();
        }
        
        return json;
    }
    
    
    @Override
	public String performGetIncidents(String url) throws RestException, Exception {
    	// The url is dropped and the filtered overload is called with seven empty strings; that
    	// overload ignores its filters as well, so both return the same two incidents, or null
    	// before login.
    	return performGetIncidents("", "", "", "", "", "", "");
	}

    /**
     * Every filter argument, from mandatorId to returnCode, is ignored; the result depends only on
     * isLoggedIn.
     */
    @Override
    public String performGetIncidents(String mandatorId, String planDate,
            String streamName, String page, String listSize,
            String agentName, String returnCode) throws RestException,
            Exception {
        String json = null;
        
        if(isLoggedIn){
	        StringBuilder sb = new StringBuilder();
	        
	        // The result is an object whose single key, Incidents, holds an array; the array
	        // bracket and the outer brace are closed only after the last entry.
	        sb  .append("{\"Incidents\":")
	            .append("[");
	
	        // First incident; the two entries share every field except JobName and StreamName, the
	        // second having a longer job name and a stream name ending in 22. TickedId is an empty
	        // string and MailSMSSent a JSON boolean, not text.
	        sb  .append("{")
	            .append("\"Agent\":\"local2\",")
	            .append("\"ErrorTime\":\"/Date(1315543672023+0200)/\",")
	            .append("\"JobDetailsUrl\":\"https://203.0.113.23/MRuntime.svc/StreamRunJobs/233248\",")
	            .append("\"JobExecutionsUrl\":\"https://203.0.113.23/MRuntime.svc/StreamRunJobs/233248/Executions\",")
	            .append("\"JobName\":\"TestJobName\",")
	            .append("\"JobStartTime\":\"/Date(1315543672023+0200)/\",")
	            .append("\"JobStatus\":\"NotStarted\",")
	            .append("\"MailSMSSent\":false,")
	            .append("\"RestartStatus\":\"NotRestarted\",")
	            .append("\"ReturnCode\":\"-2848\",")
	            .append("\"ReturnMessage\":\"U3RyZWFtIEFTVklGWDQwXzIsIFJ1biAxIChJRDogNDgzMDMpLCBKb2IgU3RhcnRQb2ludDogTGFzdCBzdGFydGVkIFJ1biBvZiBBU1ZJRlg0MF8yIG9mIFBsYW4gRGF0ZSAxNC4wMS4yMDExIG5vdCB5ZXQgY29tcGxldGVkLg==\",")
	            .append("\"RunNumber\":1,")
	            .append("\"Severity\":\"schwer\",")
	            .append("\"SeverityColorHex\":\"#CD5C5C\",")
	            .append("\"StreamName\":\"ASVIFX40_2\",")
	            .append("\"StreamRunDetailsUrl\":\"https://203.0.113.23/MRuntime.svc/StreamRuns/26509/1\",")
	            .append("\"TickedId\":\"\",")
	            .append("\"WorkInProgressBy\":\"(unknown)\"")
	            .append("}");
	        
	        // The comma between the two entries is prepended here, so the first entry needs none
	        // after its closing brace.
	        sb  .append(",")
	            .append("{")
	            .append("\"Agent\":\"local2\",")
	            .append("\"ErrorTime\":\"/Date(1315543672023+0200)/\",")
	            .append("\"JobDetailsUrl\":\"https://203.0.113.23/MRuntime.svc/StreamRunJobs/233248\",")
	            .append("\"JobExecutionsUrl\":\"https://203.0.113.23/MRuntime.svc/StreamRunJobs/233248/Executions\",")
	            .append("\"JobName\":\"TestJobNameeeeeeeeeeeeeeeeeeeeeeeeee\",")
	            .append("\"JobStartTime\":\"/Date(1315543672023+0200)/\",")
	            .append("\"JobStatus\":\"NotStarted\",")
	            .append("\"MailSMSSent\":false,")
	            .append("\"RestartStatus\":\"NotRestarted\",")
	            .append("\"ReturnCode\":\"-2848\",")
	            .append("\"ReturnMessage\":\"U3RyZWFtIEFTVklGWDQwXzIsIFJ1biAxIChJRDogNDgzMDMpLCBKb2IgU3RhcnRQb2ludDogTGFzdCBzdGFydGVkIFJ1biBvZiBBU1ZJRlg0MF8yIG9mIFBsYW4gRGF0ZSAxNC4wMS4yMDExIG5vdCB5ZXQgY29tcGxldGVkLg==\",")
	            .append("\"RunNumber\":1,")
	            .append("\"Severity\":\"schwer\",")
	            .append("\"SeverityColorHex\":\"#CD5C5C\",")
	            .append("\"StreamName\":\"ASVIFX40_22\",")
	            .append("\"StreamRunDetailsUrl\":\"https://203.0.113.23/MRuntime.svc/StreamRuns/26509/1\",")
	            .append("\"TickedId\":\"\",")
	            .append("\"WorkInProgressBy\":\"(unknown)\"")
	            .append("}");
	       
		    // Closes the array, and the next step closes the outer object; both must follow the
		    // last entry, in this order, for the text to parse as JSON.
		    sb  .append("]");   
    	    
	        sb.append("}");
        
        	// json stays null unless the login gate passed.
        	json = sb.toString();
        }
        
        return json;
    }
    
    /**
	 * Ignores the url and returns the same sample page of 10 streams.
	 * */
	@Override
	public String performGetStreams(String url) throws RestException, Exception {
		// The six empty strings fill parameters that the filtered overload never reads.
		return performGetStreams("", "", "", "", "", "");
	}

    /**
     * As with incidents, all six filter arguments are ignored; the page is the same whatever page
     * or listSize asks for.
     */
    @Override
    public String performGetStreams(String mandatorId, String planDateFrom,
            String planDateTo, String streamName, String page,
            String listSize) throws RestException, Exception {
        String json = null;
        
        if(isLoggedIn){
	        StringBuilder sb = new StringBuilder();
	        
	        // The result is an object holding a NextPageUrl string and a StreamRuns array;
	        // NextPageUrl is fixed text and is not derived from page or listSize.
	        sb.append("{")
	        .append("\"NextPageUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRuns/2/20110101/20110501/2/10\",")
	        .append("\"StreamRuns\":")
	        .append("[");
	
	        // Run 1 is written by hand with an unusually long StreamName, while runs 2 to 10 all
	        // use RPA_Stream.
	        sb  .append("{")
	            .append("\"JobListUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRuns/16472/1/Jobs\",")
	            .append("\"MandatorName\":\"demo01\",")
	            .append("\"PlanDate\":\"/Date(1294182000000+0100)/\",")
	            .append("\"RunNumber\":")
	            .append("1")
	            .append(",")
	            .append("\"Status\":\"Completed\",")
	            .append("\"StreamName\":\"RPA_Streamguvarueuskerztuserbnlserbnsbwerzubnwlubniretudslr\"")
	            .append("}");
	        
	        // runs 2 to 9 differ only in their run number
	        for (int r = 2; r < 10; r++) {
	            // Each pass prepends its comma because run 1 already comes before it; with r
	            // running from 2 through 9, the loop adds eight entries.
	            sb  .append(",")
	                .append("{")
	                .append("\"JobListUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRuns/16472/1/Jobs\",")
	                .append("\"MandatorName\":\"demo01\",")
	                .append("\"PlanDate\":\"/Date(1294182000000+0100)/\",")
	                .append("\"RunNumber\":").append(r).append(",")
	                .append("\"Status\":\"Completed\",")
	                .append("\"StreamName\":\"RPA_Stream\"")
	                .append("}");
	        }
	        // Separator before run 10, needed because the loop leaves its last entry without a
	        // trailing comma. Run 1, eight loop entries and run 10 make up the ten streams.
	        sb.append(",");
	
	        // Run 10 differs from the loop entries in its PlanDate as well as its run number.
	        sb  .append("{")
	            .append("\"JobListUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRuns/16472/1/Jobs\",")
	            .append("\"MandatorName\":\"demo01\",")
	            .append("\"PlanDate\":\"/Date(1295182000000+0100)/\",")
	            .append("\"RunNumber\":")
	            .append("10")
	            .append(",")
	            .append("\"Status\":\"Completed\",")
	            .append("\"StreamName\":\"RPA_Stream\"")
	            .append("}");
	       
		    // Closes the StreamRuns array, then the outer object.
		    sb  .append("]");   
    	    
	        sb.append("}");
        
        	json = sb.toString();
        }
        
        return json;
    }
    
    @Override
    public String performGetStreamProperties(String streamPropertiesUrl)
            throws RestException, Exception {
        String json = null;
        // Returns null for a null URL or before login; otherwise the URL's value is ignored and
        // one fixed property object is built.
        if (streamPropertiesUrl != null && isLoggedIn) {
        
            StringBuilder sb = new StringBuilder();
            // MaxRunDurationInSeconds is the JSON null literal, and CurrentRunNumber and
            // MaxRunNumber are both 10.
            sb.append("{")
            .append("\"Account\":\"4711\",")      	
            .append("\"Agent\":\"local\",")
            .append("\"BypassRun\":false,")
            .append("\"ConcurrentRunsOfDifferentPlanDates\":true,")
            .append("\"CurrentRunNumber\":10,")
            .append("\"Description\":\"a sample description\",")
            .append("\"JobListUrl\":\"https://203.0.113.23/MRuntime.svc/StreamRuns/16480/10/Jobs/\",")
            .append("\"MandatorName\":\"demo01\",")
            .append("\"MaxRunDurationInSeconds\":null,")
            .append("\"MaxRunNumber\":10,")
            .append("\"PlanDate\":\"/Date(1294182000000+0100)/\",")
            .append("\"PlannedCleanupDateTime\":\"/Date(1295128800000+0100)/\",")
            .append("\"Severity\":\"TestSeverity\",")
            .append("\"StreamName\":\"EXT_PRE\",")
            .append("\"Status\":\"Completed\"")
        	.append("}");
            
            json = sb.toString();
        }
        return json;
    }

    @Override
    public String performGetStreamJobList(String jobListUrl)
            throws RestException, Exception {
        String json = null;
        // Same gate as the other URL-based methods: a null URL or no login gives null.
        if (jobListUrl != null && isLoggedIn) {
        	
            StringBuilder sb = new StringBuilder();
            // Four job entries follow, one per status: Completed, AbnormallyEnded with ReturnCode
            // 32, Running and NotStarted. All have ExecutionNo 1 and the same detail and execution
            // URLs.
            sb.append("[");
            
            sb.append("{")
            .append("\"ExecutionNo\":1,")
            .append("\"JobDetailsUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRunJobsG408\",")
            .append("\"JobExecutionsUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRunJobs/107408/Executions\",")
            .append("\"JobName\":\"StartPoint\",")
            .append("\"ReturnCode\":\"0\",")
            .append("\"Status\":\"Completed\"")
            .append("}");
            
            // Commas go only between entries; the array opens before the first and closes after
            // the last with no trailing separator.
            sb.append(",");

            sb.append("{")
            .append("\"ExecutionNo\":1,")
            .append("\"JobDetailsUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRunJobsG408\",")
            .append("\"JobExecutionsUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRunJobs/107408/Executions\",")
            .append("\"JobName\":\"Job1\",")
            .append("\"ReturnCode\":\"32\",")
            .append("\"Status\":\"AbnormallyEnded\"")
            .append("}");
            
            sb.append(",");
            
            sb.append("{")
            .append("\"ExecutionNo\":1,")
            .append("\"JobDetailsUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRunJobsG408\",")
            .append("\"JobExecutionsUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRunJobs/107408/Executions\",")
            .append("\"JobName\":\"Job2\",")
            .append("\"ReturnCode\":\"0\",")
            .append("\"Status\":\"Running\"")
            .append("}");
            
            sb.append(",");
            
            sb.append("{")
            .append("\"ExecutionNo\":1,")
            .append("\"JobDetailsUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRunJobsG408\",")
            .append("\"JobExecutionsUrl\":\"http://203.0.113.23/MRuntime.svc/StreamRunJobs/107408/Executions\",")
            .append("\"JobName\":\"EndPoint\",")
            .append("\"ReturnCode\":\"0\",")
            .append("\"Status\":\"NotStarted\"")
            .append("}");
            
            sb.append("]");
            json = sb.toString();
        }
        return json;
    }

    @Override
    public String performGetJobDetails(String jobDetailsURL)
            throws RestException, Exception {
        String json = null;
        // A null URL or no login gives null; any other URL returns the same job.
        if (jobDetailsURL != null && isLoggedIn) {
            // The JobScript value below is one paragraph repeated seven times, joined with + into
            // a single literal, which makes it by far the longest field.
            StringBuilder sb = new StringBuilder();
            
            // Bypass is the quoted text null, so a parser gets a string there, whereas
            // MaxRunDurationInSeconds, ProcessId and ShellPath are JSON null literals.
            sb.append("{")
            .append("\"Account\":\"4711\",")
            .append("\"Agent\":\"local\",")
            .append("\"Bypass\":\"null\",")
            .append("\"JobDescription\":\"A description for the job, this description is the " +
            		"longest property og a job\",")
            .append("\"JobName\":\"Sample Job\",")
            .append("\"JobScript\":\"a long script text with many lines. it's realy very large " +
            		"and much bigger than other job properties. maybe its even so long, that it would" +
            		" not fir un one page. u know, what i mean? realy realy long!!" +
            		"a long script text with many lines. it's realy very large " +
            		"and much bigger than other job properties. maybe its even so long, that it would" +
            		" not fir un one page. u know, what i mean? realy realy long!!" +
            		"a long script text with many lines. it's realy very large " +
            		"and much bigger than other job properties. maybe its even so long, that it would" +
            		" not fir un one page. u know, what i mean? realy realy long!!" +
            		"a long script text with many lines. it's realy very large " +
            		"and much bigger than other job properties. maybe its even so long, that it would" +
            		" not fir un one page. u know, what i mean? realy realy long!!" +
            		"a long script text with many lines. it's realy very large " +
            		"and much bigger than other job properties. maybe its even so long, that it would" +
            		" not fir un one page. u know, what i mean? realy realy long!!" +
            		"a long script text with many lines. it's realy very large " +
            		"and much bigger than other job properties. maybe its even so long, that it would" +
            		" not fir un one page. u know, what i mean? realy realy long!!" +
            		"a long script text with many lines. it's realy very large " +
            		"and much bigger than other job properties. maybe its even so long, that it would" +
            		" not fir un one page. u know, what i mean? realy realy long!!" +
            		"\",")
            .append("\"JobType\":\"NONE\",")
            .append("\"MandatorName\":\"demo01\",")
            .append("\"MaxRunDurationInSeconds\":null,")
            .append("\"PlanDate\":\"/Date(1294182000000+0100)/\",")
            .append("\"ProcessId\":null,")
            .append("\"RunNumber\":3,")
            .append("\"Severity\":\"TestSeverity\",")
            .append("\"ShellPath\":null,") 
            .append("\"StreamDescription\":\"Sample Description\",") 
            .append("\"StreamName\":\"RPA_Stream\",")
            .append("\"TemplateType\":\"Normal\",") 
            .append("\"UseUserProfile\":true,")
            .append("\"User\":\"Sample User\"") 
            .append("}");
            
            json = sb.toString();
        }
        return json;
    }

    @Override
    public String performGetJobExecutions(String jobExecutionsURL)
            throws RestException, Exception {
    	String json = null;
        // A null URL or no login gives null; otherwise the URL's value is not used.
        if (jobExecutionsURL != null && isLoggedIn) {
        	
            StringBuilder sb = new StringBuilder();
            // The array holds sixteen entries: four written out one by one and twelve from the
            // loop below.
            sb.append("[");
            
            // The first two entries are ExecutionNo 1 and 2 of StartPoint with close timestamps;
            // the third and fourth go back to ExecutionNo 1 with other date values. Each entry
            // reports Completed with ReturnCode 0.
            sb.append("{")
            .append("\"Account\":\"4711\",")
            .append("\"Agent\":\"local\",")
            .append("\"EndDateTime\":\"/Date(1294213114913+0100)/\",")
            .append("\"ExecutionNo\":1,")
            .append("\"JobName\":\"StartPoint\",")
            .append("\"ReturnCode\":\"0\",")
            .append("\"Severity\":\"TestSeverity\",") 
            .append("\"StartDateTime\":\"/Date(1294213114327+0100)/\",")
            .append("\"Status\":\"Completed\"") 
            .append("}");
            
            // Separator before the second entry; each hand-written entry after the first gets one
            // in front of it.
            sb.append(",");
            
            sb.append("{")
            .append("\"Account\":\"4711\",")
            .append("\"Agent\":\"local\",")
            .append("\"EndDateTime\":\"/Date(1294213115313+0100)/\",")
            .append("\"ExecutionNo\":2,")
            .append("\"JobName\":\"StartPoint\",")
            .append("\"ReturnCode\":\"0\",")
            .append("\"Severity\":\"TestSeverity\",") 
            .append("\"StartDateTime\":\"/Date(1294213115127+0100)/\",")
            .append("\"Status\":\"Completed\"") 
            .append("}");
            
            sb.append(",");
            
            sb.append("{")
            .append("\"Account\":\"4711\",")
            .append("\"Agent\":\"local\",")
            .append("\"EndDateTime\":\"/Date(1294215114913+0100)/\",")
            .append("\"ExecutionNo\":1,")
            .append("\"JobName\":\"StartPoint\",")
            .append("\"ReturnCode\":\"0\",")
            .append("\"Severity\":\"TestSeverity\",") 
            .append("\"StartDateTime\":\"/Date(1294215114327+0100)/\",")
            .append("\"Status\":\"Completed\"") 
            .append("}");
            
            sb.append(",");
            
            sb.append("{")
            .append("\"Account\":\"4711\",")
            .append("\"Agent\":\"local\",")
            .append("\"EndDateTime\":\"/Date(1295216114913+0100)/\",")
            .append("\"ExecutionNo\":1,")
            .append("\"JobName\":\"StartPoint\",")
            .append("\"ReturnCode\":\"0\",")
            .append("\"Severity\":\"TestSeverity\",") 
            .append("\"StartDateTime\":\"/Date(1295216114327+0100)/\",")
            .append("\"Status\":\"Completed\"") 
            .append("}");
            
            // the remaining executions are identical
            for (int r = 0; r < 12; r++) {
            	// The comma is prepended on each pass because the four fixed entries always come
            	// first, so the array gets no leading or trailing comma.
            	sb.append(",");
            	
            	sb.append("{")
                .append("\"Account\":\"4711\",")
                .append("\"Agent\":\"local\",")
                .append("\"EndDateTime\":\"/Date(1295213114913+0100)/\",")
                .append("\"ExecutionNo\":1,")
                .append("\"JobName\":\"StartPoint\",")
                .append("\"ReturnCode\":\"0\",")
                .append("\"Severity\":\"TestSeverity\",") 
                .append("\"StartDateTime\":\"/Date(1295213114327+0100)/\",")
                .append("\"Status\":\"Completed\"") 
                .append("}");
            }
            
            // Closes the array after the twelfth loop entry.
            sb.append("]");
            json = sb.toString();
        }
        return json;
    }

	@Override
	public String performLogout() throws RestException, Exception {
		// Returns null and leaves isLoggedIn unchanged, so data calls on this instance keep
		// answering after logout.
		return null;
	}
}
