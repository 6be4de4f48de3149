package com.renrelio.aurazero.util;

import java.util.Locale;

/**
 * The UI language the app shows. It starts from the phone's language and steps en, ko, zh, en.
 */
public class LanguageSettings {

	private static LanguageSettings INSTANCE;
	private String currentLanguage = Locale.getDefault().getLanguage();

	private LanguageSettings() {
	}

	public static LanguageSettings getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LanguageSettings();
		}
		return INSTANCE;
	}

	public String getCurrentLanguage() {
		return currentLanguage;
	}

	public void switchCurrentLanguage() {
		if (currentLanguage.contains("en")) {
			currentLanguage = "ko";
		} else if (currentLanguage.contains("ko")) {
			currentLanguage = "zh";
		} else {
			currentLanguage = "en";
		}
	}
}
