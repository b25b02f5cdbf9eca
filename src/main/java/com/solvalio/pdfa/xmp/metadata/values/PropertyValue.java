package com.solvalio.pdfa.xmp.metadata.values;

/**
 * A parsed property value.
 */
public interface PropertyValue {
}
