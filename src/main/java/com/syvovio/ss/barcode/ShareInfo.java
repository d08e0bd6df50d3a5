package com.syvovio.ss.barcode;

import java.io.Serializable;

/**
 * What a sender's QR code carries: its hotspot, the address of its HTTP server and the list file
 * of the files it offers.
 */
public class ShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String SEPARATOR = "\n";
	private final String ssid, pwd, remoteUrl, shareFile;

	public ShareInfo(String ssid, String pwd, String remoteUrl, String shareFile) {
		this.ssid = ssid;
		this.pwd = pwd;
		this.remoteUrl = remoteUrl;
		this.shareFile = shareFile;
	}

	public String getSsid() {
		return ssid;
	}

	public String getPwd() {
		return pwd;
	}

	/** http://ip:port, without a trailing slash. */
	public String getRemoteUrl() {
		return remoteUrl;
	}

	/** The absolute path of the list file on the sender. */
	public String getShareFile() {
		return shareFile;
	}

	/** The text of the QR code. */
	public String toText() {
		return "SynergyStorage" + SEPARATOR + ssid + SEPARATOR + pwd + SEPARATOR + remoteUrl + SEPARATOR + shareFile;
	}

	/** The ShareInfo a QR code's text stands for, or null when it is not one. */
	public static ShareInfo fromText(String text) {
		String[] parts = text.split(SEPARATOR, -1);
		if (parts.length != 5 || !parts[0].equals("SynergyStorage")) {
			return null;
		}
		return new ShareInfo(parts[1], parts[2], parts[3], parts[4]);
	}
}
