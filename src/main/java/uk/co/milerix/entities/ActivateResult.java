/*
 * Carries the result of an activation: licence, parity and status text, plus two time values held
 * as strings. It has plain getters and setters and no other logic.
 */
package uk.co.milerix.entities;

public class ActivateResult {
	
	/**
	 * These three start as empty strings, so their getters return "" rather than null before any
	 * setter runs. The two date fields below start null.
	 */
	private String licence = "";
	private String parity = "";
	private String status = "";

	private String firstActivationDate;
	private String currentTime;
	
	public String getLicence() {
		return licence;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFirstActivationDate() {
		return firstActivationDate;
	}

	public void setFirstActivationDate(String firstActivationDate) {
		this.firstActivationDate = firstActivationDate;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}	
}
