/*
 * Room entity for one received message row. The lookup fields (uid, pid, msgTypeId, templateId,
 * receiveTime and seq) are plain columns, and each is covered by one of the five indexes.
 * TemplateValuesConverter turns values into a single column. Each field is public and also has a
 * plain getter and setter.
 */
package com.rallavex.pawfit.mvp.model.room.record;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.rallavex.pawfit.mvp.model.jsonbean.TemplateValues;
import com.rallavex.pawfit.mvp.model.room.converter.TemplateValuesConverter;

/**
 * A message the user received about one pet (table `message`): its type, its template and the
 * template's values.
 */
@Entity(tableName = "message", indices = {@Index(value = {"uid", "pid"}), @Index(value = {"msgTypeId"}),
        @Index(value = {"uid", "pid", "templateId"}), @Index(value = {"seq"}), @Index(value = {"receiveTime"})})
@TypeConverters({TemplateValuesConverter.class})
public class MessageRecord {

    // A mid left at 0 on a new record makes Room assign the row id on insert.
    @PrimaryKey(autoGenerate = true)
    public long mid;

    public long pid;

    public long uid;

    public long msgTypeId;

    public long receiveTime;

    public long templateId;

    // seq is text, so its index orders rows by string comparison. For example, "10" sorts before
    // "9".
    public String seq;

    // values starts as an empty TemplateValues, so a fresh record can be read without a null
    // check. setValues can still store null.
    public TemplateValues values = new TemplateValues();

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getMsgTypeId() {
        return msgTypeId;
    }

    public void setMsgTypeId(long msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public TemplateValues getValues() {
        return values;
    }

    public void setValues(TemplateValues values) {
        this.values = values;
    }
}
