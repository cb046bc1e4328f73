// Stand-in for the phone SDK (not available here): a screen type.
package com.herocraft.sdk.android;

public abstract class ho extends di {
}
