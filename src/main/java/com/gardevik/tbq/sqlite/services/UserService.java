/*
 * Reads and writes user rows through MyBatis mappers, opening a session from
 * TBQBatisSqlSessionFactory for each public call and closing it in a finally block, so it is
 * released even when the mapper throws. Write paths commit before closing, while insert and delete
 * take the caller's session and leave committing to the caller, so several steps can share one
 * transaction. Inserting a user also seeds that user's Trade and Unit rows from the dictionary
 * tables. updateUsers synchronises the user table with a map of accounts keyed by email,
 * rebuilding roles, license strings and UserLicense rows and deleting users missing from the map.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.sqlite.domain.Trade;
import com.gardevik.tbq.sqlite.domain.TradeDict;
import com.gardevik.tbq.sqlite.domain.Unit;
import com.gardevik.tbq.sqlite.domain.UnitDict;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.domain.UserLicense;
import com.gardevik.tbq.sqlite.mappers.TradeDictMapper;
import com.gardevik.tbq.sqlite.mappers.TradeMapper;
import com.gardevik.tbq.sqlite.mappers.UnitDictMapper;
import com.gardevik.tbq.sqlite.mappers.UnitMapper;
import com.gardevik.tbq.sqlite.mappers.UserLicenseMapper;
import com.gardevik.tbq.sqlite.mappers.UserMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 查询表中的所有数据。
	 * 
	 * @return
	 */
	public List<User> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			return userMapper.findAll();
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
	public List<User> findAllNoDelete() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			return userMapper.findAllNoDelete();
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * 按主键查询一条数据。
	 * 
	 * @param id
	 * @return
	 */
	public User find(Integer id) {
		logger.debug("Select User By ID :{}", id);
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			return userMapper.find(id);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
	/**
	 * 按邮箱查询一条数据。
	 * 
	 * @param email
	 * @return
	 */
	public User findByEmail(String email) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			return userMapper.findByEmail(email);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
    /**
     * Unlike findByEmail this calls the mapper's WithDeleted query; updateUsers uses the same
     * query so a returning email reuses its old row instead of getting a second one.
     */
    public User findByEmailWithDeleted(String email) {
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try {
            UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
            return userMapper.findByEmailWithDeleted(email);
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }   

	/**
	 * 按登录状态查询数据。
	 * 
	 * @return
	 */
	public List<User> findByLogin(Boolean islogin) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			return userMapper.findAllByLogin(islogin);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * 按权限ID查询数据。
	 * 
	 * @param roleId
	 * @return
	 */
	public List<User> findAllByRoleId(Integer roleId) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			return userMapper.findAllByRoleId(roleId);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
	/**
	 * 按项目ID查询数据。
	 * 
	 * @param projectid
	 * @return
	 */
	public List<User> findByProjectID(Integer projectid) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			return userMapper.findByProjectID(projectid);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
	

	/**
	 * 添加一条数据。
	 * 
	 * @param user
	 */
	public void insert(SqlSession sqlSession, User user) {
		// All mappers come from the caller's session and nothing here commits, so the user, trade
		// and unit inserts land together with whatever else the caller writes in that session.
		TradeDictMapper tradeDictMapper = sqlSession.getMapper(TradeDictMapper.class);
		UnitDictMapper unitDictMapper = sqlSession.getMapper(UnitDictMapper.class);
		TradeMapper tradeMapper = sqlSession.getMapper(TradeMapper.class);
		UnitMapper unitMapper = sqlSession.getMapper(UnitMapper.class);
		UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
		// The trade and unit rows below read user.getID(), so this insert must leave the generated
		// ID on the user object.
		userMapper.insert(user);

		List<TradeDict> tds = tradeDictMapper.findAll();
		// Each dictionary row becomes one Trade for this user, numbered in the order findAll
		// returns them: three dictionary rows give order numbers 1, 2 and 3.
		int order = 1;
		for (TradeDict td : tds) {
			Trade trade = new Trade();
			trade.setUserID(user.getID());
			trade.setTrade(td.getTrade());
			trade.setTradeDescription(td.getDescription());
			trade.setOrderNumber(order);
			tradeMapper.insert(trade);
			order++;
		}

		List<UnitDict> uds = unitDictMapper.findAll();
		// Unit numbering restarts at 1 and does not depend on how many trades were created.
		order = 1;
		for (UnitDict ud : uds) {
			Unit unit = new Unit();
			unit.setUserID(user.getID());
			unit.setUnit(ud.getUnit());
			unit.setUnitDescription(ud.getDescription());
			unit.setOrderNumber(order);
			unitMapper.insert(unit);
			order++;
		}
	}

	public void appendLocalUser(User user) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			// Role 1 and a cleared deleted flag are forced before inserting; the single commit
			// then covers the user and its seeded trade and unit rows.
			user.setRoleID(1);
			user.setDeleted(false);
			insert(sqlSession, user);
			sqlSession.commit();
		} catch (Exception e) {
			// The stack trace is printed and the same exception rethrown, so callers still see the
			// failure and the commit is skipped.
			e.printStackTrace();
			throw e;
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	public void updateLocalUser(User user) {
		// Forces the same role and flag as appendLocalUser, then saves through update, which uses
		// its own write session.
		user.setRoleID(1);
		user.setDeleted(false);
		update(user);
	}
	public void login(String email, String password) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			// If no user has this email, the mapper yields null and the first setter throws
			// NullPointerException before any update runs.
			User user = userMapper.findByEmail(email);
			user.setLogin(true);
			user.setPassword(password);
			// Login time is stored as a double of epoch milliseconds; logout resets it to 0.0.
			user.setLoginTime(System.currentTimeMillis() * 1.0);
			userMapper.update(user);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	public void logout(String email) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			User user = userMapper.findByEmail(email);
			user.setLogin(false);
			user.setLoginTime(0.0);
			userMapper.update(user);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	/**
	 * 按主键删除一条数据。
	 * 
	 * @param id
	 */
	public void delete(SqlSession sqlSession, Integer id) {
		// Uses the caller's session without committing; updateUsers relies on this to include
		// deletions in its single commit.
		UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
		userMapper.delete(id);
	}

	/**
	 * 修改一条数据。
	 * 
	 * @param user
	 */
	public void update(User user) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			userMapper.update(user);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	public void updateUsers(Map<String, JSONObject> Users, String admin) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			UserMapper userMapper = sqlSession.getMapper(UserMapper.class);
			UserLicenseMapper userLicenseMapper = sqlSession.getMapper(UserLicenseMapper.class);
			// one-time migration: lower-case all stored emails
			try{
				// A null configuration version marks the email migration as not yet run, and
				// setting it to "1" stops it from repeating; any exception is printed and
				// swallowed so the sync still goes on.
				if(ServerConfiguration.getInstance().getVersion()==null){
					List<User> temps = userMapper.findAll();
					for(User u:temps){
						u.setEmail(u.getEmail().toLowerCase());
						userMapper.update(u);
					}
					ServerConfiguration.getInstance().setVersion("1");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}	
			// Only the first role-1 user returned is checked: if its email differs from admin it
			// is demoted to role 2, and the loop below promotes the new admin.
			List<User> oldAdmins = userMapper.findAllByRoleId(1);
			if(oldAdmins.size()>0){
				User oldAdmin = oldAdmins.get(0);
				String oldAdminEmail = oldAdmin.getEmail();
				if(!oldAdminEmail.equals(admin)){
					oldAdmin.setRoleID(2);
					userMapper.update(oldAdmin);
				}
			}
			for (Map.Entry<String, JSONObject> e : Users.entrySet()) {
				// Keys are lower-cased to match the migrated emails, but admin is compared
				// exactly, so it must already be lower-case to be recognised.
				String email = e.getKey().toLowerCase();
				JSONObject jsuser = e.getValue();
				JSONArray liscens = jsuser.getJSONArray("licenses");
				// Builds a license string of product IDs each followed by a comma, so pids 5 and 7
				// give "5,7,"; a missing productGmsPid adds "null," and a missing licenses array
				// leaves an empty string.
				String strL = "";
				if (liscens != null) {
					for (Object ul : liscens) {
						Integer pid = ((JSONObject) ul).getInteger("productGmsPid");
						strL += String.valueOf(pid) + ",";
					}
				}
				// Searching deleted rows as well means a previously removed user is revived by the
				// update branch rather than inserted again.
				User oldUser = userMapper.findByEmailWithDeleted(email);
				if (oldUser == null) {
					User user = new User();
					user.setEmail(email);
					// userName is required here: if it is absent, getString returns null and trim
					// throws.
					String name = jsuser.getString("userName").trim();
					user.setName(name);
					user.setLicense(strL);
					
					if(email.equals(admin)){
						user.setRoleID(1);
					}else{
						user.setRoleID(2);
					}
					insert(sqlSession, user);
				}else{
					// An existing user can only be promoted in this loop, never demoted; demotion
					// happens once, before the loop.
					if(oldUser.getEmail().equals(admin)){
						oldUser.setRoleID(1);
					}
					String name = jsuser.getString("userName").trim();
					oldUser.setName(name);
					oldUser.setLicense(strL);
					oldUser.setDeleted(false);
					userMapper.update(oldUser);
				}
				// Reading the row back by email gives the ID in both branches, new or updated.
				User user = userMapper.findByEmail(email);
				
				// update User License
				userLicenseMapper.deleteByUserID(user.getID());

				// Licenses are replaced wholesale: the old rows were deleted just above and one
				// UserLicense is inserted per array entry, with getLongValue giving 0 for a
				// missing date.
				if (liscens != null) {
					for (Object ul : liscens) {
						Integer pid = ((JSONObject) ul).getInteger("productGmsPid");
						Long limitEndDate = ((JSONObject) ul).getLongValue("limitEndDate");
						Long limitStartDate = ((JSONObject) ul).getLongValue("limitStartDate");
						UserLicense userLicense = new UserLicense();
						userLicense.setUserID(user.getID());
						userLicense.setProductGmsPid(pid);
						userLicense.setLimitStartDate(limitStartDate);
						userLicense.setLimitEndDate(limitEndDate);
						userLicenseMapper.insert(userLicense);
					}
				}
			}		
			// Any stored user whose email matches no key, ignoring case, is deleted, so an empty
			// map deletes every user findAll returns.
			List<User> oldusers = userMapper.findAll();
			for (User user : oldusers) {
				if (Users.keySet().stream().noneMatch(k -> k.equalsIgnoreCase(user.getEmail()))) {
					delete(sqlSession, user.getID());
				}
			}
			// One commit covers the migration, role changes, user and license writes and the
			// deletions.
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}
}
