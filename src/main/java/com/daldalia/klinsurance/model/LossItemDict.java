package com.daldalia.klinsurance.model;

import java.util.Date;

public class LossItemDict {
	private Integer lossItemDictId;// 主键，服务端分配
	private Integer lossItemDictPid;// 父节点id，0为根
	private String lossItemDictNo;// 编号
	private String name;// 名称
	private String numeraire;// 计量方式 1-6/other
	private String numeraireMsg;// 计量单位
	private String flag;// 1 计算数量 0 不计算
	private String priceUnit;// 价格单位
	private String remark;
	private Date createTime;
	private boolean isSynced;
	private String primaryKey = "lossItemDictId";

	public Integer getLossItemDictId() {
		return lossItemDictId;
	}

	public void setLossItemDictId(Integer lossItemDictId) {
		this.lossItemDictId = lossItemDictId;
	}

	public Integer getLossItemDictPid() {
		return lossItemDictPid;
	}

	public void setLossItemDictPid(Integer lossItemDictPid) {
		this.lossItemDictPid = lossItemDictPid;
	}

	public String getLossItemDictNo() {
		return lossItemDictNo;
	}

	public void setLossItemDictNo(String lossItemDictNo) {
		this.lossItemDictNo = lossItemDictNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumeraire() {
		return numeraire;
	}

	public void setNumeraire(String numeraire) {
		this.numeraire = numeraire;
	}

	public String getNumeraireMsg() {
		return numeraireMsg;
	}

	public void setNumeraireMsg(String numeraireMsg) {
		this.numeraireMsg = numeraireMsg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
}
