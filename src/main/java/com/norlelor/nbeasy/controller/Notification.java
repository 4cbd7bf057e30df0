/*
 * Shows a blocking error dialog whose title, graphic, window icon and stylesheet come from the
 * Branding given at construction; setNotificationTextAndShow fills in the text, design applies the
 * branding, then the dialog is shown.
 */
package com.norlelor.nbeasy.controller;

import com.norlelor.nbeasy.view.Branding;

import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class Notification {

    private Branding branding;

    public Notification(Branding branding) {
        this.branding = branding;

    }
    public void setNotificationTextAndShow(String error) {

        Alert alert = new Alert(Alert.AlertType.ERROR);

        alert.setTitle(branding.getAppName());
        alert.setHeaderText("Error notification:");
        alert.setContentText(error);

        design(alert);

        alert.showAndWait();
    }

    private void design(Alert alert) {


        alert.setGraphic(new ImageView(new javafx.scene.image.Image(branding.getIcon())));

        // The dialog's own window is cast to Stage so the branding icon also appears in its title
        // bar.
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new javafx.scene.image.Image(branding.getIcon()));
        alert.getDialogPane().getScene().getStylesheets().add(branding.getCss());
    }

}
