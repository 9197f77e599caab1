package unnamed;

/**
 * Posted on the EventBus when the last started activity stops (the app went to the background).
 */
public class ExitAppEvent {
}
