package com.norlelor.nbeasy.view;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class Dialogs {

    /**
     * Modal chooser for the firmware file; null when cancelled.
     */
    public File dialogsFileChooser(Stage stage) {
        FileChooser fileChooser = new FileChooser();
        return fileChooser.showOpenDialog(stage);
    }
}
