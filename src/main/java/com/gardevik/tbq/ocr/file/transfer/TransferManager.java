/*
 * Splits a file into parts of at most 5 MiB, wraps each as a FilePart task that reports to one
 * shared result tracker, and queues them for a pool of ten threads. Upload takes a path, but
 * isFinished must be given the bare file name, since each part reports under File.getName.
 */
package com.gardevik.tbq.ocr.file.transfer;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//大文件数据块上传线程管理类
public class TransferManager {
	
	//线程池
	private ThreadPoolExecutor executor;
	//线程池任务队列
	private final BlockingQueue<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
	//数据块上传事件
	private final FilePartSendEvent events = new FilePartSendEvent();
	//数据块大小：5M
	private final long filePartSize = 5*1024*1024;
	//获得手一个实例
	private static TransferManager g_intance = new TransferManager();
	public static synchronized TransferManager getInstance(){
		return g_intance;
	}
	//线程池帮助类(单例模式)
	private TransferManager(){
		// Parts are offered straight to this queue rather than passed to execute, so a core thread
		// is started here to take them.
		executor = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, this.tasks);
		executor.prestartCoreThread();
	}
	//查看文件是否上传完成
	public boolean isFinished(String file){
		return events.isFinished(file);
	}
	//提交大文件数据块到线程池
	public void upload(JSONObject request,String file){
		List<FilePart> parts = getParts(request,file);
		for(FilePart p : parts){
			tasks.offer(p);
		}
	}
	
	private List<FilePart> getParts(JSONObject request,String file){
		List<FilePart> parts = new ArrayList<FilePart>();
		//磁盘文件信息(只探测)
		File f = new File(file);		
		long size = f.length() ;
		
		if (size > filePartSize){
			//拆分块数计算
			int m = (int) (size/filePartSize);
			int t = m;
			if (size > m*filePartSize) t = m + 1;
			
			//任务添加
			for(int i= 1 ;i<=m;i++ ){
				FilePart p = new FilePart(
						this.events,
						request,
						i,
						t,
						f,
						(i-1)*filePartSize,
						filePartSize);
				parts.add(p);
			}	
			if(t > m)
			{
				FilePart p = new FilePart(
						this.events,
						request,
						t,
						t,
						f,
						m*filePartSize,
						size - m*filePartSize);
				parts.add(p);
			}	
		}else{
			// Files of 5 MiB or less, including a missing file, whose length is 0, become one part
			// numbered 1 of 1.
			FilePart p = new FilePart(
						this.events,
						request,
						1,
						1,
						f,
						0,
						size);
			parts.add(p);
		}
		return parts;
	}
}
