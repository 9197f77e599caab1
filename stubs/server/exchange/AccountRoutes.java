// Stands in for the exchange's servers (a server this machine can't have): the signed-in account.
// GET /exchange/v1/app/user/ answers the profile of the token's user, code 401 without a known token.
package exchange;

import okhttp3.mockwebserver.MockResponse;

class AccountRoutes {

    AccountRoutes(ExchangeServer server) {
        server.route("GET", "/exchange/v1/app/user/", r -> {
            User user = r.user();
            return user == null ? ExchangeServer.fail(401, "not signed in") : ExchangeServer.ok(user.info());
        });
    }
}
