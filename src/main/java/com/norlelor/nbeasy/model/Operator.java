/*
 * Lists selectable network operators, each as a display name and a PLMN string, plus AUTOMATIC and
 * a USER entry whose values start empty. Because name and plmn have setters on enum constants, a
 * change is seen by every user of that constant for the rest of the run.
 */
package com.norlelor.nbeasy.model;

public enum Operator {

	/**
	 * Network treats AUTOMATIC, or any operator with a null or empty plmn, as automatic selection,
	 * so USER behaves that way until setPlmn gives it a value.
	 */
	AUTOMATIC("Automatic operator selection", "0"),
	VODAFONE_GERMANY_02("Vodafone Germany", "26202"),
	VODAFONE_GERMANY_04("Vodafone Germany", "26204"),
	VODAFONE_GERMANY_LAB("Vodafone Germany LAB", "26209"),
	VODAFONE_GERMANY_42("Vodafone Germany", "26242"),
	VODAFONE_GERMANY_43("Vodafone Germany", "26243"),
	VODAFONE_ALBANIA("Vodafone Albania", "27602"),
	VODAFONE_CYPRUS("Vodafone Cyprus", "28001"),
	VODAFONE_CZECH_REPUBLIC("Vodafone Czech Republic", "23003"),
	VODAFONE_GREECE("Vodafone Greece", "20205"),
	VODAFONE_HUNGARY("Vodafone Hungary", "21670"),
	VODAFONE_IRELAND("Vodafone Ireland", "27201"),
	VODAFONE_ITALY("Vodafone Italy", "22210"),
	VODAFONE_MALTA("Vodafone Malta", "27801"),
	VODAFONE_NETHERLANDS("Vodafone Netherlands", "20404"),
	VODAFONE_PORTUGAL("Vodafone Portugal", "26801"),
	VODAFONE_ROMANIA("Vodafone Romania", "22601"),
	VODAFONE_SPAIN_01("Vodafone Spain", "21401"),
	VODAFONE_SPAIN_06("Vodafone Spain", "21406"),
	VODAFONE_TURKEY("Vodafone Turkey", "28602"),
	VODAFONE_UNITED_KINGDOM_15("Vodafone United Kingdom", "23415"),
	VODAFONE_UNITED_KINGDOM_91("Vodafone United Kingdom", "23591"),
	/**
	 * Some names end in a space, which also shows in toString.
	 */
	TELEKOM_GERMANY_01("Telekom Deutschland GmbH ", "26201"),
	TELEKOM_GERMANY_06("Telekom Deutschland GmbH ", "26206"),
	TELEKOM_GERMANY_78("Telekom Deutschland GmbH ", "26278"),
	TELEFONICA_GERMANY_03("Telefonica Germany GmbH & Co. oHG ", "26203"),
	TELEFONICA_GERMANY_07("Telefonica Germany GmbH & Co. oHG ", "26207"),
	TELEFONICA_GERMANY_08("Telefonica Germany GmbH & Co. oHG ", "26208"),
	TELEFONICA_GERMANY_11("Telefonica Germany GmbH & Co. oHG ", "26211"),
	A1_TELEKOM_AUSTRIA_01("A1 Telekom Austria AG", "23201"),
	A1_TELEKOM_AUSTRIA_02("A1 Telekom Austria AG", "23202"),
	A1_TELEKOM_AUSTRIA_09("A1 Telekom Austria AG", "23209"),
	A1_TELEKOM_AUSTRIA_11("A1 Telekom Austria AG", "23211"),
	A1_TELEKOM_AUSTRIA_12("A1 Telekom Austria AG", "23212"),
	SWISSCOM_SWITZERLAND("Swisscom Schweiz AG", "22801"),
	CMW("CMW", "00101"),
	USER("", "");

	/**
	 * Not final: setName and setPlmn replace these values on the single shared enum instance.
	 */
	private String name;
	private String plmn;

	/**
	 * Operator Constructor
	 */
	Operator(String name, String plmn) {
		this.name = name;
		this.plmn = plmn;
	}

	@Override
	public String toString() {
		// AUTOMATIC prints as "0 - Automatic operator selection", and USER prints " - " before any
		// setter is called.
		return plmn + " - " + name;
	}

	public String getName() {
		return name;
	}

	public String getPlmn() {
		return plmn;
	}

	public void setPlmn(String plmn) {
		this.plmn = plmn;
	}

	public void setName(String name) {
		this.name = name;
	}

}
