// Stand-in for the porting helper that the game's files call to open their resources (no registry
// serves it). d(cls, path) returns the resource stream of that class; a path without a leading
// slash is taken from the root, as the game's default-package classes expect.
package javax.microedition.enhance;

import java.io.InputStream;

public final class MIDPHelper {

	public static InputStream d(Class cls, String path) {
		String name = path.startsWith("/") ? path : "/" + path;
		InputStream in = cls.getResourceAsStream(name);
		// A class of the runtime (new Object().getClass()) sees only its own module's resources.
		return in != null ? in : MIDPHelper.class.getResourceAsStream(name);
	}
}
