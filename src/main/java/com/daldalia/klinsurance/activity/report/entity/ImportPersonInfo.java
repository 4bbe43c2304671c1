/*
 * Holds one contact's index letter, name and phone number, plus a mutable checked flag that
 * ImportContactsAdapter toggles; everything else is fixed at construction.
 */
package com.daldalia.klinsurance.activity.report.entity;

/**
 * 手机通讯录中的一个联系人
 */
public class ImportPersonInfo {
	private String letter;// 索引字母
	private String name;
	private String phoneNumber;
	/**
	 * Starts false when the three-argument constructor is used.
	 */
	private boolean isChecked;

	public ImportPersonInfo(String letter, String name, String phoneNumber) {
		this(letter, name, phoneNumber, false);
	}

	public ImportPersonInfo(String letter, String name, String phoneNumber, boolean isChecked) {
		this.letter = letter;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.isChecked = isChecked;
	}

	public String getLetter() {
		return letter;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
