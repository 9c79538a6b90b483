/*
 * Serves two things to clients: the server version, read once from version.ini in the server
 * directory when the bean is built, and the downloadCom.zip file from the configured resource
 * directory. The version is returned inside a JSON envelope with a status code. The zip is
 * returned as a Spring Resource, or null when it can't be found.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.google.common.base.Objects;

import java.io.File;

import org.ini4j.Config;
import org.ini4j.Ini;
import org.ini4j.Profile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;

@Service
public class ComResourceService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private final String version;

    public ComResourceService() throws Exception {
        String versionFile = ServerConfiguration.getInstance().getServerDir() + File.separator + "version.ini";
        File file = new File(versionFile);
        if(file.exists()){
            Config cfg = new Config();
            // With escape processing off, backslashes in the ini values are read literally.
            cfg.setEscape(false);
            Ini ini = new Ini();
            ini.setConfig(cfg);
            ini.setFile(file);
            ini.load();
            Profile.Section versionSection = ini.get("VersionInfo");
            version = versionSection.get("MajorVersion") + "." + versionSection.get("MinorVersion") + "." + versionSection.get("Rversion") + "." + versionSection.get("buildversion");
        }
        else{
            throw new Exception("version.ini not exist: " + versionFile);
        }
    }

    /**
     * Returns null when the directory is not configured, does not exist, is not a directory, or
     * holds no downloadCom.zip. Exceptions are printed and also lead to null.
     */
    public Resource downLoadComResource(){
        Resource resource = null;
        try{
            String comResourceDir = ServerConfiguration.getInstance().getComResourceDir();
            if(comResourceDir != null) {
                File comResourceDirFile = new File(comResourceDir);
                if (comResourceDirFile.exists() && comResourceDirFile.isDirectory()) {
                    File[] files = comResourceDirFile.listFiles();
                    for (File file : files) {
                        // Exact, case-sensitive name match; the loop stops at the first hit.
                        if (Objects.equal(file.getName(), "downloadCom.zip")) {
                            resource = new UrlResource(file.toURI());
                            break;
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resource;

    }

    /**
     * Builds {"data": {"version": ...}, "statuscode": ecSucc}; data is set to null first, so that
     * key is present even on the other branch.
     */
    public JSONObject getComResourceVersion(){
        JSONObject resultJson = new JSONObject();
        resultJson.put("data", null);

        if(version != null) {
            JSONObject versionJson = new JSONObject();
            versionJson.put("version",version);
            resultJson.put("data", versionJson);
            resultJson.put("statuscode", TBQServiceConsts.ecSucc);
        }
        else{
            resultJson.put("statuscode", 3);
        }
        return resultJson;
    }
}
