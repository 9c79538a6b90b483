/*
 * Read-only Spring service for the role permission dictionary; each method opens its own read
 * session and closes it in finally.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.RolePermissionDict;
import com.gardevik.tbq.sqlite.mappers.RolePermissionDictMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class RolePermissionDictService {

	/**
	 * selectMap keys each returned row by its ID property. If two rows share an ID, the later one
	 * replaces the earlier in the map.
	 */
	Map<Integer, RolePermissionDict> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			return sqlSession.selectMap(
					"com.gardevik.tbq.sqlite.mappers.RolePermissionDictMapper.findAll", "ID");
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Uses the typed mapper to return one entry for the given ID.
	 */
	RolePermissionDict find(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			RolePermissionDictMapper mapper = sqlSession.getMapper(RolePermissionDictMapper.class);
			return mapper.find(ID);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
}
