/*
 * Stand-in backend, part of stub.Backend: the endpoints of the personal-centre jobs (profile, feedback) and the share services.
 */
package stub;

import java.util.Map;

class Profile {

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
