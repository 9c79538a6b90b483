/*
 * Stores per-user style settings and exposes them as JSON table data. Reads use a read session and
 * writes a write session, each closed in finally and committed only after all its statements
 * succeed. Two bulk paths, updateByUser and updateTableData, replace a user's whole set by
 * deleting every row for the user and inserting the given records in one session. getTableData
 * falls back to the style-setting dictionary when a user has no rows of their own, so clearing a
 * user's set makes the dictionary rows appear again.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.domain.StyleSetting;
import com.gardevik.tbq.sqlite.domain.StyleSettingDict;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.mappers.StyleSettingDictMapper;
import com.gardevik.tbq.sqlite.mappers.StyleSettingMapper;
import com.gardevik.tbq.sqlite.mappers.UserMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class StyleSettingService implements TableService {
    public StyleSetting find(Integer ID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            return styleSettingMapper.find(ID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Returns whatever the mapper finds for that user ID, with no fallback to dictionary rows,
     * unlike getTableData.
     */
    public List<StyleSetting> findByUserID(Integer userID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            return styleSettingMapper.findByUserID(userID);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    public List<StyleSetting> findAll() {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            return styleSettingMapper.findAll();
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

    /**
     * Single insert committed at once; it leaves the user's existing rows in place, unlike the
     * bulk paths.
     */
    public void insert(StyleSetting styleSetting) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            styleSettingMapper.insert(styleSetting);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    public void delete(Integer ID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            styleSettingMapper.delete(ID);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    public void deleteByUserID(Integer userID) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            styleSettingMapper.deleteByUserID(userID);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    public void update(StyleSetting styleSetting) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            styleSettingMapper.update(styleSetting);
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    /**
     * The delete and the inserts share one session and one commit, so a failure before the commit
     * leaves it unreached. Records are inserted as parsed, keeping any id and user ID the JSON
     * carries, and only the delete is tied to userID. An empty array just removes the user's
     * settings.
     */
    public void updateByUser(Integer userID, JSONArray styleSettingArray) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            styleSettingMapper.deleteByUserID(userID);
            for (int i = 0; i < styleSettingArray.size(); i++) {
                JSONObject styleSettingJson = styleSettingArray.getJSONObject(i);
                StyleSetting styleSetting = JSON.toJavaObject(styleSettingJson, StyleSetting.class);
                styleSettingMapper.insert(styleSetting);
            }
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }

    @Override
    public JSONObject getTableData(int userID) {
        JSONObject resultJson = new JSONObject();
        JSONArray dataarray = new JSONArray();
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);

            Field[] fields = StyleSetting.class.getDeclaredFields();
            StringBuffer sbFields = new StringBuffer();
            for (Field field : fields) {
                sbFields.append(field.getName()).append(",");
            }
            resultJson.put("schema", sbFields.toString());

            List<StyleSetting> styleSettings = styleSettingMapper.findByUserID(userID);
            for (StyleSetting styleSetting : styleSettings) {
                dataarray.add(styleSetting);
            }
            // The fallback runs only when the user has no rows at all, never to fill gaps in a
            // partial set.
            if (dataarray.isEmpty()) { // 当前用户没有样式设置时，返回样式字典中的设置
                StyleSettingDictMapper styleSettingDictMapper = sqlSession.getMapper(StyleSettingDictMapper.class);
                List<StyleSettingDict> styleSettingDicts = styleSettingDictMapper.findAll();
                for (StyleSettingDict styleSettingDict : styleSettingDicts) {
                    dataarray.add(styleSettingDict);
                }
            }
            resultJson.put("records", dataarray);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
        return resultJson;
    }

    @Override
    public void updateTableData(String useremail, JSONArray tabledata) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
        try {
            StyleSettingMapper styleSettingMapper = sqlSession.getMapper(StyleSettingMapper.class);
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            User user = userMapper.findByEmail(useremail);
            styleSettingMapper.deleteByUserID(user.getID());
            for (int i = 0; i < tabledata.size(); i++) {
                JSONObject record = tabledata.getJSONObject(i);
                StyleSetting styleSetting = JSON.toJavaObject(record, StyleSetting.class);
                // Clearing the id keeps the record's incoming ID out of the insert, and the user
                // ID is overwritten so every inserted row belongs to this user whatever the JSON
                // says. Example: a record with id 7 and userID 3 sent for a user whose ID is 9 is
                // inserted with no id and userID 9.
                styleSetting.setId(null);
                styleSetting.setUserID(user.getID());
                styleSettingMapper.insert(styleSetting);
            }
            sqlSession.commit();
        } finally {
            TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
        }
    }
}
