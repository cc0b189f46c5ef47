/*
 * Holds one version string; copy returns a new instance that shares the same string reference.
 */
package com.teldavel.yk.data;

public class AppVersion {

	String currentVersion;

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public AppVersion copy(){
		AppVersion temp = new AppVersion();
		temp.setCurrentVersion(this.currentVersion);
		
		return temp;
	}
}
