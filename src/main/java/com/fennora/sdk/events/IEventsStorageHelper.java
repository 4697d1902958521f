package com.fennora.sdk.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the event log keeps its entries, by event type ("RV", "IS").
 */
public interface IEventsStorageHelper {

    void saveEvents(List<EventData> events, String evType);

    ArrayList<EventData> loadEvents(String evType);

    void clearEvents(String evType);
}
