/*
 * Loads network operator profiles in the background and shows them in the controller's PLMN combo
 * box, selecting the default one. The task reads all profiles and the default index, then posts
 * GUI updates through runLater. While scheduled, the box is hidden and emptied, and it reappears
 * when the task succeeds.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.network.Profile;
import com.jfoenix.controls.JFXComboBox;

import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;

public class ProfileService extends Service {

    @FXML
    private final JFXComboBox<String> operatorBox;
    @FXML
    private final Controller controller;
    private Profile profile;
    private Map<String, String> allProfileMap;

    public ProfileService(Controller controller) {
        this.operatorBox = controller.getComboBoxPLMN();
        this.controller = controller;
    }

    @Override
    protected Task createTask() {
        return new Task() {
            @Override
            protected Void call() throws NumberFormatException {
                // A new Profile is built on each run from the controller. Its map values become
                // the combo entries.
                profile = new Profile(controller);
                allProfileMap = profile.readAll();
                Platform.runLater(() -> operatorBox.getItems().addAll(allProfileMap.values()));
                // The default is looked up by the string form of readDefault's number. If there is
                // no such key, null is passed to select.
                String defaultProfile = allProfileMap.get(String.valueOf(profile.readDefault()));
                Platform.runLater(() -> operatorBox.getSelectionModel().select(defaultProfile));
                return null;
            }
        };
    }

    @Override
    protected void scheduled() {
        Platform.runLater(() -> operatorBox.setVisible(false));
        // scheduled runs on the FX thread, so the old items are cleared before the new run adds
        // its own.
        operatorBox.getItems().clear();
        super.scheduled();
    }

    @Override
    protected void succeeded() {
        Platform.runLater(() -> operatorBox.setVisible(true));
        super.succeeded();
    }
}
