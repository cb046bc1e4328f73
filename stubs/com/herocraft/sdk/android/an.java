// Stand-in for the phone SDK (not available here): application properties, read from
// app.properties on the class path.
package com.herocraft.sdk.android;

import java.io.InputStream;
import java.util.Properties;

public class an {
    private static Properties properties;

    public static synchronized String a(String key) {
        if (properties == null) {
            properties = new Properties();
            InputStream in = com.herocraft.sdk.android.a.e("app.properties");
            try {
                properties.load(in);
            } catch (Exception ignored) {
            }
            com.herocraft.sdk.android.a.a(in);
        }
        return properties.getProperty(key);
    }
}
