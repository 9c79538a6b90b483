/*
 * Watches whether the license can reach its server and tracks how long it has been offline.
 * startup() starts the heartbeat listener, stores the admin name and, when noValidateAccount() is
 * true, schedules CheckDogTask every four hours. Each check either starts offline tracking, with a
 * five-minute timer that repeats the check, and sets overSevenDays after seven days, or clears
 * that state and stops the timer once the connection is back. Four-hour checks that find the
 * license online also refresh the license cache and sync users.
 */
package com.gardevik.tbq.core.keepactive;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.session.SLKeepActiveFactory;
import com.gardevik.tbq.license.TBQLicense;
import com.gardevik.tbq.license.TBQLicenseFactory;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查加密锁的连接状态：
 * 离线时记录断网时间并启动定时检查，离线超过7天则置 overSevenDays；
 * 连接正常时同步授权缓存中的用户信息。
 */
public abstract class TBQKeepActiveFactory {
	public static boolean licenseOutTime = true;
	public static boolean sevenUndisconnectStart = false;//离线计时已开始标志
	public static boolean overSevenDays = false;   //是否已离线超过7天
	public static long sevenUndisconnectStartTime;//离线开始时的中心时间
	public static boolean userLicenseExpired;
	private static String admin;

	/**
	 * 604,800,000 ms, which still fits in an int; four hours is 14,400,000 ms and five minutes
	 * 300,000 ms.
	 */
	protected static final int servendays = 1000 * 60 * 60 * 24 * 7;
	protected static final int checklisenceTime = 1000 * 60 * 60 * 4;// 4 hours
	protected static final int SEVENDAY_CHECK_TIME = 1000 * 60 * 5; // 5 minutes
	Timer dogtimer = new Timer();
	private static TBQKeepActiveFactory instance = null;
	private long passtime;
	private Timer sevenDayTimer = null; // 离线期间定时检查连接的定时器
	public static synchronized TBQKeepActiveFactory getInstance() throws Exception{
		if (instance == null) {
			// The concrete instance is an SLKeepActiveFactory, and a first connection check runs
			// as soon as it is created.
			instance = new SLKeepActiveFactory();
			instance.checkDogsUnconnect();
		}
		return instance;
	}
	public static synchronized void startup(String admin,String brokerUrl) throws Exception {
		TBQHeartBeats.startup(brokerUrl);
		TBQKeepActiveFactory.admin=admin;
		getInstance().heartbeatInit();
	}
	public static synchronized void shutdown() throws Exception {
		getInstance().dogtimer.cancel();
		TBQHeartBeats.shutdown();
	}
	public synchronized void heartbeatInit(){
		try {
			if(ServerConfiguration.getInstance().noValidateAccount()==true){
				// The first run is four hours after startup, then every four hours.
				dogtimer.schedule(new CheckDogTask(),checklisenceTime,checklisenceTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class CheckDogTask extends TimerTask {
		@Override
		public void run() {
			try {
				checkDogsUnconnect();
				// This flag is read after checkDogsUnconnect() has updated it, so the cache
				// refresh and user update run only when the license is online.
				if(sevenUndisconnectStart==false){
					TBQLicense license = TBQLicenseFactory.getInstance();
					//更新数据库
					license.updateCache();
					Map<String,JSONObject> cacheAccounts = license.getCacheAccount();
					UserService  us = new UserService();
					us.updateUsers(cacheAccounts, admin);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected abstract void checkDisconnectUsers() throws Exception;
	/**
	 * Synchronized because both the four-hour timer and the five-minute timer call it, on two
	 * separate threads that share passtime and the static flags.
	 */
	public synchronized void checkDogsUnconnect() throws Exception{
		TBQLicense license = TBQLicenseFactory.getInstance();
		if(license.checkConnect()==false){ //离线
			if(sevenUndisconnectStart==false){
				sevenUndisconnectStart=true;
				passtime = license.getNetBorkenTime();
				// A nonzero broken time already held by the license is kept, so the seven-day
				// count continues from it instead of restarting; 0 means none was recorded.
				if(passtime==0){
					passtime = System.currentTimeMillis();
					license.setNetBorkenTime(passtime);
				}
				sevenUndisconnectStartTime = license.getServertime();

				try {
					//要是第一次离线，则启动定时器

					if(sevenDayTimer == null){
						sevenDayTimer = new Timer();
					}
					// Scheduled only on the first offline check, which sevenUndisconnectStart
					// guards, so one repeating task runs per offline period.
					sevenDayTimer.schedule(new SevenDaysOut(),SEVENDAY_CHECK_TIME,SEVENDAY_CHECK_TIME);
				} catch (Exception e) { e.printStackTrace();}
			}
			// passtime keeps the offline start across later checks in the same period, so this
			// compares the total time offline.
			if((System.currentTimeMillis()-passtime)>servendays){ //七天后
				overSevenDays=true;
			}
		}else{
			//连接恢复，清除离线状态并关闭离线检查定时器
			sevenUndisconnectStart = false;
			overSevenDays = false;
			sevenUndisconnectStartTime = 0;
			if(sevenDayTimer!=null) {
				sevenDayTimer.cancel();
				// A cancelled Timer cannot be scheduled again, so it is dropped and a new one is
				// made on the next disconnect.
				sevenDayTimer = null;
			}
			passtime=0;
			license.setNetBorkenTime(passtime);
		}
	}
	//离线期间定时检查连接状态
	class SevenDaysOut extends TimerTask {
		@Override
		public void run() {
			try {
				checkDogsUnconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
