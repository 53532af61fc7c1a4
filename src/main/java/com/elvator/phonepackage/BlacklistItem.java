/*
 * Holds one blocked number with its contact name, remark and block type, and fills the getItem,
 * getDescription and getSpeakString overrides from those fields. The remark serves as the label:
 * the full constructor copies the name into an empty remark, and getDescription falls back to the
 * name when the remark is null.
 */
package com.elvator.phonepackage;

import android.text.TextUtils;

import com.elvator.common.ActionListItem;

/**
 * 黑名单实体类
 */
public class BlacklistItem extends ActionListItem {
    private long id;
    private String name;

    private String number;

    private String remark;

    private int type;

    public BlacklistItem() {
        super();
    }

    /**
     * If a name is given but the remark is null or empty, the remark takes the name, so rows
     * stored without a remark still get a label.
     */
    public BlacklistItem(long id, String name,String number,String remark,int type) {
        super();
        this.id = id;
        this.name = name;

        this.number = number;
        this.remark = remark;
        this.type = type;
        if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(remark)) {
            this.remark = name;
        }
    }

    public int getType() {
    	return type;
    }

    public void setType(int value) {
    	type = value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
    	return remark;
    }

    /**
     * Type 0 maps to TELEPHONE and 1 to MESSAGE. Any other value, including 2, maps to ALL.
     * BlacklistManager.getBlockModeLabel uses the same mapping.
     */
    public BlacklistManager.BlockMode getBlockMode() {
    	switch (type) {
    	case 0:
    		return BlacklistManager.BlockMode.TELEPHONE;
    	case 1:
    		return BlacklistManager.BlockMode.MESSAGE;
    	default:
    		return BlacklistManager.BlockMode.ALL;
    	}
    }

    @Override
    protected String getDescription() {
    	// Never returns null: when both are null it returns an empty string. An empty but non-null
    	// remark is returned as is and does not fall back to the name.
    	if (remark == null && name == null) {
    		return "";
    	} else if (remark == null && name != null) {
    		return name;
    	} else {
    		return remark;
    	}
    }

    public long getId() {
        return id;
    }

    @Override
    protected String getItem() {
    	return number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * For number 12345 with remark Shop this gives "12345,Shop". With no name or remark it gives
     * "12345,".
     */
    @Override
    protected String getSpeakString() {
    	return number + "," + getDescription();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;

    }

    @Override
    public String toString() {
        return "BlacklistContacts [id=" + id + ", name=" + name + ", number=" + number + ", remark=" + remark + "]";
    }

}
