/*
 * Holds a booth's logo image URL together with its booth uuid; both are set once and only read.
 */
package com.meldavo.map.logos;

public class BoothIcon {

	private String imageUrl;
	private String boothUuid;

	public BoothIcon(String imageUrl, String boothUuid) {
		super();
		this.imageUrl = imageUrl;
		this.boothUuid = boothUuid;
	}

	public String getBoothUuid() {
		return boothUuid;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
