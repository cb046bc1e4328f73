// Stand-in for the phone SDK (not available here): a handler for a server result.
package com.herocraft.sdk.android;

public interface hu {
}
