/*
 * Reads, inserts and deletes user license rows through UserLicenseMapper, opening a session from
 * TBQBatisSqlSessionFactory for each call and closing it in finally. Lookups go either by user ID
 * alone or by user ID together with a pid.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.UserLicense;
import com.gardevik.tbq.sqlite.mappers.UserLicenseMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserLicenseService {
	
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Returns the mapper's single match for this user and pid pair.
	 */
	public UserLicense findByUserIDAndPID(Integer userId, Integer pid) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UserLicenseMapper userLicenseMapper = (UserLicenseMapper) sqlSession.getMapper(UserLicenseMapper.class);
			return userLicenseMapper.findByUserIDAndPID(userId, pid);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public List<UserLicense> findByUserID(Integer userId) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UserLicenseMapper userLicenseMapper = (UserLicenseMapper) sqlSession.getMapper(UserLicenseMapper.class);
			return userLicenseMapper.findByUserID(userId);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}	
	}
	
	public void insert(UserLicense ul) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		
		try {
			UserLicenseMapper userLicenseMapper = (UserLicenseMapper) sqlSession.getMapper(UserLicenseMapper.class);
			userLicenseMapper.insert(ul);
			sqlSession.commit();
		}catch (Exception e)
		{
			// Any exception from insert or commit is caught and not rethrown, so the caller gets a
			// normal return either way, and finally still closes the session.
			return;
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	public void deleteByUserID(Integer userId)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		
		try {
			UserLicenseMapper userLicenseMapper = (UserLicenseMapper) sqlSession.getMapper(UserLicenseMapper.class);
			// Removes every license of the user in a single write that is committed at once.
			userLicenseMapper.deleteByUserID(userId);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
}
