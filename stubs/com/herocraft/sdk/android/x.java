// Stand-in for the phone SDK (not available here): a data output stream.
package com.herocraft.sdk.android;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class x extends DataOutputStream {
    public x(OutputStream out) {
        super(out);
    }
}
