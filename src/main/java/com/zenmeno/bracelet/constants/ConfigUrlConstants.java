package com.zenmeno.bracelet.constants;

/**
 * Service address keys (names in the t_service_url table) and the one built-in server address.
 */
public class ConfigUrlConstants {
    /** the server that answers client.get_service_urls (the service on this machine) */
    public static String BASE_URL = "http://127.0.0.1:18080";

    public static final String CONFIG_VERSION = "client.get_version";
    public static final String CONFIG_BRACELET_GET_VERSION = "bracelet.get_bracelet_version";
    public static final String CONFIG_BRACELET_EXAM_TEST = "bracelet.exam_test";
}
