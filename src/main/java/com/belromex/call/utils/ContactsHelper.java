/*
 * Static helpers that create, read, update and delete one raw contact's rows in the Android
 * contacts provider. Every method takes a raw contact id, which is the value createRawContact
 * returns. Callers first create the raw contact, then attach phone, name and photo rows to the
 * Data table under that id. The update methods read the current state before choosing between
 * insert and update: updateHeadImg uses hasPhoto and queryPhotoId, and updateName uses
 * queryDisplayName. Lookups from a raw contact to its aggregate contact go through queryContactId,
 * which queryVersion, renameContact and hasContactId share. No state is kept between calls, and
 * most failures come back as -1, null or false instead of being thrown, except in hasPhones and
 * deleteRawContactPhones, whose queries sit outside any try block.
 */
package com.belromex.call.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsHelper {
    /**
     * Log tag taken from USDKCallClient; some methods use this field and others reference the same
     * constant directly.
     */
    private static final String tag = USDKCallClient.TAG_USDK;

    /**
     * Inserts an empty raw contact row and returns the new _id parsed from the returned Uri, so a
     * Uri ending in /raw_contacts/57 gives 57. Any exception, including one from parsing a null
     * Uri, leaves -1, which other methods treat as no contact.
     */
    public static long createRawContact(Context context) {
        long id = -1;
        try {
            ContentValues mValues = new ContentValues();
            Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, mValues);
            id = ContentUris.parseId(rawContactUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Writes values into every phone-number Data row of raw contact id. The result stays true even
     * when zero rows match, because only an exception sets it to false; the row count is only
     * logged.
     */
    public static boolean updateContactData(Context context, long id, ContentValues values) {
        boolean result = true;
        try {
            String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
                    + ContactsContract.Data.MIMETYPE + "=?";
            String[] selectionArgs = new String[]{
                    String.valueOf(id),
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

            int num = context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, where, selectionArgs);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 更新联系人 num=" + num);
        } catch (Exception e) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 更新联系人异常" + e.getLocalizedMessage());
            result = false;
        }
        return result;
    }

    /**
     * Adds one Phone row linked to raw contact id. Success only means that insert did not throw,
     * because the returned Uri is ignored.
     */
    public static boolean insertPhone(Context context, String phone, long id) {
        boolean result = true;
        try {
            ContentValues mValues = new ContentValues();
            mValues.clear();
            mValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            mValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mValues);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Inserts the numbers in list order and stops at the first failure, so on a false result the
     * earlier numbers may already be stored. A null list throws inside the try and returns false,
     * and an empty list returns true.
     */
    public static boolean insertPhones(Context context, List<String> phones, long id) {
        try {
            for (String phone : phones) {
                if (!insertPhone(context, phone, id)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stores the bitmap as a new Photo Data row for raw contact id. Unlike insertPhone, the id is
     * put in as a String here. A null bitmap throws at compress and yields false.
     */
    public static boolean insertPhoto(Context context, Bitmap bitmap, long id) {
        boolean result = true;
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ContentValues mValues = new ContentValues();
            mValues.clear();
            mValues.put(ContactsContract.Data.RAW_CONTACT_ID, id + "");
            mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            // Quality 100 is the highest JPEG setting, and the compressed bytes collected in os
            // become the PHOTO column value.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            mValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, os.toByteArray());
            Uri position = context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mValues);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 插入头像 uri=" + position);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Finds the aggregate contact whose name_raw_contact_id equals id and returns its PHOTO_ID. It
     * returns -1 for no match, a null cursor or an error.
     */
    public static long queryPhotoId(Context context, long id) {
        long result = -1;
        String[] projection = {ContactsContract.Contacts.PHOTO_ID};
        String selection = "name_raw_contact_id" + "=?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, projection, selection, new String[]{id + ""}, null);
            if (cursor == null) {
                return result;
            }

            // If several rows match, each one overwrites result, so the last row read wins.
            while (cursor.moveToNext()) {
                int count = cursor.getColumnCount();
                // Logs every column name of each row; this has no effect on the result.
                for (int i = 0; i < count; i++) {
                    String name = cursor.getColumnName(i);
                    Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC name=" + name);
                }
                result = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 查找头像ID photo_id=" + result + " rawContactsId=" + id);
            }
        } catch (Exception e) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 查找contactsID e=" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean hasPhoto(Context context, long id) {
        long photoId = queryPhotoId(context, id);
        // Only a positive photo id counts, so the -1 sentinel and 0 both mean no photo.
        return photoId > 0;
    }

    /**
     * Replaces the photo bytes on the existing Photo row of rawContactsId and returns true only
     * when at least one row changed. Its only caller, updateHeadImg, reaches it after hasPhoto
     * reports a photo; without an existing row the update matches nothing and returns false.
     */
    private static boolean updatePhoto(Context context, Bitmap photo, long rawContactsId) {
        boolean result = false;
        // A null photo returns false before any provider work.
        if (photo == null) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC do更新头像 photo=" + photo);
            return result;
        }
        ContentResolver resolver = context.getContentResolver();
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        Cursor cursor = null;
        try {
            ContentValues mValues = new ContentValues();
            mValues.clear();
            mValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId + "");
            mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, os);
            mValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, os.toByteArray());
            // The MIME type is inlined as a quoted literal, so the where clause has a single ?
            // placeholder and the argument array holds only the id.
            int c = resolver.update(
                    ContactsContract.Data.CONTENT_URI,
                    mValues,
                    ContactsContract.Data.RAW_CONTACT_ID
                            + "=? AND "
                            + ContactsContract.Data.MIMETYPE
                            + " ='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            + "'",
                    new String[]{rawContactsId + ""});
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC do更新头像 result=" + c);
            if (c > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.error(USDKCallClient.TAG_USDK, "BrandC 查找contactsID e=" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 更新头像
     */
    public static boolean updateHeadImg(Context context, Bitmap bitmap, long rawContactsId) {
        boolean result;
        // The choice between update and insert is made by hasPhoto, which checks the aggregate
        // contact's PHOTO_ID rather than this raw contact's Data rows.
        boolean hasHeadImg = hasPhoto(context, rawContactsId);
        Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 更新头像  hasHeadImg=" + hasHeadImg + " rawContactsId=" + rawContactsId);
        if (hasHeadImg) {
            result = ContactsHelper.updatePhoto(context, bitmap, rawContactsId);
        } else {
            result = ContactsHelper.insertPhoto(context, bitmap, rawContactsId);
        }
        return result;
    }

    /**
     * Adds a StructuredName row carrying DISPLAY_NAME for raw contact id. As in insertPhone, false
     * comes only from an exception.
     */
    public static boolean insertName(Context context, String name, long id) {
        boolean result = true;
        try {
            ContentValues mValues = new ContentValues();
            mValues.clear();
            mValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            mValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            Uri position = context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mValues);
            Logger.infoWithTag(tag, "BrandC 插入联系人 uri=" + position);
        } catch (Exception e) {
            result = false;
            Logger.infoWithTag(tag, "BrandC 插入联系人异常 e=" + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Covers three cases. With no existing name row (queryDisplayName returns null), it inserts
     * one. With the same name, it returns true without writing. Otherwise it rewrites the row that
     * holds the old name: from Ann to Bob, it updates the row where DISPLAY_NAME is Ann and
     * returns false if no row changes.
     */
    public static boolean updateName(Context context, String currentUserName, long id) {
        boolean result = true;
        String oldUserName = queryDisplayName(context, id);
        if (oldUserName == null) {
            result = insertName(context, currentUserName, id);
            return result;
        }

        // equals is called on the old name, so a null currentUserName does not throw here; it
        // falls through to the update.
        if (oldUserName.equals(currentUserName)) {
            return result;
        }

        try {
            ContentValues mValues = new ContentValues();
            mValues.clear();
            mValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            mValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, currentUserName);
            // Keyed on RAW_CONTACT_ID with the same id as queryDisplayName, so the old name read there
            // and this filter select the same rows.
            String where = ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?";
            // Because the old name is also part of the filter, a rename by someone else between
            // the read and this update leaves zero rows changed, and the method reports false.
            String[] selectionArgs = {id + "", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, oldUserName};
            int num = context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, mValues, where, selectionArgs);
            Logger.infoWithTag(tag, "BrandC 更新联系人名称 num=" + num);
            if (num <= 0) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            Logger.infoWithTag(tag, "BrandC 插入联系人异常 e=" + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Returns the DISPLAY_NAME of the StructuredName row of raw contact id. It returns null when
     * no such row exists, the cursor is null, or the query throws.
     */
    private static String queryDisplayName(Context context, long id) {
        String displayName = null;
        Cursor cursor = null;
        try {
            String contactIdColumn = ContactsContract.Data.RAW_CONTACT_ID;
            String mimeTypeColumn = ContactsContract.Data.MIMETYPE;

            String nameMimeType = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
            // The array named projection is passed as the selection arguments: the id, then the
            // name MIME type, in the order of the two placeholders.
            String[] projection = {id + "", nameMimeType};
            String[] columns = {ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME};

            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, columns, contactIdColumn + "=? and " + mimeTypeColumn + " =?", projection, null);
            if (cursor == null)
                return displayName;

            // If several name rows exist, the last one read wins.
            while (cursor.moveToNext()) {
                displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
            }
        } catch (Exception e) {
            displayName = null;
            Logger.infoWithTag(tag, "BrandC 插入联系人异常 e=" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return displayName;
    }

    /**
     * First updates the StructuredName row through updateName, then writes name into both
     * display-name columns of every raw contact in the same aggregate contact. It returns true
     * only if that second update changed a row.
     */
    public static boolean renameContact(Context context, String name, long id) {
        boolean result = false;
        // The return value of updateName is dropped, so a failed name-row update does not change
        // the outcome.
        ContactsHelper.updateName(context, name, id);

        Cursor cursor = null;
        try {
            long contactsId = queryContactId(context, id);
            // Without an aggregate contact (-1), it returns false before touching RawContacts.
            if (contactsId < 0) {
                return result;
            }
            // Filtering on CONTACT_ID rather than _id reaches every raw contact joined into that
            // contact, not only id.
            String where = ContactsContract.RawContacts.CONTACT_ID + "=?";
            String[] selectionArgs = {contactsId + ""};
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.clear();
            values.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
            values.put(ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE, name);
            int num = resolver.update(ContactsContract.RawContacts.CONTENT_URI, values, where, selectionArgs);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 更新名称 num=" + num);
            result = num > 0;
        } catch (Exception e) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 查找版本异常 e=" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes the raw contact whose id is appended to the Uri. It returns true when the provider
     * reports at least one deleted row, and false for none or an error.
     */
    public static boolean deleteRawContact(Context context, long id) {
        boolean result = false;
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
            int num = context.getContentResolver().delete(uri, null, null);
            if (num > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.infoWithTag(tag, "BrandC 删除联系人异常 e=" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Deletes every raw contact whose display_name equals name, then deletes the Data rows of the
     * first matching id only. With no match nothing is deleted and true is still returned. A null
     * cursor throws at moveToFirst and yields false.
     */
    public static boolean deleteContactByName(Context context, String name) {
        boolean result = true;
        try {
            Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");//操作raw_contacts表的uri
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri,
                    new String[]{"_id"}, "display_name=?",
                    new String[]{name}, null);
            if (cursor.moveToFirst()) { //判断cursor中是否有数据
                // The id is read before the delete because the later Data-table cleanup needs it.
                int id = cursor.getInt(0); //取得id
                resolver.delete(uri, "display_name=?", new String[]{name});
                uri = Uri.parse("content://com.android.contacts/data");//操作data表的uri
                resolver.delete(uri, "raw_contact_id=?", new String[]{id + ""});//删除和raw_contact_id是id(通过name查询到的已经添加到系统的联系人的raw_contact_id)的数据。
            }
            cursor.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Collects RAW_CONTACT_ID values, one per phone row whose display name equals name, so a raw
     * contact with two numbers appears twice. Contacts without phone rows are not found, and an
     * error returns whatever was gathered before it.
     */
    public static List<Long> queryContactIdsByName(Context context, String name) {
        List<Long> contactIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,};

            String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?";

            cursor = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection, selection, new String[]{name}, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int numberFieldColumnIndex = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    // The number is read only for the log line.
                    final String phoneNumber = cursor.getString(numberFieldColumnIndex);

                    int id = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
                    long contactId = cursor.getLong(id);
                    Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC id=" + contactId + "  phoneNumber=" + phoneNumber);
                    contactIds.add(contactId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactIds;
    }

    /**
     * Deletes each number in turn without stopping on failure. The return value is that of the
     * last deletePhone call, so with [a, b] where a fails and b succeeds, the result is true. Null
     * or empty input returns true.
     */
    public static boolean deletePhones(Context context, List<String> phones, long id) {
        boolean result = true;
        if (phones == null || phones.size() <= 0) {
            return result;
        }

        for (String phone : phones) {
            result = deletePhone(context, phone, id);
        }
        return result;
    }

    /**
     * Deletes the Phone rows of raw contact id whose NUMBER string equals phone exactly. It
     * returns false when none match or on error, so the same number stored with different spacing
     * is not matched.
     */
    public static boolean deletePhone(Context context, String phone, long id) {
        boolean result = true;
        try {
            String where = ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
            String[] selectionArgs = {id + "", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone};
            int num = context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, where, selectionArgs);
            Logger.infoWithTag(tag, "BrandC 删除联系人电话 num=" + num);
            if (num <= 0) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            Logger.infoWithTag(tag, "BrandC 删除联系人电话异常 e=" + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Same result as queryVersion for the same arguments.
     */
    public static int getRawContactVersion(Context context, long rawContactsId) {
        return queryVersion(context, rawContactsId);
    }

    /**
     * Maps rawContactsId to its aggregate contact through queryContactId, then reads VERSION from
     * the raw contacts of that contact. When the contact joins several raw contacts, the version
     * of the last row read is returned, not necessarily the one for rawContactsId. It returns -1
     * when nothing is found or on error.
     */
    public static int queryVersion(Context context, long rawContactsId) {
        Cursor cursor = null;
        int version = -1;
        try {
            long contactsId = queryContactId(context, rawContactsId);
            if (contactsId < 0) {
                return version;
            }

            String[] projection = {ContactsContract.RawContacts.VERSION};
            cursor = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI, projection, ContactsContract.RawContacts.CONTACT_ID
                            + "=?", new String[]{contactsId + ""}, null);
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 查找版本 cursor=" + cursor + " rawContactsId=" + rawContactsId);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    version = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                    Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC version=" + version);
                }
            }
        } catch (Exception e) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 查找版本异常 e=" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return version;
    }

    /**
     * Returns the _id of the aggregate contact whose name_raw_contact_id equals rawContactsId, or
     * -1 when there is none, the cursor is null, or the query throws.
     */
    private static long queryContactId(Context context, long rawContactsId) {
        Cursor cursor = null;
        long result = -1;
        String[] projection = {ContactsContract.Contacts._ID};
        String selection = "name_raw_contact_id" + "=?";
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, projection, selection, new String[]{rawContactsId + ""}, null);
            if (cursor == null) {
                return result;
            }

            while (cursor.moveToNext()) {
                int count = cursor.getColumnCount();
                for (int i = 0; i < count; i++) {
                    String name = cursor.getColumnName(i);
                    Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC name=" + name);
                }
                result = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 查找contactsID contactId=" + result + " rawContactsId=" + rawContactsId);
                // Stops after the first row, so with several matches the first one is returned,
                // unlike queryPhotoId, which keeps the last.
                break;
            }
        } catch (Exception e) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC 查找contactsID e=" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean hasContact(Context context, long id) {
        // Same result as hasContactId.
        return hasContactId(context, id);
    }

    /**
     * Any positive contact id counts, so -1 means no aggregate contact takes its name from this
     * raw contact.
     */
    public static boolean hasContactId(Context context, long id) {
        long contactsId = queryContactId(context, id);
        return contactsId > 0;
    }

    /**
     * Counts the Phone rows whose RAW_CONTACT_ID equals the value passed as contactsId and returns
     * true when there is at least one.
     */
    private static boolean hasPhones(Context context, long contactsId) {
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?",
                new String[]{contactsId + ""}, null);
        if (cursor == null) return false;

        int count = cursor.getCount();

        Logger.infoWithTag(USDKCallClient.TAG_USDK, "BrandC id是否存在rawContactsId = " + contactsId + " count=" + count);
        return count > 0;
    }

    /**
     * Collects one string per Phone row of raw contact id and passes the list to deletePhones. It
     * returns false when no Phone rows exist, and otherwise the result of the last deletion.
     */
    public static boolean deleteRawContactPhones(Context context, long id) {
        List<String> phones = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?",
                new String[]{id + ""}, null);
        while (cursor.moveToNext()) {
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
            phones.add(number);
        }
        cursor.close();

        if (phones.size() > 0) {
            return deletePhones(context, phones, id);
        }

        return false;
    }
}
