package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The hero's quests: the bag the server sends (-29) is listed by the main menu's quest screen, a
 * hunt's progress (25) is shown on the map, the server opens a quest's info panel and removes a
 * quest handed in; and a search typed in the main menu goes to the server (43), and a challenge
 * another player sent is answered (37).
 */
public class QuestBagTest {
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;

    /** Quest 1, a hunt of monster type 1: goal 3, progress as given (readMonsterEntry's layout). */
    private static byte[] hunt(byte mode, int progress) throws Exception {
        // Mode 0 starts with three bytes and mode 1 with two; only mode 0 gets a trailing byte.
        Object[] head = mode == 0 ? new Object[] { (byte) 0, (byte) 0, (byte) 1 } : new Object[] { (byte) 1, (byte) 1 };
        Object[] entry = { (short) 1, (byte) 0, (byte) 0, "Crab hunt", (short) 1, "The Harbor Master pays 40 gold.",
                "Crabs hunted: " + progress + "/3", (byte) 1, (byte) 1, (short) 1, (short) progress, (short) 3,
                "Hunt 3 Crabs", (short) 40 };
        // The entry has 14 fields: mode 0 gives 3 + 14 + 1 = 18 values, mode 1 gives 2 + 14 = 16.
        Object[] all = new Object[head.length + entry.length + (mode == 0 ? 1 : 0)];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(entry, 0, all, head.length, entry.length);
        if (mode == 0) {
            all[all.length - 1] = Byte.valueOf((byte) 0);
        }
        return MapServer.body(all);
    }

    /**
     * index is the number of DOWN presses from the top: 4 is the quest list, 6 is Search.
     */
    private static void openMainMenuEntry(int index) throws Exception {
        BarDraw.cancel();
        GameHost.frames(2);
        for (int i = 0; i < index; i++) {
            GameHost.key(DOWN);
        }
        GameHost.key(FIRE);
    }

    @Test
    public void theQuestBagIsListedItsProgressShownAndTheQuestHandedIn() throws Exception {
        MapServer server = MapServer.enterMap();
        // the monster table names type 1
        server.send(-11, MapServer.body((byte) 15, (short) 1, (short) 1, "Crab", (byte) 1, 60, (short) 1));
        server.send(-29, hunt((byte) 0, 0));
        GameHost.frames(3);
        assertEquals(1, Hero.cacheB.size());
        // Keys, not taps, drive the main menu below.
        Game.touchScreen = false;
        openMainMenuEntry(4);
        assertTrue("the quest list did not open from the main menu", Game.currentScreen == Dispatch.get());
        Game.back();
        server.send(25, MapServer.body((short) 1, (byte) 1, (short) 1, (short) 3));
        server.send(-29, hunt((byte) 1, 1));
        GameHost.frames(3);
        // noticeText is private and read by name, so renaming it fails only when the test runs.
        Field notice = BarDraw.class.getDeclaredField("noticeText");
        notice.setAccessible(true);
        // String.valueOf keeps a null notice a failed assertion with its message, not an
        // exception.
        assertTrue("the progress is not shown: " + notice.get(null), String.valueOf(notice.get(null)).endsWith("Crab: 1/3"));
        // Progress 1 comes from the 25 sent above, not from the bag.
        assertEquals(1, ((EntityAttribute) EntityInfo.find((short) 1).conditions.get(0)).progress);
        // Sub 5 opens quest 1's panel; sub 2 below removes it from the bag.
        server.send(-29, MapServer.body((byte) 5, (short) 1));
        GameHost.frames(3);
        assertTrue("the quest's panel is not shown", Game.currentScreen instanceof BasePanel);
        assertEquals("Crab hunt", ((BasePanel) Game.currentScreen).title);
        server.send(-29, MapServer.body((byte) 2, (short) 1));
        GameHost.frames(3);
        assertEquals("the quest handed in is still in the bag", 0, Hero.cacheB.size());

        // search: the main menu's Search, a name, OK
        Game.closeAll();
        Game.playScreen.show();
        // Clears earlier traffic, so the await sees only the search.
        server.clear();
        openMainMenuEntry(6);
        GameHost.type("mar");
        GameHost.key(SOFT_LEFT);
        DataInputStream search = server.await(43, 3000);
        assertNotNull("the search was not sent", search);
        assertEquals(0, search.readByte());
        assertEquals("mar", search.readUTF());

        // a challenge (-77 type 7) comes as a message; the mailbox opens it and Fight answers it
        server.send(-77, MapServer.body((byte) 7, 3, "Rival"));
        GameHost.frames(3);
        // Sent as -77 type 7, but looked up and answered as type 6.
        Message challenge = Message.findByNameAndType("Rival", (byte) 6);
        assertNotNull("the challenge did not arrive", challenge);
        challenge.notifyPlayer();
        GameHost.key(FIRE);
        DataInputStream answer = server.await(37, 3000);
        assertNotNull("the answer was not sent", answer);
        // Read in the order written: 6, the challenger's id 3 as an int, then true for Fight.
        assertEquals(6, answer.readByte());
        assertEquals(3, answer.readInt());
        assertTrue(answer.readBoolean());
    }
}
