/*
 * Holds the table and column names used for the telemetry queue.
 */
package solutions.hubner.isa7;

public class TelemetryFIFO {

    public TelemetryFIFO() {}

    public static abstract class tablesettings {
        public static final String table_name = "fifo";
        public static final String telemetry = "telemetry";
    }
}
