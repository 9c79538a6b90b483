/*
 * Builds the JSON view of project groups with their projects and wraps create, read, update and
 * delete on the group table. findAll loads every group-project relation into a Guava Table keyed
 * by group ID, then project ID. It emits one object per group with a project count, fills each
 * group's ProjectList from the caller's projects, and puts projects with no relation into an entry
 * at index 0. The other methods insert, update, look up and delete groups, and delete refuses a
 * group that still has relations.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectGroup;
import com.gardevik.tbq.sqlite.domain.ProjectGroupRelation;
import com.gardevik.tbq.sqlite.mappers.ProjectGroupMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;
import com.gardevik.tbq.web.rest.tbq.v1.SLGetProjectGroupService;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectGroupService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    ProjectService projectService;
    
    @Autowired
    ProjectGroupRelationSerive projectGroupRelationSerive;
    
    @Autowired
    SLGetProjectGroupService sLGetProjectGroupService;
    
    /**
     * Only projects in the given list appear in any ProjectList, while allProjects counts every
     * relation row. For example, with groups 1 and 2, relations (1,10) and (1,11), and projects 10
     * and 12 passed in, the result is [{ProjectList:[12]}, group 1 {ProjectList:[10],
     * allProjects:2}, group 2 {ProjectList:[], allProjects:0}].
     */
    public JSONObject findAll(List<Project> projects) {
        logger.info("get all group info ");

        Map<Integer, Project> pMap = Maps.newHashMap();
        // A null project list becomes an empty map, so every ProjectList, including the one at
        // index 0, comes out empty.
        if (projects != null)
            projects.forEach(p -> pMap.put(p.getID(), p));
        Table<Integer, Integer, ProjectGroupRelation> pgTable = findAllProjectGroup();
        List<ProjectGroup> groups = findAllGroup();
        JSONObject datas = new JSONObject();
        JSONArray resultGroups = new JSONArray();
        // The placeholder must be added first so that it sits at index 0, where the ungrouped list
        // is stored below. It has no "ID", so addProjectToGroup adds nothing to it.
        resultGroups.add(new JSONObject());
        addhasGroupObject(resultGroups, pgTable, groups);
        JSONArray noGroupProject = addProjectToGroup(resultGroups, pgTable, pMap);
        ((JSONObject) resultGroups.get(0)).put("ProjectList", noGroupProject);
        datas.put("ProjectGroups", resultGroups);
        datas.put("statuscode", TBQServiceConsts.ecSucc);
        return datas;
    }

    /**
     * Resolves each project ID in the group's row through projectService.find; the order follows
     * the Table's key set and is not sorted.
     */
    public JSONArray findAllProjectInGroup(Integer groupID) {
    	JSONArray result = new JSONArray();
        Table<Integer, Integer, ProjectGroupRelation> pgTable = findAllProjectGroup();
        
        if (pgTable.containsRow(groupID)) {
        	Set<Integer> projectIDs = pgTable.row(groupID).keySet();
        	projectIDs.forEach(projectID -> {
        		Project project = projectService.find(projectID);
        		result.add(project.toJson());
        	});
        }
		return result;
	}
    
    /**
     * Row key is the group ID and column key is the project ID; a repeated (group, project) pair
     * keeps the last relation seen.
     */
    private Table<Integer, Integer, ProjectGroupRelation> findAllProjectGroup() {
        Table<Integer, Integer, ProjectGroupRelation> table = HashBasedTable.create();
        List<ProjectGroupRelation> pgs = this.projectGroupRelationSerive.findAll();
        if (pgs != null && pgs.size() > 0)
            pgs.forEach(pg -> table.put(pg.getProjectGroupID(), pg.getProjectID(), pg));

        return table;
    }

    /**
     * The count comes from the relation rows in pgTable for the group's ID, not from the projects
     * the caller passed in.
     */
    public void addhasGroupObject(JSONArray groups, Table<Integer, Integer, ProjectGroupRelation> pgTable, List<ProjectGroup> groupList) {
        if (null != groupList && groupList.size() > 0) {
            groupList.forEach(group -> {
                JSONObject jsonGroup = group.getGroupToJson();
                jsonGroup.put("ProjectList", new JSONArray());
                int projectSzie = 0;
                if (pgTable.containsRow(group.getID()))
                    projectSzie = pgTable.row(group.getID()).size();
                jsonGroup.put("allProjects", projectSzie);
                groups.add(jsonGroup);
            });
        }
    }

    /**
     * Reads each group's "ID" with an Integer cast, so getGroupToJson must store it as an Integer.
     * Relations whose project is not in pMap are skipped.
     */
    public JSONArray addProjectToGroup(JSONArray groups, Table<Integer, Integer, ProjectGroupRelation> pgTable, Map<Integer, Project> pMap) {
        JSONArray noGroupProject = new JSONArray();
        groups.forEach(group -> {
            JSONArray projects = (JSONArray) ((JSONObject) group).get("ProjectList");
            Integer groupId = (Integer) ((JSONObject) group).get("ID");
            if (pgTable.containsRow(groupId)) {
                Map<Integer, ProjectGroupRelation> relations = pgTable.row(groupId);
                relations.keySet().forEach(projectId -> {
                    Project p = pMap.get(projectId);
                    if (p != null)
                        projects.add(p.toJson());
                });
            }
        });
        
        // The column keys are every project ID that has at least one relation. A project is
        // reported as ungrouped only when it appears in none of them, even if its group is not in
        // the list.
        Set<Integer> pRelationSet = pgTable.columnKeySet();
        pMap.keySet().forEach(pId -> {
            if (!pRelationSet.contains(pId))
                noGroupProject.add(pMap.get(pId).toJson());
        });

        return noGroupProject;
    }

    /**
     * Runs the mapper's findAll in a write session and commits before returning the list.
     */
    public List<ProjectGroup> findAllGroup() {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ProjectGroupMapper projectGroupMapper = sqlSession.getMapper(ProjectGroupMapper.class);
            List<ProjectGroup> groupList = projectGroupMapper.findAll();
            sqlSession.commit();
            return groupList;
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Returns the same object it was given; updateOrInsert then reads ID and CreateDate from it.
     */
    public ProjectGroup insert(ProjectGroup projectGroup) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ProjectGroupMapper projectGroupMapper = sqlSession.getMapper(ProjectGroupMapper.class);
            projectGroupMapper.insert(projectGroup);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
        return projectGroup;
    }

    /**
     * Returns false without deleting when any relation still references the group; for example, a
     * group with 3 linked projects stays in place. It returns true after the delete is committed.
     */
    public boolean delete(Integer ID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
        	List<ProjectGroupRelation> relation = projectGroupRelationSerive.findByGroupId(ID);
        	if (relation.size() != 0) {
        		return false;
        	}
            ProjectGroupMapper projectGroupMapper = sqlSession.getMapper(ProjectGroupMapper.class);
            projectGroupMapper.delete(ID);
            sqlSession.commit();
            return true;
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    public void update(ProjectGroup projectGroup) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ProjectGroupMapper projectGroupMapper = sqlSession.getMapper(ProjectGroupMapper.class);
            projectGroupMapper.update(projectGroup);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
    
    public ProjectGroup findByName(String name){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ProjectGroupMapper projectGroupMapper = sqlSession.getMapper(ProjectGroupMapper.class);
            ProjectGroup projectGroup = projectGroupMapper.findByName(name);
            sqlSession.commit();
            return projectGroup;
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
    
    public ProjectGroup findByGroupId(Integer groupId){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ProjectGroupMapper projectGroupMapper = sqlSession.getMapper(ProjectGroupMapper.class);
            ProjectGroup projectGroup = projectGroupMapper.findByGroupId(groupId);
            sqlSession.commit();
            return projectGroup;
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
    
    
    /**
     * The presence of an "ID" key picks the path. An update writes LastModifyDate into
     * responseJson, and an insert writes the new ID and CreateDate.
     */
    public ProjectGroup updateOrInsert(JSONObject jsonGroup,JSONObject responseJson) {
		ProjectGroup insOrUpdGroup;
		if (jsonGroup.containsKey("ID")) {
			insOrUpdGroup = ProjectGroup.updateGroupFromJson(jsonGroup);
			this.update(insOrUpdGroup);
			responseJson.put("LastModifyDate", insOrUpdGroup.getLastModifyDate());
		} else {
			insOrUpdGroup = this.insert(ProjectGroup.insertGroupFromJson(jsonGroup));
			responseJson.put("ID", insOrUpdGroup.getID());
			responseJson.put("CreateDate", insOrUpdGroup.getCreateDate());
		}
		return insOrUpdGroup;
	}
    
    
    /**
     * Writes the group's relation count under "allProjects" into both objects. An exception is
     * printed and swallowed, leaving neither object with the key.
     */
    public void getCountProjects(JSONObject responseJson,int groupId,JSONObject request){
    	try {
			int projects = projectGroupRelationSerive.findByGroupId(groupId).size();
			responseJson.put("allProjects", projects);
			request.put("allProjects", projects);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Counts the relations for the start and end groups. The counts are written only after both
     * lookups succeed, so a failure in either lookup leaves all four keys unset.
     */
    public void getCountProjects(JSONObject responseJson,int startId,int endId,JSONObject request){
    	try {
    		int sProjects = projectGroupRelationSerive.findByGroupId(startId).size();
    		int eProjects = projectGroupRelationSerive.findByGroupId(endId).size();
			responseJson.put("startProjects", sProjects);
			request.put("startProjects", sProjects);
			responseJson.put("endProjects", eProjects);
			request.put("endProjects", eProjects);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
}
