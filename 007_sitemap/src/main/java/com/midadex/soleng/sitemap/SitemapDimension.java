/*
 * Pairs a dimension name with a hierarchy value string; getHierarchyValue lowercases it on each
 * call and throws if the value is null.
 */
package com.midadex.soleng.sitemap;

/**
 * dimName, dimHierarchy pair.
 */
public class SitemapDimension {
	public String Name;
	public String Value;
	
	public SitemapDimension(String Name, String Value) {
		this.setName(Name);
		this.setHierarchyValue(Value);
	};
	private void setName(String Name) {
		this.Name = Name;
	};
	public String getName() {
		return Name;
	};
	private void setHierarchyValue(String Value) {
		this.Value = Value;
	};
	public String getHierarchyValue() {
		return Value.toLowerCase();
	}

}
