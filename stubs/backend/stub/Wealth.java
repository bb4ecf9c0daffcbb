/*
 * Stand-in backend, part of stub.Backend: the endpoints of the wealth jobs (my wealth, exchanges, records, notices).
 */
package stub;

import java.util.Map;

class Wealth {

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
