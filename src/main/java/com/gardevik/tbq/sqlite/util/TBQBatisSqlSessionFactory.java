/*
 * Holds one process-wide SQLite connection pool and a lazily built MyBatis SqlSessionFactory, and
 * hands out sessions guarded by a single shared read/write lock. initDataSource must run first,
 * because getConnection dereferences dataSource and getSqlSessionFactory captures whatever
 * dataSource holds when it first builds. Write sessions are exclusive and read sessions share the
 * lock. Each open*Session call must be paired with the matching close*Session on the same thread,
 * since ReentrantReadWriteLock ties hold counts to the owning thread.
 */
package com.gardevik.tbq.sqlite.util;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.sqlite.domain.BenchMarkTemplate;
import com.gardevik.tbq.sqlite.domain.CheckOutInfo;
import com.gardevik.tbq.sqlite.domain.DBInfo;
import com.gardevik.tbq.sqlite.domain.ExtraWordDict;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectGroup;
import com.gardevik.tbq.sqlite.domain.ProjectGroupRelation;
import com.gardevik.tbq.sqlite.domain.ProjectIDRange;
import com.gardevik.tbq.sqlite.domain.ProjectLog;
import com.gardevik.tbq.sqlite.domain.ProjectPermissionDict;
import com.gardevik.tbq.sqlite.domain.ProjectPermissionRelation;
import com.gardevik.tbq.sqlite.domain.ProjectUserRelation;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.domain.Role;
import com.gardevik.tbq.sqlite.domain.RoleGrade;
import com.gardevik.tbq.sqlite.domain.RolePermissionDict;
import com.gardevik.tbq.sqlite.domain.RolePermissionRelation;
import com.gardevik.tbq.sqlite.domain.StyleSetting;
import com.gardevik.tbq.sqlite.domain.StyleSettingDict;
import com.gardevik.tbq.sqlite.domain.Trade;
import com.gardevik.tbq.sqlite.domain.TradeDict;
import com.gardevik.tbq.sqlite.domain.Unit;
import com.gardevik.tbq.sqlite.domain.UnitDict;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.domain.UserLicense;
import com.gardevik.tbq.sqlite.domain.UserWorkingTime;
import com.gardevik.tbq.sqlite.domain.WorkingTime;
import com.gardevik.tbq.sqlite.domain.WorkingTimeLog;
import com.gardevik.tbq.sqlite.mappers.BenchMarkTemplateMapper;
import com.gardevik.tbq.sqlite.mappers.CheckOutInfoMapper;
import com.gardevik.tbq.sqlite.mappers.DBInfoMapper;
import com.gardevik.tbq.sqlite.mappers.ExtraWordDictMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectGroupMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectGroupRelationMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectIDRangeMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectLogMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectPermissionDictMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectPermissionRelationMapper;
import com.gardevik.tbq.sqlite.mappers.ProjectUserRelationMapper;
import com.gardevik.tbq.sqlite.mappers.ReportTemplateMapper;
import com.gardevik.tbq.sqlite.mappers.RoleGradeMapper;
import com.gardevik.tbq.sqlite.mappers.RoleMapper;
import com.gardevik.tbq.sqlite.mappers.RolePermissionDictMapper;
import com.gardevik.tbq.sqlite.mappers.RolePermissionRelationMapper;
import com.gardevik.tbq.sqlite.mappers.StyleSettingDictMapper;
import com.gardevik.tbq.sqlite.mappers.StyleSettingMapper;
import com.gardevik.tbq.sqlite.mappers.TradeDictMapper;
import com.gardevik.tbq.sqlite.mappers.TradeMapper;
import com.gardevik.tbq.sqlite.mappers.UnitDictMapper;
import com.gardevik.tbq.sqlite.mappers.UnitMapper;
import com.gardevik.tbq.sqlite.mappers.UserLicenseMapper;
import com.gardevik.tbq.sqlite.mappers.UserMapper;
import com.gardevik.tbq.sqlite.mappers.WorkingTimeLogMapper;
import com.gardevik.tbq.sqlite.mappers.WorkingTimeMapper;

import java.io.File;
import java.net.ProxySelector;
import java.sql.Connection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBQBatisSqlSessionFactory {
	/**
	 * Built on the first getSqlSessionFactory call and reused afterwards.
	 */
	private static SqlSessionFactory sqlSessionFactory;
	/**
	 * One lock for every session: any number of read sessions may be open together, but a write
	 * session waits until none are open and then excludes all others.
	 */
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Stays null until initDataSource runs.
	 */
	private static DataSource dataSource = null;
	protected static final Logger LOG = LoggerFactory.getLogger(TBQBatisSqlSessionFactory.class);

	/**
	 * synchronized plus the null check mean repeated or concurrent calls create only one pool; the
	 * database file is TBQServerDB.db inside the configured server directory, so a server dir of
	 * serverDir gives the URL jdbc:sqlite:serverDir/TBQServerDB.db.
	 */
	public static synchronized void initDataSource() throws Exception {
		if (dataSource == null) {
			System.out.println("get connection start");
			String driver = "org.sqlite.JDBC";
			String db = ServerConfiguration.getInstance().getServerDir() + File.separator + "TBQServerDB.db";
			String url = "jdbc:sqlite:" + db;
			String username = "root";
			String password = "PASSWORD_PLACEHOLDER";
			// This clears the JVM-wide default proxy selector, so it affects every later network
			// connection in the process, not only this pool.
			ProxySelector.setDefault(null);
			System.out.println("get PooledDataSource start");
			dataSource = new PooledDataSource(driver, url, username, password);// 连接池
			System.out.println("get PooledDataSource end");
		}
	}

	/**
	 * Connections taken here bypass the read/write lock used by the session methods.
	 */
	public static Connection getConnection() throws Exception {
		return dataSource.getConnection();
	}

	public static SqlSessionFactory getSqlSessionFactory() {
		if (sqlSessionFactory == null) {
			// Aliases are registered before addMapper because MyBatis resolves type aliases while
			// it parses each mapper's statements.
			try {
				//初始化事务
				TransactionFactory transactionFactory = new JdbcTransactionFactory();
				//初始化Environment
				Environment environment = new Environment("development", transactionFactory, dataSource);
				//创建Configuration
				Configuration configuration = new Configuration(environment);
				//注册别名
				configuration.getTypeAliasRegistry().registerAlias("User", User.class);
				configuration.getTypeAliasRegistry().registerAlias("Role", Role.class);
				configuration.getTypeAliasRegistry().registerAlias("RolePermissionDict", RolePermissionDict.class);
				configuration.getTypeAliasRegistry().registerAlias("RolePermissionRelation",
						RolePermissionRelation.class);
				configuration.getTypeAliasRegistry().registerAlias("RoleGrade", RoleGrade.class);
				configuration.getTypeAliasRegistry().registerAlias("Project", Project.class);
				configuration.getTypeAliasRegistry().registerAlias("ProjectPermissionDict",
						ProjectPermissionDict.class);
				configuration.getTypeAliasRegistry().registerAlias("ProjectPermissionRelation",
						ProjectPermissionRelation.class);
				configuration.getTypeAliasRegistry().registerAlias("ProjectUserRelation", ProjectUserRelation.class);
				configuration.getTypeAliasRegistry().registerAlias("ProjectIDRange", ProjectIDRange.class);
				configuration.getTypeAliasRegistry().registerAlias("CheckOutInfo", CheckOutInfo.class);
				configuration.getTypeAliasRegistry().registerAlias("ProjectLog", ProjectLog.class);
				configuration.getTypeAliasRegistry().registerAlias("Trade", Trade.class);
				configuration.getTypeAliasRegistry().registerAlias("TradeDict", TradeDict.class);
				configuration.getTypeAliasRegistry().registerAlias("Unit", Unit.class);
				configuration.getTypeAliasRegistry().registerAlias("UnitDict", UnitDict.class);
				configuration.getTypeAliasRegistry().registerAlias("DBInfo", DBInfo.class);
				configuration.getTypeAliasRegistry().registerAlias("UserLicense", UserLicense.class);
				configuration.getTypeAliasRegistry().registerAlias("UserWorkingTime", UserWorkingTime.class);
				configuration.getTypeAliasRegistry().registerAlias("WorkingTime", WorkingTime.class);
				configuration.getTypeAliasRegistry().registerAlias("WorkingTimeLog", WorkingTimeLog.class);
				configuration.getTypeAliasRegistry().registerAlias("StyleSetting", StyleSetting.class);
				configuration.getTypeAliasRegistry().registerAlias("StyleSettingDict", StyleSettingDict.class);
				configuration.getTypeAliasRegistry().registerAlias("ReportTemplate", ReportTemplate.class);
				configuration.getTypeAliasRegistry().registerAlias("ExtraWordDict", ExtraWordDict.class);
				configuration.getTypeAliasRegistry().registerAlias("ProjectGroup", ProjectGroup.class);
				configuration.getTypeAliasRegistry().registerAlias("ProjectGroupRelation", ProjectGroupRelation.class);
				configuration.getTypeAliasRegistry().registerAlias("BenchMarkTemplate", BenchMarkTemplate.class);
				//增加Mapper
				configuration.addMapper(UserMapper.class);
				configuration.addMapper(RoleMapper.class);
				configuration.addMapper(RoleGradeMapper.class);
				configuration.addMapper(RolePermissionDictMapper.class);
				configuration.addMapper(RolePermissionRelationMapper.class);
				configuration.addMapper(ProjectMapper.class);
				configuration.addMapper(ProjectPermissionDictMapper.class);
				configuration.addMapper(ProjectPermissionRelationMapper.class);
				configuration.addMapper(ProjectUserRelationMapper.class);
				configuration.addMapper(ProjectIDRangeMapper.class);
				configuration.addMapper(CheckOutInfoMapper.class);
				configuration.addMapper(ProjectLogMapper.class);
				configuration.addMapper(TradeMapper.class);
				configuration.addMapper(TradeDictMapper.class);
				configuration.addMapper(UnitMapper.class);
				configuration.addMapper(UnitDictMapper.class);
				configuration.addMapper(DBInfoMapper.class);
				configuration.addMapper(UserLicenseMapper.class);
				configuration.addMapper(WorkingTimeMapper.class);
				configuration.addMapper(WorkingTimeLogMapper.class);
				configuration.addMapper(StyleSettingMapper.class);
				configuration.addMapper(StyleSettingDictMapper.class);
				configuration.addMapper(ReportTemplateMapper.class);
				configuration.addMapper(BenchMarkTemplateMapper.class);
				configuration.addMapper(ExtraWordDictMapper.class);
				configuration.addMapper(ProjectGroupMapper.class);
				configuration.addMapper(ProjectGroupRelationMapper.class);
				// The factory is stored only after every alias and mapper registered, so a failure
				// leaves sqlSessionFactory null and the next call tries the whole build again.
				sqlSessionFactory = new SqlSessionFactoryBuilder().build(configuration);
			} catch (Exception e) {
				e.printStackTrace();
				// Wrapping in RuntimeException is what lets openWriteSession and openReadSession
				// catch the failure and release their lock.
				throw new RuntimeException(e);
			}
		}
		return sqlSessionFactory;
	}

	/**
	 * A single static field is enough because only one write session can hold the write lock at a
	 * time, so it always belongs to the current writer.
	 */
	private static long writeSessionBegin;

	/**
	 * Blocks until no read or write session is open; a thread that already holds a read session
	 * deadlocks here, because a read lock cannot be upgraded to the write lock. Example: called at
	 * 1000 ms and acquired at 1250 ms, it logs wait 250.
	 */
	public static SqlSession openWriteSession() {
		long waitBegin = System.currentTimeMillis();
		lock.writeLock().lock();
		writeSessionBegin = System.currentTimeMillis();
		LOG.debug("openWriteSession: wait " + String.valueOf(writeSessionBegin - waitBegin));
		SqlSession session;
		try {
			session = getSqlSessionFactory().openSession();
		} catch (RuntimeException e) {
			// Without this release a failed open would leave the write lock held and block every
			// later session.
			lock.writeLock().unlock();
			throw e;
		}
		// Returns with the write lock still held; the caller must pass this session to
		// closeWriteSession on the same thread.
		return session;
	}

	public static void closeWriteSession(SqlSession session) {
		try {
			// The finally block releases the lock even when close throws; unlocking from a thread
			// that does not hold the write lock throws IllegalMonitorStateException.
			session.close();
		} finally {
			lock.writeLock().unlock();
			// Measured from lock acquisition, so the logged time covers all work done in the
			// session, e.g. acquired at 1250 ms and closed at 1400 ms logs execute 150.
			LOG.debug("closeWriteSession: execute " + String.valueOf(System.currentTimeMillis() - writeSessionBegin));
		}
	}

	/**
	 * Waits only while a write session holds the lock, or a writer is queued ahead; several read
	 * sessions may be open at once.
	 */
	public static SqlSession openReadSession() {
		lock.readLock().lock();
		SqlSession session;
		try {
			session = getSqlSessionFactory().openSession();
		} catch (RuntimeException e) {
			// Same release-on-failure rule as the write path, so a failed open does not leave a
			// read hold that would block writers.
			lock.readLock().unlock();
			throw e;
		}
		return session;
	}

	/**
	 * Must be called on the thread that opened the session, because each read hold is counted per
	 * thread.
	 */
	public static void closeReadSession(SqlSession session) {
		try {
			session.close();
		} finally {
			lock.readLock().unlock();
		}
	}
}
