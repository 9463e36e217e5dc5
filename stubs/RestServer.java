/*
 * Stand-in for the job-scheduling server's REST API that the app talks to. The real server commands
 * other machines and cannot be had here; this one serves the same requests on loopback, in the
 * shapes that JsonParser reads, from data made at start relative to today. JDK only.
 *
 *   java stubs/RestServer.java PORT [HTTPS_PORT]
 *
 * With HTTPS_PORT it also serves https, with a self-signed certificate for 127.0.0.1 and localhost
 * that keytool makes at start.
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RestServer {

    static final String[] STREAM_STATUSES = {"Completed", "Prepared", "StartTimeReached", "CheckingDependencies", "Running", "Bypassed", "PlanDateOverlap"};
    static final String[] JOB_STATUSES = {"Completed", "NotStarted", "StartTimeReached", "CheckingDependencies", "ReadyToRun", "Running", "Bypassed", "AbnormallyEnded", "ManuallyHandled", "NotExistent"};
    static final String[] STREAM_NAMES = {"PAYROLL_DAILY", "BACKUP_NIGHTLY", "INVOICE_EXPORT", "DWH_LOAD"};
    static final String[] AGENTS = {"agent01", "agent02", "local2"};
    static final String[][] SEVERITIES = {{"high", "#CD5C5C"}, {"medium", "#FFA500"}, {"low", "#F0E68C"}};
    static final int DAYS = 30;
    static final int JOBS_PER_RUN = 4;
    static final long MINUTE = 60_000L;
    static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.BASIC_ISO_DATE;

    record Mandator(String id, String name) {}
    record Run(int id, Mandator mandator, String stream, LocalDate planDate, int runNumber, String status, Long start, Long end) {}
    record Incident(Run run, int jobId, String agent, String returnCode, long errorTime, boolean jobDetails) {}

    final Map<String, String> passwords = Map.of("mobile1", "debug123", "mobile2", "secret2");
    final Map<String, List<Mandator>> mandators;
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final List<Run> runs = new ArrayList<>();
    final List<Incident> incidents = new ArrayList<>();
    final ZoneId zone = ZoneId.systemDefault();
    HttpServer http;
    HttpsServer https;
    X509Certificate certificate;

    public RestServer() {
        Mandator demo = new Mandator("1", "demo01"), prod = new Mandator("2", "prod02"), test = new Mandator("3", "test03");
        mandators = Map.of("mobile1", List.of(demo, prod, test), "mobile2", List.of(prod));
        LocalDate today = LocalDate.now(zone);
        for (Mandator m : List.of(demo, prod, test)) {
            for (int day = 0; day < DAYS; day++) {
                LocalDate planDate = today.minusDays(day);
                for (String name : STREAM_NAMES) {
                    int id = runs.size() + 1;
                    String status = STREAM_STATUSES[id % STREAM_STATUSES.length];
                    long start = millis(planDate) + 60 * MINUTE + (id % 50) * 10 * MINUTE;
                    boolean started = !List.of("Prepared", "StartTimeReached", "CheckingDependencies").contains(status);
                    Run run = new Run(id, m, name, planDate, 1 + id % 3, status, started ? start : null,
                            started && !"Running".equals(status) ? start + 25 * MINUTE : null);
                    runs.add(run);
                    if (id % 2 == 0) {
                        incidents.add(new Incident(run, id * 10 + 3, AGENTS[id % AGENTS.length], String.valueOf(8 + id % 3),
                                start + 20 * MINUTE, id % 10 != 0));
                    }
                }
            }
        }
        runs.sort((a, b) -> b.planDate().compareTo(a.planDate()));
        incidents.sort((a, b) -> Long.compare(b.errorTime(), a.errorTime()));
    }

    public static void main(String[] args) throws Exception {
        RestServer server = new RestServer().start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1);
        System.out.println("RestServer on http://127.0.0.1:" + server.getPort()
                + (server.https != null ? " and https://127.0.0.1:" + server.getHttpsPort() : ""));
    }

    /** Starts on loopback; port 0 takes a free port, a negative https port serves no https. */
    public RestServer start(int port, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.start();
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()) {
                // TLS 1.2 sessions resume by id, also when the tests' JVM serves them with Conscrypt,
                // which sends no TLS 1.3 session tickets
                @Override
                public void configure(HttpsParameters params) {
                    params.setProtocols(new String[] {"TLSv1.2"});
                }
            });
            https.createContext("/", this::handle);
            https.start();
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    /** Ends every session, as a server restart or a timeout would. */
    public void endAllSessions() {
        tokens.clear();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    private SSLContext selfSignedContext() throws Exception {
        Path dir = Files.createTempDirectory("restserver");
        File store = dir.resolve("server.p12").toFile();
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost, O=Stand-in\\, Test Server, C=DE", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        dir.toFile().delete();
        certificate = (X509Certificate) keyStore.getCertificate("server");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getPath().substring(1).split("/");
            String service = seg[0];
            if (service.equals("MAuthenticationService.svc") && seg.length == 3 && ex.getRequestMethod().equals("POST")) {
                login(ex);
                return;
            }
            String token = ex.getRequestHeaders().getFirst("AuthToken");
            String user = token == null ? null : tokens.get(token);
            if (user == null) {
                send(ex, 401, "");
                return;
            }
            String base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                    + ex.getRequestHeaders().getFirst("Host");
            int n = seg.length - 2;
            if (service.equals("MAuthenticationService.svc") && seg.length == 2 && seg[1].equals("doLogout")) {
                tokens.remove(token);
                send(ex, 200, "");
            } else if (service.equals("MMandators.svc") && seg.length == 1) {
                send(ex, 200, mandators.get(user).stream()
                        .map(m -> "{\"Id\":" + q(m.id()) + ",\"Name\":" + q(m.name()) + "}")
                        .collect(Collectors.joining(",", "[", "]")));
            } else if (!service.equals("MRuntime.svc") || seg.length < 3) {
                send(ex, 404, "");
            } else if (seg[1].equals("StreamRuns") && (n == 5 || n == 6)) {
                streamRuns(ex, user, seg, base);
            } else if (seg[1].equals("StreamRuns") && n == 2) {
                send(ex, 200, streamProperties(run(seg[2]), base));
            } else if (seg[1].equals("StreamRuns") && n == 3 && seg[4].equals("Jobs")) {
                Run run = run(seg[2]);
                List<String> jobs = new ArrayList<>();
                for (int j = 0; j < JOBS_PER_RUN; j++) {
                    jobs.add(job(run, j, base));
                }
                send(ex, 200, "[" + String.join(",", jobs) + "]");
            } else if (seg[1].equals("StreamRunJobs") && n == 1) {
                int jobId = Integer.parseInt(seg[2]);
                send(ex, 200, jobDetails(run(String.valueOf(jobId / 10)), jobId % 10));
            } else if (seg[1].equals("StreamRunJobs") && n == 2 && seg[3].equals("Executions")) {
                int jobId = Integer.parseInt(seg[2]);
                send(ex, 200, executions(run(String.valueOf(jobId / 10)), jobId % 10));
            } else if (seg[1].equals("Incidents") && n == 7) {
                incidents(ex, user, seg, base);
            } else {
                send(ex, 404, "");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "");
        }
    }

    private void login(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = field(body, "Name");
        String password = field(body, "Password");
        if (user == null || password == null || !password.equals(passwords.get(user))) {
            send(ex, 401, "");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        send(ex, 200, q(token));
    }

    /** StreamRuns/{mandator}/[{streamName}/]{from}/{to}/{page}/{listSize} */
    private void streamRuns(HttpExchange ex, String user, String[] seg, String base) throws IOException {
        Mandator mandator = mandator(user, seg[2]);
        int i = seg.length == 8 ? 4 : 3;
        String name = seg.length == 8 ? seg[3].toLowerCase() : "";
        LocalDate from = LocalDate.parse(seg[i], YYYYMMDD), to = LocalDate.parse(seg[i + 1], YYYYMMDD);
        List<Run> found = runs.stream().filter(r -> r.mandator().equals(mandator)
                && r.stream().toLowerCase().contains(name)
                && !r.planDate().isBefore(from) && !r.planDate().isAfter(to)).collect(Collectors.toList());
        send(ex, 200, page(found, seg, base, "StreamRuns", r -> streamRun(r, base)));
    }

    /** Incidents/{mandator}/{stream}/{plandate}/{agent}/{returnCode}/{page}/{listSize}, _ for any */
    private void incidents(HttpExchange ex, String user, String[] seg, String base) throws IOException {
        Mandator mandator = mandator(user, seg[2]);
        Predicate<Incident> match = in -> in.run().mandator().equals(mandator)
                && (seg[3].equals("_") || in.run().stream().toLowerCase().contains(seg[3].toLowerCase()))
                && (seg[4].equals("_") || in.run().planDate().format(YYYYMMDD).equals(seg[4]))
                && glob(seg[5], in.agent()) && glob(seg[6], in.returnCode());
        List<Incident> found = incidents.stream().filter(match).collect(Collectors.toList());
        send(ex, 200, page(found, seg, base, "Incidents", in -> incident(in, base)));
    }

    /** One page of the list; the last two segments are page and list size. */
    private <T> String page(List<T> found, String[] seg, String base, String tag, java.util.function.Function<T, String> json) {
        int page = Integer.parseInt(seg[seg.length - 2]), size = Integer.parseInt(seg[seg.length - 1]);
        int from = Math.min((page - 1) * size, found.size()), to = Math.min(from + size, found.size());
        String next = null;
        if (to < found.size()) {
            seg[seg.length - 2] = String.valueOf(page + 1);
            next = base + "/" + String.join("/", seg);
        }
        String list = found.isEmpty() ? "null"
                : found.subList(from, to).stream().map(json).collect(Collectors.joining(",", "[", "]"));
        return "{\"NextPageUrl\":" + q(next) + ",\"" + tag + "\":" + list + "}";
    }

    private String streamRun(Run r, String base) {
        return "{\"JobListUrl\":" + q(runUrl(r, base) + "/Jobs")
                + ",\"MandatorName\":" + q(r.mandator().name()) + ",\"PlanDate\":" + date(millis(r.planDate()))
                + ",\"RunNumber\":" + r.runNumber() + ",\"Status\":" + q(r.status()) + ",\"StreamName\":" + q(r.stream())
                + ",\"StreamRunDetailsUrl\":" + q(runUrl(r, base))
                + ",\"StartDateTime\":" + date(r.start()) + ",\"EndDateTime\":" + date(r.end()) + "}";
    }

    private String streamProperties(Run r, String base) {
        return "{\"Account\":\"svc_batch\",\"Agent\":" + q(AGENTS[r.id() % AGENTS.length])
                + ",\"BypassRun\":" + (r.status().equals("Bypassed")) + ",\"ConcurrentRunsOfDifferentPlanDates\":" + (r.id() % 2 == 0)
                + ",\"CurrentRunNumber\":" + r.runNumber() + ",\"Description\":" + q("Runs " + r.stream().toLowerCase().replace('_', ' '))
                + ",\"JobListUrl\":" + q(runUrl(r, base) + "/Jobs")
                + ",\"MandatorName\":" + q(r.mandator().name()) + ",\"MaxRunDurationInSeconds\":3600,\"MaxRunNumber\":5"
                + ",\"PlanDate\":" + date(millis(r.planDate())) + ",\"PlannedCleanupDateTime\":" + date(millis(r.planDate().plusDays(7)))
                + ",\"Severity\":" + q(SEVERITIES[r.id() % 3][0]) + ",\"Status\":" + q(r.status()) + ",\"StreamName\":" + q(r.stream()) + "}";
    }

    /** The run's address, which its details and jobs hang under. */
    private String runUrl(Run r, String base) {
        return base + "/MRuntime.svc/StreamRuns/" + r.id() + "/" + r.runNumber();
    }

    /** The job's address, which its executions hang under. */
    private String jobUrl(int jobId, String base) {
        return base + "/MRuntime.svc/StreamRunJobs/" + jobId;
    }

    private String jobName(Run r, int j) {
        return r.stream() + "_J" + (j + 1);
    }

    private String jobStatus(Run r, int j) {
        return JOB_STATUSES[(r.id() + 3 * j) % JOB_STATUSES.length];
    }

    /** The start of a job, null when it has not started. */
    private Long jobStart(Run r, int j) {
        String status = jobStatus(r, j);
        boolean started = !List.of("NotStarted", "StartTimeReached", "CheckingDependencies", "ReadyToRun", "NotExistent").contains(status);
        return started ? millis(r.planDate()) + 60 * MINUTE + j * 15 * MINUTE : null;
    }

    private String returnCode(String status) {
        return status.equals("AbnormallyEnded") ? "8" : status.equals("Completed") || status.equals("ManuallyHandled") ? "0" : null;
    }

    private String job(Run r, int j, String base) {
        String status = jobStatus(r, j);
        Long start = jobStart(r, j);
        int jobId = r.id() * 10 + j;
        return "{\"JobName\":" + q(jobName(r, j)) + ",\"ExecutionNo\":" + (start == null ? 0 : executionCount(jobId))
                + ",\"ReturnCode\":" + returnCode(status) + ",\"Status\":" + q(status)
                + ",\"JobExecutionsUrl\":" + q(jobUrl(jobId, base) + "/Executions")
                + ",\"JobDetailsUrl\":" + q(jobUrl(jobId, base))
                + ",\"StartDateTime\":" + date(start) + ",\"EndDateTime\":" + date(start == null || status.equals("Running") ? null : start + 10 * MINUTE) + "}";
    }

    private int executionCount(int jobId) {
        return 1 + jobId % 3;
    }

    private String jobDetails(Run r, int j) {
        boolean fileTransfer = j == 2;
        String name = jobName(r, j);
        return "{\"PlanDate\":" + date(millis(r.planDate())) + ",\"Bypass\":" + jobStatus(r, j).equals("Bypassed")
                + ",\"Account\":\"svc_batch\",\"Agent\":" + q(AGENTS[(r.id() + j) % AGENTS.length]) + ",\"JobName\":" + q(name)
                + ",\"MandatorName\":" + q(r.mandator().name()) + ",\"Severity\":" + q(SEVERITIES[j % 3][0]) + ",\"StreamName\":" + q(r.stream())
                + ",\"JobDescription\":" + q("Step " + (j + 1) + " of " + r.stream()) + ",\"JobScript\":" + q(fileTransfer ? null : "#!/bin/sh\necho " + name + "\nexit 0")
                + ",\"JobType\":" + q(fileTransfer ? null : j % 2 == 0 ? "Unix" : "Windows") + ",\"MaxRunDurationInSeconds\":900"
                + ",\"ProcessId\":" + (4000 + r.id() * 10 + j) + ",\"RunNumber\":" + r.runNumber()
                + ",\"StreamDescription\":" + q("Runs " + r.stream().toLowerCase().replace('_', ' '))
                + ",\"LoginObject\":" + q(fileTransfer ? null : "batchuser")
                + ",\"SourceLoginObject\":" + q(fileTransfer ? "ftp_out" : null) + ",\"TargetLoginObject\":" + q(fileTransfer ? "ftp_in" : null)
                + ",\"SourceAgent\":" + q(fileTransfer ? AGENTS[0] : null) + ",\"TargetAgent\":" + q(fileTransfer ? AGENTS[1] : null)
                + ",\"TemplateType\":" + q(fileTransfer ? "FileTransfer" : "Normal") + "}";
    }

    private String executions(Run r, int j) {
        Long start = jobStart(r, j);
        int jobId = r.id() * 10 + j;
        List<String> list = new ArrayList<>();
        for (int e = 1; start != null && e <= executionCount(jobId); e++) {
            boolean last = e == executionCount(jobId);
            String status = last ? jobStatus(r, j) : "AbnormallyEnded";
            long begin = start - (executionCount(jobId) - e) * 5 * MINUTE;
            list.add("{\"JobName\":" + q(jobName(r, j)) + ",\"ExecutionNo\":" + e + ",\"ReturnCode\":" + returnCode(status)
                    + ",\"StartDateTime\":" + date(begin) + ",\"EndDateTime\":" + date(status.equals("Running") ? null : begin + 4 * MINUTE)
                    + ",\"Status\":" + q(status) + "}");
        }
        return "[" + String.join(",", list) + "]";
    }

    private String incident(Incident in, String base) {
        Run r = in.run();
        String job = jobName(r, in.jobId() % 10);
        String message = "Job " + job + " ended with return code " + in.returnCode() + " on " + in.agent() + ".";
        String[] severity = SEVERITIES[r.id() % 3];
        return "{\"Agent\":" + q(in.agent()) + ",\"ErrorTime\":" + date(in.errorTime())
                + ",\"JobDetailsUrl\":" + q(in.jobDetails() ? jobUrl(in.jobId(), base) : "")
                + ",\"JobExecutionsUrl\":" + q(in.jobDetails() ? jobUrl(in.jobId(), base) + "/Executions" : "")
                + ",\"JobName\":" + q(job) + ",\"JobStartTime\":" + date(in.errorTime() - 5 * MINUTE) + ",\"JobStatus\":\"AbnormallyEnded\""
                + ",\"MailSMSSent\":" + (r.id() % 4 == 0) + ",\"RestartStatus\":\"NotRestarted\",\"ReturnCode\":" + q(in.returnCode())
                + ",\"ReturnMessage\":" + q(Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)))
                + ",\"RunNumber\":" + r.runNumber() + ",\"Severity\":" + q(severity[0]) + ",\"SeverityColorHex\":" + q(severity[1])
                + ",\"StreamName\":" + q(r.stream()) + ",\"StreamRunDetailsUrl\":" + q(runUrl(r, base))
                + ",\"TickedId\":" + q(r.id() % 6 == 0 ? "INC-" + (10000 + r.id()) : "") + ",\"WorkInProgressBy\":" + q(r.id() % 3 == 0 ? "operator" : "(unknown)")
                + ",\"PlanDate\":" + date(millis(r.planDate())) + "}";
    }

    private Mandator mandator(String user, String id) {
        return mandators.get(user).stream().filter(m -> m.id().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown mandator " + id));
    }

    private Run run(String id) {
        int runId = Integer.parseInt(id);
        return runs.stream().filter(r -> r.id() == runId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown run " + id));
    }

    /** Matches a filter value in which '*' stands for any text; "_" matches everything. */
    private static boolean glob(String pattern, String value) {
        if (pattern.equals("_")) {
            return true;
        }
        String regex = Pattern.quote(pattern.toLowerCase()).replace("*", "\\E.*\\Q");
        return value.toLowerCase().matches(regex);
    }

    private long millis(LocalDate day) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /** "/Date(ms+hhmm)/" with the server zone's offset, or null. */
    private String date(Long ms) {
        if (ms == null) {
            return "null";
        }
        int offset = zone.getRules().getOffset(Instant.ofEpochMilli(ms)).getTotalSeconds() / 60;
        return q(String.format("/Date(%d%s%02d%02d)/", ms, offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String q(String s) {
        if (s == null) {
            return "null";
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("/", "\\/") + "\"";
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
