/*
 * Command names sent to TelemetryService as intent actions via name().
 */
package solutions.hubner.isa7;

public enum Actions {
    START, BTNPRESS, KILL, KILLM, KILLSAMELOCATION, KILLNOGPS, SYNC, DELETE, RESTART, WAKEUP, CHANGEACTIVITY, SENDTELEMETRY, CACHERECEIVED, CLEARQUEUE, SENDHB, CANCELALARM
}
