/*
 * Takes a global lock for a named author by passing the request's lock settings to
 * LockCacheService.globalLock and returning its response unchanged. Validation requires lockType,
 * autoUnlockTime and logoutUnlock to be present, and the author name and email to be non-blank.
 * doExcute reads the same keys again and packs them into a GlobalLockVM. The lock cache service is
 * constructor-injected and is the only state kept.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.LockCacheService;
import com.gardevik.tbq.web.rest.vm.GlobalLockVM;

import org.springframework.stereotype.Service;

@Service
public class SLGlobalLockService extends TBQAbstractService implements TBQService {
	private final LockCacheService lockCacheService;

	public SLGlobalLockService(LockCacheService lockCacheService) {
		this.lockCacheService = lockCacheService;
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		Integer lockType = request.getInteger("lockType");
		String lockedAuthorName = request.getString("lockedAuthorName");
		String lockedAuthorEmail = request.getString("lockedAuthorEmail");
		// The key read is "autoUnlockTime" with a lower-case u, although the local is named
		// autoUnLockTime. Callers must send the lower-case form.
		Long autoUnLockTime = request.getLong("autoUnlockTime");
		Boolean logoutUnlock = request.getBoolean("logoutUnlock");

		if ((lockType == null) || (lockedAuthorName == null)
				|| lockedAuthorName.trim().equals(""))
			return false;
		if (lockedAuthorEmail == null || lockedAuthorEmail.trim().equals(""))
			return false;
		if (autoUnLockTime == null)
			return false;
		if (logoutUnlock == null)
			return false;

		return true;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) {
		try {
			Integer lockType = request.getInteger("lockType");
			String lockedAuthorName = request.getString("lockedAuthorName");
			String lockedAuthorEmail = request.getString("lockedAuthorEmail");
			Long autoUnLockTime = request.getLong("autoUnlockTime");
			Boolean logoutUnlock = request.getBoolean("logoutUnlock");
			
			GlobalLockVM globalLockVM = new GlobalLockVM(lockType, lockedAuthorName, lockedAuthorEmail, autoUnLockTime, logoutUnlock);
			
			return this.lockCacheService.globalLock(globalLockVM);
			
		} catch (Exception e) {
			e.printStackTrace();
			return getResponse(0, "exception");
		}
	}
}
