package com.solvalio.codec.huffman;

/**
 * The state of the decoder a table is read for.
 */
public class DecoderContext {
}
