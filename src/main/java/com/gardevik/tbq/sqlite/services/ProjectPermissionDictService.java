/*
 * Looks up a single ProjectPermissionDict by ID through its mapper, opening a read session for the
 * query and closing it in finally once the result has been fetched.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.ProjectPermissionDict;
import com.gardevik.tbq.sqlite.mappers.ProjectPermissionDictMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class ProjectPermissionDictService {

	public ProjectPermissionDict find(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
            ProjectPermissionDictMapper projectPermissionDictMapper = sqlSession.getMapper(ProjectPermissionDictMapper.class);
            return projectPermissionDictMapper.find(ID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
	}
}
