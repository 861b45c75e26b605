/*
 * Parses a JSON reply holding a business name, an avatar URI and a phone list, and writes that
 * entry into the device address book as one raw contact. insertContact creates the raw contact,
 * adds an optional photo, then the name and the phones, and deletes the raw contact again if the
 * name or phones fail. saveBrandContacts and updateContact then store the contact's version and
 * raw id in CallPrefs, and the caller's key through UserSession. deleteSavedContact and
 * deleteLastInsertedContact later remove the entry, using the stored raw id or the stored
 * UserSession string parsed back as a reply.
 */
package com.yx.common.bean;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.CallPrefs;
import com.belromex.call.utils.BitmapDownloader;
import com.belromex.call.utils.BitmapUtils;
import com.belromex.call.utils.ContactsHelper;
import com.belromex.call.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @introduction 品牌商号码
 */
public class BrandContactsBean {

	/**
	 * Prefix added to log lines written by the sync, avatar and update paths.
	 */
	private static final String crmLogPrefix = "CRM ";
	/**
	 * Preference tag and keys shared by saveVersion/loadVersion and
	 * saveRawContactId/loadRawContactId; both writers and readers must use the same pair.
	 */
	private static final String bizTag = "TAG_BIZ";
	private static final String spKeyVersion = "SP_KEY_VERSION";
	private static final String spKeyRawContactsId = "SP_KEY_RAWCONTACTSID";
	private static final String logTag = USDKCallClient.TAG_USDK;

	/**
	 * Stays null when the JSON is empty, cannot be parsed, or has no "data" object; result stays
	 * -1 unless the reply sets it.
	 */
	private BrandContactsData data;
	private String msg;
	private int result = -1;
	/**
	 * Set only by insertContact after every insert step succeeded; saveBrandContacts reads it
	 * straight afterwards.
	 */
	private long rawContactId;

	/**
	 * Empty or null input leaves every field at its default. Parse errors are logged, not thrown,
	 * so fields read before the failure keep their values: if "result" is not a number, msg may
	 * already be set while result stays -1.
	 */
	public BrandContactsBean(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("msg"))
				msg = object.getString("msg");
			if (object.has("result"))
				result = object.getInt("result");
			if (object.has("data")) {
				JSONObject jsonObject = object.getJSONObject("data");
				data = new BrandContactsData(jsonObject);
			}
		} catch (Exception e) {
			Logger.error(logTag, "e=" + e.getLocalizedMessage());
		}
	}

	public String getAvatarUri() {
		return data == null ? null : data.getAvatarUri();
	}

	public List<String> getPhones() {
		return data.getPhones();
	}

	public String getBizName() {
		return data == null ? "" : data.getBizName();
	}

	/**
	 * Needs all three: result 0, data present, and data parsed to the end; a reply with result 0
	 * whose data failed part-way still counts as failure.
	 */
	public boolean isSuccess() {
		return result == 0 && data != null ? data.isParsed() : false;
	}

	public void setData(BrandContactsData data) {
		this.data = data;
	}

	public BrandContactsData getData() {
		return data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "USDKBrandContacts [data=" + data + ", msg=" + msg + ", result=" + result + "]";
	}

	/**
	 * Holds the "data" object of the reply; parsed tells whether every present key was read
	 * without error.
	 */
	class BrandContactsData {

		public boolean parsed = false;

		private String avatarUri;
		private String bizName;
		private List<String> phones;

		public BrandContactsData(JSONObject object) {
			if (object == null) {
				return;
			}

			try {
				if (object.has("avatarUri"))
					avatarUri = object.getString("avatarUri");
				if (object.has("bizname"))
					bizName = object.getString("bizname");

				// Starts as an empty list, so a reply without "phones" gives an empty list rather
				// than null, which insertContact then rejects.
				phones = new ArrayList<String>();
				if (object.has("phones")) {
					JSONArray jsonArray = object.getJSONArray("phones");
					// Returning here skips setting parsed, so such a reply never counts as
					// success.
					if (jsonArray == null)
						return;
					for (int i = 0; i < jsonArray.length(); i++) {
						String phone = jsonArray.getString(i);
						phones.add(phone);
					}
				}
				// Set last, so any exception above leaves parsed false and the outer isSuccess
				// false.
				parsed = true;
			} catch (Exception e) {
				Logger.error(logTag, "e=" + e.getLocalizedMessage());
			}

		}

		public void setAvatarUri(String avatarUri) {
			this.avatarUri = avatarUri;
		}

		public String getAvatarUri() {
			return avatarUri;
		}

		public void setBizName(String bizName) {
			this.bizName = bizName;
		}

		public String getBizName() {
			return bizName;
		}

		public void setPhones(List<String> phones) {
			this.phones = phones;
		}

		public List<String> getPhones() {
			return phones;
		}

		public boolean isParsed() {
			return parsed;
		}

		public void setParsed(boolean parsed) {
			this.parsed = parsed;
		}

		@Override
		public String toString() {
			return "Data [avatarUri=" + avatarUri + ", bizname=" + bizName + ", phones=" + phones + "]";
		}

		/**
		 * Compares avatar URI, name and phones in that order and stops at the first difference.
		 * The phone lists match only with the same numbers in the same order. A null avatarUri or
		 * bizName on this side throws, and the catch turns that into false.
		 */
		public boolean isSameAs(BrandContactsData dataOther) {
			try {
				if (dataOther == null)
					return false;
				boolean same;
				same = avatarUri.equals(dataOther.avatarUri);
				if (!same) {
					return same;
				}
				same = bizName.equals(dataOther.bizName);
				if (!same) {
					return same;
				}
				same = phones.equals(dataOther.phones);
				return same;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

	}

	public long getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	/**
	 * Never returns null; callers must check isSuccess to learn whether the string held a usable
	 * reply.
	 */
	public static BrandContactsBean parse(String json) {
		return new BrandContactsBean(json);
	}

	/**
	 * Inserts first and stores state only after a successful insert: the new raw contact's
	 * version, its id and the caller's key. A failed insert returns false and leaves the stored
	 * values as they were.
	 */
	public static boolean saveBrandContacts(Context context, BrandContactsBean contactsBean, String key) {
		boolean isOK = insertContact(context, contactsBean);
		Logger.infoWithTag(logTag, "BrandC id 不存在 插入商家号到通讯录 isOk=" + isOK);
		if (isOK) {
			long rawContactsId = contactsBean.getRawContactId();
			int version = ContactsHelper.getRawContactVersion(context, rawContactsId);

			Logger.infoWithTag(logTag, "BrandC rawContactsId=" + rawContactsId + "  version=" + version);
			BrandContactsBean.saveVersion(context, version);
			BrandContactsBean.saveRawContactId(context, rawContactsId);
			UserSession.setBrandContacts(context, key);
			return true;
		}
		return false;
	}

	/**
	 * Returns false without touching the address book unless the context is present, the bean
	 * parsed successfully, the name is non-empty and at least one phone is given.
	 */
	public static boolean insertContact(final Context context, BrandContactsBean contactsBean) {
		if (context == null) {
			return false;
		}
		if (contactsBean == null)
			return false;
		if (!contactsBean.isSuccess())
			return false;

		String name = contactsBean.getBizName();
		if (TextUtils.isEmpty(name)) {
			Logger.debug(logTag, "name=" + name);
			return false;
		}

		List<String> phones = contactsBean.getPhones();
		if (phones == null || phones.size() <= 0) {
			Logger.debug(logTag, "phones=" + phones);
			return false;
		}

		// A negative id means no raw contact was created, so there is nothing to roll back yet.
		long rawContactsId = ContactsHelper.createRawContact(context);
		if (rawContactsId < 0) {
			Logger.error(logTag, "getNewId false =" + rawContactsId);
			return false;
		}

		// The avatar is cached in the contacts directory under the MD5 hash of its URI: an
		// existing file is decoded, otherwise the image is downloaded and saved as JPEG. Any error
		// here is only logged, and the contact is still inserted without a photo.
		Bitmap bitmap = null;
		try {
			String uri = contactsBean.getAvatarUri();
			Logger.infoWithTag(logTag, "通讯录头像地址=" + uri);
			if (!TextUtils.isEmpty(uri)) {
				String dirPath = contactsBean.ensureContactsDir();
				File logoFile = new File(dirPath, Md5Utils.hash(uri));
				if (!logoFile.exists()) {
					Logger.infoWithTag(logTag, "通讯录头像来自网络");
					bitmap = BitmapDownloader.downloadBitmap(uri);
					BitmapUtils.saveJpeg(logoFile, bitmap);
				} else {
					Logger.infoWithTag(logTag, "通讯录头像来自本地");
					FileInputStream fis = new FileInputStream(logoFile);
					try {
						bitmap = BitmapFactory.decodeStream(fis);
					} finally {
						fis.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, "bitmap 头像异常 e=" + e.getLocalizedMessage());
		}
		// The photo result is only logged; a failed photo insert does not fail the contact.
		if (bitmap != null) {
			boolean isOK = ContactsHelper.insertPhoto(context, bitmap, rawContactsId);
			Logger.infoWithTag(logTag, "插入头像 isOk=" + isOK);
		}

		// On a failed name or phone insert the raw contact is deleted so no half-filled entry is
		// left behind.
		boolean isOK = ContactsHelper.insertName(context, name, rawContactsId);
		if (!isOK) {
			Logger.error(logTag, "insertName false =");
			ContactsHelper.deleteRawContact(context, rawContactsId);
			return false;
		}

		isOK = ContactsHelper.insertPhones(context, phones, rawContactsId);
		if (!isOK) {
			Logger.error(logTag, "insertPhoneNumer false =");
			ContactsHelper.deleteRawContact(context, rawContactsId);
			return false;
		}
		contactsBean.setRawContactId(rawContactsId);
		return true;
	}

	/**
	 * Deletes by display name, not by raw id, so every contact with that exact business name is
	 * passed to ContactsHelper.deleteContactByName.
	 */
	public static boolean deleteContactByName(final Context context, BrandContactsBean contactsBean) {
		if (context == null) {
			return false;
		}
		if (contactsBean == null)
			return false;
		try {
			if (!contactsBean.isSuccess())
				return false;

			String name = contactsBean.getBizName();
			if (TextUtils.isEmpty(name)) {
				Logger.debug(logTag, "name=" + name);
				return false;
			}
			return ContactsHelper.deleteContactByName(context, name);
		} catch (Exception e) {
			Logger.error(logTag, "删除通讯录失败");
		}
		return false;
	}

	/**
	 * Runs the same checks and the same delete-by-name call as deleteContactByName.
	 */
	public static boolean removeContactByName(final Context context, int isCrm, BrandContactsBean contactsBean) {
		if (context == null) {
			return false;
		}
		if (contactsBean == null)
			return false;
		try {
			if (!contactsBean.isSuccess())
				return false;

			String name = contactsBean.getBizName();
			if (TextUtils.isEmpty(name)) {
				Logger.debug(logTag, "name=" + name);
				return false;
			}
			return ContactsHelper.deleteContactByName(context, name);
		} catch (Exception e) {
			Logger.error(logTag, "删除通讯录失败");
		}
		return false;
	}

	/**
	 * Reads the string saved through UserSession and parses it as a reply; since parse never
	 * returns null, the isSuccess check is what turns an empty or broken saved string into a false
	 * result.
	 */
	public static boolean deleteLastInsertedContact(final Context context) {
		boolean isOK = false;
		try {
			String oldCrmBeanStr = UserSession.getBrandContacts(context);
			BrandContactsBean oldBean = BrandContactsBean.parse(oldCrmBeanStr);
			Logger.infoWithTag(logTag, "上次插入的 oldBean=" + oldBean);
			if (oldBean == null || !oldBean.isSuccess())
				return isOK;
			isOK = BrandContactsBean.deleteContactByName(context, oldBean);
			Logger.infoWithTag(logTag, "删除上次插入通讯录的数据 = " + isOK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}

	public static boolean contactExists(final Context context, BrandContactsBean contactsBean) {
		if (context == null || contactsBean == null) {
			Logger.infoWithTag(logTag, "上下文或者bean = null");
			return false;
		}
		Cursor cursor = null;
		try {
			String[] projection = { ContactsContract.RawContacts._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.RawContacts.VERSION,
					ContactsContract.CommonDataKinds.Phone.NUMBER };

			String[] selectionArgs = null;
			String sortOrder = null;
			String name = contactsBean.getBizName();
			String where = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?";
			selectionArgs = new String[] { name };
			Uri contactData = Uri.parse("content://com.android.contacts/raw_contacts");
			cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, where, selectionArgs, sortOrder);
			if (cursor == null) {
				return false;
			}
			if (cursor.moveToFirst()) {

				int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
				Logger.infoWithTag(logTag, "id=" + id);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Creates the contacts directory when missing and returns its path; it reads no state of this
	 * bean.
	 */
	public String ensureContactsDir() {
		File dir = new File(USDKCallClient.getContactsDir());
		if (!dir.exists())
			dir.mkdirs();
		return USDKCallClient.getContactsDir();
	}

	public boolean hasData() {
		return data != null ? true : false;
	}

	public static boolean deleteRawContactById(final Context context, long rawContactId) {
		return ContactsHelper.deleteRawContact(context, rawContactId);
	}

	/**
	 * Any exception, including a null bean, ends as false.
	 */
	public static boolean insertPhones(Context context, BrandContactsBean contactsBean, long rawContactId) {
		boolean isOK = false;
		List<String> phones = null;
		try {
			phones = contactsBean.getPhones();
			isOK = ContactsHelper.insertPhones(context, phones, rawContactId);
		} catch (Exception e) {
			Logger.infoWithTag(logTag, "异常 = " + e.getLocalizedMessage());
		}

		return isOK;
	}

	/**
	 * 修改名字
	 */
	public static boolean updateName(Context context, BrandContactsBean contactsBean, long rawContactId) {
		boolean isOK = false;
		String name = null;
		try {
			name = contactsBean.getBizName();
			isOK = ContactsHelper.renameContact(context, name, rawContactId);
		} catch (Exception e) {
			Logger.infoWithTag(logTag, "异常 = " + e.getLocalizedMessage());
		}

		return isOK;
	}

	/**
	 * Compares the bean's phones with the rows already stored for the raw contact: numbers already
	 * present are kept, rows not in the bean are deleted, the rest are inserted. Example: bean [A,
	 * B], contact rows A and C, so C is deleted, B inserted and A left alone. The result is that
	 * of the last step run, and true when neither runs. A null cursor throws inside the try and
	 * ends as false.
	 */
	public static boolean syncPhones(final Context context, BrandContactsBean newBean, long rawid) {
		Cursor cursor = null;
		try {
			boolean isOK = true;
			// 要插入到通讯录上的电话
			List<String> phones = new ArrayList<String>();
			// Copied so that removing matched numbers below does not change the bean's own list.
			phones.addAll(newBean.getPhones());
			List<String> repeatedNum = new ArrayList<String>();// 存放通讯录中多余、需要删除的电话号码

			cursor = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.RAW_CONTACT_ID + "=?", new String[] { rawid + "" }, null);
			while (cursor.moveToNext()) {
				String num = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));// 取得电话号码
				// 已存在的号码不必再插入，其余的号码要删除
				if (phones.contains(num)) {
					// Removes one occurrence, so a duplicate row is deleted: bean [A] with rows A
					// and A keeps the first A and deletes the second.
					phones.remove(num);
				} else {
					repeatedNum.add(num);
				}
				// The phone type column is only logged.
				String numType = cursor.getString(cursor.getColumnIndex(Phone.DATA2));
				Logger.infoWithTag(logTag, crmLogPrefix + " num= " + num + "   numType=" + numType);
			}

			// 删除多余的电话
			Logger.infoWithTag(logTag, crmLogPrefix + "要删除的数量 deletePhones.size()= " + repeatedNum.size());
			if (repeatedNum.size() > 0) {
				isOK = ContactsHelper.deletePhones(context, repeatedNum, rawid);
			}
			// 插入剩余的电话到通讯录
			Logger.infoWithTag(logTag, crmLogPrefix + "要插入的数量 phones.size()= " + phones.size());
			if (phones.size() > 0) {
				isOK = ContactsHelper.insertPhones(context, phones, rawid);
			}
			return isOK;
		} catch (Exception e) {
			Logger.infoWithTag(logTag, "异常 = " + e.getLocalizedMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;

	}

	/**
	 * Writes the photo through updateHeadImg; returns false when no bitmap could be loaded, for
	 * example with an empty avatar URI or a failed download.
	 */
	public static boolean insertAvatar(Context context, BrandContactsBean contactsBean, long rawContactId) {
		Bitmap bitmap = loadAvatarBitmap(context, contactsBean);
		if (bitmap == null) {
			Logger.infoWithTag(logTag, crmLogPrefix + "插入头像 bitmap=" + bitmap);
		} else {
			return ContactsHelper.updateHeadImg(context, bitmap, rawContactId);
		}
		return false;
	}

	public static boolean refreshAvatar(Context context, BrandContactsBean contactsBean, long rawContactId) {
		return insertAvatar(context, contactsBean, rawContactId);
	}

	/**
	 * Shares the cache rule of insertContact: a file named by the MD5 hash of the URI in the
	 * contacts directory. Returns null for an empty URI or on any error.
	 */
	private static Bitmap loadAvatarBitmap(Context context, BrandContactsBean contactsBean) {
		Bitmap bitmap = null;
		try {
			String uri = contactsBean.getAvatarUri();
			Logger.infoWithTag(logTag, crmLogPrefix + "通讯录头像地址=" + uri);
			if (!TextUtils.isEmpty(uri)) {
				String dirPath = contactsBean.ensureContactsDir();
				File logoFile = new File(dirPath, Md5Utils.hash(uri));
				if (!logoFile.exists()) {
					Logger.infoWithTag(logTag, crmLogPrefix + "通讯录头像来自网络");
					bitmap = BitmapDownloader.downloadBitmap(uri);
					BitmapUtils.saveJpeg(logoFile, bitmap);
				} else {
					Logger.infoWithTag(logTag, crmLogPrefix + "通讯录头像来自本地");
					FileInputStream fis = new FileInputStream(logoFile);
					try {
						bitmap = BitmapFactory.decodeStream(fis);
					} finally {
						fis.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, crmLogPrefix + "bitmap 头像异常 e=" + e.getLocalizedMessage());
		}
		return bitmap;
	}

	public static int queryVersion(Context context, String key) {

		return 0;
	}

	public static void saveVersion(Context context, int version) {
		CallPrefs.putValue(context, bizTag, spKeyVersion, version);
	}

	/**
	 * -1 is returned when no version has been saved yet.
	 */
	public static int loadVersion(Context context) {
		return (int) CallPrefs.getValue(context, bizTag, spKeyVersion, -1);
	}

	public static void saveRawContactId(Context context, long rawContactsId) {
		CallPrefs.putValue(context, bizTag, spKeyRawContactsId, rawContactsId);
	}

	/**
	 * 0 is returned when no raw id has been saved; deleteSavedContact passes that value on to
	 * hasContact.
	 */
	public static long loadRawContactId(Context context) {
		return (long) CallPrefs.getValue(context, bizTag, spKeyRawContactsId, 0l);
	}

	/**
	 * Only the phone sync result decides success; the avatar and name results are ignored. The
	 * version is read after all three writes, so the stored version matches the updated contact
	 * before the id and key are saved.
	 */
	public static boolean updateContact(Context context, long rawid, String key, BrandContactsBean newBean) {
		try {
			boolean isOK = true;
			// 导入头像
			refreshAvatar(context, newBean, rawid);

			// 更新号码
			isOK = syncPhones(context, newBean, rawid);

			// 更新名字
			updateName(context, newBean, rawid);

			int version = ContactsHelper.getRawContactVersion(context, rawid);
			Logger.infoWithTag(logTag, "BrandC updataId=" + rawid + "  isOK=" + isOK + " version=" + version);
			if (isOK) {
				BrandContactsBean.saveVersion(context, version);
				BrandContactsBean.saveRawContactId(context, rawid);
				UserSession.setBrandContacts(context, key);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Compares only the data parts; if this bean has no data the call throws and the catch returns
	 * false.
	 */
	public boolean isSameAs(BrandContactsBean newBean) {
		try {
			if (newBean == null || newBean.getData() == null)
				return false;
			return data.isSameAs(newBean.getData());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Acts only when the stored raw id still names a contact. A successful delete clears the saved
	 * UserSession string, so deleteLastInsertedContact then finds nothing. A failed delete removes
	 * only that contact's phone rows and returns false. The stored id and version are not cleared
	 * in either case.
	 */
	public static boolean deleteSavedContact(Context context) {
		boolean isOK = false;
		long savedContactId = BrandContactsBean.loadRawContactId(context);
		if (ContactsHelper.hasContact(context, savedContactId)) {
			isOK = BrandContactsBean.deleteRawContactById(context, savedContactId);
			Logger.infoWithTag(logTag, "BrandC 删除联系人BIZ isOK=" + isOK);
			if (isOK) {
				UserSession.setBrandContacts(context, "");
			} else {
				ContactsHelper.deleteRawContactPhones(context, savedContactId);
			}
		}
		return isOK;
	}

}
