/*
 * Reads and writes project log entries through ProjectLogMapper, with each lookup and each
 * single-row change running in its own short-lived session from TBQBatisSqlSessionFactory. Reads
 * use a read session and writes use a write session that is committed before it is closed, always
 * in a finally block. The two bulk deletes instead run on a session the caller passes in, so they
 * can share one transaction with other cleanup, such as the project-wide deletes in the other
 * services.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.ProjectLog;
import com.gardevik.tbq.sqlite.mappers.ProjectLogMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class ProjectLogService {

	/**
	 * The list is fetched while the read session is open, and the session is closed in finally
	 * even if the query throws.
	 */
	public List<ProjectLog> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
            ProjectLogMapper projectLogMapper = sqlSession.getMapper( ProjectLogMapper.class );
            return projectLogMapper.findAll();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
	}
	
	/**
	 * Unlike the ID-range lookup with the same arguments, this returns a list, since a project and
	 * user pair can have several log entries.
	 */
	public List<ProjectLog> findByProjectUserID(Integer ProjectID,Integer UserID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
            ProjectLogMapper projectLogMapper = sqlSession.getMapper( ProjectLogMapper.class );
            return projectLogMapper.findByProjectUserID( ProjectID, UserID );
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
	}
	
	public List<ProjectLog> findByProjectID(Integer ProjectID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
            ProjectLogMapper projectLogMapper = sqlSession.getMapper( ProjectLogMapper.class );
            return projectLogMapper.findByProjectID( ProjectID );
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
	}
	
	/**
	 * Commit runs only when the mapper insert returns normally; any exception skips it, and the
	 * write session is still closed.
	 */
	public void insert(ProjectLog ProjectLog) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
            ProjectLogMapper projectLogMapper = sqlSession.getMapper( ProjectLogMapper.class );
            projectLogMapper.insert(ProjectLog);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
	}
	
	public void delete(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
            ProjectLogMapper projectLogMapper = sqlSession.getMapper( ProjectLogMapper.class );
            projectLogMapper.delete(ID);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
	}
	
	public void update(ProjectLog ProjectLog) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
            ProjectLogMapper projectLogMapper = sqlSession.getMapper( ProjectLogMapper.class );
            projectLogMapper.update(ProjectLog);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
	}
	
	/**
	 * No commit or close here: the caller owns the session and decides when the deletion becomes
	 * permanent.
	 */
	public void deleteByProjectID(SqlSession sqlSession,Integer ProjectID) {
		ProjectLogMapper projectLogMapper = sqlSession.getMapper( ProjectLogMapper.class );
		projectLogMapper.deleteByProjectID(ProjectID);
	}
	
	/**
	 * Follows the caller-owned session rule of deleteByProjectID.
	 */
	public void deleteByUserID(SqlSession sqlSession,Integer UserID) {
		ProjectLogMapper projectLogMapper = sqlSession.getMapper( ProjectLogMapper.class );
		projectLogMapper.deleteByUserID(UserID);
	}
}
