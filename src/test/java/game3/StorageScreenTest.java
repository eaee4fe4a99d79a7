package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The storage screen (Game.party): the stored items the server sends whole (-19, list 99) open it
 * over the map, its page lists them and shows how many fit (-19 op 6); closing it goes back.
 */
public class StorageScreenTest {
    /**
     * The key code of the right soft key, which closes the storage.
     */
    private static final int SOFT_RIGHT = -7;

    @Test
    public void theStoredItemsOpenTheStorageWithHowManyFit() throws Exception {
        MapServer.enterMap();
        GameHost.send(-19, MapServer.gear("00 03 01", 7, "Cutlass")); // op 0, the gear: one piece
        assertSame("the stored items did not open the storage", Game.party, Game.currentScreen);
        GameHost.send(-19, MapServer.hex("06 03 00 0c"));
        Panel page = Game.party.content;
        assertEquals(1, page.items.size());
        assertEquals("Cutlass", ((Item) page.items.get(0)).name);
        // The count of how many fit comes from the op 6 message, not from the items listed.
        assertEquals(12, page.value);
        // The right soft key closes the storage, and the map screen shows again.
        GameHost.key(SOFT_RIGHT);
        assertSame(Game.playScreen, Game.currentScreen);
    }
}
