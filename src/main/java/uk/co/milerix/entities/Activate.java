/*
 * Holds the values sent for an activation as plain strings: version, licence, a parity label,
 * three hardware identifiers and a trial start date. The getters and setters only store and return
 * these values. toString writes out every field in one bracketed name=value line.
 */
package uk.co.milerix.entities;

public class Activate {
	
	private String version;
	private String licence;
	/**
	 * Unlike the other fields, parity starts as the text MD5 rather than null, so an object that
	 * never calls setParity still reports that value.
	 */
	private String parity = "MD5";
	
	private String networkMacNo;
	private String hardDriveSerial;
	private String motherboardSerial;
	
	/**
	 * The trial start date is held as an unparsed string, and no format is checked here.
	 */
	private String trialStartDate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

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

	public String getNetworkMacNo() {
		return networkMacNo;
	}

	public void setNetworkMacNo(String networkMacNo) {
		this.networkMacNo = networkMacNo;
	}

	public String getHardDriveSerial() {
		return hardDriveSerial;
	}

	public void setHardDriveSerial(String hardDriveSerial) {
		this.hardDriveSerial = hardDriveSerial;
	}

	public String getMotherboardSerial() {
		return motherboardSerial;
	}

	public void setMotherboardSerial(String motherboardSerial) {
		this.motherboardSerial = motherboardSerial;
	}

	public String getTrialStartDate() {
		return trialStartDate;
	}

	public void setTrialStartDate(String trialStartDate) {
		this.trialStartDate = trialStartDate;
	}

	@Override
	public String toString() {
		// Fields that are still null show up as the word null, because string concatenation
		// converts them that way. For example, a new object gives version=null but parity=MD5.
		return "Activate [version=" + version + ", licence=" + licence
				+ ", parity=" + parity + ", networkMacNo=" + networkMacNo
				+ ", hardDriveSerial=" + hardDriveSerial
				+ ", motherboardSerial=" + motherboardSerial
				+ ", trialStartDate=" + trialStartDate + "]";
	}
}
