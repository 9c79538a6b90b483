/*
 * Collects per-part results from upload tasks and answers whether a file is done, keyed by file
 * name. A file gets its state on the first report for any of its parts; finished marks that part
 * number in a BitSet, error sets a flag. A file counts as finished once any part fails or once the
 * distinct marked numbers reach the total from that first report.
 */
package com.gardevik.tbq.ocr.file.transfer;

import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//文件传输事件更新
public class FilePartSendEvent {

	//文件传输进度状态
	class FileState{
		public FileState(int number,int total,boolean error){
			this.error = error;
			this.total = total;
			if(!error) parts.set(number, true);
		}
		
		public boolean isFinished(){	
			// A repeated report for one part sets the same bit, so the count never exceeds the
			// distinct parts reported.
			if(error || parts.cardinality() == total) return true;
			else return false;
		}
		
		public void number(int number){
			if(!error) parts.set(number, true);
		}
		
		private BitSet parts = new BitSet();
		private long total;
		private boolean error;
 	}

	//多线程存放文件传输状态
	private final Map<String,FileState> states = new ConcurrentHashMap<String,FileState>();
	
	//事件更新1 文件块（完成）
	public synchronized void finished(String file,int number,int total){
		if (!states.containsKey(file)){
			states.put(file,new FileState(number,total,false));
		}else{
			states.get(file).number(number);
		}
	}
	
	//事件更新:(异常)
	public synchronized void error(String file,int number,int total){
		if (!states.containsKey(file)){
			states.put(file,new FileState(number,total,true));
		}else{
			states.get(file).error = true;
		}
	}
	
	//检查文件是否传输完毕
	public synchronized boolean isFinished(String file){
		if(!states.containsKey(file)) return false;
		return states.get(file).isFinished();
	}
	

	/**
	 * With total 2, reporting parts 0 and 1 prints true.
	 */
	public static void tmain(String[] args) {
		FilePartSendEvent e = new FilePartSendEvent();
		e.finished("a", 0, 2);
		e.finished("a", 1, 2);
		boolean b = e.isFinished("a");
		System.out.println(b);
	}
}
