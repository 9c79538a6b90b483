/*
 * Reads and writes the extra word dictionary table through ExtraWordDictMapper. Each method opens
 * its own session from TBQBatisSqlSessionFactory and closes it in a finally block: reads use a
 * read session, and writes use a write session and commit before closing. getTableData and
 * updateTableData implement TableService. The first exports the whole table as a schema string
 * plus an array of records, and the second replaces the whole table with the rows in a posted JSON
 * array.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.domain.ExtraWordDict;
import com.gardevik.tbq.sqlite.mappers.ExtraWordDictMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class ExtraWordDictService implements TableService
{
    /**
     * Looks up one row by ID through the mapper; the read session is released in finally even when
     * the query throws.
     */
    public ExtraWordDict find(Integer ID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ExtraWordDictMapper extraWordDictMapper = sqlSession.getMapper(ExtraWordDictMapper.class);
            return extraWordDictMapper.find(ID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }
    
    public List<ExtraWordDict> findAll() {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ExtraWordDictMapper extraWordDictMapper = sqlSession.getMapper(ExtraWordDictMapper.class);
            return extraWordDictMapper.findAll();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }
    
    /**
     * The commit comes after the mapper call, so if the insert throws, the session is closed
     * without committing.
     */
    public void insert(ExtraWordDict extraWordDict) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ExtraWordDictMapper extraWordDictMapper = sqlSession.getMapper(ExtraWordDictMapper.class);
            extraWordDictMapper.insert(extraWordDict);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
    
    public void delete(Integer ID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ExtraWordDictMapper extraWordDictMapper = sqlSession.getMapper(ExtraWordDictMapper.class);
            extraWordDictMapper.delete(ID);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
    
    public void update(ExtraWordDict extraWordDict) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            ExtraWordDictMapper extraWordDictMapper = sqlSession.getMapper(ExtraWordDictMapper.class);
            extraWordDictMapper.update(extraWordDict);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }


    /**
     * Builds {"schema":"Word,OrderNumber","records":[...]} with one toJson() entry per row
     * returned by findAll.
     */
    @Override
    public JSONObject getTableData(int userID)
    {
        JSONObject resultJson = new JSONObject();
        JSONArray dataarray = new JSONArray();
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            ExtraWordDictMapper extraWordDictMapper = sqlSession.getMapper(ExtraWordDictMapper.class);
            // The schema string names the same two fields that updateTableData reads back from
            // each posted record.
            resultJson.put("schema","Word,OrderNumber");
            // An empty table still yields a "records" key, holding an empty array.
            List<ExtraWordDict> extraWordDicts = extraWordDictMapper.findAll();
            for(ExtraWordDict extraWordDict : extraWordDicts)
            {
                dataarray.add(extraWordDict.toJson());
            }
            resultJson.put("records",dataarray);
        }
        finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
        return resultJson;
    }

    /**
     * Replaces the table contents with the posted rows; for example, posting
     * [{"Word":"a","OrderNumber":2}] leaves exactly one row.
     */
    @Override
    public void updateTableData(String useremail,JSONArray tabledata)
    {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();

        try {
            ExtraWordDictMapper extraWordDictMapper = sqlSession.getMapper(ExtraWordDictMapper.class);
            // Deleting first, in the same session as the inserts, makes the table end up holding
            // only the posted rows. A single commit covers the delete and all inserts, so an
            // exception partway through skips the commit.
            extraWordDictMapper.deleteAll();
            for(int i = 0; i < tabledata.size(); i++)
            {
                JSONObject table = tabledata.getJSONObject(i);
                ExtraWordDict extraWordDict = new ExtraWordDict();

                // getString gives null when a record has no "Word" key.
                extraWordDict.setWord(table.getString("Word"));
                // getIntValue gives 0 when "OrderNumber" is missing or null.
                extraWordDict.setOrderNumber(table.getIntValue("OrderNumber"));
                extraWordDictMapper.insert(extraWordDict);
            }

            sqlSession.commit();
        }
        finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
}
