/*
 * Robolectric tests of local-datastore queries on model objects. A lookup by model URI matches
 * only a pinned object of the requested class with the same URI. A query for a head's avatars
 * returns them newest first.
 */
package com.drarevio.emotar.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.parse.ParseObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragonflyParseObjectTest {

    @Test
    public void findLocalByModelUriFindsThePinnedObjectOnly() throws Exception {
        Uri uri = Uri.parse("file:///models/hair/a.hair");
        Hair.createFromLocalUri(uri).pin();

        assertEquals(uri, DragonflyParseObject.findLocalByModelUri(Hair.class, uri).getModelUri());
        assertNull(DragonflyParseObject.findLocalByModelUri(Hair.class,
                Uri.parse("file:///models/hair/b.hair")));
        // The same URI with a different class finds nothing, so the lookup is scoped by class.
        assertNull(DragonflyParseObject.findLocalByModelUri(Head.class, uri));
    }

    @Test
    public void avatarsOfAHeadComeNewestFirst() throws Exception {
        Head head = new Head();
        Head other = new Head();
        // Update times 1, 2 and 3 are spread over two heads, so one query checks both the head
        // filter and the descending order: recent (3), then old (1), with otherHeads (2) left out.
        Avatar old = avatar(head, 1L);
        Avatar otherHeads = avatar(other, 2L);
        Avatar recent = avatar(head, 3L);
        ParseObject.pinAll(Arrays.asList(old, otherHeads, recent));

        List<Avatar> found = Avatar.getQuery().fromLocalDatastore()
                .whereEqualTo("head", head).orderByDescending("update_time").find();
        assertEquals(Arrays.asList(recent, old), found);
        assertEquals(head, found.get(0).getHead());
    }

    /**
     * Builds an unpinned avatar that points at head and carries the given update time; the caller
     * pins it.
     */
    private static Avatar avatar(Head head, long updateTime) {
        Avatar avatar = new Avatar();
        avatar.put("head", head);
        avatar.setUpdateTime(updateTime);
        return avatar;
    }
}
