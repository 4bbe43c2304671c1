package com.daldalia.klinsurance.model;

import java.util.Date;

public class LocalMessage {
	private String localMessageId;// 主键
	private String type;// 1 地点 2 损失项备注 3 联系人
	private String values1;// 输入内容
	private Date createTime;
	private String primaryKey = "localMessageId";

	public String getLocalMessageId() {
		return localMessageId;
	}

	public void setLocalMessageId(String localMessageId) {
		this.localMessageId = localMessageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValues1() {
		return values1;
	}

	public void setValues1(String values1) {
		this.values1 = values1;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
}
