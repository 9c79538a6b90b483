/*
 * Hands out blocks of IDs to each client of a project, one ProjectIDRange row per project and
 * client. doExcute is synchronized, so allocations through this instance run one at a time. Type
 * "1" selects the contractor scheme, whose blocks start above TBQD_BASE; any other type uses the
 * normal scheme, which starts above 0. Both schemes use getMaxId to find the highest MaxID already
 * given out in the project. They then either create the client's first block with insertFirstData
 * or, when NewRange is true, move an existing block beyond that maximum, and they return MinID and
 * MaxID.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectIDRange;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.ProjectIDRangeService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLAllocateIDRangeService extends TBQAbstractService implements
		TBQService {

	@Autowired
	ProjectService projectService;
	@Autowired
	UserService userService;
	/**
	 * Lower bound for contractor IDs; getMaxId never returns less than the base it is given.
	 */
	public static final int TBQD_BASE = 50000000;

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String useremail = request.getString("Email");
		String clientId = request.getString("ClientID");
		String projectGUID = request.getString("ProjectGUID");
		if (useremail == null || useremail.trim().equals("") || projectGUID == null
				|| projectGUID.trim().equals("") || clientId == null) {
			return false;
		}
		useremail = useremail.trim();
		projectGUID = projectGUID.trim();
		return true;

	}

	@Override
	@Timed
	protected synchronized JSONObject doExcute(JSONObject request) throws Exception {
		String clientId = request.getString("ClientID");
		String email = request.getString("Email");
		String projectGUID = request.getString("ProjectGUID");
		boolean newrange = request.getBooleanValue("NewRange");
		String type = request.getString("Type");

		// p and u are used without a null check, so if either lookup yields null the later getID
		// calls throw NullPointerException.
		Project p = projectService.findByProjectGUID(projectGUID);	
		User u = userService.findByEmail(email);
		if (null != type && type.equals("1")) {
			return getContractorIdForTbqd(p, clientId, newrange, u);
		} else {
			return getNormalId(p, clientId, newrange, u);
		}
	
	}

	public JSONObject getContractorIdForTbqd(Project p, String clientId,
			boolean newrange, User u) {
		// find projectIDRange with clientId
		ProjectIDRangeService pidRangeService = new ProjectIDRangeService();
		// Example: with no range above 50000000 in the project, maxID is 50000000 and a first
		// contractor block is 50000001 to 50025000.
		int maxID = getMaxId(TBQD_BASE, pidRangeService, p);
		ProjectIDRange myRange = pidRangeService.findByProjectClientID(
				p.getID(), clientId);
		if (myRange == null) {
			insertFirstData(myRange, p, clientId, maxID, u, pidRangeService, 25000);
			// Reassigning the parameter inside insertFirstData does not change myRange here, so
			// the row is read again after the insert.
			myRange = pidRangeService.findByProjectClientID(p.getID(), clientId);
		} else if (newrange) {
			// 100001-25000 1*+id+100000 1*+id+100001-25000
			myRange.setMinID(maxID + 100001 - 25000);
			// A renewed contractor block is the last 25000 IDs of the next 100000; e.g. maxID
			// 50025000 gives 50100001 to 50125000.
			myRange.setMaxID(maxID + 100000);
			pidRangeService.update(myRange);
		}
		JSONObject response = getResponse(1, "");
		response.put("MinID", myRange.getMinID());
		response.put("MaxID", myRange.getMaxID());
		return response;
	}

	public JSONObject getNormalId(Project p, String clientId,
			boolean newrange, User u) {
		// find projectIDRange with clientId
		ProjectIDRangeService pidRangeService = new ProjectIDRangeService();
		// Ranges of both schemes are scanned, so once any contractor block exists a normal block
		// is also placed above it.
		int maxID = getMaxId(0, pidRangeService, p);
		ProjectIDRange myRange = pidRangeService.findByProjectClientID(p.getID(), clientId);
		// Example: the first normal block in an empty project is 1 to 50000, and the next client's
		// is 50001 to 100000.
		if (myRange == null) {
			// first time
			insertFirstData(myRange, p, clientId, maxID,u, pidRangeService, 50000);
			myRange = pidRangeService.findByProjectClientID(p.getID(), clientId);
		} else if (newrange) {
			filterContractorTbqdId(myRange, maxID);
			pidRangeService.update(myRange);
		}
		JSONObject response = getResponse(1, "");
		response.put("MinID", myRange.getMinID());
		response.put("MaxID", myRange.getMaxID());
		return response;
	}

	/**
	 * A block whose MaxID is at least TBQD_BASE and whose MinID ends in 50001 is renewed as a
	 * 25000-ID block from maxID+25001 to maxID+50000. Any other block becomes maxID+1 to
	 * maxID+50000; e.g. maxID 100000 gives 100001 to 150000.
	 */
	public void filterContractorTbqdId(ProjectIDRange myRange,int maxID) {
		if (myRange.getMaxID() >= TBQD_BASE
				&& String.valueOf(myRange.getMinID()).endsWith("50001")) {
			myRange.setMinID(maxID + 25001);
			myRange.setMaxID(maxID + 50000);
		} else {
			myRange.setMinID(maxID + 1);
			myRange.setMaxID(maxID + 50000);
		}
	}

	/**
	 * Returns the largest MaxID among the project's ranges, or base when there are no ranges or
	 * none is larger.
	 */
	public int getMaxId(int base, ProjectIDRangeService pidRangeService,
			Project p) {
		List<ProjectIDRange> ranges = pidRangeService.findByProjectID(p.getID());
		int maxID = base;
		for (ProjectIDRange range : ranges) {
			int iMax = range.getMaxID();
			maxID = iMax > maxID ? iMax : maxID;
		}
		return maxID;
	}

	/**
	 * Inserts a block from maxID+1 to maxID+add; the incoming myRange value is ignored and
	 * replaced by a new object.
	 */
	public void insertFirstData(ProjectIDRange
			myRange, Project p, String clientId, int maxID, User u, ProjectIDRangeService pidRangeService, int add) {
		myRange = new ProjectIDRange();
		myRange.setProjectID(p.getID());
		myRange.setUserID(u.getID());
		myRange.setClientID(clientId);
		myRange.setMinID(maxID + 1);
		myRange.setMaxID(maxID + add);
		pidRangeService.insert(myRange);
	}
}
