/*
 * Static helpers for benchmark templates that open a fresh session for each call and close it in a
 * finally block. Lookups use the read session and never commit. Insert, delete and update use the
 * write session and commit before the close. No session or state is shared between calls, so two
 * writes are two separate commits.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.BenchMarkTemplate;
import com.gardevik.tbq.sqlite.mappers.BenchMarkTemplateMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

public class BenchMarkService {
    /**
     * Returns whatever list the mapper yields for all templates; the session is closed before the
     * caller uses the result.
     */
    public static List<BenchMarkTemplate> findAll(){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            BenchMarkTemplateMapper benchmarkTemplateMapper = sqlSession.getMapper(BenchMarkTemplateMapper.class);
            return benchmarkTemplateMapper.findAll();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Looks up one template by its ID; the mapper defines the result when no row matches.
     */
    public static BenchMarkTemplate find(String ID){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            BenchMarkTemplateMapper benchMarkTemplateMapper = sqlSession.getMapper(BenchMarkTemplateMapper.class);
            return benchMarkTemplateMapper.find(ID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Name lookup returns a list, so several templates may share one name.
     */
    public static List<BenchMarkTemplate> findByName(String name){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            BenchMarkTemplateMapper benchmarkTemplateMapper = sqlSession.getMapper(BenchMarkTemplateMapper.class);
            return benchmarkTemplateMapper.findByName(name);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Type is passed as a plain int, so the caller can't pass null here.
     */
    public static List<BenchMarkTemplate> findByType(int type){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            BenchMarkTemplateMapper benchmarkTemplateMapper = sqlSession.getMapper(BenchMarkTemplateMapper.class);
            return benchmarkTemplateMapper.findByType(type);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * If the mapper call throws, the commit is skipped and the finally block still closes the
     * write session.
     */
    public static void insert(BenchMarkTemplate benchmarkTemplate){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            BenchMarkTemplateMapper benchmarkTemplateMapper = sqlSession.getMapper(BenchMarkTemplateMapper.class);
            benchmarkTemplateMapper.insert(benchmarkTemplate);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * Same open, mutate, commit, close order as insert, keyed by ID.
     */
    public static void delete(String ID){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            BenchMarkTemplateMapper benchmarkTemplateMapper = sqlSession.getMapper(BenchMarkTemplateMapper.class);
            benchmarkTemplateMapper.delete(ID);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
    /**
     * Writes the template's fields through the mapper's update statement, then commits; a failure
     * skips the commit.
     */
    public static void update(BenchMarkTemplate benchMarkTemplate){
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try{
            BenchMarkTemplateMapper benchMarkTemplateMapper = sqlSession.getMapper(BenchMarkTemplateMapper.class);
            benchMarkTemplateMapper.update(benchMarkTemplate);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
}
