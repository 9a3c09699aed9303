/*
 * Holds one stored BI event as plain get/set fields that match the normal_data table's columns;
 * DbManager fills it when reading rows and reads it when inserting.
 */
package com.valtaren.rekoobisdk.bean;

/**
 * 一条待上传的BI事件
 */
public class NormalDataEntity {
    /**
     * Row id the database assigns on insert; putNormalData ignores it, and after upload it selects
     * exactly which row to delete.
     */
    private long id;
    private String action;
    /** 事件内容 (JSON) */
    private String data;
    private String recordTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
