/*
 * Holds one company's id, name and dialable numbers; instances are stored in owner.cabOverlays and
 * looked up by the selected index.
 */
package com.Dralelia;

final class CompanyInfo {
	public String[] numbers;
	public String companyId;
	public String name;
	final Mapviewcustomer owner;

	public CompanyInfo(Mapviewcustomer owner, final String companyId, final String[] numbers, final String name) {
		this.owner = owner;
		this.numbers = numbers;
		this.companyId = companyId;
		this.name = name;
	}
}
