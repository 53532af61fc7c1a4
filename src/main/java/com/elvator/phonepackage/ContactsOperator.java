/*
 * Declares the card-contact operations each implementation provides. Callers can delete, update
 * and insert card entries, identified by name, number and slot, and can check whether card
 * contacts are reachable. Implementations also supply the query columns and the slot parsing used
 * when reading contact cursors.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public interface ContactsOperator {
	// 删除sim卡联系人
	public int deleteContact(Context context, String name, String number, int slot, int indexInSlot);

	// 更新sim卡联系人
	// 		返回更新的联系人数
	public int updateContact(Context context, String newName, String newNumber, String oldName, String oldNumber, int slot, int indexInSlot);

	// 获取Cursor对应联系人所在的卡
	public int getCursorSlot(Cursor cursor);

	// 插入联系人到sim卡中
	//		返回插入结果的URI
	public Uri insertContact(Context context,String name, String number, String account, String accountName, int slot);
	
	// 判断sim卡联系人是否可用
	public boolean hasSimContacts(Context context);
	
	/**
	 * The implementations return a fixed column list that includes account_type, the column their
	 * parseSlotFromCursor reads.
	 */
	public String[] getProjection();

	// cursor所对应联系人所在的卡槽
	public int parseSlotFromCursor(Cursor cursor);

}
