/*
 * Carries a daemon health flag, name and state pairs for each service, and job totals as public
 * fields.
 */
package com.gardevik.tbq.web.rest.vm;

import java.util.List;

public class ThreadServiceInfoVM {

	public boolean isHealth; // 守护进程是否健康
	public List<ServiceState> serviceState; // 各服务的名称与状态
	public long jobCount; // 作业任务总数
	public long jobSuccessCount; // 作业任务成功数
	public long jobFailCount; // 作业任务失败数

	public static class ServiceState {
		public String name;
		public String state;
	}
}
