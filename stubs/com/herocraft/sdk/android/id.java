// Stand-in for the phone SDK (not available here): saved data, kept as local records in the
// folder given by the setting "saves". c() writes the full format and a second copy in the short
// format (the plain stand-in for the online copy); g() loads the full format, calls j(), then
// reads the short copy into a fresh object and merges it in. The result callbacks belong to the
// maker's server, which is not here, so nothing calls them.
package com.herocraft.sdk.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class id {
    private static final int VERSION = 1;

    protected abstract void a(hn in, int version) throws IOException;

    protected abstract void a(x out) throws IOException;

    protected abstract void b(hn in, int version) throws IOException;

    protected abstract void b(x out) throws IOException;

    /** Merges another copy into this one. */
    protected abstract void a(id other);

    protected abstract void j();

    protected abstract void h();

    protected abstract boolean e(int errorCode);

    protected abstract void b(int type, int value, int param);

    protected void a(Object info, hu result) {
    }

    protected void a(String status, String message, String playerName, String gameName, String tournamentName) {
    }

    protected void a(byte[] data, Object info, hu result) {
    }

    protected void a(int[] values, Object info, hu result) {
    }

    protected void a(String[][] rows, Object info, hu result) {
    }

    protected void b(Object info, hu result) {
    }

    /** The record name. */
    public String a() {
        return getClass().getName();
    }

    /** The file of a record. */
    public static File f(String record) {
        File folder = new File(System.getProperty("saves", "target/saves"));
        folder.mkdirs();
        return new File(folder, record);
    }

    /** Saves both copies. */
    public void c() {
        try {
            write(a(), true);
            write(a() + ".short", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write(String record, boolean full) throws IOException {
        x out = new x(new FileOutputStream(f(record)));
        try {
            out.writeInt(VERSION);
            if (full) {
                a(out);
            } else {
                b(out);
            }
        } finally {
            out.close();
        }
    }

    /** Loads the saved copy, if any, and merges in the short copy. */
    public void g() {
        try {
            File full = f(a());
            if (full.exists()) {
                hn in = new hn(new FileInputStream(full));
                try {
                    a(in, in.readInt());
                } finally {
                    in.close();
                }
            }
            j();
            File copy = f(a() + ".short");
            if (copy.exists()) {
                id other = getClass().getDeclaredConstructor().newInstance();
                hn in = new hn(new FileInputStream(copy));
                try {
                    other.b(in, in.readInt());
                } finally {
                    in.close();
                }
                a(other);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
