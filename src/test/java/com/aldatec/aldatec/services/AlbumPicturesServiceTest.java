/*
 * Runs AlbumPicturesService's intent handling once, for one album hash with the update flag set,
 * and checks what it leaves in the local database. A receiver records the result codes in order,
 * so the first code must be the pictures-update code. A new DBHandler then reads back album 11's
 * photos and people, which the single synchronous call must already have stored.
 */
package com.aldatec.aldatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.classes.SpreadUserItem;
import com.aldatec.aldatec.util.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumPicturesServiceTest extends StandInCase {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void updateStoresTheAlbumsPicturesAndPeople() {
        final ArrayList<Integer> results = new ArrayList<>();
        AlbumPicturesReceiver receiver = new AlbumPicturesReceiver(null);
        // Only the result code is kept and the result bundle is dropped, so the asserts below can
        // check which code came, not what it carried.
        receiver.setReceiver((resultCode, resultData) -> results.add(resultCode));
        Intent intent = new Intent(context, AlbumPicturesService.class);
        intent.putExtra("Code", "code-anna");
        intent.putExtra("Update", true);
        intent.putExtra("receiver", receiver);
        intent.putExtra("AlbumHash", "hash-summer");

        // Calling onHandleIntent directly runs the service's work on the test thread, so the
        // database reads below see the finished writes.
        Robolectric.buildIntentService(AlbumPicturesService.class, intent).create().get().onHandleIntent(intent);

        assertEquals(AlbumPicturesService.PicturesUpdate, (int) results.get(0));
        DBHandler db = new DBHandler(context, null);
        // The fourth argument names the ID column, and the asserts below rely on the first entry
        // being photo 101 in landscape.
        ArrayList<PhotoItem> photos = db.getPhotosOfAlbum(11, null, null, DBHandler.ALBUM_PICTURES_COLUMN_ID);
        assertEquals(4, photos.size());
        assertEquals(101, photos.get(0).ID);
        assertEquals("landscape", photos.get(0).Orientation);
        ArrayList<SpreadUserItem> people = db.getSpreadEntriesOfAlbum(11);
        assertEquals(3, people.size());
        // The check runs both ways: user 1 must be the only one marked You and user 2 the only
        // admin, so every other person needs both flags false.
        for (SpreadUserItem person : people) {
            assertEquals(person.UserId == 1, person.You);
            assertEquals(person.UserId == 2, person.IsAdmin);
        }
        // The stored picture name must carry the "m_" prefix.
        assertTrue(photos.get(0).Picture.startsWith("m_"));
    }
}
