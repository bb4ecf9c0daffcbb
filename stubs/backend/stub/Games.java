/*
 * Stand-in backend, part of stub.Backend: the endpoints of the games' server (lobby, rooms, history, number guessing).
 */
package stub;

import java.util.Map;

class Games {

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
