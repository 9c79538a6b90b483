/*
 * Serves OCR requests for a file identified by its md5 by keeping a local copy and per-page result
 * zips under the OCR directory, and by forwarding work to a remote OCR service through
 * PDFServiceUtil. A per-md5 read-write lock from PDFLocksManager is taken on its write side by
 * hasUpload, upload and download. This keeps those three from working on the same md5's files at
 * once. Page states are cached in PDFOCRManager so that finished pages can skip remote work. The
 * static tasks map records when work was sent for an md5, so remainTime can subtract the time
 * elapsed since then from its estimate.
 */
package com.gardevik.tbq.web.rest.ocr.v2;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.ocr.services.PDFLocksManager;
import com.gardevik.tbq.ocr.services.PDFOCRManager;
import com.gardevik.tbq.ocr.services.PDFServiceUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class OcrServiceV2{

    private final Logger Log = LoggerFactory.getLogger(getClass());

    /**
     * Holds, for each md5, the time in milliseconds when hasUpload or upload forwarded work. It is
     * static and concurrent, so all request threads share it, and this class only puts entries,
     * never removes them.
     */
    public static Map<String,Long> tasks = new ConcurrentHashMap<>();

    /**
     * Canonicalizes both paths, resolving ".." and links, and requires the base plus a trailing
     * separator as prefix. So base /data/ocr accepts /data/ocr/a.pdf but rejects /data/ocr2/a.pdf
     * and /data/ocr itself.
     */
    public static boolean isInsideDir(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = f.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.startsWith(prefix);
    }

    public ResponseEntity<?> hasUpload(String md5, OcrBaseTaskDTO task){
        JSONObject jsonRes = new JSONObject();
        ReentrantReadWriteLock lock = null;
        // The lock lookup is serialized on this service, but the lock is acquired outside the
        // monitor, so waiting on one md5 does not block lookups for other md5s.
        synchronized (this) {
            lock = PDFLocksManager.getInstance().getUploadLock(md5);
        }
        lock.writeLock().lock();
        try{
            // The extension is the text after the last dot; with no dot, lastIndexOf gives -1, so
            // the whole name is used, e.g. "report" yields "report".
            String fext = task.getFilename().substring(task.getFilename().lastIndexOf(".")+1);
            String fn = ServerConfiguration.getInstance().getOCRPdfFileName(task.getCompany(),md5,fext);
            File f = new File(fn);
            // A company or extension that would place the file outside the OCR directory throws
            // here, and the catch turns it into statuscode 0.
            if (!isInsideDir(new File(ServerConfiguration.getInstance().getOcrDir()), f)) {
                throw new IOException("Invalid file path: " + fn);
            }
            if(f.exists()){
                //check ocr is ok
                long pageCount = 0;
                // The loop stops at the first page not cached as OCROK, so pageCount is only ever
                // 0 or 1 and works as a flag meaning some requested page still needs work.
                for(Integer i: task.getPageIndexes()){
                    String key = PDFOCRManager.getOcrStateKey(md5,i,task.getLanguages(),task.getVersion());
                    Integer s = PDFOCRManager.getInstance().getOcrState(key);
                    if(s!=PDFOCRManager.OCROK){
                        pageCount++;
                        break;
                    }
                }
                Log.info("query cor pageCount:" + pageCount);
                if(pageCount>0) {
                    JSONObject json = (JSONObject) JSONObject.toJSON(task);
                    // The start time is recorded before forwarding, and the remote reply replaces
                    // jsonRes entirely.
                    tasks.put(md5,System.currentTimeMillis());
                    jsonRes = PDFServiceUtil.post(json,PDFServiceUtil.ocrUrl + "/hasupload/" + md5);
                } else{
                    // Every requested page is already OCROK, so the remote service is skipped and
                    // a fixed reply of id -1 with statuscode 1 is sent.
                    jsonRes.put("id", -1);
                    jsonRes.put("statuscode", 1);
                }
            } else {
                // A missing file gets statuscode 0, the same code the catch returns for any
                // failure.
                jsonRes.put("statuscode", 0);
            }
        } catch (Exception e) {
            jsonRes.put("statuscode", 0);
            e.printStackTrace();
        }finally {
            // Unlocking in finally releases the lock even when parsing, the path check or the post
            // throws.
            lock.writeLock().unlock();
        }
        Log.info("file:" + task.getFilename() + " hasUpload: " + jsonRes.toJSONString());
        return ResponseEntity.ok().body(jsonRes);
    }

    public ResponseEntity<?> upload(String md5, Part part, MultipartFile file){
        JSONObject jsonRes = new JSONObject();
        ReentrantReadWriteLock lock = null;
        synchronized (this) {
            lock = PDFLocksManager.getInstance().getUploadLock(md5);
        }
        lock.writeLock().lock();
        try{
            String saveDir = ServerConfiguration.getInstance().getOcrDir();
            File folder = new File(saveDir);
            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdirs();
            }
            // The task comes from the jsonPart text rather than a bound body, and the parsed
            // JSONObject is kept so it can be forwarded unchanged to the remote upload.
            String s = IOUtils.toString(part.getInputStream(), "UTF-8");

            JSONObject json = JSONObject.parseObject(s);
            OcrBaseTaskDTO task = JSONObject.toJavaObject(json,OcrBaseTaskDTO.class);

            String fext = task.getFilename().substring(task.getFilename().lastIndexOf(".")+1);
            String fn = ServerConfiguration.getInstance().getOCRPdfFileName(task.getCompany(),md5,fext);
            File f = new File(fn);
            // The check runs against the directory created above; a failure throws into the catch
            // and gives statuscode 0.
            if (!isInsideDir(folder, f)) {
                throw new IOException("Invalid file path: " + fn);
            }
            // The file is written only when absent, so a repeat upload with the same company, md5
            // and extension keeps the first copy; the write lock stops two uploads from both
            // seeing it absent.
            if (!f.exists()) {
                File par = f.getParentFile();
                if (!par.exists()) {
                    par.mkdirs();
                }
                Files.copy(file.getInputStream(), f.toPath());
            }
            //判断是否需要上传
            long pageCount = 0;
            for (Integer i : task.getPageIndexes()) {
                String key = PDFOCRManager.getOcrStateKey(md5, i, task.getLanguages(), task.getVersion());
                Integer state = PDFOCRManager.getInstance().getOcrState(key);
                if (state != PDFOCRManager.OCROK) {
                    pageCount++;
                    break;
                }
            }
            Log.info("query cor pageCount:" + pageCount);
            // The saved path fn and the task JSON are handed to asynUpload, and the start time is
            // recorded only when some page still needs work.
            if (pageCount > 0) {
                PDFServiceUtil.asynUpload(json,fn,PDFServiceUtil.ocrUrl + "/upload/" + md5);
                tasks.put(md5,System.currentTimeMillis());
            }
            // The result is statuscode 1 whether or not a remote upload was started.
            jsonRes.put("statuscode", 1);
        }catch (Exception e) {
            jsonRes.put("statuscode", 0);
            e.printStackTrace();
        }finally {
            lock.writeLock().unlock();
        }
        return ResponseEntity.ok().body(jsonRes);
    }

    /**
     * Takes no lock, since it touches no local files, only the state cache and the remote service.
     */
    public ResponseEntity<?> ocr(String md5, OcrBaseTaskDTO task){
        JSONObject jsonRes = new JSONObject();
        try{

            //check ocr is ok
            long pageCount = 0;
            for(Integer i: task.getPageIndexes()){
                String key = PDFOCRManager.getOcrStateKey(md5,i,task.getLanguages(),task.getVersion());
                Integer s = PDFOCRManager.getInstance().getOcrState(key);
                if(s!=PDFOCRManager.OCROK){
                    pageCount++;
                    break;
                }
            }
            Log.info("query cor pageCount:" + pageCount);
            // Both branches post the task to the remote /ocr endpoint. In the all-OK branch a
            // failed post is swallowed, and id -1 with statuscode 1 are then written over whatever
            // came back, or over the empty object.
            if(pageCount>0) {
                JSONObject json = (JSONObject) JSONObject.toJSON(task);
                jsonRes = PDFServiceUtil.post(json, PDFServiceUtil.ocrUrl + "/ocr/" + md5);
            } else{
                try {
                    JSONObject json = (JSONObject) JSONObject.toJSON(task);
                    jsonRes = PDFServiceUtil.post(json, PDFServiceUtil.ocrUrl + "/ocr/" + md5);
                }catch(Exception e){
                    e.printStackTrace();
                }

                jsonRes.put("id", -1);
                jsonRes.put("statuscode", 1);
            }
        } catch (Exception e) {
            jsonRes.put("statuscode", 0);
            e.printStackTrace();
        }

        return ResponseEntity.ok().body(jsonRes);
    }

    public ResponseEntity<?> query(String md5, OcrBaseTaskDTO task){
        JSONObject jsonRes = new JSONObject();
        try{
            // Only the single page from getPageIndex is checked, not the getPageIndexes list used
            // elsewhere.
            String key = PDFOCRManager.getOcrStateKey(md5, task.getPageIndex(), task.getLanguages(), task.getVersion());
            Integer sCache = PDFOCRManager.getInstance().getOcrState(key);
            // A cached OCROK is answered locally with statuscode 1 and that state; any other state
            // asks the remote service.
            if (sCache != PDFOCRManager.OCROK) {
                JSONObject json = (JSONObject) JSONObject.toJSON(task);
                jsonRes = PDFServiceUtil.post(json, PDFServiceUtil.ocrUrl + "/query/" + md5);
                // If the reply lacks statuscode, getInteger gives null and the comparison with 1
                // unboxes it, which throws and ends in statuscode 0.
                if (jsonRes.getInteger("statuscode") == 1) {
                    int s = jsonRes.getInteger("ocrstate");
                    // Only non-OK states are cached here; OCROK is cached by download once the zip
                    // is on disk, so a page counts as done only after its result has been fetched.
                    if (s != PDFOCRManager.OCROK) {
                        PDFOCRManager.getInstance().setOcrState(key, s);
                    }
                }
            } else {
                jsonRes.put("statuscode", 1);
                jsonRes.put("ocrstate", sCache);
            }
        } catch (Exception e) {
            jsonRes.put("statuscode", 0);
            e.printStackTrace();
        }
        return ResponseEntity.ok().body(jsonRes);
    }

    public ResponseEntity<?> download(String md5, OcrBaseTaskDTO task) throws IOException {
        ReentrantReadWriteLock lock = null;
        synchronized (this) {
            lock = PDFLocksManager.getInstance().getUploadLock(md5);
        }
        lock.writeLock().lock();
        try {
            // The zip name combines company, md5, page, languages and version, so each such
            // combination has its own stored result.
            String fn = ServerConfiguration.getInstance().getOCRCustomPageFileName(task.getCompany(),md5,task.getPageIndex(),task.getLanguages(),task.getVersion(),"zip");
            File file = new File(fn);
            if (!isInsideDir(new File(ServerConfiguration.getInstance().getOcrDir()), file)) {
                throw new IOException("Invalid file path: " + fn);
            }
            if(!file.exists()){
                JSONObject json = (JSONObject) JSONObject.toJSON(task);
                // A false return from the remote download gives 404 and leaves the cached state
                // unchanged.
                if(!PDFServiceUtil.download(json,fn,PDFServiceUtil.ocrUrl + "/download/" + md5)){
                    return ResponseEntity.notFound().build();
                }
                String key = PDFOCRManager.getOcrStateKey(md5,task.getPageIndex(),task.getLanguages(),task.getVersion());
                // Marking the page OCROK here lets hasUpload, upload, ocr and query treat it as
                // done without asking the remote service.
                PDFOCRManager.getInstance().setOcrState(key,PDFOCRManager.OCROK);
            }
            File pageFile = new File(fn);
            Resource resource = new UrlResource(pageFile.toPath().toUri());
            if (resource.exists() || resource.isReadable()) {
                return ResponseEntity.ok().body(resource);
            } else {
                return ResponseEntity.notFound().build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseEntity.badRequest().build();
        }finally {
            // This runs for every return inside the try, so the lock is released once the response
            // object is built, before Spring writes the file to the client.
            lock.writeLock().unlock();
        }
    }

    /**
     * Forwards with no lock or cache; a failed post leaves the empty object as the reply, still
     * with HTTP 200.
     */
    public ResponseEntity<?> cancel(String md5,OcrBaseTaskDTO task){
        JSONObject json = (JSONObject) JSONObject.toJSON(task);
        JSONObject jsonRes = new JSONObject();
        try{
            jsonRes = PDFServiceUtil.post(json,PDFServiceUtil.ocrUrl + "/cancel/" + md5);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ResponseEntity.ok().body(jsonRes);
    }
    public ResponseEntity<?> remainTime(String md5,OcrBaseTaskDTO task){
        JSONObject json = (JSONObject) JSONObject.toJSON(task);
        JSONObject jsonRes = new JSONObject();
        try{
            jsonRes = PDFServiceUtil.post(json,PDFServiceUtil.ocrUrl + "/remaintime/" + md5);
            Log.info("file:" + task.getFilename()+"ocr remainTime: " + jsonRes.toJSONString());
            long uploadtime = PDFServiceUtil.getRemainTime(md5);
            Log.info("file:" + task.getFilename()+"uploadtime remainTime: " + uploadtime);
            // Only md5s with a recorded start time are adjusted; for others, the remote reply is
            // returned as it came.
            if(tasks.containsKey(md5)) {
                // The estimate is the remote remaintime plus PDFServiceUtil's upload remainder,
                // minus whole seconds since the recorded start, floored at 0. For example, 120 +
                // 30 with the start 45000 ms ago gives 150 - 45 = 105.
                Long t = jsonRes.getLongValue("remaintime") + uploadtime;
                Long elapsed = (System.currentTimeMillis() - tasks.get(md5)) / 1000;
                // A negative elapsed time, seen if the clock moved back, is clamped to 0 so it
                // cannot raise the estimate.
                if(elapsed<0){
                    elapsed=0L;
                }
                t = t - elapsed;
                if(t<0){
                    t=0L;
                }
                jsonRes.put("remaintime", t);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.info("file:" + task.getFilename()+" remainTime: " + jsonRes.toJSONString());
        return ResponseEntity.ok().body(jsonRes);
    }
}
