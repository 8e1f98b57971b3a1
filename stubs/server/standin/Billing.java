// Stand-in for the billing services the plan screens call (the Stripe checkout and cancel pages, the
// PayPal pages, the subscription update/insert posts; the status, getSubscription, is LoginEndpoints').
// It answers UNPAID, ALWAYS: checkout and PayPal pages never take a payment, cancel finds nothing to
// cancel, a pilot request is recorded but stores no subscription, so the status stays empty. No
// setting, start option or request turns it paid; only a test may, by code that lies among the tests.
package standin;

import java.util.Map;

public final class Billing implements StandIn.Plugin {

    static final String PAGE = "<html><body><h1>%s</h1><p>Stand-in billing: no payment is taken here; "
            + "the account stays unpaid.</p><p>%s</p></body></html>";

    @Override
    public void register() {
        // Stripe checkout (PaymentMethod): the reply is the page the app opens in a Custom Tab
        StandIn.record("app.example/stripe/checkout_new.php", r -> {
            Map<String, String> f = r.form();
            return StandIn.Reply.text("https://billing.example/stripe/checkout.html?plan=" + enc(f.get("plan_id"))
                    + "&qty=" + enc(f.get("qty")) + "&customer=" + enc(f.get("customer_id")));
        });
        StandIn.route("GET", "billing.example/stripe/checkout.html", r -> page("Checkout", r.query));
        StandIn.route("GET", "app.example/stripe/paypal_trial_currency.html", r -> page("PayPal (trial)", r.query));
        StandIn.route("GET", "app.example/stripe/paypal.html", r -> page("PayPal", r.query));

        // cancel (CancelSubscription): nothing is active, so nothing is cancelled
        StandIn.record("billing.example/stripe/examples/cancel.php", r -> nothingToCancel(r.form()));
        StandIn.record("billing.example/old/stripe13/example/cancel_service.php", r -> nothingToCancel(r.form()));
        StandIn.record("/hvimv01_subscription.asmx/updateSubscriptionAfterCancel", r -> StandIn.Reply.json(0));

        // pilot request (PilotActivity): received, not activated
        StandIn.record("/hvimv01_subscription.asmx/insertSubscription",
                r -> StandIn.Reply.text("pilot request for " + r.form().get("f1") + " received; no subscription activated"));
    }

    private static StandIn.Reply nothingToCancel(Map<String, String> f) {
        return StandIn.Reply.text("no active subscription " + f.get("subscriptionID") + ": nothing cancelled");
    }

    private static StandIn.Reply page(String title, Map<String, String> query) {
        return new StandIn.Reply(200, "text/html; charset=utf-8", String.format(PAGE, title, query));
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(String.valueOf(s), java.nio.charset.StandardCharsets.UTF_8);
    }
}
