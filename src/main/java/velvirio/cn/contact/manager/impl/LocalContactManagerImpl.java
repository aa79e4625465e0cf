/*
 * Mirrors the device address book into two in-memory maps, one keyed by contact id and one by
 * phone number, and rebuilds both from scratch on each loadLocalData by querying the Contacts
 * provider's phone rows. initDataObserver registers a ContentObserver whose callback runs on a
 * dedicated HandlerThread and reloads everything there, away from the caller's thread. recycle
 * unregisters the observer, stops the thread and clears the maps. Each load or clear broadcasts an
 * intent carrying ContactEventArgs(TYPE_LOCAL_CONTACT) so listeners can refresh, and the lookup
 * methods read the maps under their locks.
 */
package velvirio.cn.contact.manager.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.manager.IBaseContactServer;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.sc_base.log.SCLog;

/**
 * 本地通讯录管理器
 *
 */

@SuppressWarnings("ResultOfMethodCallIgnored")
public class LocalContactManagerImpl implements IBaseContactServer<LocalContact> {
    private static final String TAG = LocalContactManagerImpl.class.getName();
    /**
     * URI watched by the observer; it is registered with descendants, so changes beneath it also
     * trigger a reload.
     */
    private static final String URI_MEETINGS = "content://com.android.contacts/contacts";
    /**
     * The int key comes from casting the provider's long CONTACT_ID.
     */
    private final Map<Integer, LocalContact> localContactMap = new HashMap<>();
    /**
     * When several contacts share a number, the number maps to whichever contact was put last.
     */
    private final Map<String, LocalContact> telContactMap = new HashMap<>();
    private Context context;
    //加载数据的线程
    private HandlerThread handleLoadDataThread;
    //观察对象
    private ContentObserver contentObserver;

    public LocalContactManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadRemoteData() {

    }

    @Override
    public void loadRemoteChangeByTime(String time) {

    }

    @Override
    public void loadSingleRemoteData(int id) {
    }

    @Override
    public void clearSingleRemoteData(String id) {
    }

    @Override
    public void loadLocalData() {
        // Both maps are emptied first, so lookups return nothing until the rebuild below finishes.
        Log.e(TAG, "loadLocalData");
        synchronized (localContactMap) {
            localContactMap.clear();
        }
        synchronized (telContactMap) {
            telContactMap.clear();
        }

        ContentResolver cr = context.getContentResolver();
        // Scratch map that groups phone rows by contact; the provider returns one row per number,
        // so a contact with two numbers appears twice.
        Map<Long, LocalContact> contactMap = new HashMap<>();

        Cursor cursor = null;
        try {
            // Only these four columns are read, and rows come back ordered by the primary sort
            // key.
            String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
            };
            //查询所有的联系人
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                              ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String sortKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));

                    // A repeat row for a known contact appends its number and adopts its name when
                    // that name is non-null and different.
                    if (contactMap.containsKey(id)) {
                        LocalContact contact = contactMap.get(id);
                        contact.addPhoneNumber(number);
                        if (!contact.getName().equals(name) && name != null) {
                            contact.setName(name);
                        }
                    } else {
                        List<String> numberList = new ArrayList<>();
                        numberList.add(number);
                        // A null name becomes "" so that later comparisons on the name never see
                        // null.
                        if (name == null) {
                            name = "";
                        }
                        LocalContact contact = new LocalContact((int) id, name, numberList, sortKey);
                        // A nameless contact is named after its first phone number; a contact with
                        // no display name and number "12345" gets the name "12345".
                        if (TextUtils.isEmpty(contact.getName())) {
                            contact.setName(contact.getFirstPhone(), true);
                        }
                        contactMap.put(id, contact);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any query or column error is logged, and contacts collected before the error are
            // still published below.
            SCLog.e(TAG, e.toString());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        synchronized (localContactMap) {
            for (LocalContact localContact : contactMap.values()) {
                // Contacts that have neither a name nor any numbers are left out of both maps.
                if (TextUtils.isEmpty(localContact.getName()) && localContact.getPhone().size() == 0) {
                    continue;
                }
                localContactMap.put(localContact.getId(), localContact);
            }
        }
        synchronized (telContactMap) {
            for (LocalContact contact : contactMap.values()) {
                if (TextUtils.isEmpty(contact.getName()) && contact.getPhone().size() == 0) {
                    continue;
                }
                for (String number : contact.getPhone()) {
                    // Every number of a contact becomes a key pointing at that same contact
                    // object.
                    telContactMap.put(number, contact);
                }
            }
        }

        // Sent only after both maps are filled, so listeners see complete data.
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
    }

    @Override
    public void clearLocalData() {
        synchronized (localContactMap) {
            localContactMap.clear();
        }
        synchronized (telContactMap) {
            telContactMap.clear();
        }
        sendEvent("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
    }

    @Override
    public void addSilence(LocalContact entity) {

    }

    @Override
    public void batchAddSilence(Collection<LocalContact> entitys) {
    }

    @Override
    public void batchUpdateSilence(Collection<LocalContact> entitys) {
    }

    @Override
    public void updateRemoteById(long id) {
    }

    @Override
    public void updateSilence(LocalContact entity) {

    }

    @Override
    public void sendEvent(String action, LocalContact entity) {
        Intent intent = new Intent(action);
        // Entity events carry type 4, the value 0L and the entity itself.
        ContactEventArgs eventArgs = new ContactEventArgs(ContactEventArgs.TYPE_LOCAL_CONTACT, 0L, entity);
        intent.putExtra("Extra_AbsEventArgs", eventArgs);
        context.sendBroadcast(intent);
    }

    /**
     * 回收资源
     */
    @Override
    public void recycle() {
        // The observer is torn down before context is nulled, because unregistering needs the
        // context; afterwards, loading and sending events have no context to use.
        distroyDataObserver();
        if (handleLoadDataThread != null) {
            try {
                handleLoadDataThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        this.context = null;
        synchronized (localContactMap) {
            localContactMap.clear();
        }
        synchronized (telContactMap) {
            telContactMap.clear();
        }
    }

    //region 监听

    /**
     * 注册本地通讯录数据更改的监听
     */
    public void initDataObserver() {
        // The thread is created once and started only when it is not already alive; its looper
        // drives the observer's handler.
        if (handleLoadDataThread == null) {
            handleLoadDataThread = new HandlerThread(TAG + ".handleLoadDataThread");
        }
        if (!handleLoadDataThread.isAlive()) {
            handleLoadDataThread.start();
        }

        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
        // A new observer is built on each call; its handler uses the thread's looper, so onChange
        // and the full reload run on that thread.
        contentObserver = new ContentObserver(new Handler(handleLoadDataThread.getLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                loadLocalData();
            }
        };

        // notifyForDescendants is true, so changes to any individual contact below this URI are
        // reported.
        context.getContentResolver().registerContentObserver(Uri.parse(URI_MEETINGS), true, contentObserver);
    }

    /**
     * 停止监听本地通讯录数据更改
     */
    private void distroyDataObserver() {
        // The thread is quit before the observer is unregistered; nothing happens when no observer
        // was ever registered.
        if (contentObserver != null) {
            handleLoadDataThread.quit();
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }
    //endregion

    @Override
    public void sendEvent(final String action) {
        Intent intent = new Intent(action);
        ContactEventArgs eventArgs = new ContactEventArgs(ContactEventArgs.TYPE_LOCAL_CONTACT);
        intent.putExtra("Extra_AbsEventArgs", eventArgs);
        context.sendBroadcast(intent);
    }

    @Override
    public List<LocalContact> getListByIds(String ids) {
        return null;
    }

    /**
     * 获取全部通讯录联系人
     *
     * @return 全部通讯录联系人
     */
    public List<LocalContact> getAllLocalContacts() {
        synchronized (localContactMap) {
            // The values are copied under the lock so callers can iterate the result without
            // holding it.
            List<LocalContact> localContactList = new ArrayList<>();
            localContactList.addAll(localContactMap.values());
            return localContactList;
        }
    }

    /**
     * 根据Id获取通讯录联系人
     *
     * @param id id
     * @return 本地通讯录联系人
     */
    public LocalContact getLocalContactById(int id) {
        synchronized (localContactMap) {
            if (localContactMap.containsKey(id)) {
                return localContactMap.get(id);
            } else {
                return null;
            }
        }
    }

    /**
     * 根据tel获取本地通讯录联系人
     *
     * @param tel 电话
     * @return 本地通讯录联系人
     */
    public LocalContact getLocalContactByTel(String tel) {
        synchronized (telContactMap) {
            if (telContactMap.containsKey(tel)) {
                return telContactMap.get(tel);
            }
            return null;
        }
    }

    /**
     * 在联系人的所有号码中查找本地通讯录联系人
     *
     * @param tel 电话
     * @return 本地通讯录联系人
     */
    public LocalContact getLocalContactByAllTel(String tel) {
        // Tries the exact number key first; otherwise it scans contacts that have a name and at
        // least one number, testing exact membership in each phone list.
        LocalContact contact = getLocalContactByTel(tel);
        if (contact == null) {
            synchronized (localContactMap) {
                for (Map.Entry<Integer, LocalContact> entry : localContactMap.entrySet()) {
                    LocalContact localContact = entry.getValue();
                    if (localContact != null && !TextUtils.isEmpty(localContact.getName())) {
                        if (localContact.getPhone() != null && localContact.getPhone().size() > 0) {
                            if (localContact.getPhone().contains(tel)) {
                                return localContact;
                            }
                        }
                    }
                }
            }
        }
        return contact;
    }

}
