/*
 * Holds one benchmark template's metadata in public fields and renders it as a fastjson object.
 * The full constructor stamps createDate with the current local time and sets lastModifyDate to
 * the same string. The no-argument constructor leaves every field null.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BenchMarkTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ID;

    public String name;

    public String author;

    public String projectVersion;

    public String templatePath;

    public String md5;

    public String createDate;
    
    public String authorEmail;

    public String lastModifyDate;

    public Integer type;

    public BenchMarkTemplate(){

    }

    public BenchMarkTemplate(String ID, String name, String author,String authorEmail,String projectVersion,
                             String templatePath, String md5,Integer type) {
        this.ID=ID;
        this.name = name;
        this.author = author;
        this.authorEmail=authorEmail;
        this.projectVersion=projectVersion;
        this.templatePath=templatePath;
        this.md5=md5;
        // The pattern gives zero-padded 24-hour text, so these date strings sort in time order.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createDate=df.format(new Date().getTime());
        this.lastModifyDate = createDate;
        this.type = type;
    }

    @Override
    public String toString() {
        // name is printed under the label Description and is followed directly by the JSON, with
        // no separator.
        return "ID=" + ID + ",Description=" + name + toJson().toJSONString();
    }

    public JSONObject toJson() {
        JSONObject templateJson = new JSONObject();
        // The ID goes out under the key templateID, and templatePath is never written, so the JSON
        // carries no file path.
        templateJson.put("templateID", ID);
        templateJson.put("name", name);
        templateJson.put("author", author);
        templateJson.put("authorEmail", authorEmail);
        templateJson.put("projectVersion", projectVersion);
        templateJson.put("md5", md5);
        templateJson.put("createDate", createDate);
        templateJson.put("lastModifyDate", lastModifyDate);
        templateJson.put("type", type);
        return templateJson;
    }
}
