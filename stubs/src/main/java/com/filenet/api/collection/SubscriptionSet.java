// Stand-in for the FileNet Content Engine API: the subscriptions of an object store.
package com.filenet.api.collection;

import com.filenet.api.events.Subscription;

import java.util.ArrayList;

public class SubscriptionSet extends ArrayList<Subscription> {
}
