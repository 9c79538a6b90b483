/*
 * Reads and writes unit dictionary rows through UnitDictMapper, opening a session from
 * TBQBatisSqlSessionFactory for each call and closing it in finally, even when the mapper throws.
 * Lookups go by ID, by unit text, or over all rows, and updates, deletes and inserts each commit
 * in their own write session. getTableData exposes all rows as a schema string plus a records
 * array for the TableService interface.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.domain.UnitDict;
import com.gardevik.tbq.sqlite.mappers.UnitDictMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class UnitDictService implements TableService {
	public UnitDict find(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UnitDictMapper unitDictMapper = sqlSession.getMapper(UnitDictMapper.class);
			return unitDictMapper.find(ID);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public List<UnitDict> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UnitDictMapper unitDictMapper = sqlSession.getMapper(UnitDictMapper.class);
			return unitDictMapper.findAll();
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	/**
	 * Looks a row up by its unit text rather than its numeric ID, in a read session that is closed
	 * before the method returns.
	 */
	public UnitDict findByUnit(String Unit) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UnitDictMapper unitDictMapper = sqlSession.getMapper(UnitDictMapper.class);
			return unitDictMapper.findByUnit(Unit);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
	
	@Override
	public JSONObject getTableData(int userID)
	{
		// userID is ignored here, and the same full list of unit dictionary rows is returned for
		// any user.
		JSONObject resultJson = new JSONObject();
		JSONArray dataarray = new JSONArray();
				
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			UnitDictMapper unitDictMapper = sqlSession.getMapper(UnitDictMapper.class);
			// The schema names two columns, while the keys of each record come from
			// UnitDict.toJson.
			resultJson.put("schema", "Unit,Description");
			
			List<UnitDict> allunitdicts = unitDictMapper.findAll();
			for (UnitDict unitdict: allunitdicts)
			{
				dataarray.add(unitdict.toJson());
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
		
	}
	
	/**
	 * Update, delete and insert each commit right after their single mapper call, so every call is
	 * a unit of work of its own.
	 */
	public void update(UnitDict unitDict){
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try{
			UnitDictMapper unitDictMapper = sqlSession.getMapper(UnitDictMapper.class);
			unitDictMapper.update(unitDict);			
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}		
	}
	
	public void delete(int id){
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		
		try{
			UnitDictMapper unitDictMapper = sqlSession.getMapper(UnitDictMapper.class);
			unitDictMapper.delete(id);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}		
	}
	
	public void insert(UnitDict unitDict){
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		
		try{
			UnitDictMapper unitDictMapper = sqlSession.getMapper(UnitDictMapper.class);
			unitDictMapper.insert(unitDict);
			sqlSession.commit();
		} finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}		
	}
}
