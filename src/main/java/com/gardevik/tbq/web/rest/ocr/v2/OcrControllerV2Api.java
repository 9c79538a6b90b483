/*
 * Exposes seven POST endpoints under /tbq/ocr/v2, each keyed by an md5 path segment. Every handler
 * passes its arguments straight to the injected OcrServiceV2 and returns that service's
 * ResponseEntity unchanged. The controller adds no validation, state or status mapping of its own.
 */
package com.gardevik.tbq.web.rest.ocr.v2;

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
@RequestMapping(value = "/tbq/ocr/v2")
public class OcrControllerV2Api
{
    /**
     * The service is field-injected by Spring and holds all of the endpoint logic.
     */
    @Autowired
    private OcrServiceV2 ocrServiceV2;

    @PostMapping(value = "/hasupload/{md5}")
    public ResponseEntity<?> hasUpload(@PathVariable String md5, @RequestBody OcrBaseTaskDTO ocrBaseTaskDTO)
    {
        return ocrServiceV2.hasUpload(md5, ocrBaseTaskDTO);
    }

    /**
     * This endpoint expects a multipart request. The part named jsonPart is bound as a raw servlet
     * Part, and dataPart is bound as a MultipartFile. A request missing either part fails binding
     * before the service is called.
     */
    @PostMapping(value = "/upload/{md5}")
    public ResponseEntity<?> upload(@PathVariable String md5, @RequestParam(value = "jsonPart") Part part,
                                    @RequestParam(value = "dataPart") MultipartFile file)
    {
        return ocrServiceV2.upload(md5, part, file);
    }

    @PostMapping(value = "/ocr/{md5}")
    public ResponseEntity<?> ocr(@PathVariable String md5, @RequestBody OcrBaseTaskDTO ocrBaseTaskDTO)
    {
        return ocrServiceV2.ocr(md5, ocrBaseTaskDTO);
    }

    @PostMapping(value = "/query/{md5}")
    public ResponseEntity<?> query(@PathVariable String md5, @RequestBody OcrBaseTaskDTO ocrBaseTaskDTO)
    {
        return ocrServiceV2.query(md5, ocrBaseTaskDTO);
    }

    /**
     * An IOException from the service is not caught here and propagates to Spring's exception
     * handling.
     */
    @PostMapping(value = "/download/{md5}")
    public ResponseEntity<?> download(@PathVariable String md5, @RequestBody OcrBaseTaskDTO ocrBaseTaskDTO) throws IOException {
        return ocrServiceV2.download(md5, ocrBaseTaskDTO);
    }

    @PostMapping(value = "/cancel/{md5}")
    public ResponseEntity<?> cancel(@PathVariable String md5, @RequestBody OcrBaseTaskDTO ocrBaseTaskDTO) {
        return ocrServiceV2.cancel(md5, ocrBaseTaskDTO);
    }

    @PostMapping(value = "/remaintime/{md5}")
    public ResponseEntity<?> remainTime(@PathVariable String md5, @RequestBody OcrBaseTaskDTO ocrBaseTaskDTO)
    {
        return ocrServiceV2.remainTime(md5, ocrBaseTaskDTO);
    }
}
