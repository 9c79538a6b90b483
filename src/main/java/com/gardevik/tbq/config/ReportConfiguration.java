/*
 * Holds two string settings that Spring Boot binds from properties under the report prefix, a
 * report type and a directory; the class has only getters and setters.
 */
package com.gardevik.tbq.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("report")
public class ReportConfiguration {
    private String reporttype;

    public String getReporttype() {
        return reporttype;
    }

    public void setReporttype(String reporttype) {
        this.reporttype = reporttype;
    }

    /**
     * report 保存的路径
     */
    private String reportdir;

    public String getReportdir() {
        return reportdir;
    }

    public void setReportdir(String reportdir) {
        this.reportdir = reportdir;
    }
}
