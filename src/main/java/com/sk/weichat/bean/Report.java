/*
 * Pairs a fixed report id with its text; only the text has a getter, and neither value can change
 * after construction.
 */
package com.sk.weichat.bean;

/**
 * 举报原因
 */
public class Report {
    private int reportId;
    private String reportContent;

    public Report(int reportId, String reportContent) {
        this.reportId = reportId;
        this.reportContent = reportContent;
    }

    public String getReportContent() {
        return reportContent;
    }
}
