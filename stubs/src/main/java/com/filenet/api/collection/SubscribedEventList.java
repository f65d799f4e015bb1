// Stand-in for the FileNet Content Engine API: the events of a subscription.
package com.filenet.api.collection;

import com.filenet.api.events.SubscribedEvent;

import java.util.ArrayList;

public class SubscribedEventList extends ArrayList<SubscribedEvent> {
}
