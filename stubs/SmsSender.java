// Stand-in for the billing SDK's SMS payment sender (called SmsSender and PaymentAgent in the
// game's files). No SMS is sent: every request answers unpaid, so the screen shows its own failure
// text and grants nothing. Only a test may set answerPaid to see the paid branch.
public final class SmsSender {

	static boolean answerPaid;

	private final GameScreen screen;

	private String url;

	public SmsSender(GameScreen screen) {
		this.screen = screen;
	}

	public void open(String url) {
		this.url = url;
	}

	public void requestPayment(String billingId, String amount, String extra) {
		screen.applyChoice(answerPaid);
	}

	public String toString() {
		return "SmsSender[" + url + "]";
	}
}
