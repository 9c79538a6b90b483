/*
 * Exposes POST endpoints under /ocr/v2, each keyed by a file's md5 in the path. Each endpoint
 * passes its arguments straight to OcrServiceV2 and returns that service's ResponseEntity
 * unchanged. No checks or state live here, so all locking, caching and calls to the remote OCR
 * service happen in the service. Upload stores the file that hasupload looks for, and download
 * fetches the per-page result that ocr starts and query reports on.
 */
package com.gardevik.tbq.web.rest.ocr.v2;

import com.codahale.metrics.annotation.Timed;

import java.io.IOException;

import javax.servlet.http.Part;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/ocr/v2")
public class OcrControllerV2 {

    @Autowired
    private OcrServiceV2 ocrServiceV2;

    /**
     * Every endpoint except upload reads the task as a JSON request body bound to OcrBaseTaskDTO.
     */
    @PostMapping("/hasupload/{md5}")
    @Timed
    public ResponseEntity<?> hasUpload(@PathVariable String md5, @RequestBody OcrBaseTaskDTO task) {
        return ocrServiceV2.hasUpload(md5,task);
    }

    @PostMapping("/upload/{md5}")
    @Timed
    public ResponseEntity<?> upload(@PathVariable String md5, @RequestParam("jsonPart") Part part, @RequestParam("dataPart") MultipartFile file) {
        return ocrServiceV2.upload(md5,part,file);
    }

    @PostMapping("/ocr/{md5}")
    @Timed
    public ResponseEntity<?> ocr(@PathVariable String md5, @RequestBody OcrBaseTaskDTO task) {
        return ocrServiceV2.ocr(md5,task);
    }

    @PostMapping("/query/{md5}")
    @Timed
    public ResponseEntity<?> query(@PathVariable String md5, @RequestBody OcrBaseTaskDTO task) {
        return ocrServiceV2.query(md5,task);
    }

    @PostMapping("/download/{md5}")
    @Timed
    public ResponseEntity<?> download(@PathVariable String md5, @RequestBody OcrBaseTaskDTO task) throws IOException {
        return ocrServiceV2.download(md5,task);
    }

    @PostMapping("/cancel/{md5}")
    @Timed
    public ResponseEntity<?> cancel(@PathVariable String md5, @RequestBody OcrBaseTaskDTO task) {
        return ocrServiceV2.cancel(md5,task);
    }

    @PostMapping("/remaintime/{md5}")
    @Timed
    public ResponseEntity<?> remainTime(@PathVariable String md5, @RequestBody OcrBaseTaskDTO task) {
        return ocrServiceV2.remainTime(md5,task);
    }
}
