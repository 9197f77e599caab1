// Stands in for the exchange's servers (a server this machine can't have): the signed-in account.
// GET /exchange/v1/app/user/ answers the profile of the token's user, code 401 without a known token.
package exchange;

class AccountRoutes {

    AccountRoutes(ExchangeServer server) {
        server.route("GET", "/exchange/v1/app/user/", ExchangeServer.signedIn((r, user) -> ExchangeServer.ok(user.info())));
    }
}
