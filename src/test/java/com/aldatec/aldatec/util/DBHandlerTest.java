/*
 * Exercises DBHandler on Robolectric's SQLite. It covers album rows stored in batches and read
 * back by hash or as a list, picture rows kept per album id with an orientation worked out from
 * width and height, and the undoing of a batch that fails part-way. It also covers spread rows
 * with their admin flag. The counts asserted at the end of each test assume it starts with an
 * empty database.
 */
package com.aldatec.aldatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;

import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.classes.SpreadUserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own handler.
     */
    private final DBHandler db = new DBHandler(RuntimeEnvironment.getApplication(), null);

    /**
     * Only the id, hash and date vary. The date fills both date arguments, the 3 is read back as
     * CountPictures, and the picture name "p<id>.jpg" is the one getAlbums later prefixes.
     */
    private static AlbumItem album(int id, String hash, Date created) {
        return new AlbumItem(id, 7, "Album " + id, "p" + id + ".jpg", null, hash, "al" + id, false, true, true, false,
                0, 0, 3, created, created, "2", "p" + id + ".jpg");
    }

    /**
     * The taken time is in milliseconds, and width against height decides the Orientation read
     * back later.
     */
    private static PhotoItem photo(int id, int width, int height, long taken) {
        return new PhotoItem(id, 7, "m_" + id + ".jpg", id + ".jpg", new Date(taken), new Date(1600000000000L),
                width, height, null, true, "", false, false);
    }

    @Test
    public void storesAlbumsAndReadsThemBack() {
        // Album 2 is created at 1600000000000 ms, later than album 1 at 1500000000000 ms; the list
        // order checked below depends on this.
        db.insertAlbumEntry(new ArrayList<>(Arrays.asList(album(1, "h1", new Date(1500000000000L)),
                album(2, "h2", new Date(1600000000000L)))));

        AlbumItem one = db.getAlbum("h1");
        assertEquals("Album 1", one.Name);
        assertTrue(one.Public);
        assertEquals(3, one.CountPictures);
        // An unknown hash gives null rather than an exception.
        assertNull(db.getAlbum("nope"));

        List<AlbumItem> all = db.getAlbums("http://media/");
        assertEquals("newest first", "h2", all.get(0).Hash);
        assertEquals("http://media/p2.jpg", all.get(0).Picture);

        db.updateAlbumEntry_Name(1, "Renamed");
        // A null sort date is accepted and stored as no date.
        db.updateAlbumEntry_SortDate(1, null);
        assertEquals("Renamed", db.getAlbum("h1").Name);
        assertNull("a cleared sort date reads back as none", db.getAlbum("h1").AlbumSortDate);

        db.deleteAlbumEntry("h1");
        assertNull(db.getAlbum("h1"));
        // An empty base still lists the one album that is left, album 2.
        assertEquals(1, db.getAlbums("").size());
    }

    @Test
    public void aBatchThatFailsKeepsNothingAndLeavesTheDatabaseFree() {
        try {
            // The second album repeats id 1, so the insert throws. Album "h1" is missing
            // afterwards even though it came first, so the whole batch is undone.
            db.insertAlbumEntry(new ArrayList<>(Arrays.asList(album(1, "h1", new Date()), album(1, "h1b", new Date()))));
            fail();
        } catch (SQLException expected) {
        }
        PhotoItem noTakenDate = photo(10, 400, 300, 0L);
        // A picture without TakenDateSort makes the insert fail with a NullPointerException after
        // photo 11, which comes first in the list.
        noTakenDate.TakenDateSort = null;
        try {
            db.insertAlbumPictureEntry(new ArrayList<>(Arrays.asList(photo(11, 400, 300, 0L), noTakenDate)), 5);
            fail();
        } catch (NullPointerException expected) {
        }

        // Both failures must leave no transaction open on the writable database.
        assertFalse(db.getWritableDatabase().inTransaction());
        assertNull(db.getAlbum("h1"));
        // Zero here shows that photo 11, which came before the failing one, was not kept either.
        assertEquals(0, db.getCountPhotosOfAlbum(5));
    }

    @Test
    public void storesPicturesPerAlbumWithOrientationAndOrder() {
        // Album 5 gets taken times 1000, 3000 and 2000 with sizes 400x300, 300x400 and 300x300;
        // album 6 gets one picture so the deletes below can be checked against it.
        db.insertAlbumPictureEntry(new ArrayList<>(Arrays.asList(photo(10, 400, 300, 1000L),
                photo(11, 300, 400, 3000L), photo(12, 300, 300, 2000L))), 5);
        db.insertAlbumPictureEntry(new ArrayList<>(Arrays.asList(photo(20, 10, 10, 0L))), 6);

        // Ordered by "takenDate desc", the result is 11 (3000), 12 (2000), 10 (1000). Width below
        // height gives portrait, equal sides give square, and width above height gives landscape.
        List<PhotoItem> photos = db.getPhotosOfAlbum(5, null, null, "takenDate desc");
        assertEquals(3, photos.size());
        assertEquals(11, photos.get(0).ID);
        assertEquals("portrait", photos.get(0).Orientation);
        assertEquals("square", photos.get(1).Orientation);
        assertEquals("landscape", photos.get(2).Orientation);
        assertEquals(3, db.getCountPhotosOfAlbum(5));

        // One call deletes by picture id, and the next deletes every picture of an album id.
        db.deleteAlbumPictureEntry(12);
        assertEquals(2, db.getCountPhotosOfAlbum(5));
        db.deleteAlbumPicturesEntries(5);
        assertEquals(0, db.getCountPhotosOfAlbum(5));
        assertEquals("other albums keep their pictures", 1, db.getCountPhotosOfAlbum(6));
    }

    @Test
    public void storesSpreadEntriesAndChangesAdmin() {
        // The third constructor argument (7, 8) is the number updateAlbumSpreadhEntry_IsAdmin
        // matches below, together with album 5.
        db.insertAlbumSpreadEntry(new SpreadUserItem(1, true, 7, "Me", "me.jpg", true, true, true), 5);
        db.insertAlbumSpreadEntry(new SpreadUserItem(2, false, 8, "Friend", null, false, false, true), 5);

        db.updateAlbumSpreadhEntry_IsAdmin(8, 5, true);
        // Entries come back in insert order here, so Friend is second.
        List<SpreadUserItem> spread = db.getSpreadEntriesOfAlbum(5);
        assertEquals(2, spread.size());
        assertEquals("Friend", spread.get(1).ViewName);
        assertTrue(spread.get(1).IsAdmin);
        // Changing the admin flag leaves Author as it was inserted.
        assertFalse(spread.get(1).Author);

        db.deleteAllAlbumSpreadEntries(5);
        assertTrue(db.getSpreadEntriesOfAlbum(5).isEmpty());
    }
}
