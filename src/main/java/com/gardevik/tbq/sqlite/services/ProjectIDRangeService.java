/*
 * Thin data-access wrappers around ProjectIDRangeMapper, each opening its own MyBatis session from
 * TBQBatisSqlSessionFactory, except the two bulk deletes, which run on a session the caller
 * supplies. Lookups use a read session and hand back whatever the mapper returns. Insert, update
 * and delete by ID use a write session and commit before closing. The bulk deletes neither commit
 * nor close, so a caller can group them with other deletions in one transaction and must commit
 * and close the session itself.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.ProjectIDRange;
import com.gardevik.tbq.sqlite.mappers.ProjectIDRangeMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProjectIDRangeService {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The mapper result is produced inside the try, and only then does the finally block return
	 * the read session to the factory, so the caller receives the data after the session is gone.
	 */
	public List<ProjectIDRange> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
            ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
            return projectIDRangeMapper.findAll();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
	}
	
	/**
	 * The mapper declares a single ProjectIDRange rather than a list, so a query with no matching
	 * row gives null to the caller, who must check for it.
	 */
	public ProjectIDRange findByProjectUserID(Integer ProjectID,Integer UserID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
            ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
            return projectIDRangeMapper.findByProjectUserID( ProjectID, UserID );
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
	}
	
	public ProjectIDRange findByProjectClientID(Integer ProjectID,String ClientID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
            ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
            return projectIDRangeMapper.findByProjectClientID( ProjectID, ClientID );
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
	}
	
	public List<ProjectIDRange> findByProjectID(Integer ProjectID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
            ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
            return projectIDRangeMapper.findByProjectID( ProjectID );
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
	}
	
	/**
	 * Commit runs only after the mapper call returns; if the insert throws, the commit is skipped
	 * and the finally block still releases the write session.
	 */
	public void insert(ProjectIDRange ProjectIDRange) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
            ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
            projectIDRangeMapper.insert( ProjectIDRange );
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
	}
	
	public void delete(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
            ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
            projectIDRangeMapper.delete( ID );
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
	}
	
	public void update(ProjectIDRange ProjectIDRange) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
            ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
            projectIDRangeMapper.update( ProjectIDRange );
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
	}
	
	/**
	 * Uses the caller's session and neither commits nor closes it, so the rows are gone for good
	 * only when the caller commits, and a rollback there restores them.
	 */
	public void deleteByProjectID(SqlSession sqlSession,Integer ProjectID) {
		ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
		projectIDRangeMapper.deleteByProjectID( ProjectID );
	}
	
	/**
	 * Same caller-owned session rule as deleteByProjectID: nothing is committed or closed here.
	 */
	public void deleteByUserID(SqlSession sqlSession,Integer UserID) {
		ProjectIDRangeMapper projectIDRangeMapper = sqlSession.getMapper( ProjectIDRangeMapper.class );
		projectIDRangeMapper.deleteByUserID( UserID );
	}
	
}
