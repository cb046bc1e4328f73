// Stand-in for the phone SDK (not available here): a stored counter.
package com.herocraft.sdk.android;

import java.io.IOException;

public class bo {
    private int value;

    public bo(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }

    public void a(int value) {
        this.value = value;
    }

    public void b(int amount) {
        value += amount;
    }

    public void c(int amount) {
        value -= amount;
    }

    public void a(hn in) throws IOException {
        value = in.readInt();
    }

    public void a(x out) throws IOException {
        out.writeInt(value);
    }
}
