/*
 * Identifies a client by its name together with its device ID. Equality and hashing use both
 * fields and accept nulls through Objects, so it can serve as a hash key. toString prints
 * name@deviceID.
 */
package uulm.teamname.marvelous.server.net;

import java.util.Objects;

/**
 * Session-unique ID of a client: its name together with its device ID.
 */
public class SUID {
	private final String name;
	private final String deviceID;

	public SUID(String name, String deviceID) {
		this.name = name;
		this.deviceID = deviceID;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison makes an instance of a subclass unequal to a plain SUID, even
		// with the same fields.
		if (o == null || getClass() != o.getClass()) return false;
		SUID suid = (SUID) o;
		return Objects.equals(name, suid.name) && Objects.equals(deviceID, suid.deviceID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, deviceID);
	}

	@Override
	public String toString() {
		return name + "@" + deviceID;
	}
}
