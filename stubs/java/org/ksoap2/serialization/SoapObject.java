// Stand-in for ksoap2's SoapObject: a named element with ordered, named properties. In a request
// they are the method's parameters; in a reply, a result's rows or a row's fields. A field's value
// is its text (String), or a SoapObject when it has child elements; an empty element is a
// SoapObject named anyType without properties, so it prints as "anyType{}".
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	/** The value of the first property with this name, or null when there is none. */
	public Object getProperty(String name) {
		int index = names.indexOf(name);
		// ksoap2's getProperty(String) throws a RuntimeException for a name it lacks, rather than
		// returning null.
		return index < 0 ? null : values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
