/*
 * Holds one log record (level, tag, message and timestamp) as a DBFlow model stored through
 * LogEntryAdapter, and renders it as a single semicolon-separated line.
 */
package com.vallalix.android.m_sense.data.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogEntry extends BaseModel {

    private long id;

    private String level;

    private String tag;

    private String message;

    private Date timestamp;

    /**
     * One static formatter is shared by every instance. The pattern puts milliseconds after the
     * seconds, separated by a colon.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    public LogEntry() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Joins level, tag, message and formatted timestamp in that order with semicolons, inserting
     * each value as it stands.
     */
    @Override
    public String toString() {
        return String.format("%s;%s;%s;%s", getLevel(), getTag(), getMessage(), DATE_FORMAT.format(getTimestamp()));
    }
}
