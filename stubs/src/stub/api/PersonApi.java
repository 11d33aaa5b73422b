// Part of the API stand-in: the methods of the doctor's personal centre.
package stub.api;

class PersonApi {

	static void register(ApiServer s) {
	}
}
