/*
 * Stand-in backend, part of stub.Backend: the endpoints of the home and latest-task jobs (task lists, sign-in, finished-task board, ban notice).
 */
package stub;

import java.util.Map;

class Home {

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
