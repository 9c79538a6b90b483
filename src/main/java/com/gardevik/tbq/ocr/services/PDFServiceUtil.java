/*
 * Wraps calls to a remote OCR web service: JSON post and get requests, a multipart file upload
 * with progress tracking, and a zipped result download. Each request method first calls checkAuth,
 * which logs in and caches a bearer token in static fields shared by all callers. The method then
 * builds its own HTTP client, routed through the configured proxy when a proxy IP is set, adds a
 * "company" value to the request, sends it and closes the client. Uploads register a
 * FileBodyWithProgress in the static progress map under the request's md5 value, so getRemainTime
 * can poll an upload that asynUpload runs on the executor pool.
 */
package com.gardevik.tbq.ocr.services;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.Args;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Holds only static state, so the cached token, the progress map and the executor are shared by
 * every caller in the JVM.
 */
public class PDFServiceUtil {
    static final Logger LOG = LoggerFactory.getLogger(PDFServiceUtil.class);

    private static final String JSON_CONTENT_TYPE = "application/json";

    /**
     * Keyed by the request's "md5" value. An entry lives from asynUpload (or upload) until
     * upload's finally block removes it, which lets getRemainTime tell a running upload from a
     * finished one, which returns 0.
     */
    public static Map<String, FileBodyWithProgress> progress = new ConcurrentHashMap<String, FileBodyWithProgress>();

    /**
     * A cached pool runs each asynUpload on an idle thread or a newly created one, so concurrent
     * uploads do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * An empty string means no token. checkAuth refills it, and each request method sends it as a
     * Bearer header.
     */
    private static String access_token = "";
    /**
     * Epoch millis of the last successful login. Zero makes the first checkAuth see an elapsed
     * time far beyond tokenValidityInMillis (2591970000 ms, which is 30 s under 30 × 86,400,000
     * ms), so it logs in.
     */
    private static long access_token_time = 0;
    // token cached for about 30 days
    private static final long tokenValidityInMillis = 2591970000L;

    /**
     * Default endpoints. The static block below may replace all three with a configured test host.
     */
    private static String ocrHostUrl = "https://ocr.service.example";

    private static String ocrAuthenticateUrl = ocrHostUrl + "/api/authenticate";
    /**
     * Public and non-final so callers can build service URLs from it. It reflects the test host
     * once the static block has run.
     */
    public static String ocrUrl = ocrHostUrl + "/ocrservice/api/v3";

    static{
        // Runs once at class load. Only a non-empty test host overrides the defaults; any failure
        // reading configuration is logged and the defaults stay in place.
        try {
            final String ocrTestHost = ServerConfiguration.getInstance().getOcrTestHost();
            if(!StringUtils.isEmpty(ocrTestHost)){
                ocrHostUrl = ocrTestHost;
                ocrAuthenticateUrl = ocrHostUrl + "/api/authenticate";
                ocrUrl = ocrHostUrl + "/ocrservice/api/v3";
            }
        } catch (Exception e) {
            e.printStackTrace();

            LOG.error(e.getMessage());
        }
    }

    /**
     * Logs in when no token is cached or the cached one is older than tokenValidityInMillis, then
     * stores the returned "id_token" and the login time. A non-200 reply throws, so callers that
     * invoke this before their own try block pass the failure on instead of returning statuscode
     * 0.
     */
    private static void checkAuth()throws Exception{
        if (System.currentTimeMillis() - access_token_time > tokenValidityInMillis){
            access_token = "";
        }

        if (access_token == ""){
            JSONObject req = new JSONObject();
            req.put("username", "<ocr-client-username>");
            req.put("password", "<ocr-client-password>");
            req.put("rememberMe", "true");

            JSONObject rsp = new JSONObject();
            // A new client is built for each call and closed in finally, so connections are not
            // reused across requests.
            CloseableHttpClient httpclient = null;
            CloseableHttpResponse response = null;
            // The credentials provider answers proxy authentication for that host and port only.
            // The request config set later is what routes the request through the proxy, so both
            // steps are needed.
            if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(
                        new AuthScope(ServerConfiguration.getInstance().getProxyIP(),ServerConfiguration.getInstance().getProxyPort()),
                        new UsernamePasswordCredentials(ServerConfiguration.getInstance().getProxyAccount(), ServerConfiguration.getInstance().getProxyPWD()));
                httpclient =HttpClientBuilder.create().setDefaultCredentialsProvider(credsProvider).build();
            }else{
                httpclient = HttpClientBuilder.create().build();
            }

            String url = ocrAuthenticateUrl;
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", JSON_CONTENT_TYPE);
            if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
                HttpHost proxy = new HttpHost(ServerConfiguration.getInstance().getProxyIP(), ServerConfiguration.getInstance().getProxyPort());
                RequestConfig config = RequestConfig.custom().setProxy(proxy).build();
                httpPost.setConfig(config);
            }

            try {
                LOG.debug("post: ocr checkAuth");
                HttpEntity en = new StringEntity(req.toString());
                httpPost.setEntity(en);

                response = httpclient.execute(httpPost);

                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity re = response.getEntity();
                    String json = IOUtils.toString(re.getContent(), "UTF-8");
                    rsp = JSONObject.parseObject(json);
                    access_token = rsp.getString("id_token");
                    // The validity window is measured from when this reply arrived, not from when
                    // the server issued the token.
                    access_token_time = System.currentTimeMillis();
                }else{
                    throw new Exception("ocr checkAuth error with http status code "+response.getStatusLine().getStatusCode());
                }
            } finally {
                try{
                    if(response!=null) {
                        response.close();
                    }
                    httpclient.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Streams the file through Commons Codec, so the file is never loaded whole. Returns the
     * 32-character hex MD5 digest and closes the stream even on error.
     */
    public static String getFileMD5String(String filename)throws Exception{
        File file = new File(filename);
        try (FileInputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        }
    }

    /**
     * "a/b.tar.gz" gives "gz". "dir.v1/file" gives "" because the dot (index 3) lies before the
     * slash (index 6). "noext" gives "" because both indexes are -1 and -1 > -1 is false.
     */
    public static String getFileExtension(String fileName) {
        String extension = "";
        int pointIndex = fileName.lastIndexOf('.');
        int slashIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (pointIndex > slashIndex) {
            extension = fileName.substring(pointIndex + 1);
        }
        return extension;
    }

    /**
     * In local-account mode the request's own "user" field is used, otherwise the configured
     * server account. A missing value becomes "unknown", so "company" is never null.
     */
    private static String getUserEmail(JSONObject req) throws Exception {
        String email = null;
        if(ServerConfiguration.getInstance().isLocalAccount()){
            email = req.getString("user");
        }else{
            email = ServerConfiguration.getInstance().getAccount();
        }
        if(email == null){
            email = "unknown";
        }
        return email;
    }

    /**
     * Sends req as JSON with the Bearer header and returns the parsed reply. A non-200 status or
     * any exception during the exchange yields an object holding only statuscode 0; only checkAuth
     * failures propagate. The caller's req is changed, since "company" is added before sending.
     */
    public static JSONObject post(JSONObject req, String url)throws Exception{
        long t1 = System.currentTimeMillis();
        checkAuth();
        long t2 = System.currentTimeMillis();
        LOG.info("pdf post auth {} ms by {}",t2-t1, url);

        JSONObject rsp = new JSONObject();
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(
                    new AuthScope(ServerConfiguration.getInstance().getProxyIP(),ServerConfiguration.getInstance().getProxyPort()),
                    new UsernamePasswordCredentials(ServerConfiguration.getInstance().getProxyAccount(), ServerConfiguration.getInstance().getProxyPWD()));
            httpclient =HttpClientBuilder.create().setDefaultCredentialsProvider(credsProvider).build();
        }else{
            httpclient = HttpClientBuilder.create().build();
        }

        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", JSON_CONTENT_TYPE);
        httpPost.setHeader("Authorization", "Bearer "+access_token);
        if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
            HttpHost proxy = new HttpHost(ServerConfiguration.getInstance().getProxyIP(), ServerConfiguration.getInstance().getProxyPort());
            RequestConfig config = RequestConfig.custom().setProxy(proxy).build();
            httpPost.setConfig(config);
        }

        try {
            // Logged before "company" is added, so this shows the request as the caller passed it.
            LOG.debug("post: req={}, url={}",req.toString(),url);

            req.put("company", getUserEmail(req));

            HttpEntity en = new StringEntity(req.toString());
            httpPost.setEntity(en);

            response = httpclient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity re = response.getEntity();
                String json = IOUtils.toString(re.getContent(), "UTF-8");
                rsp = JSONObject.parseObject(json);
            }else{
                rsp.put("statuscode", 0);
            }
        }catch(Exception e){
            rsp.put("statuscode", 0);

            LOG.error("upload exception", e);
        } finally {
            try{
                if(response!=null) {
                    response.close();
                }
                httpclient.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        long t3 = System.currentTimeMillis();
        // Logs req after "company" was added. t3-t2 leaves out the login time measured above.
        LOG.info("pdf post {} ms by {}",t3-t2, req);
        return rsp;
    }

    /**
     * Issues a GET with headers only and no body, so any parameters the server needs must be in
     * url. req is logged and gets "company" added. Status and exception handling match post.
     */
    public static JSONObject get(JSONObject req, String url)throws Exception{
        checkAuth();

        JSONObject rsp = new JSONObject();
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(
                    new AuthScope(ServerConfiguration.getInstance().getProxyIP(),ServerConfiguration.getInstance().getProxyPort()),
                    new UsernamePasswordCredentials(ServerConfiguration.getInstance().getProxyAccount(), ServerConfiguration.getInstance().getProxyPWD()));
            httpclient =HttpClientBuilder.create().setDefaultCredentialsProvider(credsProvider).build();
        }else{
            httpclient = HttpClientBuilder.create().build();
        }

        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Content-Type", JSON_CONTENT_TYPE);
        httpGet.setHeader("Authorization", "Bearer "+access_token);
        if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
            HttpHost proxy = new HttpHost(ServerConfiguration.getInstance().getProxyIP(), ServerConfiguration.getInstance().getProxyPort());
            RequestConfig config = RequestConfig.custom().setProxy(proxy).build();
            httpGet.setConfig(config);
        }

        try {
            LOG.debug("get: req={}, url={}",req.toString(),url);

            req.put("company", getUserEmail(req));

            HttpEntity en = new StringEntity(req.toString());

            response = httpclient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity re = response.getEntity();
                String json = IOUtils.toString(re.getContent(), "UTF-8");
                rsp = JSONObject.parseObject(json);
            }else{
                rsp.put("statuscode", 0);
            }
        }catch(Exception e){
            rsp.put("statuscode", 0);

            LOG.error("upload exception", e);
        } finally {
            try{
                if(response!=null) {
                    response.close();
                }
                httpclient.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return rsp;
    }

    /**
     * A FileBody that counts bytes as they are written to the connection, so another thread can
     * estimate how long the upload still needs.
     */
    public static class FileBodyWithProgress extends FileBody {
        private final File file;
        //total size
        private long total;
        //transferred size
        private long transfered;
        /**
         * Set when writeTo begins, when the client starts streaming this part, not at
         * construction. getRemainTime measures elapsed time from here.
         */
        private long start;

        public FileBodyWithProgress(File file) {
            super(file);
            this.file = file;
            // Read once here. File.length() returns 0 for a missing file.
            this.total = this.file.length();
            this.transfered = 0;
        }
        /**
         * Copies the file in 4096-byte chunks and adds each chunk's length to transfered after it
         * is written. The input stream is closed even if a write fails.
         */
        public void writeTo(final OutputStream out) throws IOException {
            start = System.currentTimeMillis();
            Args.notNull(out, "Output stream");
            final InputStream in = new FileInputStream(this.file);
            try {
                final byte[] tmp = new byte[4096];
                int l;
                while ((l = in.read(tmp)) != -1) {
                    out.write(tmp, 0, l);
                    transfered += l;
                }
                out.flush();
            } finally {
                in.close();
            }
        }
        /**
         * Returns 60 before any byte has moved. Otherwise it extrapolates linearly: total 1000,
         * transfered 250 and 3000 ms elapsed give (1000/250 − 1) × 3 = 9 s. Estimates above 0 and
         * up to 1 are reported as 1, so a nearly finished upload does not read as done. Exactly 0,
         * when every byte is sent, returns 0.
         */
        public long getRemainTime(){
            LOG.info("total:"+total+"-------transfered:"+transfered);
            if(transfered == 0){
                return 60;
            }
            // remaining seconds extrapolated from the elapsed time and the transferred share
            double left = ((double)total/(double)transfered - 1)*(System.currentTimeMillis() - start)/1000;
            if (left > 1 || left == 0) {
                return (long) left;
            }else{
                return 1;
            }
        }
    }

    /**
     * Returns 0 when no upload is registered under key, either never started or already finished,
     * since upload removes its entry. Returns 60 if the key maps to null, otherwise the body's own
     * estimate.
     */
    public static long getRemainTime(String key){
        synchronized(progress){
            if(progress.containsKey(key)){
                FileBodyWithProgress fileBodyWithProgress = progress.get(key);
                if(null != fileBodyWithProgress){
                    return fileBodyWithProgress.getRemainTime();
                }else{
                    return 60;
                }
            }else{
                return 0;
            }
        }
    }

    /**
     * Blocking multipart upload of file f with two parts: "jsonPart" carries req with "company"
     * added, and "dataPart" carries the file. Unlike post, exceptions propagate to the caller, and
     * the finally block always removes the progress entry.
     */
    public static JSONObject upload(final JSONObject req, final String f, final String url)throws Exception{
        checkAuth();

        LOG.info(req.toString());

        JSONObject rsp = new JSONObject();
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(
                    new AuthScope(ServerConfiguration.getInstance().getProxyIP(),ServerConfiguration.getInstance().getProxyPort()),
                    new UsernamePasswordCredentials(ServerConfiguration.getInstance().getProxyAccount(), ServerConfiguration.getInstance().getProxyPWD()));
            httpclient =HttpClientBuilder.create().setDefaultCredentialsProvider(credsProvider).build();
        }else{
            httpclient = HttpClientBuilder.create().build();
        }

        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Authorization", "Bearer "+access_token);
        if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
            HttpHost proxy = new HttpHost(ServerConfiguration.getInstance().getProxyIP(), ServerConfiguration.getInstance().getProxyPort());
            RequestConfig config = RequestConfig.custom().setProxy(proxy).build();
            httpPost.setConfig(config);
        }

        try {
            LOG.debug("upload: url={}, f={}", url, f);

            req.put("company", getUserEmail(req));

            // Reuses the body asynUpload registered under the same md5, so pollers watch the body
            // actually being sent. req must contain "md5", because ConcurrentHashMap throws
            // NullPointerException on a null key.
            FileBodyWithProgress fileBodyWithProgress = progress.get(req.getString("md5"));
            if(fileBodyWithProgress == null){
                fileBodyWithProgress = new FileBodyWithProgress(new File(f));
                progress.put(req.getString("md5"),fileBodyWithProgress);
            }
            HttpEntity en = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addTextBody("jsonPart", req.toString(), ContentType.APPLICATION_JSON)
                    .addPart("dataPart", fileBodyWithProgress)
                    .build();
            httpPost.setEntity(en);

            response = httpclient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity re = response.getEntity();
                String json = IOUtils.toString(re.getContent(), "UTF-8");
                rsp = JSONObject.parseObject(json);
                LOG.info("upload ok");
            }else{
                // A non-200 reply returns statuscode 0 and logs the server's body for diagnosis.
                rsp.put("statuscode", 0);

                HttpEntity re = response.getEntity();
                String json = IOUtils.toString(re.getContent(), "UTF-8");
                LOG.info("upload fail: "+json);
            }
        }finally {
            progress.remove(req.getString("md5"));
            try{
                if(response!=null) {
                    response.close();
                }
                httpclient.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return rsp;
    }

    /**
     * Registers the progress body before starting the task, so a poll right after this call
     * returns 60 rather than 0. Returns an empty object at once; the upload's reply is discarded
     * and its exceptions are only printed.
     */
    public static JSONObject asynUpload(final JSONObject req, final String f, final String url) throws Exception {
        FileBodyWithProgress fileBodyWithProgress = new FileBodyWithProgress(new File(f));
        progress.put(req.getString("md5"),fileBodyWithProgress);
        JSONObject rsp = new JSONObject();
        //start upload task in new thread
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(req, f, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rsp;
    }

    /**
     * Posts req with "company" and "zip": true added. On status 200 it saves the response body to
     * localFile and returns true. Other statuses, and exceptions during the exchange, return
     * false; checkAuth failures still throw.
     */
    public static boolean download(JSONObject req, String localFile, String url)throws Exception{
        checkAuth();

        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(
                    new AuthScope(ServerConfiguration.getInstance().getProxyIP(),ServerConfiguration.getInstance().getProxyPort()),
                    new UsernamePasswordCredentials(ServerConfiguration.getInstance().getProxyAccount(), ServerConfiguration.getInstance().getProxyPWD()));
            httpclient =HttpClientBuilder.create().setDefaultCredentialsProvider(credsProvider).build();
        }else{
            httpclient = HttpClientBuilder.create().build();
        }

        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Authorization", "Bearer "+access_token);
        httpPost.setHeader("Content-Type", "application/json");
        if(ServerConfiguration.getInstance().getProxyIP()!= null && !ServerConfiguration.getInstance().getProxyIP().isEmpty()){
            HttpHost proxy = new HttpHost(ServerConfiguration.getInstance().getProxyIP(), ServerConfiguration.getInstance().getProxyPort());
            RequestConfig config = RequestConfig.custom().setProxy(proxy).build();
            httpPost.setConfig(config);
        }

        try {
            LOG.debug("download: url={}, local={}", url, localFile);

            req.put("company", getUserEmail(req));

            req.put("zip",true);
            HttpEntity en = new StringEntity(req.toString());
            httpPost.setEntity(en);

            response = httpclient.execute(httpPost);

            HttpEntity re = response.getEntity();

            if (response.getStatusLine().getStatusCode() == 200) {
                // Commons IO creates missing parent directories and overwrites an existing file.
                FileUtils.copyInputStreamToFile(re.getContent(), new File(localFile));

                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            LOG.error("upload exception", e);

            return false;
        } finally {
            try{
                if(response!=null) {
                    response.close();
                }
                httpclient.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls get twice on the same URL. The second call reuses the token cached by the first, since
     * checkAuth logs in only when the token is empty or expired.
     */
    public static void ttmain(String[] args) throws Exception{
        JSONObject req = new JSONObject();
        JSONObject res = get(req, "https://ocr.service.example/ocrservice/service/v2/a");
        System.out.println(res);

        res = get(req, "https://ocr.service.example/ocrservice/service/v2/a");
        System.out.println(res);
    }
    /**
     * Starts a thread that prints getRemainTime for the request's md5 key every 3 seconds and
     * never stops, then runs a blocking upload with that same key. The printed values go from 0
     * (not yet registered), through the estimates, back to 0 after upload removes the entry.
     */
    public static void tmain(String[] args)throws Exception{
        new Thread(new Runnable(){

            @Override
            public void run() {
                while(true){
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    System.out.println(getRemainTime("9a7f041df2ec06249cab3f9147be59c6"));
                }
            }}
        ).start();
        JSONObject r = new JSONObject();
        r.put("company", "tester@mail.example");
        r.put("exportFormat", "texpr");
        r.put("filename", "9a7f041df2ec06249cab3f9147be59c6.pdf") ;
        r.put("languages", "English") ;
        r.put("localFilename", "tlocalf") ;
        r.put("md5", "9a7f041df2ec06249cab3f9147be59c6") ;
        r.put("pageIndex", "1") ;
        r.put("user", "tuser") ;
        r.put("version", "v2") ;
        upload(r, "G:/test/a.txt","http://localhost:8889/service/v2/upload/9a7f041df2ec06249cab3f9147be59c6") ;
        int i = 0 ;
    }
}
