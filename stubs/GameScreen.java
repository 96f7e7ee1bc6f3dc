// Stand-in for the billing SDK's screen callback: the SDK calls applyChoice with the result of a
// payment request (true paid, false failed or cancelled).
public interface GameScreen {

	void applyChoice(boolean confirmed);
}
