/*
 * Records one cloud file transfer as public fields with plain getters and setters. No method
 * computes progress or checks state, so the chunk position, byte counts and status are whatever a
 * caller last set. It has no Gson annotations or serialization interface, so any JSON mapping of
 * it uses the field names exactly as written.
 */
package com.eldanix.base.bean;

public class QDCloudFileTrans {

    public String rootId;
    public String folderId;
    public String filePath;
    public String createId;
    public String createName;

    /**
     * chunk and total are ints that are set independently, and nothing here keeps chunk within
     * total.
     */
    public int chunk;
    public int total;

    public String name;

    /**
     * status, info and md5 are free values: the class declares no constants for status and never
     * compares md5 against anything.
     */
    public int status;
    public String info;
    public String md5;

    /**
     * These are longs, so counts above 2147483647 (Integer.MAX_VALUE) fit. Both start at 0, so a
     * progress ratio of readLength / size needs a zero check on size before dividing.
     */
    public long size;
    public long readLength;

    public long createTime;
    /**
     * No constants for direction are declared here, so callers set its values.
     */
    public int direction;

    public int getChunk() {
        return chunk;
    }

    public String getCreateId() {
        return createId;
    }

    public String getCreateName() {
        return createName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDirection() {
        return direction;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getInfo() {
        return info;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public long getReadLength() {
        return readLength;
    }

    public String getRootId() {
        return rootId;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
