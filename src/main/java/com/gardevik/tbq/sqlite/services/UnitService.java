/*
 * Manages per-user unit rows through UnitMapper, and each method opens a session from
 * TBQBatisSqlSessionFactory and closes it in finally. Single-row reads and writes map one-to-one
 * onto mapper calls, and the writes commit right away. updateByUser and updateTableData both
 * replace a user's full unit list in one write session: they delete all the user's rows, insert
 * one Unit per JSON element with Unit, UnitDescription and OrderNumber, then commit once.
 * getTableData reads the same per-user rows back as a schema string and a records array.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.domain.Unit;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.mappers.UnitMapper;
import com.gardevik.tbq.sqlite.mappers.UserMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class UnitService implements TableService {
	public Unit find(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			return unitMapper.find(ID);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public List<Unit> findByUserID(Integer userID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			return unitMapper.findByUserID(userID);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public List<Unit> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			return unitMapper.findAll();
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public void insert(Unit unit) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			unitMapper.insert(unit);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	public void delete(Integer ID)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			unitMapper.delete(ID);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	public void deleteByUserID(Integer userID)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			unitMapper.deleteByUserID(userID);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	public void update(Unit unit)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			unitMapper.update(unit);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	/**
	 * Takes the user ID directly, while updateTableData first resolves the ID from an email; apart
	 * from that, both replace the list the same way.
	 */
	public void updateByUser(Integer userID, JSONArray unitarray)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			
			// The delete comes first so that rows left out of unitarray disappear, and the single
			// commit after the loop covers both the delete and every insert.
			unitMapper.deleteByUserID(userID);
			for (int i = 0; i < unitarray.size(); i++)
			{
				JSONObject unitjson = unitarray.getJSONObject(i);
				Unit unit = new Unit();
				unit.setUserID(userID);
				unit.setUnit(unitjson.getString("Unit"));
				unit.setUnitDescription(unitjson.getString("UnitDescription"));
				// getInteger leaves OrderNumber null when the key is missing.
				unit.setOrderNumber(unitjson.getInteger("OrderNumber"));
				unitMapper.insert(unit);
			}
			
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	@Override
	public JSONObject getTableData(int userID)
	{
		JSONObject resultJson = new JSONObject();
		JSONArray dataarray = new JSONArray();
				
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			resultJson.put("schema", "Unit,UnitDescription,OrderNumber");
			
			// Rows are filtered by userID, so a user with no units gets an empty records array.
			List<Unit> units = unitMapper.findByUserID(userID);
			for (Unit u: units)
			{
				dataarray.add(u.toJson());
			}
			
			resultJson.put("records", dataarray);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
		
		return resultJson;
	}
	
	@Override
	public void updateTableData(String useremail, JSONArray tabledata)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();		
		try {
			UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			
			// This lookup runs in the same session as the delete and the inserts. If no user has
			// this email, user is null and getID throws before any row is deleted.
			User user = userMapper.findByEmail(useremail);
			unitMapper.deleteByUserID(user.getID());
			
			for (int i = 0; i < tabledata.size(); i++)
			{
				JSONObject table = tabledata.getJSONObject(i);
				Unit unit = new Unit();
				unit.setUserID(user.getID());
				unit.setUnit(table.getString("Unit"));
				unit.setUnitDescription(table.getString("UnitDescription"));
				// getIntValue maps a missing or null OrderNumber to 0, so {"Unit":"kg"} is stored
				// with OrderNumber 0.
				unit.setOrderNumber(table.getIntValue("OrderNumber"));
				unitMapper.insert(unit);
			}
			
			// The commit runs only after every element has been inserted, so an exception inside
			// the loop means this line is never reached.
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}		
	}
}
