package com.gardevik.tbq.ocr.file.transfer;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.ocr.services.PDFServiceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

//单个文件数据块发送任务
public class FilePart implements Runnable {
	//文件信息
	private File file;
	//块偏移量
	private long off;
	//块大小
	private long len;
	//块序号
	private int partNumber;
	//块总数
	private int partTotal;
	
	//事件通知
	FilePartSendEvent events;
	//合并请求
	private JSONObject request;
	
	
	/**
	 * partNumber is 1-based and partTotal counts the parts of the whole file. off and len select
	 * the byte range this part sends.
	 */
	public FilePart(FilePartSendEvent events,JSONObject request,int partNumber,int partTotal,File file,long off,long len){
		this.events = events;
		this.setRequest(request);
		this.setPartNumber(partNumber);
		this.setPartTotal(partTotal);
		this.file = file;
		this.off = off;
		this.len = len;
	}

	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public long getOffset() {
		return off;
	}
	public void setOffset(long offset) {
		this.off = offset;
	}
	public long getSize() {
		return len;
	}
	public void setSize(long size) {
		this.len = size;
	}
	public int getPartNumber() {
		return partNumber;
	}
	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}
	public int getPartTotal() {
		return partTotal;
	}
	public void setPartTotal(int partTotal) {
		this.partTotal = partTotal;
	}
	public JSONObject getRequest() {
		return request;
	}
	public void setRequest(JSONObject request) {
		this.request = request;
	}
	
	/**
	 * Copies only the bytes from off to off+len into a new temp file and returns a stream over
	 * that copy, so the upload sees just this part. The caller closes the returned stream, which
	 * deletes the copy.
	 */
	public InputStream getInputStream() throws FileNotFoundException, IOException{
		FileInputStream fs = new FileInputStream(this.file);
		File partFile = File.createTempFile("mt", ".a");
		FileOutputStream fo  = new FileOutputStream(partFile);
		try{
			IOUtils.copyLarge(fs, fo, off, len);
		}finally{
			fo.close();	
			fs.close();
		}
		
		FileInputStream in = new FileInputStream(partFile){
			@Override
			public void close() throws IOException {
				super.close();
				partFile.delete();
			}
		};
		return in;
	}

	@Override
	public void run() {
		try{
			JSONObject jsonRes= PDFServiceUtil.upload(ServerConfiguration.getInstance().getOcrUrl(),this); //上传OCR
			// Only statuscode 1 counts as success, and any other value marks the whole file as
			// failed. A missing statuscode throws here and is caught below, which marks the file as
			// failed as well.
			if(jsonRes.getInteger("statuscode").equals(1)){
				events.finished(this.file.getName(), this.partNumber, this.partTotal);
			}else{
				events.error(this.file.getName(), this.partNumber, this.partTotal);
			}	
		}catch(Exception e){
			e.printStackTrace();
			events.error(this.file.getName(), this.partNumber, this.partTotal);
		}
	}
}
