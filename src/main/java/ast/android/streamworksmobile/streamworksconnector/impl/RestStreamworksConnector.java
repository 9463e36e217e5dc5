/*
 * Connects to a REST server through an Apache HttpClient and returns each response body as a raw
 * string. performLogin builds the host prefix from server and port, posts JSON credentials and
 * keeps the returned token. Every later call reads mHost and mToken, so login must run first. The
 * GET calls build or take a URL, send the token in an AuthToken header and funnel through
 * getJsonResultByURL or the same inline pattern. Any status other than 200 becomes a
 * RestException, with 401 mapped to UNAUTHORIZED, and each request is aborted in a finally block
 * to release its connection.
 */
package ast.android.streamworksmobile.streamworksconnector.impl;

import android.content.Context;
import android.util.Log;

import ast.android.streamworksmobile.exception.ExceptionType;
import ast.android.streamworksmobile.exception.RestException;
import ast.android.streamworksmobile.streamworksconnector.StreamworksConnectorSystem;
import ast.android.streamworksmobile.streamworksconnector.ssl.CustomSSLSocketFactory;
import ast.android.streamworksmobile.streamworksconnector.ssl.TrustManagerFactoryImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default REST implementation of Streamworks connector system
 * 
 */
public class RestStreamworksConnector implements StreamworksConnectorSystem {
    private static final String              TAG                              = RestStreamworksConnector.class.getSimpleName();

    /**
     * Scheme, host and port, set by performLogin as server + ":" + port; every other request URL
     * is built on it, so it is null until login.
     */
    private String                           mHost;
    /**
     * Token from the last login body with its quotes removed; sent as the AuthToken header on
     * logout and every GET.
     */
    private String                           mToken;
    /**
     * Single client shared by all calls; stays null if initHttpClient threw in the constructor.
     */
    private HttpClient                       httpClient;
    private HttpPost                         httpPost;
    private HttpGet                          httpGet;
    /**
     * Holds the most recent response of any call; each request overwrites it.
     */
    private HttpResponse                     response;
    
    private static final String          HOST_PATH_SEPARATION_PATTERN = "(\\w+?://(\\w|[-.])+?(:\\d+)?)(/.+)";
    
    private final String                     APP_TYPE                         = "android";
    private final String                     URL_SEPARATOR                    = "/";

    /**
     * Initialization failures are only logged, so construction never throws; the connector then
     * has no client.
     */
    public RestStreamworksConnector(Context context) {
        try {
            httpClient = initHttpClient(context);
        } catch (Exception e) {
            Log.e(TAG, "Exception occured during initialization of HTTP Client", e);
        }
    }


    /**
     * Registers "https" on port 443 with a CustomSSLSocketFactory built from the context, and
     * "http" on port 80 with plain sockets, in the default client's scheme registry.
     */
    private HttpClient initHttpClient(Context context) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] { TrustManagerFactoryImpl.get(context) }, new SecureRandom());
        Scheme https = new Scheme("https", new CustomSSLSocketFactory(context), 443);
        Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        final ClientConnectionManager mgr = httpClient.getConnectionManager();
        mgr.getSchemeRegistry().register(https);
        mgr.getSchemeRegistry().register(http);
        return httpClient;
    }

    @Override
    public String performLogin(String server, String port, String user, String pass, String appVersion) throws RestException,
            IOException, JSONException {
        // Closes pooled connections idle longer than one second before sending; every request
        // method starts with this step.
        httpClient.getConnectionManager().closeIdleConnections(1, TimeUnit.SECONDS);
        String userParamName = "Name";
        String passParamName = "Password";
        String result = null;
        String serviceName = "MAuthenticationService.svc";

        // The server string is used unchanged as the start of the URL, so it must carry the scheme
        // for HttpPost to resolve it.
        mHost = server + ":" + port;
        String url = mHost + "/" + serviceName + "/" + appVersion + "/" + APP_TYPE;

        httpPost = new HttpPost(url);

        try {
            URL pURL = new URL(url);
            // Credentials go in the body as a JSON object with the keys "Name" and "Password".
            JSONObject jso = new JSONObject();
            jso.put(userParamName, user);
            jso.put(passParamName, pass);
            String jsonPost = jso.toString();
            httpPost.setEntity(new StringEntity(jsonPost));
            httpPost.setHeader("Content-Type", "application/json");
            response = httpClient.execute(httpPost);

            Log.i(RestStreamworksConnector.class.getSimpleName(), response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();
            String reasonPhrase = response.getStatusLine().getReasonPhrase();
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is never read on an error status; the finally block still aborts the
            // request.
            if (statusCode != 200) {
                switch (statusCode) {
                case 401:
                    throw new RestException(ExceptionType.UNAUTHORIZED, statusCode, reasonPhrase);

                default:
                    throw new RestException(ExceptionType.HTTP_ERROR, statusCode, reasonPhrase);
                }

            }
            // readLine drops line breaks, so a multi-line body is joined into one line. The reader
            // uses the platform default charset.
            if (entity != null) {
                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                // Strips every double quote, so a JSON string body such as "abc" (with quotes)
                // becomes the token abc. If there is no entity, mToken keeps its previous value.
                mToken = result.replaceAll("\"", "");
                Log.i(RestStreamworksConnector.class.getSimpleName(), "Login response received");
                instream.close();
            }

        } finally {
            // Runs on success and on exception, releasing the connection held by this request.
            httpPost.abort();
        }
        return mToken;
    }

    @Override
    public String performLogout() throws RestException, Exception {
        httpClient.getConnectionManager().closeIdleConnections(1, TimeUnit.SECONDS);
        String tokenParamName = "AuthToken";
        String result = null;
        String serviceName = "MAuthenticationService.svc";
        String url = this.mHost + "/" + serviceName + "/doLogout";
        // This local variable hides the httpGet field, so the field keeps whatever request ran
        // before.
        HttpGet httpGet = new HttpGet(url);
        try {
            URL pURL = new URL(url);

            httpGet.setHeader(tokenParamName, mToken);
            response = httpClient.execute(httpGet);
            Log.i(RestStreamworksConnector.class.getSimpleName(), response.getStatusLine().toString());
            String reasonPhrase = response.getStatusLine().getReasonPhrase();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                switch (statusCode) {
                case 401:
                    throw new RestException(ExceptionType.UNAUTHORIZED, statusCode, reasonPhrase);

                default:
                    throw new RestException(ExceptionType.HTTP_ERROR, statusCode, reasonPhrase);
                }

            }
        } catch (IOException e) {
            throw new RestException(ExceptionType.HTTP_ERROR, 0, "Error occured during server communication");
        } finally {
            httpGet.abort();
        }
        return result;
    }

    @Override
    public String performGetMandator() throws RestException, Exception {
        httpClient.getConnectionManager().closeIdleConnections(1, TimeUnit.SECONDS);

        String result = null;
        String service = "MMandators.svc";
        String url = this.mHost + "/" + service;
        httpGet = new HttpGet(url);
        httpGet.setHeader("AuthToken", mToken);
        httpGet.setHeader("Accept", "application/json");
        try {
            response = httpClient.execute(httpGet);
            String reasonPhrase = response.getStatusLine().getReasonPhrase();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                switch (statusCode) {
                case 401:
                    throw new RestException(ExceptionType.UNAUTHORIZED, statusCode, reasonPhrase);

                default:
                    throw new RestException(ExceptionType.HTTP_ERROR, statusCode, reasonPhrase);
                }

            }
            Log.i(RestStreamworksConnector.class.getSimpleName(), response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
        } catch (IOException e) {
            throw new RestException(ExceptionType.HTTP_ERROR, 0, "Error occured during server communication");
        } finally {
            httpGet.abort();
        }
        return result;
    }

    @Override
    public String performGetStreams(String mandatorId, String planDateFrom, String planDateTo, String streamName, String page,
            String listSize) throws RestException, Exception {
        String service = "MRuntime.svc";
        String serviceSpecifikation = "StreamRuns";
        String streampart = "";
        // A blank stream name drops its path segment entirely, e.g. mandator "7", page "1" and
        // size "20" give .../StreamRuns/7/from/to/1/20.
        if (streamName != null && !streamName.equals("")) {
            streampart = streamName + "/";
        }
        String url = mHost + "/" + service + "/" + serviceSpecifikation + "/" + mandatorId + "/" + streampart + planDateFrom + "/" + planDateTo + "/" + page + "/" + listSize;
        
        return performGetStreams(url);
    }

    @Override
    public String performGetIncidents(String mandatorId, String planDate, String streamName, String page, String listSize, String agentName, String returnCode) throws RestException,
            Exception {
        
        String service = "MRuntime.svc";
        String serviceSpecifikation = "Incidents";

        // Unlike performGetStreams, each blank optional filter keeps its segment as "_", so the
        // path always has the same number of parts; with all four blank it reads
        // .../Incidents/7/_/_/_/_/1/20.
        String streampart = "_";
        if (streamName != null && !streamName.equals("")) {
            streampart = streamName;
        }
        String plandatepart = "_";
        if (planDate != null && !planDate.equals("")) {
            plandatepart =  planDate;
        }
        String agentpart = "_";
        if (agentName != null && !agentName.equals("")) {
            agentpart = agentName;
        }
        String returnCodepart = "_";
        if (returnCode != null && !returnCode.equals("")) {
            returnCodepart = returnCode ;
        }
        
        String url = mHost + "/" + service + "/" + serviceSpecifikation + "/" + mandatorId + "/" + streampart + "/" + plandatepart + "/" + agentpart + "/" + returnCodepart + "/" + page + "/" + listSize;
        return performGetIncidents(url);
    }


    /**
     * Takes a full or relative URL; getJsonResultByURL replaces any origin with mHost.
     */
    @Override
    public String performGetStreams(String url) throws RestException, Exception {
        return getJsonResultByURL(url);
    }


    @Override
    public String performGetIncidents(String url) throws RestException, Exception {
        return getJsonResultByURL(url);
    }


    @Override
    public String performGetStreamJobList(String jobListUrl) throws RestException, Exception {
        return getJsonResultByURL(jobListUrl);
    }

    @Override
    public String performGetStreamProperties(String streamPropertiesUrl) throws RestException, Exception {
        return getJsonResultByURL(streamPropertiesUrl);
    }

    @Override
    public String performGetJobDetails(String jobDetailsURL) throws RestException, Exception {
        return getJsonResultByURL(jobDetailsURL);
    }

    @Override
    public String performGetJobExecutions(String jobExecutionsURL) throws RestException, Exception {
        // A null URL gives a null result without any request being sent.
        return jobExecutionsURL == null ? null : getJsonResultByURL(jobExecutionsURL);
    }

    private String getJsonResultByURL(String url) throws RestException {
        httpClient.getConnectionManager().closeIdleConnections(1, TimeUnit.SECONDS);
        
        String result = null;
        // An empty URL means the server offered no link, so it is reported as NO_DETAILS before
        // any network work.
        if( url.equals("") )
            throw new RestException(ExceptionType.NO_DETAILS, 0, "No Details available");
        String requestUrl = mHost + getRelative(url);
        httpGet = new HttpGet(requestUrl);
        try {
            // create request to server and get response
            httpGet.setHeader("AuthToken", mToken);
            httpGet.setHeader("Accept", "application/json");
            Log.d(getClass().getSimpleName(), "getJsonResultByURL: Sending request: " + requestUrl);
            response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                String reasonPhrase = response.getStatusLine().getReasonPhrase();
                switch (statusCode) {
                case 401:
                    throw new RestException(ExceptionType.UNAUTHORIZED, statusCode, reasonPhrase);
    
                default:
                    throw new RestException(ExceptionType.HTTP_ERROR, statusCode, reasonPhrase);
                }
            }
            Log.i(getClass().getSimpleName(), response.getStatusLine().toString());
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
        } catch (IOException e) {
            // Unlike logout and mandator calls, the message here carries the localized IOException
            // text after a newline.
            throw new RestException(ExceptionType.HTTP_ERROR, 0, "Error occured during server communication\n" + e.getLocalizedMessage());
        } finally {
            httpGet.abort();
        }
        Log.d(getClass().getSimpleName(), "getJsonResultByURL: Returning {" + result + "}");
        return result;
    }
    
    /**
     * Returns only the path of an absolute URL so that requests always go to the logged-in host. A
     * string without "://" or without a path after the host does not match and is returned as
     * given, e.g. "/a/b" stays "/a/b".
     */
    private String getRelative(String url) {
        final Pattern p = Pattern.compile(HOST_PATH_SEPARATION_PATTERN);
        final Matcher m = p.matcher(url);

        if (m.matches()) {
            return m.group(m.groupCount());
        } else {
            return url;
        }
    }

}
