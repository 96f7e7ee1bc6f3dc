// Stand-in for the phone platform's information service: it reports one plain platform type, 0.
public final class PlatformInfo {

	public PlatformInfo(Object context) {
	}

	public static int getType() {
		return 0;
	}
}
