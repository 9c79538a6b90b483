/*
 * Reads and writes trade dictionary rows through TradeDictMapper. Each call opens its own session
 * from TBQBatisSqlSessionFactory and closes it in a finally block, so the session is released even
 * when the mapper throws. Reads use the read open/close pair and writes use the write pair, and
 * each write commits before its session is closed. getTableData packs every row into a JSON object
 * made of a comma-separated schema string and a records array, the same shape the other
 * TableService classes return.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.domain.TradeDict;
import com.gardevik.tbq.sqlite.mappers.TradeDictMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class TradeDictService implements TableService{
	/**
	 * Returns whatever the mapper's find yields for ID, and the read session is already closed by
	 * the time the caller sees the result.
	 */
	public TradeDict find(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			TradeDictMapper tradeDictMapper = sqlSession.getMapper(TradeDictMapper.class);
			return tradeDictMapper.find(ID);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public List<TradeDict> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			TradeDictMapper tradeDictMapper = sqlSession.getMapper(TradeDictMapper.class);
			return tradeDictMapper.findAll();
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	@Override
	public JSONObject getTableData(int userID)
	{
		// userID is never read in this method, so every caller gets every dictionary row.
		JSONObject resultJson = new JSONObject();
		JSONArray dataarray = new JSONArray();
				
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			TradeDictMapper tradeDictMapper = sqlSession.getMapper(TradeDictMapper.class);
			resultJson.put("schema", "Trade,Description,OrderNumber,ItemType,SN");
			
			List<TradeDict> alltradedicts = tradeDictMapper.findAll();
			for (TradeDict tradedict: alltradedicts)
			{
				// Each record is built by TradeDict.toJson, so the keys in a record come from that
				// method and not from the schema string above.
				dataarray.add(tradedict.toJson());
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
	
	public void update(TradeDict tradeDict){
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try{
			TradeDictMapper tradeDictMapper = sqlSession.getMapper(TradeDictMapper.class);
			tradeDictMapper.update(tradeDict);			
			// The change is committed here, before the finally block hands the session to
			// closeWriteSession.
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}		
	}
	
	public void delete(int id){
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		
		try{
			TradeDictMapper tradeDictMapper = sqlSession.getMapper(TradeDictMapper.class);
			tradeDictMapper.delete(id);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}		
	}
	
	public void insert(TradeDict tradeDict){
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		
		try{
			TradeDictMapper tradeDictMapper = sqlSession.getMapper(TradeDictMapper.class);
			tradeDictMapper.insert(tradeDict);
			sqlSession.commit();
		} finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}		
	}
}
