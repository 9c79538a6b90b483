/*
 * Describes one report template file through public fields that callers may also set directly, and
 * renders them as fastjson.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportTemplate implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String ID ;
	public String name;  
	public String author;
	public String projectVersion;
	public String templatePath;
	public String md5;
	public String createDate;
	public String authorEmail;
	public String lastModifyDate;
	public Integer type;
	
	public ReportTemplate(){
		
	}
	
	/**
	 * Stamps createDate from the current clock to the second and copies it into lastModifyDate, so
	 * a fresh template reports equal create and modify times. The no-arg constructor leaves every
	 * field, both dates included, null.
	 */
	public ReportTemplate(String ID,String name, String author,String authorEmail,
			String projectVersion,String templatePath,String md5,Integer type){
		this.ID = ID;
		this.name = name;
		this.author = author;
		this.authorEmail = authorEmail;
		this.projectVersion = projectVersion;
		this.templatePath = templatePath;
		this.md5 =md5;
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.createDate= df.format(new Date().getTime());
		this.lastModifyDate = this.createDate;
		this.type = type;
	}

	@Override
	public String toString() {
		return "ID="+ID+",Description="+name+toJson().toJSONString();
	}

	/**
	 * ID goes out under templateID and templatePath is never written, so the output keys do not
	 * all match the field names.
	 */
	public JSONObject toJson(){
		JSONObject templateJson = new JSONObject();
		templateJson.put("templateID", ID);
		templateJson.put("name", name);
		templateJson.put("author",author);
		templateJson.put("authorEmail",authorEmail);
		templateJson.put("projectVersion",projectVersion);
		templateJson.put("md5",md5);
		templateJson.put("createDate",createDate);
		templateJson.put("lastModifyDate",lastModifyDate);
		templateJson.put("type",type);
		
		return templateJson;
	}
}
