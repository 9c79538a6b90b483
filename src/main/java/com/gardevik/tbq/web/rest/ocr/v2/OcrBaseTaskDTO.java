/*
 * A plain bean with a getter and setter for each of its nine fields and no checks of its own, so
 * any field may be null when it arrives.
 */
package com.gardevik.tbq.web.rest.ocr.v2;

import java.util.List;

/**
 * An OCR v2 task: the PDF, its company, the pages and how they are read.
 */
public class OcrBaseTaskDTO {
    /**
     * Stored as given; nothing here compares it with the file or computes it.
     */
    private String md5;
    private String filename;
    private String company;
    private String user;
    /**
     * Both a page list and a single pageIndex exist, and nothing here relates them or requires
     * either one. The setter keeps the list it receives rather than a copy of it.
     */
    private List<Integer> pageIndexes;
    private Integer pageIndex;
    /**
     * languages, exportFormat and version are free strings that this class does not parse.
     */
    private String languages;
    private String exportFormat;
    private String version;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public List<Integer> getPageIndexes() {
        return pageIndexes;
    }

    public void setPageIndexes(List<Integer> pageIndexes) {
        this.pageIndexes = pageIndexes;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(String exportFormat) {
        this.exportFormat = exportFormat;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
