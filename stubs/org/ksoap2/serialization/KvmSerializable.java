package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's KvmSerializable (ksoap2 is not served): an object read as numbered
 * properties.
 */
public interface KvmSerializable {
	int getPropertyCount();

	Object getProperty(int index);
}
