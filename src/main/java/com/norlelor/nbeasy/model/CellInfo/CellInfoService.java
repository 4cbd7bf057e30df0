/*
 * Runs a cell info refresh off the JavaFX thread as a reusable Service. Each task disables the
 * cell info button and performs one CellInfoMapUpdate pass. The callbacks re-enable the button
 * whatever the outcome, and success also refreshes the cell tower indication.
 */
package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.controller.Controller;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class CellInfoService extends Service {
    private Controller controller;

    public CellInfoService(Controller controller) {
        this.controller = controller;
    }

    @Override
    protected Task createTask() {
        return new Task() {
            @Override
            protected Object call() {
                Platform.runLater(() -> controller.getCellInfoButton().setDisable(true));
                // A new updater each run, so requested timer rows from earlier runs are not
                // carried over.
                new CellInfoMapUpdate(controller).updating();
                return null;
            }
        };
    }

    @Override
    protected void succeeded() {
        controller.updateCellTowerIndication();
        controller.getCellInfoButton().setDisable(false);
        super.succeeded();
    }

    @Override
    protected void failed() {
        controller.getCellInfoButton().setDisable(false);
        super.failed();
    }

    @Override
    protected void cancelled() {
        controller.getCellInfoButton().setDisable(false);
        super.cancelled();
    }
}
