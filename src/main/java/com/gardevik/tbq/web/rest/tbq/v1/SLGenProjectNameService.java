/*
 * Proposes the next free default project name of the form "Project-N" by probing the project
 * store. doExcute picks a starting counter from the current project count, then tries candidates
 * upward. A candidate is taken only when no project has it as its description and
 * nonConstructProject finds no type-5 project described as the candidate plus "(Post-contract)".
 * The first passing name is returned under "Name"; any exception yields a server-error response.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGenProjectNameService extends TBQAbstractService implements TBQService {
	private final Logger log = LoggerFactory.getLogger(SLGenProjectNameService.class);
	@Autowired
    ProjectService projectService;

	String getNewName(int i) {
		return "Project-" + i;
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		return true;
	}

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {		
		try {
			List<Project> projects = projectService.findAll();
			int i = 1;
			// Starting point worked through: with 10 projects the first candidate is Project-9;
			// with 0, 1 or 2 projects it is Project-1.
			if(projects != null) i = Math.max(1, projects.size()-1);
			while (true) {
				String newname = getNewName(i);
				boolean nonConstruction = nonConstructProject(newname);
				log.info("generate project name {}", newname);
				Project p = projectService.findByDescription(newname);
				if (p == null && nonConstruction) {
					JSONObject resultJson = new JSONObject();
					resultJson.put("Name", newname);
					resultJson.put("statuscode", ecSucc);
					return resultJson;
				}
				i++;
			}
		}catch(Exception e) {
			e.printStackTrace();
			return getResponse(0, "server error");
		}
	}

	public boolean nonConstructProject(String newname) {
		String projectN = newname + "(Post-contract)";
		Project p = projectService.findByDescription(projectN);
		// Only a post-contract project of type 5 blocks the name; a matching description with any
		// other project type does not.
		if (p != null && p.getProjectType().intValue() == 5) {
			return false;
		}
		return true;
	}
}
