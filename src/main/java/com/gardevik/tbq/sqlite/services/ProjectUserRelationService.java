/*
 * Handles the relations between projects and users through ProjectUserRelationMapper. Lookups,
 * inserts and updates each open their own session from TBQBatisSqlSessionFactory, with writes
 * committed before the session is closed. The two bulk deletes run on a caller's session and
 * cascade: they first find the matching relations, remove each one's permission links through
 * ProjectPermissionRelationService on that same session, and only then delete the relations.
 * Nothing in them commits, so the whole cascade stands or falls with the caller's transaction.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.ProjectUserRelation;
import com.gardevik.tbq.sqlite.mappers.ProjectUserRelationMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class ProjectUserRelationService {
	/**
	 * The int parameters cannot be null; a caller holding an Integer gets a NullPointerException
	 * on unboxing before any session is opened.
	 */
	public ProjectUserRelation findByProjectIdAndUserId( int projectid, int userid ) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
			return projectUserRelationMapper.findByProjectIdAndUserId( projectid, userid );
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession( sqlSession );
		}
	}

	public List<ProjectUserRelation> findAllByProjectId( int projectid ) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
			return projectUserRelationMapper.findAllByProjectId( projectid );
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession( sqlSession );
		}
	}

	public List<ProjectUserRelation> findAllByUserId( int userid ) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper(ProjectUserRelationMapper.class);
			return projectUserRelationMapper.findAllByUserId( userid );
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession( sqlSession );
		}
	}
	
	public void insert( ProjectUserRelation projectUserRelation ) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper( ProjectUserRelationMapper.class );
			projectUserRelationMapper.insert( projectUserRelation );
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession( sqlSession );
		}
	}
	
	/**
	 * Commit follows the mapper update; if the update throws, nothing is committed and the session
	 * is still closed.
	 */
	public void update( ProjectUserRelation projectUserRelation ) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper( ProjectUserRelationMapper.class );
			projectUserRelationMapper.update( projectUserRelation );
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession( sqlSession );
		}
	}
	
	public void deleteByProjectID(SqlSession sqlSession, Integer ProjectID) {
		ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper( ProjectUserRelationMapper.class );
		// The lookup runs on the caller's session, so it also sees changes that session has made
		// but not yet committed.
		List<ProjectUserRelation> purs = projectUserRelationMapper.findAllByProjectId( ProjectID);
		// A null list simply skips the permission cleanup, and the relations themselves are still
		// deleted below.
		if(purs != null) {
			// Its delete takes the mapper from this sqlSession.
			ProjectPermissionRelationService pprs = new ProjectPermissionRelationService();
			for(ProjectUserRelation pur: purs) {
				pprs.deleteByProjectUserID(sqlSession, pur.getID());
			}
		}
		// This runs after the loop, because once the relations are gone their IDs can no longer be
		// found to clean up the permission rows that point at them.
		projectUserRelationMapper.deleteByProjectID( ProjectID );
	}
	
	/**
	 * Same cascade as deleteByProjectID, but it selects relations by user: for example, a user in
	 * projects 3 and 7 has the permission links of both relations removed, then both relations.
	 */
	public void deleteByUserID(SqlSession sqlSession, Integer UserID) {
		ProjectUserRelationMapper projectUserRelationMapper = sqlSession.getMapper( ProjectUserRelationMapper.class );
		List<ProjectUserRelation> purs = projectUserRelationMapper.findAllByUserId( UserID );
		if(purs != null) {
			ProjectPermissionRelationService pprs = new ProjectPermissionRelationService();
			for(ProjectUserRelation pur: purs) {
				pprs.deleteByProjectUserID(sqlSession, pur.getID());
			}
		}
		projectUserRelationMapper.deleteByUserID( UserID );
	}
}
