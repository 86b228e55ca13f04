package de.greenrobot.event;

/**
 * Drops the default EventBus, whose subscribers would outlive a test.
 */
public class EventBusTestHelper {

    public static void reset() {
        EventBus.defaultInstance = null;
    }
}
