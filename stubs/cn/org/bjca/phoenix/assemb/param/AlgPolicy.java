/*
 * Stand-in for the maker's algorithm parameter (cn.org.bjca.phoenix): the algorithm name.
 */
package cn.org.bjca.phoenix.assemb.param;

public class AlgPolicy {

	private final String name;

	public AlgPolicy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
