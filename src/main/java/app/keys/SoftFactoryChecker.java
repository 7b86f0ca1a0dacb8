/*
 * Reports whether the in-memory soft factory class is absent by trying to load it by name.
 */
package app.keys;

public final class SoftFactoryChecker {


	private SoftFactoryChecker() {
	}

	public static boolean isSoftInMemoryFactoryMissing() {
		try {
			Class.forName("com.assaabloy.mobilekeys.api.internal.soft.SoftInMemoryFactory");
			return false;
		} catch (ClassNotFoundException e) {
			return true;
		}
	}
}
