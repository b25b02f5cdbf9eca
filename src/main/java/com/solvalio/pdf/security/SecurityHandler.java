/*
 * Collects a document's passwords, encryption mode and user rights, turning a comma-separated
 * rights string and a print level into a PDFBox AccessPermission. createPolicy then hands all of
 * it to PDFBox as a StandardProtectionPolicy. The permission object is shared, so changes made
 * through getPermissions show in every later policy.
 */
package com.solvalio.pdf.security;

import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/**
 * The security set on a document: its passwords, its encryption and the rights the user password
 * grants; the owner password grants all.
 */
public class SecurityHandler {
	private final String userPassword;

	private final String ownerPassword;

	private final EncryptionMode mode;

	private final AccessPermission permissions = new AccessPermission();

	/**
	 * @param permissions the rights granted, comma-separated among modify, copy, annotate,
	 *            fillForms, extract, assemble; the others are refused
	 * @param permLevel printing: 0 none, 1 low resolution, 2 full
	 */
	public SecurityHandler(String userPassword, String ownerPassword, EncryptionMode mode, String permissions, int permLevel) {
		// Null passwords become empty strings, so PDFBox always receives a string.
		this.userPassword = userPassword == null ? "" : userPassword;
		this.ownerPassword = ownerPassword == null ? "" : ownerPassword;
		this.mode = mode;
		// The string is trimmed, lowercased and split on commas with any spaces around them: "
		// Copy , fillForms" gives copy and fillforms. An empty string gives one empty entry that
		// matches nothing, and unknown names are ignored.
		List<String> granted = Arrays.asList((permissions == null ? "" : permissions).trim().toLowerCase().split("\\s*,\\s*"));
		this.permissions.setCanModify(granted.contains("modify"));
		this.permissions.setCanExtractContent(granted.contains("copy"));
		this.permissions.setCanModifyAnnotations(granted.contains("annotate"));
		this.permissions.setCanFillInForm(granted.contains("fillforms"));
		this.permissions.setCanExtractForAccessibility(granted.contains("extract"));
		this.permissions.setCanAssembleDocument(granted.contains("assemble"));
		// A level below 1 grants no printing, 1 grants printing only, and 2 or more also grants
		// faithful printing.
		this.permissions.setCanPrint(permLevel >= 1);
		this.permissions.setCanPrintFaithful(permLevel >= 2);
	}

	public String getUserPassword() {
		return userPassword;
	}

	public String getOwnerPassword() {
		return ownerPassword;
	}

	public EncryptionMode getEncryptionMode() {
		return mode;
	}

	/**
	 * @return the rights the user password grants.
	 */
	public AccessPermission getPermissions() {
		return permissions;
	}

	/**
	 * @return the PDFBox policy that encrypts the document as set.
	 */
	public StandardProtectionPolicy createPolicy() {
		// PDFBox takes the owner password first, then the user password.
		StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPassword, userPassword, permissions);
		policy.setEncryptionKeyLength(mode.getKeyLength());
		policy.setPreferAES(mode.isAES());
		return policy;
	}
}
