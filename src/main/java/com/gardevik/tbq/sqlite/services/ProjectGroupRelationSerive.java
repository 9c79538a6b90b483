/*
 * Reads and writes the rows that link a project to a project group, through
 * ProjectGroupRelationMapper. Each method opens a session from TBQBatisSqlSessionFactory, closes
 * it in finally, and commits after a write. moveProjectToGroup combines the lookup, update, insert
 * and delete methods so that a project ends up linked to the given group, or to none when the
 * group ID is 0.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.ProjectGroupRelation;
import com.gardevik.tbq.sqlite.mappers.ProjectGroupRelationMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class ProjectGroupRelationSerive {

	/**
	 * Returns the mapper's list of relations for one project; moveProjectToGroup treats a
	 * non-empty list as "already grouped".
	 */
	public List<ProjectGroupRelation> findByProjectId(int projectid) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectGroupRelationMapper projectGroupRelationMapper = sqlSession
					.getMapper(ProjectGroupRelationMapper.class);
			return projectGroupRelationMapper.findAllByProjectId(projectid);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Returns the relations pointing at one group; ProjectGroupService uses the size of this list
	 * as that group's project count.
	 */
	public List<ProjectGroupRelation> findByGroupId(int groupId) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectGroupRelationMapper projectGroupRelationMapper = sqlSession
					.getMapper(ProjectGroupRelationMapper.class);
			return projectGroupRelationMapper.findAllByGroupId(groupId);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	public List<ProjectGroupRelation> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectGroupRelationMapper projectGroupRelationMapper = sqlSession
					.getMapper(ProjectGroupRelationMapper.class);
			return projectGroupRelationMapper.findAll();
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Filters relations by both the project ID and the group ID.
	 */
	public List<ProjectGroupRelation> findByProjectIdAndgroupId(Integer projectID, Integer groupID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectGroupRelationMapper projectGroupRelationMapper = sqlSession
					.getMapper(ProjectGroupRelationMapper.class);
			return projectGroupRelationMapper.findByProjectIdAndgroupId(projectID, groupID);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Builds a relation object carrying both IDs and passes it to the mapper's update; which rows
	 * change is decided by the mapper statement. The arguments are in the order group ID, then
	 * project ID.
	 */
	public void udpateGroupID(Integer groupID, Integer projectID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectGroupRelationMapper projectGroupRelationMapper = sqlSession
					.getMapper(ProjectGroupRelationMapper.class);
			ProjectGroupRelation projectGroupRelation = new ProjectGroupRelation();
			projectGroupRelation.setProjectGroupID(groupID);
			projectGroupRelation.setProjectID(projectID);

			projectGroupRelationMapper.update(projectGroupRelation);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Removing a project's relation rows leaves it in no group, which findAll in
	 * ProjectGroupService then lists under the ungrouped entry.
	 */
	public void deleteByProjectID(Integer projectID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectGroupRelationMapper projectGroupRelationMapper = sqlSession
					.getMapper(ProjectGroupRelationMapper.class);
			projectGroupRelationMapper.deleteByProjectID(projectID);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Adds a new link; like udpateGroupID, it takes the group ID first and the project ID second.
	 */
	public void insertGroupID(Integer groupID, Integer projectID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectGroupRelationMapper projectGroupRelationMapper = sqlSession
					.getMapper(ProjectGroupRelationMapper.class);
			ProjectGroupRelation projectGroupRelation = new ProjectGroupRelation();
			projectGroupRelation.setProjectGroupID(groupID);
			projectGroupRelation.setProjectID(projectID);

			projectGroupRelationMapper.insert(projectGroupRelation);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * The lookup and the write run in separate sessions. For example, groupID 0 deletes the
	 * project's links, while groupID 5 for project 12 updates the link if project 12 already has
	 * one and inserts a link otherwise.
	 */
	public void moveProjectToGroup(Integer groupID, Integer projectID) {
		// Comparing with the literal unboxes groupID, so a null group ID throws
		// NullPointerException.
		if (0 == groupID) {
			deleteByProjectID(projectID);
		} else {
			List<ProjectGroupRelation> relations = findByProjectId(projectID);
			if (relations.size() > 0) {
				udpateGroupID(groupID, projectID);
			} else {
				insertGroupID(groupID, projectID);
			}
		}
	}

}
