/*
 * Tests PlayerState's save data: its two byte formats, merging two states, the stock callback,
 * reset, and a save that outlives a restart. filled puts a distinct value in many fields so that
 * round trips can be compared byte for byte. write(state, true) writes through a and write(state,
 * false) through b, each over an x on a byte buffer, and read wraps bytes in an hn. setUp gives
 * each case a fresh saves directory and clears Game.currentScreen, compactSave and flags, which
 * later cases show the reading and merging code depends on.
 */
import static org.junit.Assert.*;

import com.herocraft.sdk.android.hn;
import com.herocraft.sdk.android.id;
import com.herocraft.sdk.android.x;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class PlayerStateTest {
    @Before
    public void setUp() throws Exception {
        System.setProperty("saves", Files.createTempDirectory("saves").toString());
        Engine.start();
        Game.currentScreen = 0;
        Game.compactSave = false;
        Arrays.fill(Game.flags, 0);
    }

    private static PlayerState filled() {
        PlayerState state = new PlayerState();
        state.stage = 1;
        state.rank = 2;
        state.bitFlags = 0x1005;
        state.items.addElement(77);
        state.score = 500;
        state.progress = 3;
        state.board[4][7] = 9;
        state.special = true;
        state.primaryStock.a(120);
        state.secondaryStock.a(30);
        state.timer = 60;
        state.tier = 2;
        state.bonus = 4;
        state.mode = 1;
        state.cleared[21] = true;
        state.slots[2] = 5;
        state.unlocked[3] = true;
        return state;
    }

    private static byte[] write(PlayerState state, boolean full) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (full) {
            state.a(new x(bytes));
        } else {
            state.b(new x(bytes));
        }
        return bytes.toByteArray();
    }

    private static hn read(byte[] data) {
        return new hn(new ByteArrayInputStream(data));
    }

    @Test
    public void progressSavedByOneRunIsThereAtTheNextStart() throws Exception {
        // With no save on disk the stage is -1. After level 1 is started and Game.shutdown runs, a
        // fresh PlayerState must load stage 1.
        new PlayerState().g();
        assertEquals(-1, PlayerState.instance.stage);
        Game.startLevel(1);
        Game.shutdown();
        PlayerState.instance = null;
        new PlayerState().g();
        assertEquals(1, PlayerState.instance.stage);
        // The menu opens with that level selected.
        Game.openMenu();
        InputState.keyOk = true;
        ListMenu.updateSelection();
        assertEquals(Game.ID_LEVEL + 1, ListMenu.selectedId);
        // The merge kept a check value of the merged state beside the save.
        DataInputStream check = new DataInputStream(new FileInputStream(id.f(PlayerState.instance.a() + ".check")));
        assertEquals(Game.computeCheckValue(), check.readInt());
        check.close();
    }

    @Test
    public void bothFormatsRoundTrip() throws Exception {
        PlayerState saved = filled();
        PlayerState full = new PlayerState();
        // The full read must use up the stream exactly, so the next read returns -1, and writing
        // the state back must give the same bytes; complete is set afterwards.
        hn in = read(write(saved, true));
        full.a(in, 1);
        assertEquals(-1, in.read());
        assertArrayEquals(write(saved, true), write(full, true));
        assertTrue(full.complete);
        // Items already held are not added again.
        full.a(read(write(saved, true)), 1);
        assertEquals(Arrays.asList(1 | 1 << 14, 77), Arrays.asList(full.items.toArray()));
        PlayerState brief = new PlayerState();
        // The brief bytes round-trip, but stage stays -1 and secondaryStock stays 0, so the brief
        // read does not restore those two fields.
        brief.b(read(write(saved, false)), 1);
        assertArrayEquals(write(saved, false), write(brief, false));
        assertEquals(-1, brief.stage);
        assertEquals(0, brief.secondaryStock.a());
        // On screen 23 the saved screen goes where the flags would.
        Game.currentScreen = 23;
        Game.savedScreen = 7;
        full.a(read(write(saved, true)), 1);
        assertEquals(7, full.bitFlags);
        // Compact saves keep 60 items.
        for (int i = 0; i < 70; i++) {
            saved.items.addElement(1000 + i);
        }
        Game.compactSave = true;
        brief.b(read(write(saved, false)), 1);
        assertEquals(60, brief.items.size());
    }

    @Test
    public void theMergeTakesLargerCountersAndUnions() throws Exception {
        // In the merge, score keeps mine's larger 900 and timer takes other's larger 60. Rank 2,
        // primaryStock 120 and the board cell come from other, while secondaryStock stays at
        // mine's 0 and stage at mine's -1. The boolean arrays and the items are combined, and the
        // merge also writes the save file.
        PlayerState mine = new PlayerState();
        mine.g();
        mine.score = 900;
        mine.timer = 5;
        mine.cleared[1] = true;
        PlayerState other = filled();
        other.cleared[24] = true;
        mine.a(other);
        assertEquals(900, mine.score);
        assertEquals(60, mine.timer);
        assertEquals(2, mine.rank);
        assertEquals(120, mine.primaryStock.a());
        assertEquals(0, mine.secondaryStock.a());
        assertEquals(9, mine.board[4][7]);
        assertTrue(mine.cleared[1] && mine.cleared[21] && mine.unlocked[3] && mine.special);
        assertTrue(mine.items.contains(77));
        assertEquals(-1, mine.stage);
        // Cleared 21 and 24 set flags 1 and 4 of group 4.
        assertEquals(0x12, Game.flags[4]);
        assertTrue(new File(id.f(mine.a()).getPath()).exists());
    }

    @Test
    public void theStockCallbackHasThreeBranches() {
        // Across the asserted values, each call with 0 takes 300 in total. The first takes all of
        // it from secondaryStock (350 to 50). The second takes that 50 and 250 from primaryStock
        // (400 to 150). The third takes primaryStock's 100 and the remaining 200 from
        // secondaryStock, leaving 20 - 200 = -180. A call with 1 then leaves -180 unchanged.
        PlayerState state = new PlayerState();
        PlayerState.instance = state;
        state.secondaryStock.a(350);
        state.b(0, 2, 2);
        assertEquals(50, state.secondaryStock.a());
        state.primaryStock.a(400);
        state.b(0, 2, 2);
        assertEquals(400 - (300 - 50), state.primaryStock.a());
        assertEquals(0, state.secondaryStock.a());
        state.primaryStock.a(100);
        state.secondaryStock.a(20);
        state.b(0, 2, 2);
        assertEquals(0, state.primaryStock.a());
        assertEquals(20 - 200, state.secondaryStock.a());
        state.b(1, 2, 2);
        assertEquals(-180, state.secondaryStock.a());
        assertTrue(state.e(5));
    }

    @Test
    public void resetKeepsStageAndCleared() {
        // Game.bonusIndex is set to 3 first. reset keeps stage 1 and cleared[21], but sets rank to
        // 1, reduces the items to 1 | 1 << 14, puts -1 in board and slot entries, and clears
        // unlocked and complete.
        PlayerState state = filled();
        Game.bonusIndex = 3;
        state.reset();
        assertEquals(1, state.stage);
        assertTrue(state.cleared[21]);
        assertFalse(state.unlocked[3]);
        assertEquals(1, state.rank);
        assertEquals(Arrays.asList(1 | 1 << 14), Arrays.asList(state.items.toArray()));
        assertEquals(-1, state.board[0][3]);
        assertEquals(-1, state.slots[2]);
        assertFalse(state.complete);
    }
}
