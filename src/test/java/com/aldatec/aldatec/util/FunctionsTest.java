/*
 * Feeds Functions.generatePictureList an answer for album 11 whose five pictures are out of order.
 * The uploaders' names and avatars come from spread rows written to the database first. The test
 * checks the flat list sorted by date, the display rows built in list mode, and that the answer's
 * pictures were stored.
 */
package com.aldatec.aldatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.classes.PhotoItemResponse;
import com.aldatec.aldatec.classes.SpreadUserItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    /**
     * CreatedDate and TakenDate get the same string, and the picture name is "p<id>.jpg"; the
     * other flags are fixed.
     */
    private static JSONObject picture(int id, int userId, String created, int width, int height) throws Exception {
        return new JSONObject().put("ID", id).put("UserID", userId).put("Picture", "p" + id + ".jpg")
                .put("CreatedDate", created).put("TakenDate", created).put("Width", width).put("Height", height)
                .put("Public", false).put("Remove", true).put("Orginal", false);
    }

    @Test
    public void listModeGroupsPhotosByUploaderAndDayAndPairsThemByOrientation() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        DBHandler db = new DBHandler(context, null);
        // The third argument (1 for Anna, 2 for Ben) matches the UserID of the pictures, which is
        // how a header finds its name and image.
        db.insertAlbumSpreadEntry(new SpreadUserItem(1, true, 1, "Anna", "http://media/s_anna.jpg", true, false, true), 11);
        db.insertAlbumSpreadEntry(new SpreadUserItem(2, false, 2, "Ben", null, false, false, true), 11);
        // Out of order; by created date: 1 landscape, 2 portrait, 3 landscape, 4 landscape (Anna, May 1), 5 square (Ben, May 2)
        JSONObject answer = new JSONObject().put("Album", new JSONObject().put("ID", 11)).put("Pictures", new JSONArray()
                .put(picture(5, 2, "2020-05-02T09:00:00", 900, 900))
                .put(picture(3, 1, "2020-05-01T10:07:00", 1600, 1200))
                .put(picture(1, 1, "2020-05-01T10:00:00", 1600, 1200))
                .put(picture(4, 1, "2020-05-01T10:09:00", 1600, 1200))
                .put(picture(2, 1, "2020-05-01T10:05:00", 1200, 1600)));

        // PhotoItem.byDate sets the order of the result.
        PhotoItemResponse response = new Functions().generatePictureList(context, true, answer, "code-anna", false, 0, PhotoItem.byDate);

        StringBuilder ids = new StringBuilder();
        for (PhotoItem photo : response.photoItemsBig) {
            ids.append(photo.ID);
        }
        // "12345" is the created-time order: 10:00, 10:05, 10:07 and 10:09 for Anna, then Ben's
        // picture on the following day.
        assertEquals("12345", ids.toString());
        // The picture name gets an "m_" prefix and the code as a query, so "p1.jpg" with
        // "code-anna" becomes "m_p1.jpg?code=code-anna".
        assertEquals("m_p1.jpg?code=code-anna", response.photoItemsBig.get(0).Picture);

        ArrayList<PhotoItem> rows = response.photoItems;
        // Six rows: Anna's header, photo 1 alone, photos 2 and 3 together, photo 4 alone, Ben's
        // header, and photo 5 alone.
        assertEquals(6, rows.size());
        assertTrue(rows.get(0).Header);
        assertEquals("Anna", rows.get(0).HeaderText);
        // The header time is that of the group's first photo, 10:00.
        assertEquals("10:00", rows.get(0).HeaderTime);
        assertEquals("http://media/s_anna.jpg", rows.get(0).HeaderImage);
        // A landscape photo followed by a portrait one has no common layout: it stays alone
        assertEquals(R.layout.photo_item_landscape_null, rows.get(1).Layout);
        assertEquals(1, rows.get(1).ID);
        // A portrait followed by a landscape shares one row, with the second photo in ID2.
        assertEquals(R.layout.photo_item_portrait_small_landscape_big, rows.get(2).Layout);
        assertEquals(2, rows.get(2).ID);
        assertEquals(3, rows.get(2).ID2);
        // Photo 4 does not share a row with Ben's photo of the next day
        assertEquals(R.layout.photo_item_landscape_null, rows.get(3).Layout);
        assertEquals(4, rows.get(3).ID);
        assertEquals("Ben", rows.get(4).HeaderText);
        // 900x900 counts as square, and a single photo gets the layout for one photo with nothing
        // beside it.
        assertEquals(R.layout.photo_item_square_null, rows.get(5).Layout);
        assertEquals(5, rows.get(5).ID);
        // All five pictures are counted under the album id from the answer's "Album" object.
        assertEquals("the answer's pictures are stored", 5, db.getCountPhotosOfAlbum(11));
    }
}
