// Part of the API stand-in: the methods of the forum.
package stub.api;

class ForumApi {

	static void register(ApiServer s) {
	}
}
