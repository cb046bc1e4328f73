/*
 * Holds a player's saved progress (counters, an item list without duplicates, a 25-by-10 board,
 * flag arrays and two bo stocks) and connects it to the id base class through overridden
 * single-letter hooks. a(hn) and a(x) read and write a full record in one fixed field order. b(hn)
 * and b(x) handle a shorter record without stage, bitFlags, secondaryStock or slots. a(id) merges
 * another record into this one by taking larger values and OR-ing flags. The callback overrides
 * set Game.dataChanged and Game.hasCallback, and j() publishes this object as the static instance
 * that the merge reads.
 */
import com.herocraft.sdk.android.bo;
import com.herocraft.sdk.android.hn;
import com.herocraft.sdk.android.hu;
import com.herocraft.sdk.android.id;
import com.herocraft.sdk.android.x;

import java.io.IOException;
import java.util.Vector;

public class PlayerState extends id {

    /**
     * Set by j(); a(id) reads rank, score and progress from it rather than from the object being
     * merged into.
     */
    public static PlayerState instance = null;
    /**
     * The last arrays passed to the int[] and String[][] callbacks; each stays until the next call
     * of that callback replaces it.
     */
    public static int[] pendingInts = null;
    public static String[][] pendingStrings = null;
    public int stage;
    public int rank;
    public int bitFlags;
    public Vector items;
    public int score;
    public int progress;
    public int[][] board;
    public boolean special;
    public bo primaryStock;
    public bo secondaryStock;
    public int timer;
    public byte tier;
    public int bonus;
    public boolean[] cleared;
    public byte[] slots;
    public byte mode;
    public boolean complete;
    public boolean[] unlocked;

    /**
     * The final starting values are: stage from Main.lastState, rank 1, bitFlags passed through
     * Game.applyBits, all slots -1, every board row zero except column 3 at -1, and progress -1,
     * so complete is false.
     */
    public PlayerState() {
        stage = -1;
        rank = 1;
        bitFlags = 0;
        items = new Vector();
        board = new int[25][10];
        primaryStock = new bo(0);
        secondaryStock = new bo(0);
        cleared = new boolean[25];
        slots = new byte[]{-1, -1, -1, -1, -1};
        unlocked = new boolean[25];
        complete = false;
        stage = Main.lastState;
        rank = 1;
        bitFlags = 0;
        bitFlags = Game.applyBits(bitFlags, 12, 1);

        for (int i = 0; i < cleared.length; i++) {
            cleared[i] = false;
        }

        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }

        special = false;
        // The packed item puts rank below bitFlags' low 15 bits shifted left by two, because the
        // shift binds tighter than the OR; for example, rank 1 with bitFlags 5 gives 1 | 20 = 21.
        items.addElement(new Integer(rank | (bitFlags & 0x7FFF) << 2));
        progress = -1;

        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                board[row][col] = 0;
            }

            board[row][3] = -1;
        }

        tier = 0;
        timer = 0;
        mode = 0;
        bonus = 0;
        score = 0;
        primaryStock = new bo(0);
        secondaryStock = new bo(0);
        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = false;
        }
        complete = false;
    }

    /**
     * Reads the full record in exactly the order a(x) writes it, so a field added to one must be
     * added to the other at the same place. Read items are appended to the existing list, and any
     * value already present is skipped. complete ends true exactly when the loaded progress is
     * zero or more.
     */
    @Override
    protected void a(hn stream, int version) throws IOException {
        Game.loading = false;
        stage = stream.readInt();
        rank = stream.readInt();
        bitFlags = stream.readInt();
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            int val = stream.readInt();
            if (!items.contains(new Integer(val)))
                items.addElement(new Integer(val));
        }

        score = stream.readInt();
        progress = stream.readInt();

        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                board[row][col] = stream.readInt();
            }

        }

        special = stream.readBoolean();
        // Each bo stock reads its own part of the stream, primary before secondary, matching the
        // write order in a(x).
        primaryStock.a(stream);
        secondaryStock.a(stream);
        timer = stream.readInt();
        tier = stream.readByte();
        bonus = stream.readInt();
        mode = stream.readByte();

        for (int i = 0; i < cleared.length; i++) {
            cleared[i] = stream.readBoolean();
        }

        for (int i = 0; i < slots.length; i++) {
            slots[i] = stream.readByte();
        }

        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = stream.readBoolean();
        }

        complete = false;
        if (progress >= 0)
            complete = true;
    }

    /**
     * The other object must be a PlayerState, or the cast throws. Rank, score and progress take
     * the larger of instance's value and the incoming one. Other numbers take the larger of this
     * object's value and the incoming one. Items are unioned, board cells keep the larger entry,
     * and boolean flags are OR-ed. stage, bitFlags, secondaryStock and slots are not merged.
     */
    @Override
    protected void a(id other) {
        PlayerState s = (PlayerState) other;
        rank = Math.max(instance.rank, s.rank);
        int count = s.items.size();
        for (int i = 0; i < count; i++) {
            int m = ((Integer) s.items.elementAt(i)).intValue();
            if (!items.contains(new Integer(m)))
                items.addElement(new Integer(m));
        }

        score = Math.max(instance.score, s.score);
        progress = Math.max(instance.progress, s.progress);

        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                if (board[row][col] < s.board[row][col]) {
                    board[row][col] = s.board[row][col];
                }
            }
        }

        if (s.special)
            special = true;
        // The larger of the two values returned by bo.a() is written back through bo.a(int).
        primaryStock.a(Math.max(primaryStock.a(), s.primaryStock.a()));
        timer = Math.max(timer, s.timer);
        tier = (byte) Math.max(tier, s.tier);
        bonus = Math.max(bonus, s.bonus);
        mode = (byte) Math.max(mode, s.mode);

        for (int i = 0; i < cleared.length; i++) {
            if (s.cleared[i])
                cleared[i] = true;
        }

        // Incoming cleared entries 20 to 24 map to positions 0 to 4 of Game flag group 4; for
        // example, an incoming cleared[22] calls Game.setFlag(4, 2, 1).
        for (int i = 0; i < 5; i++) {
            if (s.cleared[i + 20])
                Game.setFlag(4, i, 1);
        }

        for (int i = 0; i < unlocked.length; i++) {
            if (s.unlocked[i])
                unlocked[i] = true;
        }

        // The check value is computed only after Game.refreshState has run, and is then stored
        // under the key returned by this object's a().
        Game.refreshState();
        int check = Game.computeCheckValue();
        Game.storeValue(a(), check);
        complete = false;
        if (progress >= 0)
            complete = true;
    }

    /**
     * Writes the full record in the order a(hn) reads it. While Game.currentScreen is 23, the
     * bitFlags slot carries Game.savedScreen instead, so a later a(hn) loads that value into
     * bitFlags.
     */
    @Override
    protected void a(x stream) throws IOException {
        stream.writeInt(stage);
        stream.writeInt(rank);
        if (Game.currentScreen == 23) {
            stream.writeInt(Game.savedScreen);
        } else {
            stream.writeInt(bitFlags);
        }
        int count = items.size();
        stream.writeInt(count);
        for (int i = 0; i < count; i++) {
            stream.writeInt(((Integer) items.elementAt(i)).intValue());
        }

        stream.writeInt(score);
        stream.writeInt(progress);

        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                stream.writeInt(board[row][col]);
            }
        }

        stream.writeBoolean(special);
        primaryStock.a(stream);
        secondaryStock.a(stream);
        stream.writeInt(timer);
        stream.writeByte(tier);
        stream.writeInt(bonus);
        stream.writeByte(mode);

        for (int i = 0; i < cleared.length; i++) {
            stream.writeBoolean(cleared[i]);
        }

        for (int i = 0; i < slots.length; i++) {
            stream.writeByte(slots[i]);
        }

        for (int i = 0; i < unlocked.length; i++) {
            stream.writeBoolean(unlocked[i]);
        }
    }

    /**
     * Like the other callback overrides, it passes the call to the base class, marks the data as
     * changed, and records whether a non-null hu result came with it.
     */
    @Override
    protected void a(Object info, hu result) {
        super.a(info, result);
        Game.dataChanged = true;
        Game.hasCallback = result != null;
    }

    @Override
    protected void a(String status, String message, String playerName, String gameName, String tournamentName) {
        Game.showResult(status, message, playerName, gameName, tournamentName);
    }

    @Override
    protected void a(byte[] data, Object info, hu result) {
        super.a(data, info, result);
        Game.dataChanged = true;
        Game.hasCallback = result != null;
    }

    @Override
    protected void a(int[] values, Object info, hu result) {
        super.a(values, info, result);
        pendingInts = values;
        Game.dataChanged = true;
        Game.hasCallback = result != null;
    }

    @Override
    protected void a(String[][] rows, Object info, hu result) {
        super.a(rows, info, result);
        pendingStrings = rows;
        Game.dataChanged = true;
        Game.hasCallback = result != null;
    }

    /**
     * Only type 0 with value 2 and param 2 acts. The branch is chosen by the stock totals:
     * secondaryStock alone at least 300, both together at least 300 (which then sets
     * secondaryStock to 0), or neither (which sets primaryStock to 0). For example, secondary 120
     * and primary 500 take the second branch and call primaryStock.c(180). c() runs after any of
     * the three branches.
     */
    @Override
    protected void b(int type, int value, int param) {
        if (type == 0 && param == 2 &&
                value == 2) {
            if (secondaryStock.a() >= 300) {
                secondaryStock.c(300);
            } else if (primaryStock.a() + secondaryStock.a() >= 300) {
                primaryStock.c(300 - secondaryStock.a());
                secondaryStock.a(0);
            } else {
                secondaryStock.b(primaryStock.a() - 300);
                primaryStock.a(0);
            }

            c();
        }
    }

    /**
     * Reads the shorter record written by b(x). Unlike a(hn), it empties items first, so the list
     * is replaced rather than merged. stage, bitFlags, secondaryStock, slots and complete keep
     * their current values.
     */
    @Override
    protected void b(hn data, int version) throws IOException {
        rank = data.readInt();
        items.removeAllElements();
        int count = data.readInt();

        for (int i = 0; i < count; i++) {
            int m = data.readInt();
            if (!items.contains(new Integer(m)))
                items.addElement(new Integer(m));
        }

        score = data.readInt();
        progress = data.readInt();

        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                board[row][col] = data.readInt();
            }
        }

        special = data.readBoolean();
        primaryStock.a(data);
        timer = data.readInt();
        tier = data.readByte();
        bonus = data.readInt();
        mode = data.readByte();

        for (int i = 0; i < cleared.length; i++) {
            cleared[i] = data.readBoolean();
        }

        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = data.readBoolean();
        }
    }

    /**
     * Under Game.compactSave the count is capped at 60 before it is written, so the reader stays
     * in step and only the first 60 items are kept.
     */
    @Override
    protected void b(x data) throws IOException {
        data.writeInt(rank);
        int count = items.size();
        if (Game.compactSave)
            count = Math.min(count, 60);
        data.writeInt(count);
        for (int i = 0; i < count; i++) {
            data.writeInt(((Integer) items.elementAt(i)).intValue());
        }

        data.writeInt(score);
        data.writeInt(progress);

        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                data.writeInt(board[row][col]);
            }
        }

        data.writeBoolean(special);
        primaryStock.a(data);
        data.writeInt(timer);
        data.writeByte(tier);
        data.writeInt(bonus);
        data.writeByte(mode);

        for (int i = 0; i < cleared.length; i++) {
            data.writeBoolean(cleared[i]);
        }

        for (int i = 0; i < unlocked.length; i++) {
            data.writeBoolean(unlocked[i]);
        }
    }

    @Override
    protected void b(Object info, hu result) {
        super.b(info, result);
        Game.dataChanged = true;
        Game.hasCallback = result != null;
    }

    /**
     * Every error code is reported as handled by returning true.
     */
    @Override
    protected boolean e(int errorCode) {
        return true;
    }

    /**
     * Nulls items, board, cleared, slots and both stocks but not unlocked, then calls the SDK's
     * a.a(). After this, reset() or any serializer would throw NullPointerException on this
     * object.
     */
    @Override
    protected void h() {
        items = null;
        board = null;
        cleared = null;
        slots = null;
        primaryStock = null;
        secondaryStock = null;
        com.herocraft.sdk.android.a.a();
    }

    /**
     * Makes this object the one whose rank, score and progress a(id) compares against.
     */
    @Override
    protected void j() {
        instance = this;
    }

    /**
     * Restores the constructor's starting values except stage and cleared, and clears only the
     * unlocked entry at Game.bonusIndex. The item list is emptied and refilled with the single
     * packed starting item, and both stocks are replaced with new bo objects.
     */
    public void reset() {
        rank = 1;
        bitFlags = 0;
        bitFlags = Game.applyBits(bitFlags, 12, 1);

        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }

        special = false;
        items.removeAllElements();
        items.addElement(new Integer(rank | (bitFlags & 0x7FFF) << 2));
        progress = -1;

        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                board[row][col] = 0;
            }

            board[row][3] = -1;
        }

        tier = 0;
        timer = 0;
        mode = 0;
        bonus = 0;
        score = 0;
        primaryStock = new bo(0);
        secondaryStock = new bo(0);
        unlocked[Game.bonusIndex] = false;
        complete = false;
    }
}
