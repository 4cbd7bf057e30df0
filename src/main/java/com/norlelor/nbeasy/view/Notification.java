/*
 * Builds the application's modal dialogs: the about box, the update check, generic information and
 * error alerts, and a dialog for entering a PLMN code, each with the branding icon and stylesheet
 * taken from the controller. Each dialog blocks through showAndWait until it is closed. openLink
 * sends a URL to the host services or, failing that, to a system browser command. PLMN input is
 * filtered to five or six digits and checked against the branding's operator list; a new code is
 * written to the configuration and the combo box is rebuilt from it.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CheckNewVersion;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.tools.operatingSystem;
import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Notifications for the user
 * information, update, error, ...
 */

public class Notification {

    private Controller ctr;

    /**
     * sets the controller used by all notifications
     * @param controller the application controller
     */
    public Notification(Controller controller){
        this.ctr = controller;
    }

    /**
     * shows the about notification and waits for user input
     */
    public void setAboutNotification() {
        final Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(ctr.getBranding().getAppName());
        alert.setHeaderText(ctr.getBranding().getAppName() + " version " + ctr.getVersion());
        alert.setContentText("© Vendor GmbH 2019");
        alert.setGraphic(new ImageView(new Image(ctr.getBranding().getIcon())));
        // The dialog pane's window is cast to Stage so the window icon can be set; every dialog
        // here repeats this pattern.
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(ctr.getBranding().getIcon()));
        alert.getDialogPane().getScene().getStylesheets().add(ctr.getBranding().getCss());
        alert.showAndWait();
    }

    /**
     * Runs the version check synchronously with the current version, the branding and the detected
     * operating system. If a newer version exists, a download dialog is shown; otherwise an
     * error-type alert says there is no update.
     */
    public void getUpdateNotification(){
        CheckNewVersion checkNewVersion = new CheckNewVersion(ctr.getVersion(), ctr.getBranding(),
                operatingSystem.oSValidator());
        checkNewVersion.check();
        if (checkNewVersion.isNewVersion()){
            Dialog<Boolean> dialog  =  new Dialog<>();
            dialog.setTitle(ctr.getBranding().getAppName());
            // The leading spaces only indent the header text.
            dialog.setHeaderText("            " + ctr.getLanguage("string.newVersion") + " " +
                    ctr.getBranding().getAppName() + " " + ctr.getLanguage("string.isAvailable"));
            dialog.setGraphic(new ImageView(new Image(ctr.getBranding().getIcon())));
            Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
            stage.getIcons().add(new Image(ctr.getBranding().getIcon()));

            JFXButton download = new JFXButton(ctr.getLanguage("string.download"));
            JFXButton cancel = new JFXButton(ctr.getLanguage("string.cancel"));
            cancel.setId("moreInfoButton");

            Label oldVersionText = new Label(ctr.getLanguage("string.youAreUsing") +
                    " " + ctr.getBranding().getAppName() + " version: ");
            Label newVersionText = new Label(ctr.getLanguage("string.andTheLatest") + " "
                    + ctr.getBranding().getAppName() + " version "+
                    ctr.getLanguage("string.is") + ":  ");
            Label oldVersion = new Label("      " + ctr.getVersion());
            Label newVersion = new Label("      " + checkNewVersion.getNewVersionNumber());

            oldVersion.setId("fontBold");
            newVersion.setId("fontBold");
            oldVersionText.setPadding(new Insets(10, 5, 5, 0));
            oldVersion.setPadding(new Insets(10, 5, 5, 0));
            newVersionText.setPadding(new Insets(15, 5, 35, 0));
            newVersion.setPadding(new Insets(15, 5, 35, 0));


            // Rows 0 and 1 pair each label with its version value, and row 2 holds the two
            // buttons.
            GridPane gridPane = new GridPane();
            gridPane.add(oldVersionText, 0, 0);
            gridPane.add(oldVersion, 1, 0);
            gridPane.add(newVersionText, 0, 1);
            gridPane.add(newVersion, 1, 1);
            gridPane.add(download, 0, 2);
            gridPane.add(cancel, 1, 2);

            gridPane.setPadding(new Insets(25, 40, 0, 50));
            dialog.getDialogPane().setContent(gridPane);
            dialog.getDialogPane().getScene().getStylesheets().add(ctr.getBranding().getCss());

            // A Dialog without its own ButtonTypes closes only once a result is set, so each
            // handler, including the window close request, sets false before close().
            download.setOnAction(event ->{
                ctr.openLink(checkNewVersion.getDownloadUrl());
                dialog.setResult(false);
                dialog.close();
            });

            cancel.setOnAction(event ->{
                dialog.setResult(false);
                dialog.close();
            });

            dialog.getDialogPane().getScene().getWindow().setOnCloseRequest(event -> {
                dialog.setResult(false);
                dialog.close();
            });

            dialog.showAndWait();
        }else {
            final Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle(ctr.getBranding().getAppName());
            alert.setHeaderText(ctr.getLanguage("string.headerNoUpdate"));
            alert.setContentText(ctr.getLanguage("string.contentNoUpdate"));
            alert.setGraphic(new ImageView(new Image(ctr.getBranding().getIcon())));
            Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
            stage.getIcons().add(new Image(ctr.getBranding().getIcon()));
            alert.getDialogPane().getScene().getStylesheets().add(ctr.getBranding().getCss());
            alert.showAndWait();
        }
    }

    /**
     * Information and error alerts differ only in alert type and localized header; both use design
     * for styling.
     */
    public void setInformationNotificationTextAndShow(String information){
        final Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(ctr.getBranding().getAppName());
        alert.setHeaderText(ctr.getLanguage("string.information"));
        alert.setContentText(information);
        design(alert);
        alert.showAndWait();
    }

    public void setErrorNotificationTextAndShow(String error){
        final Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(ctr.getBranding().getAppName());
        alert.setHeaderText(ctr.getLanguage("string.error"));
        alert.setContentText(error);
        design(alert);
        alert.showAndWait();
    }

    /**
     * Shared styling: the branding icon is used both as the dialog graphic and as the window icon,
     * and the branding stylesheet is applied.
     */
    private void design(Alert alert){
        alert.setGraphic(new ImageView(new Image(ctr.getBranding().getIcon())));
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(ctr.getBranding().getIcon()));
        alert.getDialogPane().getScene().getStylesheets().add(ctr.getBranding().getCss());
    }

    /**
     * open the default webbrowser with the destination link
     * @param link link url as string
     */
    public void openLink(String link) {
        // Host services are preferred. The browser command is tried only when the java.home path
        // contains "open"; if neither applies, nothing opens. An IOException is shown as
        // notification error text.
        if (ctr.isHostServiceActive()) {
            ctr.getHostServices().showDocument(link);
        }
        else if(System.getProperty("java.home").contains("open")){
            try {
                Runtime.getRuntime().exec(new String[]{"x-www-browser", link});
            } catch (IOException e) {
                ctr.setNotificationErrorText(e.toString());
            }
        }
    }

    /**
     * on action "add neu PLMN" method
     * generates new dialog to enter a new PLMN from the user
     */
    public void onActionAddNeuPLMN() {
        //new dialog
        TextInputDialog textInputDialog = new TextInputDialog();
        textInputDialog.setTitle(ctr.getLanguage("label.addPlmn"));
        textInputDialog.setHeaderText(ctr.getLanguage("label.addLongPlmn"));
        textInputDialog.setContentText(ctr.getLanguage("label.plmn"));

        //disable text input ok option until the entered string is accurate
        Node okButton = textInputDialog.getDialogPane().lookupButton(ButtonType.OK);
        // OK stays disabled until the filtered text is five or six digits long.
        okButton.setDisable(true);
        textInputDialog.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
            // format input for only numeric characters with the length of 5 to 6 chars
            String text = newValue;
            // Any text that is not a single digit is stripped of non-digits, so "26 2a01" becomes
            // "26201". setText fires this listener again with the filtered value, which is why the
            // text is read back below.
            if (!text.matches("[0-9]")) {
                textInputDialog.getEditor().setText(text.replaceAll("[\\D]", ""));
            }
            text = textInputDialog.getEditor().getText();
            // "2620" keeps OK disabled and "26201" enables it. "2620112" is cut to "262011", which
            // fires the listener again and keeps OK enabled.
            if (text.length() == 5 || text.length() == 6) {
                okButton.setDisable(false);
            }
            if (text.length() < 5) {
                okButton.setDisable(true);
            }
            if (text.length() > 6) {
                textInputDialog.getEditor().setText(text.substring(0, 6));
            }
        });

        //icon setup
        textInputDialog.setGraphic(new ImageView(new Image(ctr.getBranding().getIcon())));
        Stage stage =(Stage) textInputDialog.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(ctr.getBranding().getIcon()));
        textInputDialog.getDialogPane().getScene().getStylesheets().add(ctr.getBranding().getCss());

        //show and wait
        Optional<String> result = textInputDialog.showAndWait();
        result.ifPresent(name -> {
            // if the given PLMN is new, store it and flag userPlmn = true
            if (!checkExistingPLMN(textInputDialog.getEditor().getText())) {
                ctr.getComboBoxPLMN().getItems().clear();
                //save new user plmn to configuration file
                new Configuration(ctr.getBranding()).write("plmn", textInputDialog.getEditor().getText());
                new Initialize(ctr).setupPLMN(ctr.getBranding());
                ctr.setUserPLMN(true);
                ctr.getComboBoxPLMN().getSelectionModel().clearAndSelect(0);
            }
        });
    }

    /**
     * to check given PLMN with the already existing PLMN inside
     * and set the PLMN to the Combobox if matches
     * @param plmn PLMN as string to check if this exists
     * @return true if the PLMN already exists
     */
    private boolean checkExistingPLMN(String plmn) {
        // index is the operator's position in the branding list. The combo selection uses it
        // directly when a user PLMN is set and index - 1 otherwise; for example, a match at
        // position 2 selects item 2 or item 1.
        int index = 0;
        for (Operator operator : ctr.getBranding().getOperators()) {
            if (operator.getPlmn().equals(plmn)) {
                if (ctr.isUserPLMN()) {
                    ctr.getComboBoxPLMN().getSelectionModel().select(index);
                }
                else
                    {
                    ctr.getComboBoxPLMN().getSelectionModel().select(index - 1);
                }

                return true;
            }
            index++;
        }
        return false;
    }

}
