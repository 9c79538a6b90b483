/*
 * Records working-time entries, keeps a running daily total per email and reads totals for a date
 * range. Each method opens its own session and closes it in finally; createWorkingTime writes the
 * log entry and the daily total in one session and commits once.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.sqlite.domain.UserWorkingTime;
import com.gardevik.tbq.sqlite.domain.WorkingTime;
import com.gardevik.tbq.sqlite.domain.WorkingTimeLog;
import com.gardevik.tbq.sqlite.mappers.WorkingTimeLogMapper;
import com.gardevik.tbq.sqlite.mappers.WorkingTimeMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;
import com.google.common.collect.Maps;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

@Service
public class WorkingTimeService {

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; days are kept as
	 * yyyy-MM-dd strings.
	 */
	private static final ThreadLocal<DateFormat> format = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

	public void createWorkingTime(WorkingTimeLog workingTimeLog)
			throws ParseException {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			// A missing time or email aborts with a ParseException at offset 0 before anything is
			// written or committed.
			if (workingTimeLog.getWorkingTime() == null
					|| workingTimeLog.getEmail() == null) {
				throw new ParseException("校验失败", 0);
			}
			String dayTime = format.get().format(new Date());
			workingTimeLog.setCreateTime(format.get().format(new Date()));
			WorkingTimeLogMapper workingTimeLogMapper = sqlSession
					.getMapper(WorkingTimeLogMapper.class);
			workingTimeLogMapper.insert(workingTimeLog);

			WorkingTimeMapper workingTimeMapper = sqlSession
					.getMapper(WorkingTimeMapper.class);

			WorkingTime workingTime = new WorkingTime();
			workingTime.setDayTime(dayTime);
			workingTime.setEmail(workingTimeLog.getEmail());

			// The lookup object carries only email and day, and is replaced by the stored row, or
			// by null when none exists.
			workingTime = workingTimeMapper.findByEmailAndDayTime(workingTime);
			if (workingTime != null) {
				// Adds the new amount to the stored total, so 30 stored plus a 15 entry saves 45.
				workingTime.setTotalWorkingTime(workingTimeLog.getWorkingTime()
						+ workingTime.getTotalWorkingTime());
				workingTimeMapper.update(workingTime);
			} else {
				// The first entry of the day starts the total at its own amount.
				workingTime = new WorkingTime();
				workingTime.setDayTime(dayTime);
				workingTime.setTotalWorkingTime(workingTimeLog.getWorkingTime());
				workingTime.setEmail(workingTimeLog.getEmail());
				workingTimeMapper.insert(workingTime);
			}
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	public List<UserWorkingTime> findAllWithDay(String start, String end)
			throws ParseException {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			// Parsing only validates: a string that does not begin with a yyyy-MM-dd date throws
			// ParseException, and the raw strings, not parsed dates, go to the query.
			format.get().parse(start);
			format.get().parse(end);
			WorkingTimeMapper workingTimeMapper = sqlSession
					.getMapper(WorkingTimeMapper.class);
			// The keys start and end are the parameter names the mapper query receives.
			Map<String, String> pm = Maps.newHashMap();
			pm.put("start", start);
			pm.put("end", end);

			return workingTimeMapper.findAllWithDay(pm);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}
}
