/*
 * Stores an uploaded document and hands its pages to the remote OCR service. With all required
 * fields present, it takes the per-md5 write lock and writes multipart part dataPart to a path
 * built from the account, the md5 and the FileName extension, unless that file already exists. It
 * then compares the stored file's MD5 with the md5 given. On a match with at least one listed page
 * not yet OCROK, it uploads the file to the OCR service and returns its reply; on a match with all
 * pages done, it returns statuscode 1. A mismatch deletes the stored file and returns statuscode
 * 0, as does any blank required field.
 */
package com.gardevik.tbq.web.rest.ocr.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.ocr.services.PDFLocksManager;
import com.gardevik.tbq.ocr.services.PDFOCRManager;
import com.gardevik.tbq.ocr.services.PDFServiceUtil;
import com.gardevik.tbq.web.rest.ocr.v2.OcrServiceV2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PDFUploadService extends PDFService {

    private final Logger Log = LoggerFactory.getLogger(getClass());


    @Timed
    public JSONObject excute(HttpServletRequest request, HttpServletResponse response, JSONObject json) throws Exception {
        Log.info(json.toString());

        String company = ServerConfiguration.getInstance().getAccount();
        String filename = json.getString("FileName");
        String md5 = json.getString("md5");
        String languages = json.getString("languages");
        String exports = json.getString("exports");
        String pageIndexes = json.getString("pageindexes");
        String version = json.getString("ocrVersion");
        JSONObject jsonRes = new JSONObject();

        if (company != null && !company.trim().isEmpty() && filename != null && !filename.trim().isEmpty() && md5 != null && !md5.trim().isEmpty() && languages != null && !languages.trim().isEmpty() && exports != null && !exports.trim().isEmpty() && pageIndexes != null && !pageIndexes.trim().isEmpty()) {
            String saveDir = ServerConfiguration.getInstance().getOcrDir();




            // get Lock
            ReentrantReadWriteLock lock = null;
            // Synchronized on this bean so that concurrent requests obtain the per-md5 lock object
            // one at a time.
            synchronized (this) {
                lock = PDFLocksManager.getInstance().getUploadLock(md5);
            }
            // Held until the finally below, which makes writing, hashing and forwarding one
            // document a single step per md5.
            lock.writeLock().lock();


            try {

                // creates the save directory if it does not exists
                File folder = new File(saveDir);
                if (!folder.exists() || !folder.isDirectory()) {
                    folder.mkdirs();
                }

                // The extension is the text after the last dot; scan.PDF gives PDF, and a name
                // with no dot yields the whole name.
                String fext = filename.substring(filename.lastIndexOf(".")+1);
                String fn = ServerConfiguration.getInstance().getOCRPdfFileName(company,md5,fext);
                File f = new File(fn);
                // A target outside the OCR directory throws IOException, which the controller
                // answers with 400.
                if (!OcrServiceV2.isInsideDir(folder, f)) {
                    throw new IOException("Invalid file path: " + fn);
                }
                // An existing file is reused without reading dataPart, so a repeat upload of the
                // same md5 skips the write; the digest check below still runs.
                if (!f.exists()) {
                    // getPart returns null when the request has no part named dataPart, in which
                    // case p.write throws.
                    Part p = request.getPart("dataPart");


                    File par = f.getParentFile();
                    if (!par.exists()){
                        par.mkdirs();
                    }

                    p.write(fn);
                }
                String rmd5 = PDFServiceUtil.getFileMD5String(fn);
                // Hashing the stored bytes ties the file to the md5 the client claimed, whether
                // the file was just written or already there.
                if (md5.equals(rmd5)) {

                    long pageCount = 0;
                    // pageindexes is a semicolon list such as 3;4;;7. Empty items are ignored, and
                    // a non-numeric item throws NumberFormatException after the file is stored.
                    String[] index = pageIndexes.split(";");
                    for (String s : index) {
                        if (!s.trim().equals("")) {
                            Integer i = Integer.valueOf(s.trim());
                            if (PDFOCRManager.getInstance().getOcrState(PDFOCRManager.getOcrStateKey(md5,i,languages,version)) != PDFOCRManager.OCROK) {
                                pageCount += 1;
                                // The loop stops at the first page not yet OCROK, so pageCount
                                // works as a 0/1 flag, not a count.
                                break;
                            }
                        }
                    }
                    Log.info("ocr upload page count:"+pageCount);

                    if (pageCount > 0) {
                        jsonRes = PDFServiceUtil.upload(json, fn, ServerConfiguration.getInstance().getOcrUrl());
                    } else {
                        jsonRes.put("statuscode", 1);
                    }
                } else {
                    Log.info("md5 is not equals: " + md5 + ", but expected is " + rmd5);

                    // Deleting the mismatched file lets a later upload with the same md5 write it
                    // afresh instead of reusing the bad copy.
                    f.delete();
                    jsonRes.put("statuscode", 0);
                }

            } finally {
                lock.writeLock().unlock();
            }
        } else {
            jsonRes.put("statuscode", 0);
        }

        return jsonRes;

    }
}
