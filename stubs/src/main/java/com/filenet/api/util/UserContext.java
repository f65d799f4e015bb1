// Stand-in for the FileNet Content Engine API: the current thread's stack of credentials.
package com.filenet.api.util;

import com.filenet.api.core.Connection;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

import javax.security.auth.Subject;

public class UserContext {
	private static final ThreadLocal<UserContext> CURRENT = ThreadLocal.withInitial(UserContext::new);
	private final Deque<Subject> subjects = new ArrayDeque<>();

	public static UserContext get() {
		return CURRENT.get();
	}

	// The subject's private credential is {user, password}.
	public static Subject createSubject(Connection con, String user, String password, String stanza) {
		return new Subject(true, Set.of(), Set.of(), Set.of((Object) new String[] {user, password}));
	}

	public void pushSubject(Subject subject) {
		subjects.push(subject);
	}

	public Subject getSubject() {
		return subjects.peek();
	}
}
