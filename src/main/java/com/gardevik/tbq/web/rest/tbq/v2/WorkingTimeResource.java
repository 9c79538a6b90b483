package com.gardevik.tbq.web.rest.tbq.v2;

import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.sqlite.domain.UserWorkingTime;
import com.gardevik.tbq.sqlite.domain.WorkingTimeLog;
import com.gardevik.tbq.sqlite.services.WorkingTimeService;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for managing working time.
 */
@RestController
@RequestMapping("/v2/api")
public class WorkingTimeResource {

    private final Logger log = LoggerFactory.getLogger(WorkingTimeResource.class);
    
    private WorkingTimeService workingTimeService;

    public WorkingTimeResource(WorkingTimeService workingTimeService) {
        this.workingTimeService = workingTimeService;
    }

    /**
     * POST  /workingtime : Create a new working time log.
     *
     * @param workingTimeLog the working time log to create
     * @return the ResponseEntity with status 200 (OK), or with status 400 (Bad Request) if the log cannot be parsed
     */
    @Timed
    @PostMapping("/workingtime")
    public ResponseEntity<?> createWorkingTime(@Valid @RequestBody WorkingTimeLog workingTimeLog) throws URISyntaxException {
        log.debug("REST request to createWorkingTime : {}", workingTimeLog);
    	try {
    		workingTimeService.createWorkingTime(workingTimeLog);
		} catch (ParseException e) {
			return ResponseEntity
					.badRequest()
					.body(null);
		}

        return ResponseEntity.ok()
                .body(null);
    }

  

	/**
     * GET  /workingtime by day: get all the working time items by day.
     *
     * @param start the start day
     * @param end the end day
     * @return the ResponseEntity with status 200 (OK) and the list of WorkingTime in body, or with status 400 (Bad Request) if the days cannot be parsed
     */
    @Timed
    @GetMapping("/workingtime")
    public ResponseEntity<List<UserWorkingTime>> getWorkingTimeByDay(@RequestParam String start, @RequestParam String end) throws URISyntaxException {
        log.debug("REST request to getWorkingTimeByDay : {}", start+"-"+end);
        try {
			return ResponseEntity.ok().body(workingTimeService.findAllWithDay(start, end));
		} catch (ParseException e) {
			return ResponseEntity.badRequest().body(null);

		}
    }
   
}
