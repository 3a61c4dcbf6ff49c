/*
 * Holds the selected section in one static field shared by the whole process; it starts at TIVU
 * until setSelectedSection replaces it.
 */
package com.garnonia.tivu.constants;

public final class SectionConstants {
	public static String TIVU = "tivu";
	public static String TIVUSAT = "tivusat";
	public static String selectedSection = TIVU;
	public static String getSelectedSection() {
		return selectedSection;
	}
	public static void setSelectedSection(String selectedSection) {
		SectionConstants.selectedSection = selectedSection;
	}
	
}
