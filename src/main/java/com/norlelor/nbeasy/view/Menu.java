package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CheckNewVersion;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.Language;
import com.norlelor.nbeasy.tools.operatingSystem;

import java.util.Locale;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;

/**
 * Handlers for menu actions, language selection and the startup version check.
 */
public class Menu {

    private Controller ctr;

    public Menu(Controller controller) {
        ctr = controller;
    }

    /**
     * @param isActive true when the English language is selected
     */
    public void setSelectedRadioMenuItemEnglish(Boolean isActive) {
        ctr.getRadioMenuItemEnglish().setSelected(isActive);
    }

    /**
     * @param isActive true when the German language is selected
     */
    public void setSelectedRadioMenuItemGerman(Boolean isActive) {
        ctr.getRadioMenuItemGerman().setSelected(isActive);
    }

    /**
     * Sets the language for the application. The application must be restarted to take effect
     */
    public void menuIteLanguageAction(ActionEvent actionEvent) {

        // Events from any other source are ignored.
        if (actionEvent.getSource().equals(ctr.getRadioMenuItemEnglish())) {
            setSelectionLanguage(Locale.ENGLISH);
        } else if (actionEvent.getSource().equals(ctr.getRadioMenuItemGerman())) {
            setSelectionLanguage(Locale.GERMAN);
        }
    }

    /**
     * Open link in the browser
     */
    public void menuItemHelpUsbDriverLink() {
        ctr.openLink("https://www.silabs.com/products/development-tools/software/usb-to-uart-bridge-vcp-drivers");
    }

    /**
     * Menu Item Update on the File-Menu
     */
    public void updateMenuItemAction(ActionEvent actionEvent) {
        ctr.checkVersionFromEasy();
    }

    /**
     * Menu Item Close on the File-Menu
     */
    public void menuItemFileCloseAction() {
        // Ends the JVM directly, so the close-request handler set on the main stage does not run.
        System.exit(0);
    }

    /**
     * Set the language for the application, default is English
     *
     * @param locale Locale object
     */
    public void setSelectionLanguage(Locale locale) {

        // Any locale other than ENGLISH or GERMAN falls back to English. The choice is written to
        // the configuration and applies after a restart.
        if (locale.equals(Locale.ENGLISH)) {
            ctr.setSelectedRadioMenuItemEnglish(true);
            new Configuration(ctr.getBranding()).setLanguage(Language.EN);
        } else if (locale.equals(Locale.GERMAN)) {
            ctr.setSelectedRadioMenuItemGerman(true);
            new Configuration(ctr.getBranding()).setLanguage(Language.DE);
        } else {
            ctr.setSelectedRadioMenuItemEnglish(true);
            new Configuration(ctr.getBranding()).setLanguage(Language.EN);
        }

        // Set notification with information that the application must be restarted
        ctr.setNotificationInformationText(ctr.getLanguage("string.rebootLanguage"));
    }

    /**
     * Selects the language menu item matching the default locale, English otherwise
     */
    public void defaultSelectionLanguage() {
        // Only the language is compared, so a default of "de_DE" selects German too.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            ctr.setSelectedRadioMenuItemEnglish(true);
        } else if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
            ctr.setSelectedRadioMenuItemGerman(true);
        } else {
            ctr.setSelectedRadioMenuItemEnglish(true);
        }
    }

    /**
     * When started, it checks whether a new version of the application is available
     */
    public Service<Void> newVersion = new Service<Void>() {
        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call(){
                    CheckNewVersion checkNewVersion = new CheckNewVersion(ctr.getVersion(), ctr.getBranding(), operatingSystem.oSValidator());
                    checkNewVersion.check();

                    // The button stays hidden when no newer version is reported.
                    if (checkNewVersion.isNewVersion()) {
                        Platform.runLater(() -> {
                            ctr.getNewVersionButton().setVisible(true);
                            ctr.getNewVersionButton().setText("A new version of " + ctr.getBranding().getAppName() + " is available");
                        });
                    }

                    return null;
                }
            };
        }
    };
}
