/*
 * Runs the app's requests to a Streamworks server on worker threads and routes the results to the
 * screen. Each binder request method checks the service-wide isBusy flag, shows a progress dialog
 * on the calling activity, sets the flag and starts a thread. The thread fetches JSON through a
 * perform* helper and the shared connector and parses it with JsonParser. It then either starts an
 * activity with the parsed objects as extras, or fills the caller's CallbackRunnable and posts it
 * to the caller's Handler. Errors travel as a message on that runnable, and UNAUTHORIZED also
 * reopens LoginActivity. The handler and runnable must be set before any request can post.
 */
package ast.android.streamworksmobile.service.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.BaseActivity;
import ast.android.streamworksmobile.activity.impl.IncidentViewListActivity;
import ast.android.streamworksmobile.activity.impl.IncidentViewStreamPropertiesJobDetailsActivity;
import ast.android.streamworksmobile.activity.impl.LoginActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewJobDetailsListActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewStreamPropertiesJobListActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewStreamsListActivity;
import ast.android.streamworksmobile.activity.impl.TabControl;
import ast.android.streamworksmobile.data.Incident;
import ast.android.streamworksmobile.data.Job;
import ast.android.streamworksmobile.data.JobDetail;
import ast.android.streamworksmobile.data.JobExecution;
import ast.android.streamworksmobile.data.Mandator;
import ast.android.streamworksmobile.data.Stream;
import ast.android.streamworksmobile.data.StreamProperties;
import ast.android.streamworksmobile.exception.ExceptionType;
import ast.android.streamworksmobile.exception.RestException;
import ast.android.streamworksmobile.json.JsonParser;
import ast.android.streamworksmobile.service.INetworkService;
import ast.android.streamworksmobile.setting.AppSetting;
import ast.android.streamworksmobile.setting.RuntimeSetting;
import ast.android.streamworksmobile.streamworksconnector.StreamworksConnector;
import ast.android.streamworksmobile.streamworksconnector.impl.RestStreamworksConnector;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

/**
 * Android Service that owns the connector and the busy flag; onBind hands every client the same
 * NetworkServiceBinder, and all requests run through it.
 */
public class NetworkServiceImpl extends Service {

	/**
	 * Log tag, used only by the login and logout threads.
	 */
	private static final String TAG = NetworkServiceImpl.class.getSimpleName();
	/**
	 * Created in onCreate, which Android runs before onBind returns the binder, so every perform*
	 * helper and both logout methods find it set.
	 */
	private StreamworksConnector connector;
	/**
	 * Guards against starting a second request while one runs. Callers check it and set it on
	 * their own thread as they start a worker, which clears it in its finally block.
	 */
	private volatile boolean isBusy;

	@Override
	public void onCreate() {
		super.onCreate();
		// The REST connector gets this service as its Context; every server call in the binder
		// goes through this one wrapper instance.
		this.connector = new StreamworksConnector(new RestStreamworksConnector(this));
	}

	/**
	 * One binder per service instance, so all bound clients share its handler and runnable fields,
	 * and the last client to set them receives every callback.
	 */
	private final IBinder networkServiceBinder = new NetworkServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		// Ignores the intent and returns the same binder each time.
		return this.networkServiceBinder;
	}

	/**
	 * Implements INetworkService for in-process clients. Its request methods run on the caller's
	 * thread only long enough to show a dialog and start a worker. The work and every callback
	 * then happen on that worker, which writes to the shared runnable and posts it to
	 * activityCallBackHandler.
	 */
	public class NetworkServiceBinder extends Binder implements INetworkService {

		/**
		 * Target of every post from the workers, set through setActivityCallBackHandler. It is
		 * read without a null check, so it must be set before a request whose path posts.
		 */
		private Handler activityCallBackHandler;
		/**
		 * Single runnable shared by all requests. Workers write message, objectContents,
		 * stringContents or isBusy and then post it. This code never clears those fields, so each
		 * post carries whatever earlier requests left in the fields it did not write.
		 */
		private BaseActivity.CallbackRunnable activityUpdateRunnable;

		/**
		 * Logs in on a Login-Thread with the stored app version. A non-null token leads, on that
		 * same thread, to loading the user's mandators and saving the token under TOKEN. It then
		 * opens TabControl when no incident ids were received, or else the first incident page. A
		 * null token starts nothing and posts nothing; the finally block only clears the flag and
		 * dismisses the dialog.
		 */
		@Override
		public void doLogin(final Activity activity, final String server, final String port, final String user, final String password) {
			// A call made while another request runs returns at once, with no dialog and no
			// callback.
			if (!isBusy) {
				final String dialogMessage = getResources().getString(R.string.login_in_progress) + ", " + "connecting to " + AppSetting.getValue(activity, "SERVER") + ":" + AppSetting.getValue(activity, "PORT");
				final ProgressDialog loggingIn = showDialogOnCallingActivity(activity, getResources().getString(R.string.login), dialogMessage);
				Thread t = new Thread("Login-Thread") {
					@Override
					public void run() {
						try {
							String appVersion = AppSetting.getValue(activity, "VERSION");
							String token = performLogin(server, port, user, password, appVersion);
							if (token != null) {
								// Runs synchronously on this login thread before the token is
								// stored. Its finally block posts the runnable while login is
								// still in progress.
								doLoadMandatorsForUser(activity);
								// Stored only after the mandators are loaded, so during that load
								// the TOKEN setting still holds its previous value.
								AppSetting.setValue(activity, "TOKEN", token);
								// Received incident ids switch the start screen from the tabs to
								// the incident list.
								if (RuntimeSetting.getReceivedIncidentIds().size() == 0) {
									Intent intent = new Intent(getBaseContext(), TabControl.class);
									// Required because the activity is started from the
									// Application context rather than from an Activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getApplication().startActivity(intent);
								} else {
									// Asks for the incidents of the last mandator when it is one of
									// the user's mandators just loaded (the stored one is made the
									// last), else of the user's first one; passed as mandatorId,
									// planDate, streamName, page, listSize, agentName and
									// returnCode, with page "1" and a list size of "50".
									Mandator mandator = RuntimeSetting.getMandators().contains(RuntimeSetting.getLastMandator()) ? RuntimeSetting.getLastMandator() : RuntimeSetting.getMandators().get(0);
									String jsonString = performLoadIncidents(mandator.getId(), "_", "_", "1", "50", "_", "_");
									// On the login path a null incident array just ends the
									// thread: no list opens and, unlike doLoadIncidents, no
									// no-incidents message is posted.
									Incident[] incidents = JsonParser.parseIncidents(jsonString);
									if (incidents != null) {
										// Read from the same response as the incidents and passed
										// next to them.
										String moreIncidentsURL = JsonParser.parseIncidentsNextPageURL(jsonString);
										Intent intent = new Intent(getBaseContext(), IncidentViewListActivity.class);
										intent.putExtra("INCIDENTS", incidents);
										intent.putExtra("NEXT_INCIDENTS_PAGE_URL", moreIncidentsURL);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getApplication().startActivity(intent);
									}
								}

							}
						} catch (RestException e) {
							// The reason phrase, when present, replaces the exception message;
							// e.g. a RestException with message M and reason phrase R posts R.
							Log.e(TAG, "Exception in Login Thread", e);
							activityUpdateRunnable.message = e.getMessage();
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
							}
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (SSLHandshakeException e) {
							Log.w(TAG, "Problem with certificate in Login Thread", e);
							Throwable caught = e.getCause();
							activityUpdateRunnable.objectContents = new Object[] { caught };
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (Exception e) {
							Log.e(TAG, "Exception in Login Thread", e);
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							// Also runs after a successful login has started the next activity, so
							// the flag is free for that screen's first request.
							isBusy = false;
							loggingIn.dismiss();
						}
					}
				};
				// Set before start(): if it were set after, a worker that finished quickly could
				// clear the flag first and leave it stuck on.
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void doLogout(final Activity activity) {
			if (!isBusy) {
				final String dialogMessage = getResources().getString(R.string.logout_in_progress);
				final ProgressDialog loggingOut = showDialogOnCallingActivity(activity, getResources().getString(R.string.logout), dialogMessage);
				Thread t = new Thread("Logout-Thread") {
					@Override
					public void run() {
						try {
							connector.performLogout();
						} catch (RestException e) {
							Log.e(TAG, "Exception in Logout Thread", e);
							activityUpdateRunnable.message = e.getMessage();
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
							}
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (Exception e) {
							Log.e(TAG, "Exception in Logout Thread", e);
							activityUpdateRunnable.message = e.getMessage();
							// A wrapped CertificateException shows its own message instead of the
							// wrapper's.
							if (e.getCause() instanceof CertificateException) {
								activityUpdateRunnable.message = e.getCause().getMessage();
							}
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							// In finally, so a failed logout still returns to login; CLEAR_TOP
							// removes the activities above an existing LoginActivity in the task.
							Intent intent = new Intent(getBaseContext(), LoginActivity.class);

							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							getApplication().startActivity(intent);

							// The session certificate is reset to null on success and on failure
							// alike.
							RuntimeSetting.setSessionCertificate(null);
							isBusy = false;
							loggingOut.dismiss();
						}
					}
				};
				// Set as in doLogin, after the worker is built and before it starts.
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void doBackgroundLogout(final Activity activity) {
			if (!isBusy) {
				final String dialogMessage = getResources().getString(R.string.logout_in_progress);
				final ProgressDialog loggingOut = showDialogOnCallingActivity(activity, getResources().getString(R.string.logout), dialogMessage);
				Thread t = new Thread("Logout-Thread") {
					@Override
					public void run() {
						try {
							connector.performLogout();
						} catch (RestException e) {
							Log.e(TAG, "Exception in Logout Thread", e);
							activityUpdateRunnable.message = e.getMessage();
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
							}
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (Exception e) {
							Log.e(TAG, "Exception in Logout Thread", e);
							activityUpdateRunnable.message = e.getMessage();
							if (e.getCause() instanceof CertificateException) {
								activityUpdateRunnable.message = e.getCause().getMessage();
							}
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loggingOut.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void doLoadMandatorsForUser(Activity activity) {
			try {
				String jsonMandators = performLoadMandator();
				JsonParser p = new JsonParser();
				// Unlike the other parsers here, parseMandators is called on an instance.
				Mandator[] mandators = p.parseMandators(jsonMandators);
				// Cleared only after the fetch and parse succeed, so a failed request keeps the
				// previous list; a null array would throw at mandators.length after the clear,
				// leaving the list empty.
				RuntimeSetting.getMandators().clear();
				for (int i = 0; i < mandators.length; i++) {
					// Filling the existing list keeps the same list object, so any holder of it
					// sees the new contents.
					RuntimeSetting.getMandators().add(mandators[i]);
				}
				SharedPreferences sp = getSharedPreferences("StreamworksMobileSettings", Context.MODE_PRIVATE);
				// The string "null" is the sentinel for no saved choice and is also the default
				// when the key is missing.
				String savedMandatorId = sp.getString("mandator", "null");
				if (!savedMandatorId.equals("null")) {
					// The first id match wins; when no mandator matches, the standard and last
					// mandator keep their earlier values.
					for (Mandator m : RuntimeSetting.getMandators()) {
						if (m.getId().equals(savedMandatorId)) {
							RuntimeSetting.setStandardMandator(m);
							RuntimeSetting.setLastMandator(m);
							break;
						}
					}
				}
			} catch (RestException e) {
				// A reason phrase is posted here, and UNAUTHORIZED posts again before opening the
				// login screen. With the finally post, an UNAUTHORIZED failure that has a reason
				// phrase posts the runnable three times.
				if (e.getReasonPhrase() != null) {
					activityUpdateRunnable.message = e.getReasonPhrase();
					activityCallBackHandler.post(activityUpdateRunnable);
				}
				if (e.getType() == ExceptionType.UNAUTHORIZED) {

					activityUpdateRunnable.message = e.getReasonPhrase();
					activityCallBackHandler.post(activityUpdateRunnable);

					Intent intent = new Intent(getBaseContext(), LoginActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Started from whatever thread called this method, which during login is the
					// login thread; the finally post still follows.
					getApplication().startActivity(intent);

				}
			} catch (Exception e) {
				// No post here: the finally block posts this message.
				activityUpdateRunnable.message = e.getMessage();
			} finally {
				// Marks the activity not busy; isBusy stays set until the login thread that loads
				// the mandators ends.
				setCallingActivityBusy(false);
				// Also posts on success, when the message field still holds whatever an earlier
				// request left.
				activityCallBackHandler.post(activityUpdateRunnable);
			}
		}

		@Override
		public void doLoadStreams(final Activity activity, final String mandatorId, final String planDateFrom, final String planDateTo, final String streamName, final String page, final String listSize) {
			if (!isBusy) {
				final ProgressDialog loadingStreamsDialog = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading_streams));
				Thread t = new Thread("LoadStreams-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadStreams(mandatorId, planDateFrom, planDateTo, streamName, page, listSize);
							Stream[] streams = JsonParser.parseStreams(jsonString);
							if (streams != null) {
								String moreStreamsURL = JsonParser.parseStreamRunsToNextPageURL(jsonString);
								Intent intent = new Intent(getBaseContext(), StatusViewStreamsListActivity.class);
								intent.putExtra("STREAMS", streams);
								intent.putExtra("NEXT_STREAMS_PAGE_URL", moreStreamsURL);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplication().startActivity(intent);
							} else {
								// A null parse result is reported with the no-streams text rather
								// than handled as an error.
								activityUpdateRunnable.message = getResources().getString(R.string.no_streams_found);
								activityCallBackHandler.post(activityUpdateRunnable);
							}
						} catch (RestException e) {
							// Error pattern shared by the workers below: a reason phrase is posted
							// as the message, and an UNAUTHORIZED type then posts again and opens
							// LoginActivity, so a RestException that is both posts twice. One with
							// neither produces no callback, only the dialog dismissal in finally.
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							// Any other failure posts the exception's own message, which can be
							// null.
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingStreamsDialog.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void doLoadIncidents(final Activity activity, final String mandatorId, final String planDate, final String streamName, final String page, final String listSize, final String agentName, final String returnCode) {
			if (!isBusy) {
				final ProgressDialog loadingIncidentsDialog = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading_incidents));
				Thread t = new Thread("LoadIncidents-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadIncidents(mandatorId, planDate, streamName, page, listSize, agentName, returnCode);
							Incident[] incidents = JsonParser.parseIncidents(jsonString);
							if (incidents != null) {
								String moreIncidentsURL = JsonParser.parseIncidentsNextPageURL(jsonString);
								Intent intent = new Intent(getBaseContext(), IncidentViewListActivity.class);
								intent.putExtra("INCIDENTS", incidents);
								intent.putExtra("NEXT_INCIDENTS_PAGE_URL", moreIncidentsURL);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplication().startActivity(intent);
							} else {
								activityUpdateRunnable.message = getResources().getString(R.string.no_incidents_found);
								activityCallBackHandler.post(activityUpdateRunnable);
							}
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingIncidentsDialog.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void doUpdateIncidents(final Activity activity, final String mandatorId, final String planDate, final String streamName, final String page, final String listSize, final String agentName, final String returnCode) {
			if (!isBusy) {
				final ProgressDialog loadingIncidents = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.refreshing));
				Thread t = new Thread("UpdateIncidents-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadIncidents(mandatorId, planDate, streamName, page, listSize, agentName, returnCode);
							Incident[] incidents = JsonParser.parseIncidents(jsonString);
							// The URL is parsed even when the incident array is null, and both are
							// posted as they are.
							String moreIncidentsURL = JsonParser.parseIncidentsNextPageURL(jsonString);
							activityUpdateRunnable.objectContents = incidents;
							activityUpdateRunnable.stringContents = new String[] { moreIncidentsURL };
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingIncidents.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void doUpdateStreams(final Activity activity, final String mandatorId, final String planDateFrom, final String planDateTo, final String streamName, final String page, final String listSize) {
			if (!isBusy) {
				final ProgressDialog loadingStreams = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.refreshing));
				Thread t = new Thread("UpdateStreams-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadStreams(mandatorId, planDateFrom, planDateTo, streamName, page, listSize);
							Stream[] streams = JsonParser.parseStreams(jsonString);
							String moreStreamsURL = JsonParser.parseStreamRunsToNextPageURL(jsonString);
							activityUpdateRunnable.objectContents = streams;
							activityUpdateRunnable.stringContents = new String[] { moreStreamsURL };
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingStreams.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void doLoadMoreStreams(final Activity activity, final String url) {
			if (!isBusy) {
				final ProgressDialog loadingStreams = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading_more_streams));
				Thread t = new Thread("LoadMoreStreams-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadStreams(url);
							Stream[] streams = JsonParser.parseStreams(jsonString);
							String moreStreamsURL = JsonParser.parseStreamRunsToNextPageURL(jsonString);
							activityUpdateRunnable.objectContents = streams;
							activityUpdateRunnable.stringContents = new String[] { moreStreamsURL };
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingStreams.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void doLoadMoreIncidents(final Activity activity, final String url) {
			if (!isBusy) {
				final ProgressDialog loadingIncidents = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading_more_incidents));
				Thread t = new Thread("LoadMoreIncidents-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadIncidents(url);
							Incident[] incidents = JsonParser.parseIncidents(jsonString);
							String moreIncidentsURL = JsonParser.parseIncidentsNextPageURL(jsonString);
							activityUpdateRunnable.objectContents = incidents;
							activityUpdateRunnable.stringContents = new String[] { moreIncidentsURL };
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingIncidents.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void updateAllStreamDetails(final Activity activity, final String streamname, final String jobListUrl, final String streamPropertiesUrl) {
			if (!isBusy) {
				final ProgressDialog loadingStreams = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.refreshing));
				Thread t = new Thread("LoadStreamJobList-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadStreamJobList(jobListUrl);
							Job[] jobs = JsonParser.parseStreamJobList(jsonString);
							jsonString = performLoadStreamProperties(streamPropertiesUrl);
							StreamProperties streamProperties = JsonParser.parseStreamProperties(jsonString);

							// Index 0 holds the Job array and index 1 the properties; readers of
							// objectContents depend on this order.
							activityUpdateRunnable.objectContents = new Object[] { jobs, streamProperties };
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingStreams.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void loadAllIncidentDetails(final Activity activity, final String streamname, final String jobDetailsUrl, final String streamPropertiesUrl) {
			if (!isBusy) {
				final ProgressDialog loadingIncidents = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.load_stream_details) + streamname);
				Thread t = new Thread("LoadIncidentDetails-Thread") {
					@Override
					public void run() {
						// Declared before the try so the RestException handler can tell which of
						// the two parts loaded.
						String jsonString = null;
						StreamProperties streamProperties = null;
						JobDetail jobDetails = null;

						try {
							jsonString = performLoadStreamProperties(streamPropertiesUrl);
							streamProperties = JsonParser.parseStreamProperties(jsonString);

							jsonString = performLoadJobDetails(jobDetailsUrl);
							jobDetails = JsonParser.parseJobDetails(jsonString);

							// Full success: both parts go into the intent, under JOB_PPROPERTIES
							// and STREAM_PROPERTIES.
							Intent intent = new Intent(getBaseContext(), IncidentViewStreamPropertiesJobDetailsActivity.class);
							intent.putExtra("JOB_PPROPERTIES", jobDetails);
							intent.putExtra("STREAM_PROPERTIES", streamProperties);
							intent.putExtra("STREAM_NAME", streamname);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplication().startActivity(intent);
						} catch (RestException e) {
							// Trace: the properties parse, then the job details request throws
							// NO_DETAILS, so streamProperties is set and jobDetails is null; the
							// screen opens with STREAM_PROPERTIES and STREAM_NAME only. If the
							// properties request throws, both are null and the reason phrase is
							// posted.
							if (e.getType() == ExceptionType.NO_DETAILS) {
								if (streamProperties == null && jobDetails == null) {
									activityUpdateRunnable.message = e.getReasonPhrase();
									activityCallBackHandler.post(activityUpdateRunnable);
								} else if (streamProperties != null) {
									Intent intent = new Intent(getBaseContext(), IncidentViewStreamPropertiesJobDetailsActivity.class);
									intent.putExtra("STREAM_PROPERTIES", streamProperties);
									intent.putExtra("STREAM_NAME", streamname);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getApplication().startActivity(intent);
								} else if (jobDetails != null) {
									Intent intent = new Intent(getBaseContext(), IncidentViewStreamPropertiesJobDetailsActivity.class);
									intent.putExtra("JOB_PPROPERTIES", jobDetails);
									intent.putExtra("STREAM_NAME", streamname);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getApplication().startActivity(intent);
								}
							} else if (e.getReasonPhrase() != null) {
								// Reached only for types other than NO_DETAILS that carry a reason
								// phrase.
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							// Checked apart from the chain above, so an UNAUTHORIZED failure with
							// a reason phrase posts twice before LoginActivity opens.
							if (e.getType() == ExceptionType.UNAUTHORIZED) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
								Intent intent = new Intent(getBaseContext(), LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getApplication().startActivity(intent);
							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingIncidents.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void updateAllIncidentDetails(final Activity activity, final String streamname, final String jobDetailsUrl, final String streamPropertiesUrl) {
			if (!isBusy) {
				final ProgressDialog loadingIncidentDetails = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.refreshing));
				Thread t = new Thread("UpdateIncidentDetails-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadStreamProperties(streamPropertiesUrl);
							StreamProperties streamProperties = JsonParser.parseStreamProperties(jsonString);

							jsonString = performLoadJobDetails(jobDetailsUrl);
							JobDetail jobDetails = JsonParser.parseJobDetails(jsonString);

							activityUpdateRunnable.objectContents = new Object[] { jobDetails, streamProperties };
							activityCallBackHandler.post(activityUpdateRunnable);
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingIncidentDetails.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void loadAllStreamDetails(final Activity activity, final String streamname, final String jobListUrl, final String streamPropertiesUrl) {
			if (!isBusy) {
				final ProgressDialog loadingStreams = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.load_stream_details) + streamname);
				Thread t = new Thread("LoadStreamJobList-Thread") {

					// Kept outside the try so the catch block can tell whether the job list
					// arrived.
					Job[] jobs = null;

					@Override
					public void run() {
						try {
							String jsonString = performLoadStreamJobList(jobListUrl);
							jobs = JsonParser.parseStreamJobList(jsonString);
							jsonString = performLoadStreamProperties(streamPropertiesUrl);
							StreamProperties streamProperties = JsonParser.parseStreamProperties(jsonString);

							Intent intent = new Intent(getBaseContext(), StatusViewStreamPropertiesJobListActivity.class);
							intent.putExtra("JOBS", jobs);
							intent.putExtra("STREAM_PROPERTIES", streamProperties);
							intent.putExtra("STREAM_NAME", streamname);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplication().startActivity(intent);
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
								if (jobs != null) {
									Intent intent = new Intent(getBaseContext(), StatusViewStreamPropertiesJobListActivity.class);
									intent.putExtra("JOBS", jobs);
									intent.putExtra("STREAM_NAME", streamname);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getApplication().startActivity(intent);
								}
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingStreams.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void loadAllJobDetails(final Activity activity, final String jobName, final String jobDetailsURL, final String jobExecutionsURL) {
			if (!isBusy) {
				final ProgressDialog loadingJobDetails = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.load_details_for_job) + " - " + jobName);
				Thread t = new Thread("LoadJobDetails-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadJobDetails(jobDetailsURL);
							JobDetail jobDetail = JsonParser.parseJobDetails(jsonString);
							jsonString = performLoadJobExecutions(jobExecutionsURL);
							JobExecution[] executions = JsonParser.parseJobExecutions(jsonString);

							Intent intent = new Intent(getBaseContext(), StatusViewJobDetailsListActivity.class);
							intent.putExtra("JOB_NAME", jobName);
							intent.putExtra("JOB_PPROPERTIES", jobDetail);
							intent.putExtra("JOB_EXECUTIONS", executions);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplication().startActivity(intent);
						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingJobDetails.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		@Override
		public void updateAllJobDetails(final Activity activity, final String jobName, final String jobDetailsURL, final String jobExecutionsURL) {
			if (!isBusy) {
				final ProgressDialog loadingJobDetails = showDialogOnCallingActivity(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.refreshing));
				Thread t = new Thread("LoadJobDetails-Thread") {
					@Override
					public void run() {
						try {
							String jsonString = performLoadJobDetails(jobDetailsURL);
							JobDetail jobDetail = JsonParser.parseJobDetails(jsonString);
							jsonString = performLoadJobExecutions(jobExecutionsURL);
							JobExecution[] executions = JsonParser.parseJobExecutions(jsonString);

							activityUpdateRunnable.objectContents = new Object[] { executions, jobDetail };
							activityCallBackHandler.post(activityUpdateRunnable);

						} catch (RestException e) {
							if (e.getReasonPhrase() != null) {
								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);
							}
							if (e.getType() == ExceptionType.UNAUTHORIZED) {

								activityUpdateRunnable.message = e.getReasonPhrase();
								activityCallBackHandler.post(activityUpdateRunnable);

								Intent intent = new Intent(getBaseContext(), LoginActivity.class);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								getApplication().startActivity(intent);

							}
						} catch (Exception e) {
							activityUpdateRunnable.message = e.getMessage();
							activityCallBackHandler.post(activityUpdateRunnable);
						} finally {
							isBusy = false;
							loadingJobDetails.dismiss();
						}
					}
				};
				isBusy = true;
				t.start();
			}
		}

		/**
		 * Each perform* helper forwards one call to connector and returns the response text the
		 * caller hands to JsonParser. They declare Exception, so the worker's RestException and
		 * Exception clauses decide what the user sees.
		 */
		private String performLoadMandator() throws Exception {
			return connector.performGetMandator();
		}

		/**
		 * Returns the session token; doLogin treats null as a login that starts nothing.
		 */
		private String performLogin(String server, String port, String user, String password, String appVersion) throws Exception {
			return connector.performLogin(server, port, user, password, appVersion);
		}

		private String performLoadStreams(String mandatorId, String planDateFrom, String planDateTo, String streamName, String page, String listSize) throws Exception {
			return connector.performGetStreams(mandatorId, planDateFrom, planDateTo, streamName, page, listSize);
		}

		private String performLoadIncidents(String mandatorId, String planDate, String streamName, String page, String listSize, String agentName, String returnCode) throws Exception {
			return connector.performGetIncidents(mandatorId, planDate, streamName, page, listSize, agentName, returnCode);
		}

		/**
		 * URL overload used by doLoadMoreStreams, taking a complete address instead of filter
		 * values.
		 */
		private String performLoadStreams(String url) throws Exception {
			return connector.performGetStreams(url);
		}

		/**
		 * URL overload used by doLoadMoreIncidents.
		 */
		private String performLoadIncidents(String url) throws Exception {
			return connector.performGetIncidents(url);
		}

		private String performLoadStreamProperties(String streamPropertiesUrl) throws Exception {
			return connector.performLoadStreamProperties(streamPropertiesUrl);
		}

		private String performLoadStreamJobList(String jobListUrl) throws Exception {
			return connector.performGetStreamJobList(jobListUrl);
		}

		private String performLoadJobDetails(String jobDetailsURL) throws Exception {
			return connector.performGetJobDetails(jobDetailsURL);
		}

		private String performLoadJobExecutions(String jobExecutionsURL) throws Exception {
			return connector.performGetJobExecutions(jobExecutionsURL);
		}

		/**
		 * The parameter shadows the service's isBusy, so this sets only the runnable's flag; it is
		 * the one place that tolerates an unset runnable.
		 */
		private void setCallingActivityBusy(boolean isBusy) {
			if (activityUpdateRunnable != null) {
				activityUpdateRunnable.isBusy = isBusy;
			}
		}

		/**
		 * Indeterminate and not cancelable, so only the worker's finally block dismisses it. It is
		 * created on the caller's thread, which needs a Looper, normally the activity's UI thread.
		 */
		private ProgressDialog showDialogOnCallingActivity(Activity activity, String title, String message) {
			return ProgressDialog.show(activity, title, message, true, false);
		}

		/**
		 * Replaces the handler for every later post, including posts from a worker that is already
		 * running.
		 */
		public void setActivityCallBackHandler(Handler messageHandler) {
			this.activityCallBackHandler = messageHandler;
		}

		/**
		 * Likewise replaces the runnable that running and later workers write into and post.
		 */
		public void setActivityRunnable(BaseActivity.CallbackRunnable userMessageUpdateRunnable) {
			this.activityUpdateRunnable = userMessageUpdateRunnable;
		}
	}
}
