// Part of the API stand-in: the methods of patients, service settings and finance.
package stub.api;

class FinanceApi {

	static void register(ApiServer s) {
	}
}
