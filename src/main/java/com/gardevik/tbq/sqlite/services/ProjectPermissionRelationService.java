/*
 * Manages the rows that link a project-user relation to a permission. Insert and lookup each open
 * and close their own session from TBQBatisSqlSessionFactory. The deletes work on a session the
 * caller supplies, so ProjectUserRelationService can remove these rows inside its own transaction
 * before it removes the parent relations.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.ProjectPermissionRelation;
import com.gardevik.tbq.sqlite.mappers.ProjectPermissionRelationMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class ProjectPermissionRelationService {
	/**
	 * Commit happens only after a successful insert; the finally block closes the write session in
	 * every case.
	 */
	public void insert( ProjectPermissionRelation projectPermissionRelation ) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper( ProjectPermissionRelationMapper.class );
			projectPermissionRelationMapper.insert( projectPermissionRelation );
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession( sqlSession );
		}
	}

	/**
	 * The argument is passed straight to the mapper's project-user query, so it identifies a
	 * project-user relation rather than a project or a user.
	 */
	public List<ProjectPermissionRelation> findAllByProjectUserId( Integer ID ) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper( ProjectPermissionRelationMapper.class );
			return projectPermissionRelationMapper.findAllByProjectUserId( ID );
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession( sqlSession );
		}
	}
	
	/**
	 * Called by ProjectUserRelationService with its own session and once per relation ID; it
	 * neither commits nor closes, so the caller's commit or rollback covers these rows too.
	 */
	public void deleteByProjectUserID(SqlSession sqlSession, Integer ProjectUserID) {
		ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper( ProjectPermissionRelationMapper.class );
		projectPermissionRelationMapper.deleteByProjectUserID( ProjectUserID );
	}
	
	/**
	 * Same caller-owned session contract as deleteByProjectUserID: the mapper is taken from the
	 * session passed in.
	 */
	public void deleteByProjectPermissionID(SqlSession sqlSession, Integer ProjectPermissionID) {
		ProjectPermissionRelationMapper projectPermissionRelationMapper = sqlSession.getMapper( ProjectPermissionRelationMapper.class );
		projectPermissionRelationMapper.deleteByProjectPermissionID( ProjectPermissionID );
	}
}
