/*
 * Shared constants: TRIGGER_INTERVAL is ProtectorService's poll period in milliseconds, and the
 * two package names feed its downloads/documents lock rule.
 */
package com.dravilix.kidlocker.utilities;

public class AppConstants {

    public static final String SERVICE_ON = "service_ON";
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static long TRIGGER_INTERVAL = 500;
    public static final String DOCUMENTS_UI = "com.android.documentsui";
    public static final String DOWNLOADS_UI = "com.android.providers.downloads.ui";

}
