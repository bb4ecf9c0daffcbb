/*
 * Stand-in backend, part of stub.Backend: the endpoints of the task-detail and download jobs (detail, app updates).
 */
package stub;

import java.util.Map;

class Downloads {

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
