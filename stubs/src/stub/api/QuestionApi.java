// Part of the API stand-in: the methods of patients' questions answered online.
package stub.api;

class QuestionApi {

	static void register(ApiServer s) {
	}
}
