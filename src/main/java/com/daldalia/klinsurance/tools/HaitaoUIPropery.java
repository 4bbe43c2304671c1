/*
 * Serializable holder for a selectable item: an arbitrary key object paired with its display
 * string, a checked flag, a not-editable flag, a foreign-key string, and five int plus five String
 * spare slots. The constructors fill the key and text, optionally with the two flags, and leave
 * the rest at Java defaults (0, false, null) for the accessors to set.
 */
package com.daldalia.klinsurance.tools;

import java.io.Serializable;

public class HaitaoUIPropery implements Serializable {

	/**
	 * A fixed version id keeps earlier serialized instances readable while the fields stay
	 * compatible, instead of relying on a computed id.
	 */
	private static final long serialVersionUID = 1L;
	private String keyValue;
	/**
	 * Typed Object, so serializing this holder succeeds only when the stored key is itself
	 * serializable.
	 */
	private Object key;
	/**
	 * Its accessors are isChecked and setChecked, following bean naming for booleans.
	 */
	private boolean isChecked;
	/**
	 * True marks the item as not editable; the same double negative carries through isNotCanEdit
	 * and setNotCanEdit.
	 */
	private boolean isNotCanEdit;
	private String foreignKey;
	
	/**
	 * Spare slots with no behavior attached; their meaning is set by whoever fills them.
	 */
	private int redundancy1;
	private int redundancy2;
	private int redundancy3;
	private int redundancy4;
	private int redundancy5;
	private String redundancyStr1;
	private String redundancyStr2;
	private String redundancyStr3;
	private String redundancyStr4;
	private String redundancyStr5;
	
	public int getRedundancy1() {
		return redundancy1;
	}

	public void setRedundancy1(int redundancy1) {
		this.redundancy1 = redundancy1;
	}

	public int getRedundancy2() {
		return redundancy2;
	}

	public void setRedundancy2(int redundancy2) {
		this.redundancy2 = redundancy2;
	}

	public int getRedundancy3() {
		return redundancy3;
	}

	public void setRedundancy3(int redundancy3) {
		this.redundancy3 = redundancy3;
	}

	public int getRedundancy4() {
		return redundancy4;
	}

	public void setRedundancy4(int redundancy4) {
		this.redundancy4 = redundancy4;
	}

	public int getRedundancy5() {
		return redundancy5;
	}

	public void setRedundancy5(int redundancy5) {
		this.redundancy5 = redundancy5;
	}

	public String getRedundancyStr1() {
		return redundancyStr1;
	}

	public void setRedundancyStr1(String redundancyStr1) {
		this.redundancyStr1 = redundancyStr1;
	}

	public String getRedundancyStr2() {
		return redundancyStr2;
	}

	public void setRedundancyStr2(String redundancyStr2) {
		this.redundancyStr2 = redundancyStr2;
	}

	public String getRedundancyStr3() {
		return redundancyStr3;
	}

	public void setRedundancyStr3(String redundancyStr3) {
		this.redundancyStr3 = redundancyStr3;
	}

	public String getRedundancyStr4() {
		return redundancyStr4;
	}

	public void setRedundancyStr4(String redundancyStr4) {
		this.redundancyStr4 = redundancyStr4;
	}

	public String getRedundancyStr5() {
		return redundancyStr5;
	}

	public void setRedundancyStr5(String redundancyStr5) {
		this.redundancyStr5 = redundancyStr5;
	}

	public String getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}

	/**
	 * Leaves every field at its Java default.
	 */
	public HaitaoUIPropery(){
		
	}
	
	public HaitaoUIPropery(Object key, String keyValue) {
		this.key = key;
		this.keyValue = keyValue;
	}

	public HaitaoUIPropery(Object key, String keyValue, boolean isChecked) {
		this.key = key;
		this.keyValue = keyValue;
		this.isChecked = isChecked;
	}
	
	public HaitaoUIPropery(Object key, String keyValue, boolean isChecked,boolean isNotCanEdit) {
		this.key = key;
		this.keyValue = keyValue;
		this.isChecked = isChecked;
		this.isNotCanEdit = isNotCanEdit;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public boolean isNotCanEdit() {
		return isNotCanEdit;
	}

	public void setNotCanEdit(boolean isNotCanEdit) {
		this.isNotCanEdit = isNotCanEdit;
	}
}
