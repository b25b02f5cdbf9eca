/*
 * Helpers for walking RDF container elements in a DOM tree. The three public parse methods differ
 * only in the container name they pass to parseArray, which hands each rdf:li child to the given
 * ItemHandler and rejects any other non-blank content.
 */
package com.solvalio.xmp.metadata;

import com.solvalio.xmp.metadata.XmpMetadata.XmpException;
import com.solvalio.pdfa.xmp.metadata.types.XmpType.XmpTypeException;
import com.solvalio.pdfa.xmp.metadata.types.handler.ItemHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RdfArrays {

	/**
	 * passes each rdf:li item of the node's rdf:Seq child to the handler
	 */
	public static void parseSeq(Node node, ItemHandler handler) throws XmpTypeException, XmpException{
		parseArray(node, "rdf:Seq", handler);	
	}
	
	public static void parseBag(Node node, ItemHandler handler) throws XmpTypeException, XmpException{
		parseArray(node, "rdf:Bag", handler);
	}
	
	public static void parseAlt(Node node, ItemHandler handler) throws XmpTypeException, XmpException{
		parseArray(node, "rdf:Alt", handler);	
	}
	
	
	/**
	 * A text node whose value is null or blank after trimming gives true; elements, comments and
	 * non-blank text give false, so parseArray throws on them.
	 */
	public static boolean isWhitespaceText(Node node){
		if (node.getNodeName().equals("#text")){
			if (node.getNodeValue() == null || node.getNodeValue().trim().length() == 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns after the first child named arrayName, so only whitespace text may come before it
	 * and nothing after it is examined; a node with no children ends at the final throw.
	 */
	private static void parseArray(Node arrayNode, String arrayName, ItemHandler handler) throws XmpTypeException, XmpException{
		NodeList children = arrayNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			if (child.getNodeName().equals(arrayName)){
				NodeList items = child.getChildNodes();
				for (int j = 0; j < items.getLength(); j++){
					Node li = items.item(j);
					if (li.getNodeName().equals("rdf:li")){
						handler.handle(li);
					} else if (!isWhitespaceText(li)){
						throw new XmpTypeException("rdf array xml not valid or wrong type: " + arrayName + " expected");
					}
				}
				return;
			} else if (!isWhitespaceText(child)){
				throw new XmpTypeException("rdf array xml not valid or wrong type: " + arrayName + " expected");
			}
			
		}
		throw new XmpTypeException("expected " +  arrayName + " array type but node is empty");
	}
	
	
	/**
	 * Returns only the first #text child, so text split by a comment yields its first piece; null
	 * when there is no text child.
	 */
	public static String getTextValue(Node node){
		NodeList children = node.getChildNodes();
		for (int j = 0; j < children.getLength(); j++){
			Node child = children.item(j);
			if (child.getNodeName().equals("#text")){
				return child.getNodeValue();
			}
		}
		return null;
	}
}
