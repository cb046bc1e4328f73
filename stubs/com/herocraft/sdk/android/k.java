// Stand-in for the phone SDK (not available here): the application base class.
package com.herocraft.sdk.android;

public abstract class k {
}
