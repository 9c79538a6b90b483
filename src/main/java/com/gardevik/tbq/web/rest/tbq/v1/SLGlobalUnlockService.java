/*
 * Releases a global lock of a given type. Validation requires an integer "lockType", and doExcute
 * passes it to LockCacheService.globalUnlock and returns that response unchanged.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.LockCacheService;

import org.springframework.stereotype.Service;

@Service
public class SLGlobalUnlockService extends TBQAbstractService implements TBQService {
	private final LockCacheService lockCacheService;

	public SLGlobalUnlockService(LockCacheService lockCacheService) {
		this.lockCacheService = lockCacheService;
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		Integer lockType = request.getInteger("lockType");
		if (lockType == null)
			return false;

		return true;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		Integer lockType = request.getInteger("lockType");

		// Only the type is passed, with no author. Exceptions are not caught here and propagate
		// out of doExcute.
		return this.lockCacheService.globalUnlock(lockType);
	}
}
