/*
 * Serves style-setting dictionary rows: lookups by ID or of all rows, a single-row update, and the
 * TableService view used for table display. Each method opens its own MyBatis session and closes
 * it in finally, and writes commit before closing. Table updates sent through TableService are
 * ignored.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.domain.StyleSettingDict;
import com.gardevik.tbq.sqlite.mappers.StyleSettingDictMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class StyleSettingDictService implements TableService{
    public StyleSettingDict find(Integer ID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);
            return styleSettingDictMapper.find(ID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    public List<StyleSettingDict> findAll() {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);
            return styleSettingDictMapper.findAll();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    @Override
    public JSONObject getTableData(int userID) {
        JSONObject resultJson = new JSONObject();
        JSONArray dataarray = new JSONArray();
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);

            Field[] fields = StyleSettingDict.class.getDeclaredFields();
            StringBuffer sbFields = new StringBuffer();
            for (Field field : fields) {
                sbFields.append(field.getName()).append(",");
            }
            resultJson.put("schema",sbFields.toString());

            List<StyleSettingDict> allStyleSettingDicts = styleSettingDictMapper.findAll();
            for (StyleSettingDict styleSettingDict : allStyleSettingDicts) {
                // Entity objects go into the array unchanged; fastjson turns them into JSON when
                // the result is serialized.
                dataarray.add(styleSettingDict);
            }
            resultJson.put("records",dataarray);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
        return resultJson;
    }

    @Override
    public void updateTableData(String useremail, JSONArray tabledata) {
        //款式字典不支持通过表格数据更新
    }

    /**
     * Commits a single-row update; these dictionary rows also serve as StyleSettingService's
     * fallback table rows.
     */
    public void update(StyleSettingDict styleSettingDict) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);
            styleSettingDictMapper.update(styleSettingDict);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

}
