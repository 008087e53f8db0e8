/*
 * Supplies the school name used as the first segment of every server path.
 */
package com.evvirio.school.bus.Utils;

import com.evvirio.school.bus.BuildConfig;

public class GlobalSettings {
    // Every server path starts with the school, which is the build flavour.
    public static final String schoolName = BuildConfig.FLAVOR;
}
