// Stand-in for the phone SDK (not available here): a data input stream.
package com.herocraft.sdk.android;

import java.io.DataInputStream;
import java.io.InputStream;

public class hn extends DataInputStream {
    public hn(InputStream in) {
        super(in);
    }
}
