/*
 * Stand-in for the maker's crypto framework entry (cn.org.bjca.phoenix): providers are named,
 * must be initialised before they are opened, and verify SM2 signatures over given hashes.
 */
package cn.org.bjca.phoenix.assemb.security;

import cn.org.bjca.phoenix.assemb.exception.PkiException;

import java.util.HashMap;
import java.util.Map;

public class Phoenix {

	private static final Phoenix instance = new Phoenix();

	private final Map<String, PkiProvider> providers = new HashMap<String, PkiProvider>();

	public static Phoenix getInstance() {
		return instance;
	}

	public synchronized void initProvider(String name) throws PkiException {
		if (!providers.containsKey(name)) {
			providers.put(name, new PkiProvider());
		}
	}

	public synchronized PkiProvider openProvider(String name) throws PkiException {
		PkiProvider p = providers.get(name);
		if (p == null) {
			throw new PkiException("provider " + name + " is not initialised");
		}
		return p;
	}
}
