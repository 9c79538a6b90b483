/*
 * Serves a downloadable resource and its version under /v2/api/comresource, both obtained through
 * ComResourceService. A missing resource is not an HTTP error: it answers 200 with a JSON body
 * whose data is null and statuscode 0, so clients must check the body.
 */
package com.gardevik.tbq.web.rest.tbq.v2;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.sqlite.services.ComResourceService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v2/api/comresource")
public class ComResource {

    private final Logger log = LoggerFactory.getLogger(ComResource.class);
    private final ComResourceService comResourceService;
    public ComResource(ComResourceService comResourceService) {
        this.comResourceService = comResourceService;
    }

    @Timed
    @GetMapping("/download")
    public ResponseEntity<?> downloadComResource() throws IOException {

        log.info("GET /comresource/download");
        Resource resource = comResourceService.downLoadComResource();
        if (resource != null) {

            // Content-Length comes from the resource itself; contentLength can throw IOException,
            // which propagates out of the handler.
            long nLen = resource.contentLength();
            return ResponseEntity.ok().contentLength(nLen).body(resource);

        } else {
            JSONObject resultJson = new JSONObject();
            resultJson.put("data", null);
            resultJson.put("statuscode", 0);
            return ResponseEntity.ok().body(resultJson);
        }
    }



    @Timed
    @GetMapping("/version")
    public ResponseEntity<?> getversion() {
        log.info("GET /comresource/version");

        // The service's version value is returned as the body unchanged.
        return ResponseEntity.ok().body(comResourceService.getComResourceVersion());

    }
}
