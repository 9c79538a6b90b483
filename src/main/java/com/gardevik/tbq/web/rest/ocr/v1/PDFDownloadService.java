/*
 * Serves one OCR result page for a document identified by md5, page index, languages, version and
 * export format. It resolves the page path from the server configuration and checks that the path
 * lies under the OCR directory. If the page file is missing, it fetches a zip of it from the
 * remote OCR service, marks the page OCROK, and unpacks the zip's file entries beside it. All of
 * this runs under the write lock that PDFLocksManager returns for the md5, which the upload and
 * hasupload services also take. The result is 200 with the file as a resource, 404 when no zip can
 * be obtained, or 400 when a required field is blank.
 */
package com.gardevik.tbq.web.rest.ocr.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.ocr.services.PDFLocksManager;
import com.gardevik.tbq.ocr.services.PDFOCRManager;
import com.gardevik.tbq.ocr.services.PDFServiceUtil;
import com.gardevik.tbq.web.rest.ocr.v2.OcrServiceV2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class PDFDownloadService extends PDFService {
    @Timed
    public ResponseEntity< ? > excute(HttpServletRequest request,HttpServletResponse response, JSONObject json) throws Exception {
        // getInteger yields null when pageindex is absent, and the guard below then answers 400.
        Integer pageindex = json.getInteger("pageindex");
        String company = ServerConfiguration.getInstance().getAccount();
        String md5 = json.getString("md5");
        String exports = json.getString("exports");
        String languages = json.getString("languages");
        // getBooleanValue gives false when custom is absent, which selects the regular page file
        // name.
        boolean custom = json.getBooleanValue("custom");
        // version is not among the checked fields and may be null when passed to the name and
        // state-key builders.
        String version = json.getString("ocrVersion");


        if (company != null && !company.trim().isEmpty() && pageindex != null && md5 != null && !md5.trim().isEmpty() && exports != null && !exports.trim().isEmpty() && languages != null && !languages.trim().isEmpty() ) {
            ReentrantReadWriteLock lock = null;
            // The lock lookup is synchronized on this bean, so concurrent requests obtain the
            // per-md5 lock object one at a time.
            synchronized (this) {
                lock = PDFLocksManager.getInstance().getUploadLock(md5);
            }
            // A write lock, rather than a read lock, lets only one request at a time download or
            // extract files for a given md5.
            lock.writeLock().lock();
            try {
                String fn = null;
                if (custom){
                    fn = ServerConfiguration.getInstance().getOCRCustomPageFileName(company,md5,pageindex,languages,version,exports);
                }else {
                    fn = ServerConfiguration.getInstance().getOCRPageFileName(company,md5,pageindex,languages,version,exports);
                }
                File file = new File(fn);
                // A name that resolves outside the OCR directory throws IOException, which reaches
                // the controller and becomes 400.
                if (!OcrServiceV2.isInsideDir(new File(ServerConfiguration.getInstance().getOcrDir()), file)) {
                    throw new IOException("Invalid file path: " + fn);
                }
                if (!file.exists()) {

                    // The zip name replaces the last extension; for example, p1.txt becomes p1.zip
                    // in the same directory. A name with no dot makes lastIndexOf return -1, and
                    // substring then throws.
                    String zipfn = fn.substring(0,fn.lastIndexOf("."))+".zip";
                    if (!new File(zipfn).exists()){
                        // The page is marked OCROK only when the download reports success; if no
                        // zip exists afterwards, the check below answers 404.
                        if (PDFServiceUtil.download(json,zipfn,ServerConfiguration.getInstance().getOcrUrl())){
                            String key = PDFOCRManager.getOcrStateKey(md5,pageindex,languages,version);
                            PDFOCRManager.getInstance().setOcrState(key, PDFOCRManager.OCROK);
                        }
                    }

                    File zipFile = new File(zipfn);
                    if (!zipFile.exists()){
                        return ResponseEntity.notFound().build();
                    }
                    InputStream input = new FileInputStream(zipfn);
                    ZipInputStream zipIn = new ZipInputStream(input);
                    // Reads from Bin stop at the end of the current entry because zipIn returns -1
                    // there, so each pass of the outer loop copies exactly one entry.
                    BufferedInputStream Bin = new BufferedInputStream(zipIn);
                    File Fout = null;
                    File Parent = zipFile.getParentFile();

                    try {
                        if (!Parent.exists()) {
                            Parent.mkdirs();
                        }
                        ZipEntry entry;

                        // extract the file entries next to the zip, stopping at the first directory entry
                        while((entry = zipIn.getNextEntry()) != null && !entry.isDirectory()) {
                            Fout = new File(Parent, entry.getName());
                            // Canonical paths are compared so that an entry name containing ../
                            // cannot write outside the zip's directory; such an entry aborts
                            // extraction.
                            if (!Fout.getCanonicalFile().toPath().startsWith(Parent.getCanonicalFile().toPath())) {
                                throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                            }
                            FileOutputStream out = new FileOutputStream(Fout);
                            BufferedOutputStream Bout = new BufferedOutputStream(out);
                            int b;
                            try {
                                // Copies one byte at a time; the buffered streams on both sides
                                // keep this from becoming one system call per byte.
                                while((b = Bin.read()) != -1) {
                                    Bout.write(b);
                                }

                            } finally {
                                Bout.close();
                                out.close();
                            }
                        }
                    } finally {
                        // Streams are closed outermost first, even when extraction throws.
                        Bin.close();
                        zipIn.close();
                        input.close();
                    }

                }

                // The page file is checked again after extraction; if the zip held no entry with
                // the expected name, this answers 404.
                File pageFile = new File(fn);
                Resource resource = new UrlResource(pageFile.toPath().toUri());
                if (resource.exists() || resource.isReadable()) {
                    return ResponseEntity.ok()
                        .body(resource);
                }
                else {
                    return ResponseEntity.notFound().build();
                }
            } finally {
                // The lock is released on every path, including the early 404 return and thrown
                // exceptions.
                lock.writeLock().unlock();
            }
        }

        return ResponseEntity.badRequest().build();
    }

}
