// Part of the API stand-in: the methods of phone, referral and private-doctor orders.
package stub.api;

class OrderApi {

	static void register(ApiServer s) {
	}
}
