/*
 * String pair that the XML reader builds, such as a dimension name with its FULL_HIERARCHY text.
 */
package com.midadex.soleng.sitemap;

public class NameValuePair {
	public String Name;
	public String Value;
	
	public NameValuePair(String Name, String Value) {
		this.setName(Name);
		this.setValue(Value);
	};
	private void setName(String Name) {
		this.Name = Name;
	};
	public String getName() {
		return Name;
	};
	private void setValue(String Value) {
		this.Value = Value;
	};
	/**
	 * Lowercased on each read; a null Value throws here.
	 */
	public String getValue() {
		return Value.toLowerCase();
	}

}
