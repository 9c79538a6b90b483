/*
 * Manages per-user trade rows through TradeMapper, and each public method opens its own session
 * from TBQBatisSqlSessionFactory and closes it in finally. Single-row writes commit right after
 * their one mapper call. updateByUser and updateTableData replace a user's whole trade list in one
 * write session: they delete every row for the user, insert one Trade per JSON element, and commit
 * once at the end. getTableData returns the user's rows as a schema string plus a records array.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.domain.Trade;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.mappers.TradeMapper;
import com.gardevik.tbq.sqlite.mappers.UserMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class TradeService implements TableService {
	public Trade find(Integer ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			return tradeMapper.find(ID);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public List<Trade> findByUserID(Integer userID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			return tradeMapper.findByUserID(userID);
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public List<Trade> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			return tradeMapper.findAll();
		}finally{
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}		
	}
	
	public void insert(Trade trade) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			tradeMapper.insert(trade);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	public void delete(Integer ID)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			tradeMapper.delete(ID);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	/**
	 * Removes every trade of userID in a session of its own that is committed at once, separate
	 * from the replace methods below.
	 */
	public void deleteByUserID(Integer userID)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			tradeMapper.deleteByUserID(userID);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	public void update(Trade trade)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();	
		
		try {
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			tradeMapper.update(trade);
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	/**
	 * Replaces all trades of userID with the contents of the array, so an empty array leaves the
	 * user with no trades once the commit runs.
	 */
	public void updateByUser(Integer userID, JSONArray tradearray)
	{
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();		
		try {
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			
			// Deleting first drops any row that is absent from tradearray, and because the commit
			// comes after the loop, a failure part-way through never reaches the commit.
			tradeMapper.deleteByUserID(userID);
			for (int i = 0; i < tradearray.size(); i++)
			{
				JSONObject tradejson = tradearray.getJSONObject(i);
				Trade trade = new Trade();
				trade.setUserID(userID);
				trade.setTrade(tradejson.getString("Trade"));
				trade.setTradeDescription(tradejson.getString("TradeDescription"));
				// getInteger yields null when OrderNumber is missing, and that null is passed to
				// the Trade unchanged.
				trade.setOrderNumber(tradejson.getInteger("OrderNumber"));
				trade.setItemType(tradejson.getInteger("ItemType"));
				trade.setSN(tradejson.getString("SN"));
				tradeMapper.insert(trade);
			}
			
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
	
	//	"schema" : "Trade,TradeDescription,OrderNumber,ItemType,SN",
	@Override
	public JSONObject getTableData(int userID)
	{
		JSONObject resultJson = new JSONObject();
		JSONArray dataarray = new JSONArray();
				
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();	
		
		try{
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			resultJson.put("schema", "Trade,TradeDescription,OrderNumber,ItemType,SN");
			
			// Only the given user's rows are read, so a user with no trades gets an empty records
			// array.
			List<Trade> alltrades = tradeMapper.findByUserID(userID);
			for (Trade t: alltrades)
			{
				dataarray.add(t.toJson());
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
		// The user is looked up by email in the same write session as the delete and the inserts.
		// If no user has that email, user is null and getID throws before any row is deleted.
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();		
		try {
			TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			
			User user = userMapper.findByEmail(useremail);
			tradeMapper.deleteByUserID(user.getID());
			
			for (int i = 0; i < tabledata.size(); i++)
			{
				JSONObject table = tabledata.getJSONObject(i);
				Trade trade = new Trade();
				trade.setUserID(user.getID());
				trade.setTrade(table.getString("Trade"));
				trade.setTradeDescription(table.getString("TradeDescription"));
				// getIntValue turns a missing or null OrderNumber into 0, while updateByUser
				// passes null through with getInteger. For example, {"Trade":"A"} is stored here
				// with OrderNumber 0.
				trade.setOrderNumber(table.getIntValue("OrderNumber"));
				// ItemType still uses getInteger, so a missing value stays null.
				trade.setItemType(table.getInteger("ItemType"));
				trade.setSN(table.getString("SN"));
				tradeMapper.insert(trade);
			}
			
			sqlSession.commit();
		}finally{
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}		
	}
}
