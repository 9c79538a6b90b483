package com.gardevik.tbq.web.rest.tbq.v1;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 云造价 V1 Used for locale test.
 *
 */
@RestController
@RequestMapping("/tbq/service")
public class TBQControllerV1ForDebug {

	/** The TBQ service V2. */
	private final TBQServiceV2 tBQServiceV2;

	/**
	 * Instantiates a new TBQ controller V1 for debug.
	 *
	 * @param tBQServiceV2 the TBQ service V2
	 */
	public TBQControllerV1ForDebug(TBQServiceV2 tBQServiceV2) {
		this.tBQServiceV2 = tBQServiceV2;
	}

	/**
	 * Do get.
	 *
	 * @return the response entity
	 */
	@GetMapping
	public ResponseEntity<?> doGet() {
		return ResponseEntity.ok().body("hello");
	}

	/**
	 * Do post.
	 *
	 * @param request the request
	 * @param response the response
	 * @return the response entity
	 */
	@PostMapping
	public ResponseEntity<?> doPost(HttpServletRequest request, HttpServletResponse response) {
		return tBQServiceV2.doPost(request, response);
	}
}
