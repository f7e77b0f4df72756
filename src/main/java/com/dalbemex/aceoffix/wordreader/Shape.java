package com.dalbemex.aceoffix.wordreader;

import org.apache.commons.codec.binary.Base64;

import java.io.FileOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Each instance of this class refers to a Word shape.</p>
 */
public class Shape{
	private Node node;
	private int index;

	/**
	 * Do not invoke this method.
	 */
	Shape(Node shapeNode){
		node = shapeNode;
		// Index must be a numeric attribute, otherwise parseInt throws NumberFormatException.
		index = Integer.parseInt(((Element) node).getAttribute("Index"));

	}

	/**
	 * Returns the shape index.
	 * @return int type.
	 */
	public int getIndex(){
		return index;
	}


	/**
	 * Save the shape as a JPG file. If the same file already exists,
	 * it will be overwritten.
	 * @param saveAsFileName The name of the target file, can be a relative path or an absolute path.
	 * @throws Exception File name should be valid.
	 */
	public void saveAsJPG(String saveAsFileName){
		try{
			// A null name throws NullPointerException here instead of this message.
			if (saveAsFileName.equals("")) {
				throw new Exception("The parameter saveAsFileName cannot be empty.");
			}
			String strBase64 = node.getFirstChild().getNodeValue();
			byte[] byteArray = Base64.decodeBase64(strBase64);
			try (FileOutputStream output = new FileOutputStream(saveAsFileName)) {
				output.write(byteArray);
			}
		}catch(Throwable thrown){
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
