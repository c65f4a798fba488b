package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2's SoapObject (ksoap2 is not served): a SOAP element by namespace and name,
 * holding its named properties in order. A property's value is text (a String) or a nested
 * SoapObject.
 */
public class SoapObject implements KvmSerializable {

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

	@Override
	public int getPropertyCount() {
		return values.size();
	}

	@Override
	public Object getProperty(int index) {
		return values.get(index);
	}

	String getPropertyName(int index) {
		return names.get(index);
	}

	/** The first property of that name, as text; a missing one throws RuntimeException. */
	public String getPropertyAsString(String name) {
		int index = names.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		Object value = values.get(index);
		return value == null ? null : value.toString();
	}
}
