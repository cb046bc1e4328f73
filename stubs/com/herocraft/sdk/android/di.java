// Stand-in for the phone SDK (not available here): something the display can show.
package com.herocraft.sdk.android;

public abstract class di {
}
