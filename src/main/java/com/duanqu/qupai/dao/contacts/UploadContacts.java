package com.duanqu.qupai.dao.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.UpLoadPhoneBook;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.utils.AppGlobalSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the phone book. prepareContacts reads the numbers of the phone and compares them with
 * those the server already has (the contacts table); syncContacts sends the new and the removed
 * numbers and, once the server took them, writes the table to match.
 */
public class UploadContacts {

    private static final String TAG = "UploadContacts";

    public interface OnContactsPrepared {
        /**
         * One of the states of SyncContacts.
         */
        void onContactsPrepared(int state);
    }

    public interface OnUploadCompleted {
        void onUploadCompleted(boolean success);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancel;
    private long uid;

    private List<Contact> added = new ArrayList<Contact>();
    private List<Contact> removed = new ArrayList<Contact>();

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void registerContentObserver(Context context, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
    }

    public void unregisterContentObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Reads the phone book off the main thread and tells the outcome on it: PERMISSION_DENIED,
     * NO_PEOPLE, NO_NEED_UPLOAD, or CONTACTS_UNLOCK when there is something to send. With isTotal,
     * or for another user than the last upload's, every number counts as new.
     */
    public void prepareContacts(final Context context, final OnContactsPrepared listener, final boolean isTotal) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int state = prepare(app, isTotal);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !cancel) {
                            listener.onContactsPrepared(state);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private int prepare(Context context, boolean isTotal) {
        Map<String, Contact> phone;
        try {
            phone = readPhoneBook(context);
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read contacts", e);
            return SyncContacts.PERMISSION_DENIED;
        }
        if (phone == null) {
            return SyncContacts.PERMISSION_DENIED;
        }
        if (phone.isEmpty()) {
            return SyncContacts.NO_PEOPLE;
        }
        AppGlobalSetting setting = new AppGlobalSetting(context);
        boolean otherUser = setting.getLongGlobalItem("contacts_upload_uid", -1L) != uid;
        DBHelper<Contact> db = new DBHelper<Contact>(context);
        List<Contact> stored = (isTotal || otherUser) ? new ArrayList<Contact>()
                : db.query(Contact.class, null, (Map<String, Object>) null, null, null, null, null, null, false);
        if (stored == null) {
            stored = new ArrayList<Contact>();
        }
        Map<String, Contact> known = new LinkedHashMap<String, Contact>();
        for (Contact c : stored) {
            known.put(c.getId(), c);
        }
        List<Contact> add = new ArrayList<Contact>();
        for (Contact c : phone.values()) {
            if (!known.containsKey(c.getId())) {
                add.add(c);
            }
        }
        List<Contact> remove = new ArrayList<Contact>();
        for (Contact c : known.values()) {
            if (!phone.containsKey(c.getId())) {
                remove.add(c);
            }
        }
        added = add;
        removed = remove;
        if (add.isEmpty() && remove.isEmpty()) {
            return SyncContacts.NO_NEED_UPLOAD;
        }
        return SyncContacts.CONTACTS_UNLOCK;
    }

    /**
     * Number to contact; null when the phone book can't be read.
     */
    private static Map<String, Contact> readPhoneBook(Context context) {
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (c == null) {
            return null;
        }
        Map<String, Contact> result = new LinkedHashMap<String, Contact>();
        try {
            while (c.moveToNext()) {
                String name = c.getString(0);
                String number = c.getString(1);
                if (number == null) {
                    continue;
                }
                number = number.replaceAll("[^0-9+]", "");
                if (number.length() > 0) {
                    result.put(number, new Contact(name, number));
                }
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Sends what prepareContacts found: phoneBooks, a JSON array of {name, phone}, and
     * delPhoneBooks, a JSON array of numbers. Tells the outcome on the main thread, unless
     * cancelled meanwhile.
     */
    public void syncContacts(final Context context, TokenClient client, final OnUploadCompleted listener) {
        final List<Contact> add = added;
        final List<Contact> remove = removed;
        JSONArray books = new JSONArray();
        for (Contact c : add) {
            JSONObject o = new JSONObject();
            o.put("name", c.getName());
            o.put("phone", c.getNumber());
            books.add(o);
        }
        JSONArray dels = new JSONArray();
        for (Contact c : remove) {
            dels.add(c.getNumber());
        }
        List<Object> args = new ArrayList<Object>();
        args.add(JSON.toJSONString(books));
        args.add(JSON.toJSONString(dels));

        final Context app = context.getApplicationContext();
        UpLoadPhoneBook loader = new UpLoadPhoneBook(client);
        loader.init(new LoadListenner() {
            private boolean told;

            @Override
            public void onLoadEnd(Object result, int pageId, DataLoader.LoadType loadType) {
                if (cancel || told) {
                    return;
                }
                told = true;
                final Context ctx = app;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBHelper<Contact> db = new DBHelper<Contact>(ctx);
                        db.batchUpdateAndInsertOrDelete(Contact.class, remove, DBHelper.BATCH_DELETE);
                        Boolean ok = db.batchUpdateAndInsertOrDelete(Contact.class, add, DBHelper.BATCH_INSERT_OR_UPDATE);
                        new AppGlobalSetting(ctx).saveGlobalConfigItem("contacts_upload_uid", uid);
                        tell(listener, ok != null && ok);
                    }
                }, TAG).start();
            }

            @Override
            public void onLoadError(int errorCode, Object result, DataLoader.LoadType loadType) {
                if (cancel || told) {
                    return;
                }
                told = true;
                tell(listener, false);
            }
        }, null, args);
        loader.loadData(DataLoader.LoadType.RELOAD);
    }

    private void tell(final OnUploadCompleted listener, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !cancel) {
                    listener.onUploadCompleted(success);
                }
            }
        });
    }
}
