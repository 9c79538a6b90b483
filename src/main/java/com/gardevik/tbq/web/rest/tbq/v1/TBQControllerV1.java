/*
 * Exposes the "/service" endpoint. A GET answers with the plain text "hello", and every POST is
 * handed unchanged to TBQServiceV2, which does all status checks, parsing and dispatch.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 云造价 V1
 */
@RestController
@RequestMapping("/service")
public class TBQControllerV1 {

	private final TBQServiceV2 tBQServiceV2;

	public TBQControllerV1(TBQServiceV2 tBQServiceV2) {
		this.tBQServiceV2 = tBQServiceV2;
	}

	@GetMapping
	public ResponseEntity<?> doGet() {
		return ResponseEntity.ok().body("hello");
	}

	@PostMapping
	public ResponseEntity<?> doPost(HttpServletRequest request, HttpServletResponse response) {

		// TBQServiceV2 sets the servlet response's character encoding; the reply itself travels in
		// the returned ResponseEntity.
		return tBQServiceV2.doPost(request, response);
	}
}
