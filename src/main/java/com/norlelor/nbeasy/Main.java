/*
 * Launches the JavaFX window. start picks the branding from the build properties, points logging
 * at its folder and loads its fonts and language bundle. It then builds the scene from
 * EasyGUI.fxml and hands the stage to the controller. The controller is kept in a field because
 * stop uses it to close the comm port before ending the JVM.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.logback.Log;
import com.norlelor.nbeasy.tools.MavenProperties;
import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.Branding;

import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class Main extends Application {

	private Controller controller;

	@Override
	public void start(Stage primaryStage) throws Exception {
		Branding branding = checkBranding();

		// Set as a system property ahead of the FXML load, so later code that reads logFilePath
		// sees the branding's folder.
		System.setProperty("logFilePath", Log.getFolderPath(branding));
		// requireNonNull turns a missing font resource into an immediate NullPointerException
		// instead of a null URL.
		Font.loadFont(Objects.requireNonNull(getClass().getClassLoader().getResource(branding.getFontFileNormal())).toExternalForm(), branding.getFontSizeNormal());
		Font.loadFont(Objects.requireNonNull(getClass().getClassLoader().getResource(branding.getFontFileBold())).toExternalForm(), branding.getFontSizeBold());

		// The language name picks both the bundle and the default locale, e.g. a language named de
		// gives lang_de and locale de.
		ResourceBundle resourceBundle = ResourceBundle.getBundle("lang_" + new Configuration(branding).getLanguage().getName());
		Locale.setDefault(new Locale(new Configuration(branding).getLanguage().getName()));

		FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("EasyGUI.fxml"), resourceBundle);
		loader.load();

		controller = loader.getController();
		selectOpenJavaOrOracleJava(primaryStage, branding);

		Scene scene = new Scene(loader.getRoot(), 1024, 768);
		scene.getStylesheets().add(branding.getCss());
		primaryStage.setScene(scene);
		primaryStage.setMinWidth(1024);
		primaryStage.setMinHeight(700);
		primaryStage.getIcons().add(new Image(branding.getIcon()));
		primaryStage.setTitle(branding.getAppName());
		primaryStage.show();
	}

	/**
	 * On Linux, a java.home containing "open" takes the initialize overload without HostServices;
	 * every other case passes getHostServices().
	 */
	private void selectOpenJavaOrOracleJava(Stage primaryStage, Branding branding) {
		if (OS.getOperatingSystem().isLinux()) {
			if(System.getProperty("java.home").contains("open")){
				controller.initialize(branding, primaryStage);
			} else {
				controller.initialize(branding, getHostServices(), primaryStage);
			}
		} else {
			controller.initialize(branding, getHostServices(), primaryStage);
		}
	}

	/**
	 * Falls back to NORLELOR when the branding property is missing or matches no Branding name.
	 */
	private Branding checkBranding() {
		final String branding = MavenProperties.read().getProperty("branding");
		if (branding != null) {
			for (Branding value : Branding.values()) {
				if (branding.equals(value.getName())) {
					return value;
				}
			}
		}
		return Branding.NORLELOR;
	}

	@Override
	public void stop() {
		controller.commPortClose();
		System.out.println("close");
		System.exit(0);
	}

	/**
	 * Main
	 */
	public static void main(String[] args) {
		launch(args);
	}
}
