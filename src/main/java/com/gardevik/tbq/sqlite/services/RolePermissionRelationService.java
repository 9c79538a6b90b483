/*
 * Spring service for role-permission relation rows. Most methods open their own session: reads use
 * a read session, and writes use a write session that commits before being closed in finally. The
 * two deleteBy methods instead work on a session supplied by the caller. Because they neither
 * commit nor close, those deletes can join other statements in one caller-controlled unit of work.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.RolePermissionRelation;
import com.gardevik.tbq.sqlite.mappers.RolePermissionRelationMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class RolePermissionRelationService {

	/**
	 * Returns every relation row from one read session.
	 */
	public List<RolePermissionRelation> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);
			return mapper.findAll();
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	public RolePermissionRelation find(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);
			return mapper.find(ID);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Passes both IDs to the mapper's single-result lookup in one read session.
	 */
	public RolePermissionRelation findByRoleIdAndPermissionDictId(Integer roleId, Integer permId) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);
			return mapper.findByRoleIdAndPermissionDictId(roleId,permId);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
	

	/**
	 * Returns all relations for the given role ID, in the order the mapper's query yields them.
	 */
	public List<RolePermissionRelation> findAllByRoleId(Integer roleId) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);
			return mapper.findAllByRoleId(roleId);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
	
	/**
	 * Each write opens its own write session, so separate inserts, updates and deletes commit
	 * independently of each other.
	 */
	public void insert(RolePermissionRelation role) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);
			mapper.insert(role);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	/**
	 * Deletes by the relation's own ID and commits. If the mapper throws, the commit is skipped.
	 */
	public void delete(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);
			mapper.delete(ID);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	/**
	 * Commits after the mapper update; the finally block closes the write session either way.
	 */
	public void update(RolePermissionRelation role) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);
			 mapper.update(role);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	/*
	 * Runs on the caller's session; committing is left to the caller.
	 */
	public void deleteByRoleID(SqlSession sqlSession, Integer RoleID) {
		// The session is neither opened nor closed here, so its lifetime stays with the caller.
		// Several such deletes can then be committed or rolled back together.
		RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);

		mapper.deleteByRoleID(RoleID);
	}

	/*
	 * Runs on the caller's session; committing is left to the caller.
	 */
	public void deleteByRolePermissionID(SqlSession sqlSession, Integer RolePermissionID) {
		// Same ownership as deleteByRoleID: the mapper comes from the caller's session, which
		// stays open afterwards.
		RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);

		mapper.deleteByRolePermissionID(RolePermissionID);
	}

	/**
	 * Runs the mapper's no-argument bulk statement in its own write session and commits it; what
	 * it changes is defined entirely by that mapper statement.
	 */
	public void updateAllUsers() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			RolePermissionRelationMapper mapper = sqlSession.getMapper(RolePermissionRelationMapper.class);
			mapper.updateAllUsers();
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

}
