/*
 * 手机通讯录（ContactsContract 的联系人提供者）的替身：这里没有真机，也就没有设备上的通讯录。测试或运行以
 * Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY) 注册它；put 放入的联系人
 * 按 app 读取的两种查询作答：Contacts.CONTENT_URI（_id、display_name）与 Phone.CONTENT_URI（按 contact_id=? 给出号码）。
 */
package devicecontacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceContacts extends ContentProvider {
	private static final List<String[]> contacts = new ArrayList<String[]>(); // 每项：姓名，号码...

	/** 放入一个联系人（可以没有号码，也可以有多个） */
	public static void put(String name, String... numbers) {
		String[] one = new String[numbers.length + 1];
		one[0] = name;
		System.arraycopy(numbers, 0, one, 1, numbers.length);
		contacts.add(one);
	}

	public static void clear() {
		contacts.clear();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.equals(Contacts.CONTENT_URI)) {
			MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
			for (int i = 0; i < contacts.size(); i++) {
				c.addRow(new Object[] { i + 1, contacts.get(i)[0] });
			}
			return c;
		}
		if (uri.equals(Phone.CONTENT_URI)) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });
			for (int i = 0; i < contacts.size(); i++) {
				if (args == null || Arrays.asList(args).contains(String.valueOf(i + 1))) {
					for (int n = 1; n < contacts.get(i).length; n++) {
						c.addRow(new Object[] { i + 1, contacts.get(i)[n] });
					}
				}
			}
			return c;
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
