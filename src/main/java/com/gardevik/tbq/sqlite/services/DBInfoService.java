/*
 * Reads and writes DBInfo rows through DBInfoMapper. Each call opens its own session: lookups use
 * the read session, and insert and update use the write session, commit, and close in finally. get
 * is a shortcut for the row whose ID is DEFAULT_ID.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.DBInfo;
import com.gardevik.tbq.sqlite.mappers.DBInfoMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class DBInfoService {
    /**
     * ID of the row that get() reads, 1.
     */
    private final int DEFAULT_ID =1;

    /**
     * Same lookup as find(1).
     */
    public DBInfo get(){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            DBInfoMapper dbInfoMapper = sqlSession.getMapper(DBInfoMapper.class);
            return dbInfoMapper.find(DEFAULT_ID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }

    }

    public DBInfo find(Integer ID){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            DBInfoMapper dbInfoMapper = sqlSession.getMapper(DBInfoMapper.class);
            return dbInfoMapper.find(ID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * If the mapper insert throws, the commit is skipped and the write session is still closed.
     */
    public void insert(DBInfo info){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            DBInfoMapper dbInfoMapper = sqlSession.getMapper(DBInfoMapper.class);
            dbInfoMapper.insert(info);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Same order as insert: mapper update, commit, then close in finally.
     */
    public void update(DBInfo info){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            DBInfoMapper dbInfoMapper = sqlSession.getMapper(DBInfoMapper.class);
            dbInfoMapper.update(info);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

}
