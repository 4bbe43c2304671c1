/*
 * Shows the device's contacts that have a phone number in a checkable, letter-indexed list, and
 * returns the chosen ones to the caller as a JSON string. onCreate builds the views and an adapter
 * over mList, shows a loading dialog, then calls testReadAllContacts. That method runs getList on
 * a worker thread to fill a separate list, and a callback posted to the main thread moves those
 * rows into mList. The check-all box rewrites every row's flag. The import button packs the
 * checked rows into a JSON array and finishes with result code 2.
 */
package com.daldalia.klinsurance.activity.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.adapter.ImportContactsAdapter;
import com.daldalia.klinsurance.activity.report.entity.ImportPersonInfo;
import com.daldalia.klinsurance.activity.report.util.GetFirst;
import com.daldalia.klinsurance.activity.report.util.SideBar;
import com.daldalia.klinsurance.ui.UILoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ImportContactsActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ImageView btnBack;
    private ImageView btnRecord;
    private Button btnSearch;
    private Button btnImport;

    private ListView mListView;
    private CheckBox checkAllBox;

    /**
     * The adapter is built on this same list object, so rows are only added to it or replaced in
     * it and then announced with notifyDataSetChanged; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<ImportPersonInfo> mList;
    private ImportContactsAdapter mAdapter;
    private SideBar indexBar;
    private TextView slidShowTv;
    /**
     * Comma-joined numbers already listed, newest first, each followed by a comma; getList uses it
     * to skip repeated numbers.
     */
    private String phoneList = "";
    private UILoadingDialog progDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);

        initView();
        initAdapter();
        // The dialog is created once and reused; the read callback dismisses it.
        if (progDlg == null) {
            progDlg = new UILoadingDialog(this, "正在加载,请稍后");
        }
        progDlg.show();
        // Must run after initAdapter, since the callback appends to mList and notifies mAdapter,
        // which initAdapter creates.
        testReadAllContacts();

    }

    private void initAdapter() {
        mList = new ArrayList<>();
        mAdapter = new ImportContactsAdapter(mList, this);
        mListView.setAdapter(mAdapter);
        indexBar.setListView(mListView, mAdapter, slidShowTv);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        checkAllBox = (CheckBox) findViewById(R.id.checkAll);
        checkAllBox.setOnCheckedChangeListener(this);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnRecord = (ImageView) findViewById(R.id.recordImg);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnImport = (Button) findViewById(R.id.btnImport);
        btnImport.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        slidShowTv = (TextView) findViewById(R.id.slidShowTv);
        // Raised above the list so it is drawn on top, and hidden until shown.
        slidShowTv.bringToFront();
        slidShowTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnImport:
                // Copies each checked row through the three-argument constructor, which takes only
                // letter, name and number.
                List<ImportPersonInfo> returnList = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getIsChecked()) {
                        returnList.add(new ImportPersonInfo(mList.get(i).getLetter(), mList.get(i)
                                .getName(), mList.get(i).getPhoneNumber()));
                    }
                }

                // Each selected contact becomes an object with keys name, letter and phoneNumber,
                // for example [{"name":"Li","letter":"L","phoneNumber":"13800001111"}]; with
                // nothing checked the string "[]" is still returned.
                JsonArray arr = new JsonArray();
                for (int i = 0; i < returnList.size(); i++) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("name", returnList.get(i).getName());
                    jsonObject.addProperty("letter", returnList.get(i).getLetter());
                    jsonObject.addProperty("phoneNumber", returnList.get(i).getPhoneNumber());
                    arr.add(jsonObject);
                }
                Intent intent = new Intent();
                intent.putExtra("data", arr.toString());
                // The result code is 2, not RESULT_OK, so the caller must test for 2.
                setResult(2, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every row is replaced with a copy carrying the new flag, so unchecking the box also
        // clears rows that were checked one by one.
        for (int i = 0; i < mList.size(); i++) {
            mList.set(i,
                    new ImportPersonInfo(mList.get(i).getLetter(), mList.get(i).getName(), mList
                            .get(i).getPhoneNumber(), isChecked));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 读取联系人
     */

    public void testReadAllContacts() {
        // Bound to the main looper, so the posted callback runs on the UI thread and may touch the
        // views and the adapter.
        Handler handler = new Handler(getMainLooper());
        // The worker reads into its own list; the callback hands it to the adapter's list.
        List<ImportPersonInfo> read = new ArrayList<>();
        // 回调
        Runnable callBack = new Runnable() {
            @Override
            @SuppressLint("ShowToast")
            public void run() {
                try {
                    if (progDlg != null) {
                        progDlg.dismiss();
                    }
                    // Rows are appended and mList is never cleared here, so each call of this
                    // method adds its rows on top of any already listed.
                    mList.addAll(read);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // 查询总结果及资料更新
        Thread thread = new Thread() {
            // 重写run方法实现查询
            @Override
            public void run() {
                try {
                    // read is filled on this worker thread; the adapter's list gets its rows only in
                    // the callback, on the main thread, after the thread finishes.
                    getList(read);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted whether or not getList threw, so the dialog is always dismissed and any
                // rows read before a failure are still shown.
                handler.post(callBack);
            }
        };
        thread.start();
    }

    /**
     * For each contact, reads its phone rows and keeps the last number, adding it to the given
     * list. Contacts with no number, or with a number already seen, are skipped.
     */
    public void getList(List<ImportPersonInfo> mList) {
        // Reset on each call, so duplicates are only detected within one read.
        phoneList = "";
        ContentResolver cr = getBaseContext().getContentResolver();// 获取内容提供者
        // 查询联系人的数据库
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int contactIdIndex = 0;
        int nameIndex = 0;
        // The column indexes are looked up only when there are rows; with none the loop below does
        // not run.
        if (cursor.getCount() > 0) {
            // 通过游标取出联系人id对应的列是第几列
            contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // 取出联系人名字对应的列是哪一列
            nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        }
        while (cursor.moveToNext()) {
            // 取出当前的联系人id
            String contactId = cursor.getString(contactIdIndex);
            // 通过第几列去除 联系人姓名, 可以直接拿到联系人的姓名
            String name = cursor.getString(nameIndex);
            String phoneNumber = null;

            // The contact id is passed as a bound argument to the "=?" selection, not joined into
            // the text.
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            // 获取列
            int phoneIndex = 0;
            if (phones.getCount() > 0) {
                // 通过第几列去除 电话号码
                phoneIndex = phones
                        .getColumnIndex((ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            // 取该联系人的最后一个电话号码
            while (phones.moveToNext()) {
                phoneNumber =  phones.getString(phoneIndex);
            }
            phones.close();
            // getSpells turns the name into the string that picks the index letter below.
            GetFirst getFirst = new GetFirst();
            String spell = getFirst.getSpells(name);

            // The duplicate test looks for the whole number between commas in the comma-joined
            // string, so with phoneList "13800001111,", a later "0000111" is still listed.
            if (phoneNumber != null && !("," + phoneList).contains("," + phoneNumber + ",")) {
                // The new number goes in front with a trailing comma; from "" and then 13800001111
                // and 13900002222 this gives "13900002222,13800001111,".
                phoneList = phoneNumber + "," + phoneList;
                // The result picks the upper-case index letter: "m" or "M" files under "M", and a
                // value no branch matches, such as "1", files under "#".
                if (spell.equals("a")) {
                    mList.add(new ImportPersonInfo("A", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("b")) {
                    mList.add(new ImportPersonInfo("B", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("c")) {
                    mList.add(new ImportPersonInfo("C", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("d")) {
                    mList.add(new ImportPersonInfo("D", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("e")) {
                    mList.add(new ImportPersonInfo("E", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("f")) {
                    mList.add(new ImportPersonInfo("F", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("g")) {
                    mList.add(new ImportPersonInfo("G", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("h")) {
                    mList.add(new ImportPersonInfo("H", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("i")) {
                    mList.add(new ImportPersonInfo("I", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("j")) {
                    mList.add(new ImportPersonInfo("J", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("k")) {
                    mList.add(new ImportPersonInfo("K", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("l")) {
                    mList.add(new ImportPersonInfo("L", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("m")) {
                    mList.add(new ImportPersonInfo("M", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("n")) {
                    mList.add(new ImportPersonInfo("N", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("o")) {
                    mList.add(new ImportPersonInfo("O", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("p")) {
                    mList.add(new ImportPersonInfo("P", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("q")) {
                    mList.add(new ImportPersonInfo("Q", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("r")) {
                    mList.add(new ImportPersonInfo("R", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("s")) {
                    mList.add(new ImportPersonInfo("S", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("t")) {
                    mList.add(new ImportPersonInfo("T", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("u")) {
                    mList.add(new ImportPersonInfo("U", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("v")) {
                    mList.add(new ImportPersonInfo("V", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("w")) {
                    mList.add(new ImportPersonInfo("W", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("x")) {
                    mList.add(new ImportPersonInfo("X", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("y")) {
                    mList.add(new ImportPersonInfo("Y", name, phoneNumber, false));
                } else if (spell.equalsIgnoreCase("z")) {
                    mList.add(new ImportPersonInfo("Z", name, phoneNumber, false));
                } else {
                    mList.add(new ImportPersonInfo("#", name, phoneNumber, false));
                }
            }

        }
        // Phone cursors are closed per contact inside the loop; this closes the outer contacts
        // cursor once every contact is read.
        cursor.close();

    }

}
