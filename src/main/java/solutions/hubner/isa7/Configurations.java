/*
 * Holds the app's settings as mutable static fields shared across classes;
 * BootScripts.readSettings fills most of them from the cache, sendCredentials sets server and
 * tokens, and CacheUtils.delCache nulls server and tokens.
 */
package solutions.hubner.isa7;

public class Configurations {
    public static String nameuser = "";
    public static String phone ="";
    public static String tokenPhone = "";
    public static String tokenFCM = "";
    public static String server = "";
    public static int mode;
    public static float dist;
    public static String model = "Unknown";
    public static int telemetrymov = 10;
    public static int client;
    public static int user;
    public static int fifo = 1;
    public static int ttl;
    public static int config;
    public static int telemetry = 1;

    public static String btnnumber = "4";
    public static String btntext1 = "1";
    public static String btntext2 = "2";
    public static String btntext3 = "3";
    public static String btntext4 = "4";
    public static String btncolor1 = "#FFFFFF";
    public static String btncolor2 = "#FFFFFF";
    public static String btncolor3 = "#FFFFFF";
    public static String btncolor4 = "#FFFFFF";
    public static int seq;
    /**
     * Derived by readSettings as 60 × telemetry and never below 60, so telemetry 2 gives 120.
     */
    public static int mCounter;
}
