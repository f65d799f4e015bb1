// Stand-in for the FileNet Content Engine API: ids of the event classes that subscriptions name
// (the stand-in's own made-up ids).
package com.filenet.api.constants;

import com.filenet.api.util.Id;

public class GuidConstants {
	public static final Id Class_UpdateEvent = new Id("{5EE1A5E5-0000-4000-8000-000000000001}");
	public static final Id Class_CreationEvent = new Id("{5EE1A5E5-0000-4000-8000-000000000002}");
	public static final Id Class_DeletionEvent = new Id("{5EE1A5E5-0000-4000-8000-000000000003}");
}
