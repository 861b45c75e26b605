/*
 * Checks that brand sync writes the app's brand contact into the address book, and that later
 * record syncs update it, rate-limit it and remove it. ContactsStandIn is registered as the
 * contacts provider, so whatever the SDK writes can be read back through the content resolver by
 * addressBook and photos. setUp turns on the vbcontacts and saveaddressbook flags for this app,
 * grants both contacts permissions and serves a small PNG logo. BrandRecordSync keeps lastSyncTime
 * in a static field, so setUp and tearDown zero it by reflection. Without that, one test's sync
 * would hold back the next test.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.brasalio.isalessystem.R;
import com.yx.common.bean.BrandContactsBean;
import com.yx.common.biz.BrandRecordSync;
import com.yx.common.biz.BrandSyncLauncher;
import com.yx.common.prefs.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.ContactsStandIn;
import standin.SdkProfileCalls;

@RunWith(RobolectricTestRunner.class)
public class BrandContactTest {
    private SdkHarness sdk;
    private SdkProfileCalls profile;
    private String appId;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
        profile = SdkProfileCalls.on(sdk.server);
        appId = sdk.app.getString(R.string.uxin_sdk_app_id);
        // Every contacts URI the SDK uses resolves to this provider, because it is registered
        // under ContactsContract.AUTHORITY.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(sdk.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // baseInfo is the JSON the server returns for this app id. These two flags let brand sync
        // save a contact.
        sdk.server.apps.get(appId).baseInfo.put("vbcontacts", 1).put("saveaddressbook", 1);
        // An 8x8 bitmap compressed to PNG gives real image bytes at img/acme.png, so the logo URL
        // in the first test points at a valid image.
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        sdk.server.files.put("img/acme.png", png.toByteArray());
        // The field is static, so the object argument is null. Zero means no sync has been let
        // through yet.
        lastSync().setLong(null, 0); // a new process
    }

    @After
    public void tearDown() throws Exception {
        lastSync().setLong(null, 0);
        sdk.close();
    }

    /** When the last record sync was let through (the process keeps it in memory only). */
    private static Field lastSync() throws Exception {
        // The field is private, so it is looked up as a declared field and made accessible before
        // it is read or set.
        Field field = BrandRecordSync.class.getDeclaredField("lastSyncTime");
        field.setAccessible(true);
        return field;
    }

    /** "name: phones" of each contact in the address book. */
    private List<String> addressBook() {
        List<String> contacts = new ArrayList<>();
        // Rows are sorted by _id, so contacts come back in insertion order and compare stably
        // against the expected lists.
        try (Cursor raw = sdk.app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{"_id", "display_name"}, null, null, "_id")) {
            while (raw.moveToNext()) {
                // An entry is the display name, a colon, then each number after a space. For
                // example, "Acme Service: 4008001000 02112345678".
                StringBuilder entry = new StringBuilder(raw.getString(1) + ":");
                try (Cursor phones = sdk.app.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                        Phone.RAW_CONTACT_ID + "=?", new String[]{raw.getString(0)}, "_id")) {
                    while (phones.moveToNext()) {
                        entry.append(" ").append(phones.getString(0));
                    }
                }
                contacts.add(entry.toString());
            }
        }
        return contacts;
    }

    private int photos() {
        // The projection is null because only the number of rows with the photo MIME type matters.
        try (Cursor cursor = sdk.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.MIMETYPE + "=?", new String[]{Photo.CONTENT_ITEM_TYPE}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void brandSyncPutsTheBrandsContactInTheAddressBook() throws Exception {
        profile.brandContact(appId, "Acme Service", sdk.server.url() + "img/acme.png", "4008001000", "02112345678");
        BrandSyncLauncher.startBrandSync(sdk.app, null, null);
        // The stored brand contacts stop being empty only once the sync has finished, so this is
        // the point to read the address book.
        sdk.await("the brand contact", () -> !UserSession.getBrandContacts(sdk.app).isEmpty());

        List<String> expected = new ArrayList<>();
        expected.add("Acme Service: 4008001000 02112345678");
        assertEquals(expected, addressBook());
        // The logo fetched from the server becomes exactly one photo row.
        assertEquals(1, photos());
    }

    @Test
    public void theContactIsUpdatedAtMostOnceIn4HoursAndRemovedWithTheBrandsContact() throws Exception {
        profile.brandContact(appId, "Acme Service", null, "4008001000", "02112345678");
        BrandSyncLauncher.startBrandSync(sdk.app, null, null);
        sdk.await("the brand contact", () -> !UserSession.getBrandContacts(sdk.app).isEmpty());
        // The raw contact id is kept so the test can later check that the update reused it instead
        // of inserting a second contact.
        long rawId = BrandContactsBean.loadRawContactId(sdk.app);

        profile.brandContact(appId, "Acme Care", null, "4008001000", "4008002000");
        // The stamp is read before the sync. The 5 ms sleep means any new stamp would differ, so
        // an unchanged stamp shows the sync was held back.
        long stamped = lastSync().getLong(null);
        Thread.sleep(5);
        BrandRecordSync.startBrandRecordSync(sdk.app);
        assertEquals(stamped, lastSync().getLong(null));
        // The server now has "Acme Care", but the address book still shows the old name.
        assertEquals("Acme Service: 4008001000 02112345678", addressBook().get(0));

        // Moving the stamp back four hours lets the next sync through.
        lastSync().setLong(null, System.currentTimeMillis() - 4 * 60 * 60 * 1000);
        BrandRecordSync.startBrandRecordSync(sdk.app);
        sdk.await("the update", () -> UserSession.getBrandContacts(sdk.app).contains("Acme Care"));
        assertEquals("[Acme Care: 4008001000 4008002000]", addressBook().toString());
        // The same raw id shows that the contact was updated in place.
        assertEquals(rawId, BrandContactsBean.loadRawContactId(sdk.app));

        // the app no longer has a brand contact: it leaves the address book
        profile.brandContacts.remove(appId);
        // The stamp is moved back again, or this removal sync would be held back by the update
        // just made.
        lastSync().setLong(null, System.currentTimeMillis() - 4 * 60 * 60 * 1000);
        BrandRecordSync.startBrandRecordSync(sdk.app);
        sdk.await("the removal", () -> UserSession.getBrandContacts(sdk.app).isEmpty());
        assertTrue(addressBook().isEmpty());
    }

    @Test
    public void withoutTheContactsPermissionTheAddressBookIsLeftAlone() throws Exception {
        // With saveaddressbook at 0, the sync still sets the brand permission that the await below
        // waits for.
        sdk.server.apps.get(appId).baseInfo.put("saveaddressbook", 0);
        BrandSyncLauncher.startBrandSync(sdk.app, null, null);
        sdk.await("brand info", () -> UserSession.hasBrandPermission(sdk.app));
        // WRITE_CONTACTS is denied only after brand info is stored, so the failure comes from the
        // record sync itself.
        shadowOf(sdk.app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        profile.brandContact(appId, "Acme Service", null, "4008001000");
        SdkHarness.Answers results = new SdkHarness.Answers();
        BrandRecordSync.syncBrandRecords(sdk.app, results);
        sdk.await("the sync", () -> !results.isEmpty());
        assertTrue(results.failed(0));
        assertTrue(addressBook().isEmpty());
        // The stored brand contacts must not mention the contact that could not be written.
        assertFalse(UserSession.getBrandContacts(sdk.app).contains("Acme"));
    }
}
